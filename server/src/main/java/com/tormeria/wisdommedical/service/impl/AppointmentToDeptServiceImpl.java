/*
 * Runs the patient-facing side of same-day department registration. dayAppointmentCreateOrder
 * stores a WAIT_PAY appointment row under a fresh snowflake sysAppointmentId and queues a delayed
 * RabbitMQ message naming it. dayAppointmentPay looks that row up by the same id, then signs and
 * posts a payment order and caches the gateway's reply in Redis. withdrawNumber only accepts rows
 * in PAY status; it asks the HIS to return the registration, moves the pay order and the record
 * into refund-waiting states, then posts a signed full refund. The private helpers build HIS
 * gateway requests (schedule query, confirm, cancel, return, pay registration) and map stored rows
 * onto list and detail view objects.
 */
package com.tormeria.wisdommedical.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tormeria.card.common.vo.CardDetailsInfoReqVO;
import com.tormeria.card.common.vo.CardDetailsInfoRespVO;
import com.tormeria.common.pojo.vo.card.UcCardListReqVO;
import com.tormeria.common.pojo.vo.card.UserCardListRespVO;
import com.tormeria.common.pojo.vo.card.UserPatientListRespVO;
import com.tormeria.framework.response.BaseResponse;
import com.tormeria.framework.utils.IdCardUtil;
import com.tormeria.wisdommedical.common.constant.ProPropertiesConstant;
import com.tormeria.wisdommedical.common.enums.AdmTimeRangeEnum;
import com.tormeria.wisdommedical.common.enums.AppointmentStatusEnum;
import com.tormeria.wisdommedical.common.enums.AppointmentTypeEnums;
import com.tormeria.wisdommedical.common.enums.BusinessTypeEnums;
import com.tormeria.wisdommedical.common.enums.ChannelEnum;
import com.tormeria.wisdommedical.common.enums.RefundChannelCodeEnum;
import com.tormeria.wisdommedical.common.enums.RefundStatusEnum;
import com.tormeria.wisdommedical.common.enums.ServiceCodeEnum;
import com.tormeria.wisdommedical.exception.AppointmentException;
import com.tormeria.wisdommedical.gateway.GateWayCommonUtil;
import com.tormeria.wisdommedical.gateway.RouteEnum;
import com.tormeria.wisdommedical.mapper.AppointmentPayorderMapper;
import com.tormeria.wisdommedical.mapper.AppointmentRecordMapper;
import com.tormeria.wisdommedical.mapper.BusinessResultMapper;
import com.tormeria.wisdommedical.mapper.HospitalConfigMapper;
import com.tormeria.wisdommedical.mapper.ScheduleDetailRecordMapper;
import com.tormeria.wisdommedical.mapper.ScheduleRecordMapper;
import com.tormeria.wisdommedical.mapper.ServiceMerchantConfigMapper;
import com.tormeria.wisdommedical.model.AppointmentPayorderEntity;
import com.tormeria.wisdommedical.model.AppointmentRecordEntity;
import com.tormeria.wisdommedical.model.BusinessResultEntity;
import com.tormeria.wisdommedical.model.HospitalConfigEntity;
import com.tormeria.wisdommedical.model.ServiceMerchantConfigEntity;
import com.tormeria.wisdommedical.pojo.dto.DoDayAppointmentDTO;
import com.tormeria.wisdommedical.pojo.dto.UpdateScheduleDetailDTO;
import com.tormeria.wisdommedical.pojo.vo.AppointmentCreateOrderVoReq;
import com.tormeria.wisdommedical.pojo.vo.AppointmentPayVoReq;
import com.tormeria.wisdommedical.pojo.vo.AppointmentRecordDetailVo;
import com.tormeria.wisdommedical.pojo.vo.AppointmentRecordVo;
import com.tormeria.wisdommedical.pojo.vo.CancelAppointmentVoReq;
import com.tormeria.wisdommedical.pojo.vo.ConfirmAppointmentVo;
import com.tormeria.wisdommedical.pojo.vo.DayAppointmentCreateOrderVoReq;
import com.tormeria.wisdommedical.pojo.vo.DayAppointmentPayVoReq;
import com.tormeria.wisdommedical.pojo.vo.DayAppointmentToDeptCreateOrderVoReq;
import com.tormeria.wisdommedical.pojo.vo.RabbitMqDelayedOrderVo;
import com.tormeria.wisdommedical.pojo.vo.RequestRefundOrderVoReq;
import com.tormeria.wisdommedical.pojo.vo.ResponseNotifyRestVo;
import com.tormeria.wisdommedical.pojo.vo.UpdatePayAppointmentRecordVoReq;
import com.tormeria.wisdommedical.pojo.vo.WithdrawNumberVoReq;
import com.tormeria.wisdommedical.service.AppointmentToDeptService;
import com.tormeria.wisdommedical.service.PushService;
import com.tormeria.wisdommedical.util.DateUtils;
import com.tormeria.wisdommedical.util.GetCardInfoUtil;
import com.tormeria.wisdommedical.util.HttpKit;
import com.tormeria.wisdommedical.util.RabbitMqUtils;
import com.tormeria.wisdommedical.util.SignUtil;
import com.tormeria.wisdommedical.util.SnowflakeIdWorker;

import his.pojo.vo.appoint.CancelRegisterReq;
import com.tormeria.his.model.appoint.CancelRegisterRes;
import com.tormeria.his.pojo.vo.appoint.ConfirmRegisterReq;
import com.tormeria.his.pojo.vo.appoint.ConfirmRegisterRes;
import com.tormeria.his.model.appoint.PayRegistrationMsg;
import com.tormeria.his.model.appoint.PayRegistrationReq;
import com.tormeria.his.model.appoint.ReturnRegisterReq;
import com.tormeria.his.model.appoint.ReturnRegisterRes;
import com.tormeria.his.pojo.vo.base.GatewayRequest;
import com.tormeria.his.pojo.vo.base.GatewayResponse;
import com.tormeria.his.pojo.vo.schedule.GetScheduleReqVO;
import com.tormeria.his.pojo.vo.schedule.GetScheduleResVO;
import com.tormeria.his.pojo.vo.schedule.items.GetScheduleResItems;
import com.tormeria.his.pojo.vo.schedule.items.TimeArrangeItems;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.amqp.rabbit.core.RabbitTemplate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.task.TaskExecutor;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

import redis.clients.jedis.JedisCluster;

/**
 * A Spring singleton whose instance fields are all injected beans, so concurrent requests share
 * only those beans (mappers, Redis cluster, Rabbit template, executor, id generator) and no
 * per-call state is kept on the object.
 */
@Service
public class AppointmentToDeptServiceImpl implements AppointmentToDeptService {

    private static final Logger log = LoggerFactory.getLogger(AppointmentToDeptServiceImpl.class);

    public static final int TWO_HOURS = 2 * 60 * 60;

    /**
     * Written to appointmentType by both request-driven record builders, so stored rows from
     * dayAppointmentCreateOrder carry 2.
     */
    public static final int CURRENT_DAY_APPOINTMENT = 2;

    /**
     * Written to appointmentType by buildSuccessAppointmentRecordEntity, which tells those
     * confirmed-with-HIS rows apart from the same-day ones that carry 2.
     */
    public static final int NOT_CURRENT_DAY_APPOINTMENT = 1;

    public static final String YES_TOPAY = "1";

    public static final String NOT_TOPAY = "0";

    /**
     * Sent as the success flag of the PayRegistrationMsg that buildPayRegistrationReq attaches to
     * the HIS pay-registration request.
     */
    public static final String SUCCESS = "Y";

    public static final int HAVE_TIME_ARRANGE_FLAG = 1;

    public static final String HIS_MORNING = "0";

    public static final String HIS_AFTERNOON = "1";

    /**
     * Used as the Redis expiry, in seconds, of the cached pay reply in dayAppointmentPay: 20 * 60
     * = 1200 seconds, so a cached reply is reused for 20 minutes.
     */
    public static final int HALF_HOURS = 20 * 60;

    @Autowired
    private SnowflakeIdWorker snowflakeIdWorker;

    @Autowired
    private JedisCluster jedisCluster;

    @Autowired
    private AppointmentRecordMapper appointmentRecordMapper;

    @Autowired
    private ScheduleRecordMapper scheduleRecordMapper;

    @Autowired
    private ScheduleDetailRecordMapper scheduleDetailRecordMapper;

    @Autowired
    private HospitalConfigMapper hospitalConfigMapper;

    @Autowired
    private RabbitTemplate rabbitTemplate;

    @Autowired
    private BusinessResultMapper businessResultMapper;

    @Autowired
    private AppointmentPayorderMapper appointmentPayOrderMapper;

    @Autowired
    private TaskExecutor taskExecutor;

    @Autowired
    private ProPropertiesConstant propertiesConstant;

    @Autowired
    private PushService pushService;

    /**
     * Statuses 11, 15, 16, 17 and 18 are all shown to the user as WAIT_HIS_CONFIRM by both view
     * builders; contains uses Integer.equals, so a null status is not matched and passes through
     * unchanged.
     */
    public static final List<Integer> appointmentStatusList= Arrays.asList(11,15,16,17,18);

    @Autowired
    private GetCardInfoUtil getCardInfoUtil;

    @Autowired
    private ServiceMerchantConfigMapper serviceMerchantConfigMapper;

    /**
     * Creates the order without querying the HIS schedule: every value comes from the request plus
     * the card service. The row is inserted before the delayed message is sent, so whatever
     * consumes the message can already find it by sysAppointmentId. If the insert throws, no
     * message is queued.
     */
    @Override
    public String dayAppointmentCreateOrder(DayAppointmentToDeptCreateOrderVoReq createOrderVoReq) throws AppointmentException {
        AppointmentRecordEntity appointmentRecordEntity = null;
        // This id becomes the business key used everywhere later: selectBySysAppointId, the pay
        // and refund outTradeNo, and the Redis keys "repay" + id and the bare id.
        long sysAppointmentId = snowflakeIdWorker.nextId();
        appointmentRecordEntity = buildLockSourceAppointmentRecordEntity(sysAppointmentId, createOrderVoReq);
        appointmentRecordMapper.insertSelective(appointmentRecordEntity);

        // The delayed message carries only the hospital code and the sysAppointmentId, serialized
        // to JSON with fastjson; the consumer must re-read the row for anything else.
        RabbitMqDelayedOrderVo rabbitMqDelayedOrderVo = new RabbitMqDelayedOrderVo();
        rabbitMqDelayedOrderVo.setHospitalCode(appointmentRecordEntity.getHospitalCode());
        rabbitMqDelayedOrderVo.setSysAppointmentId(appointmentRecordEntity.getSysAppointmentId());
        RabbitMqUtils.senderDelayedOrderOutTradeNo(rabbitTemplate, JSON.toJSONString(rabbitMqDelayedOrderVo));
        return appointmentRecordEntity.getSysAppointmentId();
    }

    /**
     * Builds a same-day row from a HIS schedule item plus the request. The payable amount is the
     * registration fee plus the diagnosis fee: for regFee "10.00" and diagFee "5.50" the sum is
     * 15.50, stored as "15.50" because BigDecimal.toString keeps the scale of 2.
     */
    private AppointmentRecordEntity buildAppointmentRecordEntity(long sysAppointmentId, GetScheduleResItems getScheduleResItem, DayAppointmentCreateOrderVoReq createOrderVoReq) {

        AppointmentRecordEntity appointmentRecordEntity = new AppointmentRecordEntity();
        // An empty or null HIS location is stored as the literal four-letter text "null", so the
        // column is never left empty by this builder.
        appointmentRecordEntity.setAdmAddress(StringUtils.isEmpty(getScheduleResItem.getAdmLocation()) ? "null" : getScheduleResItem.getAdmLocation());
        appointmentRecordEntity.setAdmDate(createOrderVoReq.getAdmDate());
        // Byte.valueOf parses the range text; a non-numeric value or one outside -128..127 throws
        // NumberFormatException before anything is stored.
        appointmentRecordEntity.setAdmRange(Byte.valueOf(createOrderVoReq.getAdmTimeRange()));
        appointmentRecordEntity.setAppointmentTime(new Date());
        appointmentRecordEntity.setAppointmentType(CURRENT_DAY_APPOINTMENT);
        appointmentRecordEntity.setAppointStatus(AppointmentStatusEnum.WAIT_PAY.getValue());
        appointmentRecordEntity.setCardId(createOrderVoReq.getCardId());
        appointmentRecordEntity.setChannelCode(createOrderVoReq.getChannelName());
        appointmentRecordEntity.setDeptCode(createOrderVoReq.getDeptCode());
        appointmentRecordEntity.setDeptName(getScheduleResItem.getLocName());
        appointmentRecordEntity.setDocCode(getScheduleResItem.getDocCode());
        appointmentRecordEntity.setDocName(getScheduleResItem.getDocName());
        appointmentRecordEntity.setHospitalCode(createOrderVoReq.getHospitalCode());
        appointmentRecordEntity.setHospitalName(getScheduleResItem.getHospitalArea());
        appointmentRecordEntity.setInnerChannelCode("医院渠道编码");
        appointmentRecordEntity.setKeepSource(new Byte("1"));

        // If the card service returns null, every patient field below stays unset and the row is
        // still built.
        CardDetailsInfoRespVO cardDetail = getCardDetail(createOrderVoReq.getCardId());
        if (null != cardDetail) {
            appointmentRecordEntity.setPatientCardNo(cardDetail.getCardNo());
            appointmentRecordEntity.setPatientId(cardDetail.getOrganPmi());
            appointmentRecordEntity.setPatientIdCard(cardDetail.getCredNo());
            appointmentRecordEntity.setPatientName(cardDetail.getPatientName());
            appointmentRecordEntity.setPatientPhone(cardDetail.getTel());
            appointmentRecordEntity.setPatientAge(IdCardUtil.getAgeByIdCard(cardDetail.getCredNo()));
            appointmentRecordEntity.setPatientSex(IdCardUtil.getGenderByIdCard(cardDetail.getCredNo()) == "M" ? 1 : 2);
        }

        // new BigDecimal(String) throws on a null or non-numeric fee, so both fee strings from the
        // HIS item must be present and numeric.
        BigDecimal totalFee = new BigDecimal(getScheduleResItem.getRegFee()).add(new BigDecimal(getScheduleResItem.getDiagFee()));
        appointmentRecordEntity.setPayAmount(totalFee.toString());
        appointmentRecordEntity.setRegFee(new BigDecimal(getScheduleResItem.getRegFee()));
        appointmentRecordEntity.setServiceFee(new BigDecimal("0"));
        appointmentRecordEntity.setScheduleHisId(getScheduleResItem.getScheduleId());
        appointmentRecordEntity.setRegTitleName(getScheduleResItem.getRegTitleName());
        appointmentRecordEntity.setScheduleLevelName(getScheduleResItem.getScheduleLevelName());
        // scheduleType must be non-null here, because toString is called on it directly.
        appointmentRecordEntity.setScheduleType(getScheduleResItem.getScheduleType().toString());

        appointmentRecordEntity.setSysAppointmentId(String.valueOf(sysAppointmentId));
        // The schedule and time-arrange ids stored on the row are freshly generated per record and
        // are not derived from the HIS ids; the HIS time-arrange id is kept separately in
        // hisTimeArrangeId.
        appointmentRecordEntity.setSysScheduleId(String.valueOf(snowflakeIdWorker.nextId()));
        appointmentRecordEntity.setSysTimeArrangeId(String.valueOf(snowflakeIdWorker.nextId()));
        appointmentRecordEntity.setUserId(createOrderVoReq.getUserId());
        appointmentRecordEntity.setHisTimeArrangeId(createOrderVoReq.getTimeArrangeId());
        return appointmentRecordEntity;
    }

    /**
     * Builds the row that dayAppointmentCreateOrder inserts. It trusts the request for the clinic
     * number, department, address and amount. It fixes the type to CURRENT_DAY_APPOINTMENT and the
     * status to WAIT_PAY, and it leaves the doctor, the time range and the HIS schedule id unset.
     */
    private AppointmentRecordEntity buildLockSourceAppointmentRecordEntity(long sysAppointmentId, DayAppointmentToDeptCreateOrderVoReq createOrderVoReq) {

        AppointmentRecordEntity appointmentRecordEntity = new AppointmentRecordEntity();
        // The clinic number becomes appointmentId. Both the HIS cancel request and the HIS
        // pay-registration request read that field back as their appointId.
        appointmentRecordEntity.setAppointmentId(createOrderVoReq.getClinicNo());
        appointmentRecordEntity.setAdmAddress(createOrderVoReq.getDeptAddress());
        appointmentRecordEntity.setAdmDate(createOrderVoReq.getAdmDate());
        // appointmentTime is parsed from the admission date string rather than taken from the
        // clock, unlike buildAppointmentRecordEntity, which stamps new Date().
        appointmentRecordEntity.setAppointmentTime(DateUtils.stringToSimpleDate(createOrderVoReq.getAdmDate()));
        appointmentRecordEntity.setAppointmentType(CURRENT_DAY_APPOINTMENT);
        appointmentRecordEntity.setAppointStatus(AppointmentStatusEnum.WAIT_PAY.getValue());
        appointmentRecordEntity.setCardId(createOrderVoReq.getCardId());
        appointmentRecordEntity.setChannelCode(createOrderVoReq.getChannelName());
        appointmentRecordEntity.setDeptCode(createOrderVoReq.getDeptCode());
        appointmentRecordEntity.setDeptName(createOrderVoReq.getDeptName());
        appointmentRecordEntity.setHospitalCode(createOrderVoReq.getHospitalCode());
        appointmentRecordEntity.setHospitalName("示例医疗机构");
        appointmentRecordEntity.setInnerChannelCode("医院渠道编码");
        appointmentRecordEntity.setKeepSource(new Byte("1"));

        // The card lookup is the only remote call in this builder; a null result leaves the
        // patient card number, id, name, phone, age and sex unset.
        CardDetailsInfoRespVO cardDetail = getCardDetail(createOrderVoReq.getCardId());
        if (null != cardDetail) {
            appointmentRecordEntity.setPatientCardNo(cardDetail.getCardNo());
            appointmentRecordEntity.setPatientId(cardDetail.getOrganPmi());
            appointmentRecordEntity.setPatientIdCard(cardDetail.getCredNo());
            appointmentRecordEntity.setPatientName(cardDetail.getPatientName());
            appointmentRecordEntity.setPatientPhone(cardDetail.getTel());
            appointmentRecordEntity.setPatientAge(IdCardUtil.getAgeByIdCard(cardDetail.getCredNo()));
            appointmentRecordEntity.setPatientSex(IdCardUtil.getGenderByIdCard(cardDetail.getCredNo()) == "M" ? 1 : 2);
        }

        // The request amount is used as the whole charge: with payAmount "12.5", both payAmount
        // and regFee become 12.5 and serviceFee is 0. withdrawNumber later refunds exactly this
        // payAmount.
        BigDecimal totalFee = new BigDecimal(createOrderVoReq.getPayAmount());
        appointmentRecordEntity.setPayAmount(totalFee.toString());
        appointmentRecordEntity.setRegFee(new BigDecimal(createOrderVoReq.getPayAmount()));
        appointmentRecordEntity.setServiceFee(new BigDecimal("0"));

        appointmentRecordEntity.setSysAppointmentId(String.valueOf(sysAppointmentId));
        appointmentRecordEntity.setSysScheduleId(String.valueOf(snowflakeIdWorker.nextId()));
        appointmentRecordEntity.setSysTimeArrangeId(String.valueOf(snowflakeIdWorker.nextId()));
        appointmentRecordEntity.setUserId(createOrderVoReq.getUserId());
        return appointmentRecordEntity;
    }

    /**
     * Requests one day of schedule: the begin and end dates are both admDate, filtered by
     * department and doctor code. channel and channelName both get the request's channel name.
     */
    private GatewayRequest<GetScheduleReqVO> buildGetScheduleGatewayReq(DayAppointmentCreateOrderVoReq dayAppointmentCreateOrderVoReq) {
        GatewayRequest<GetScheduleReqVO> gatewayRequest = new GatewayRequest();
        GetScheduleReqVO getScheduleReqVO = new GetScheduleReqVO();
        getScheduleReqVO.setBgDate(dayAppointmentCreateOrderVoReq.getAdmDate());
        getScheduleReqVO.setEdDate(dayAppointmentCreateOrderVoReq.getAdmDate());
        getScheduleReqVO.setLocCode(dayAppointmentCreateOrderVoReq.getDeptCode());
        getScheduleReqVO.setDocCode(dayAppointmentCreateOrderVoReq.getDocCode());
        gatewayRequest.setBody(getScheduleReqVO);
        gatewayRequest.setChannelName(dayAppointmentCreateOrderVoReq.getChannelName());
        gatewayRequest.setChannel(dayAppointmentCreateOrderVoReq.getChannelName());
        gatewayRequest.setOrganCode(propertiesConstant.getOrganCode());
        gatewayRequest.setKeyWord("dayAppointmentCreateOrder");
        // Each gateway request gets its own snowflake transaction id, separate from the
        // sysAppointmentId and from the id passed to requestHis.
        gatewayRequest.setTransactionId(String.valueOf(snowflakeIdWorker.nextId()));
        return gatewayRequest;
    }

    /**
     * Collects the card ids of every patient under a user. Patients with a null or empty card list
     * are skipped, and so are cards whose id is null or empty. Duplicate ids are kept in the order
     * met.
     */
    private List<String> getCardIdList(UcCardListReqVO reqVo) throws AppointmentException {
        ArrayList<String> cardIdList = new ArrayList<>();
        log.error("getCardIdList start-------reqVo:{}",reqVo);
        BaseResponse<List<UserPatientListRespVO>> resp = getCardInfoUtil.getUserCardList(reqVo);
        // The response data is serialized and parsed back so that every element is a
        // UserPatientListRespVO, whatever its runtime type was in the generic BaseResponse.
        List<UserPatientListRespVO> userPatientListRespVOList = JSONObject.parseArray(JSONObject.toJSONString(resp.getData()),  UserPatientListRespVO.class);
        for (UserPatientListRespVO userPatientListRespVO : userPatientListRespVOList) {
            List<UserCardListRespVO> userCardListRespVOList = userPatientListRespVO.getUserCardListRespVOS();
            if (userCardListRespVOList==null||userCardListRespVOList.size()<=0){
                continue;
            }else {
                for (UserCardListRespVO userCardListRespVO : userCardListRespVOList) {
                    if (userCardListRespVO!=null&&userCardListRespVO.getCardId()!=null&&!"".equals(userCardListRespVO.getCardId())){
                        cardIdList.add(userCardListRespVO.getCardId());
                    }
                }
            }
        }
        return cardIdList;
    }


    /**
     * Maps stored rows to list items. A null or empty input gives a new empty list, and rows with
     * an empty payAmount are left out. Each kept row costs one card-service call, so the work
     * grows with the list length.
     */
    private List<AppointmentRecordVo> buildAppointmentRecordVo(List<AppointmentRecordEntity> appointmentRecordEntityList) throws AppointmentException {
        if (CollectionUtils.isEmpty(appointmentRecordEntityList)) {
            return new ArrayList<>();
        }
        List<AppointmentRecordVo> appointmentRecordVoList = new ArrayList<>();
        for (int i = 0; i < appointmentRecordEntityList.size(); i++) {
            AppointmentRecordEntity appointmentRecordEntity = appointmentRecordEntityList.get(i);
            if (StringUtils.isEmpty(appointmentRecordEntity.getPayAmount())) {
                continue;
            }
            AppointmentRecordVo appointmentRecordVo = new AppointmentRecordVo();
            appointmentRecordVo.setAdmDate(appointmentRecordEntity.getAdmDate());
            appointmentRecordVo.setAdmTimeRange(appointmentRecordEntity.getAdmTimeRange());
            // The internal statuses 11, 15, 16, 17 and 18 collapse into WAIT_HIS_CONFIRM for
            // display; every other status, null included, is shown as stored.
            Integer appointStatus = appointmentRecordEntity.getAppointStatus();
            if (appointmentStatusList.contains(appointStatus)){
                appointStatus = AppointmentStatusEnum.WAIT_HIS_CONFIRM.getValue();
            }
            appointmentRecordVo.setAppointStatus(appointStatus);
            appointmentRecordVo.setDeptName(appointmentRecordEntity.getDeptName());
            appointmentRecordVo.setDocName(appointmentRecordEntity.getDocName());
            appointmentRecordVo.setPatientIdCard(appointmentRecordEntity.getCardId());
            appointmentRecordVo.setUserId(appointmentRecordEntity.getUserId());
            appointmentRecordVo.setPatientName(appointmentRecordEntity.getPatientName());
            appointmentRecordVo.setAdmRange(appointmentRecordEntity.getAdmRange());
            // payAmount is non-empty here because of the skip above, but it must also parse as a
            // number or BigDecimal throws and the whole list fails.
            appointmentRecordVo.setRegFee(new BigDecimal(appointmentRecordEntity.getPayAmount()));
            appointmentRecordVo.setSysAppointmentId(appointmentRecordEntity.getSysAppointmentId());
            appointmentRecordVo.setAppointmentType(appointmentRecordEntity.getAppointmentType());
            // createtime is sent as epoch milliseconds, and only when present; a null leaves the
            // list item's createtime unset.
            if (appointmentRecordEntity.getCreatetime() != null) {
                long createtime = appointmentRecordEntity.getCreatetime().getTime();
                appointmentRecordVo.setCreatetime(createtime);
            }
            // Starts at 0 so a failing date parse still yields a value, and that fallback also
            // marks the item as same-day (isTheDay 1).
            long daysRemaining = 0;
            try {
                daysRemaining = DateUtils.getDistanceDays(String.valueOf(LocalDate.now()), appointmentRecordEntity.getAdmDate());
            } catch (Exception e) {
                log.error("-------计算距离就诊日失败-------");
            }
            appointmentRecordVo.setDaysRemaining(daysRemaining);
            // isTheDay is 1 only when getDistanceDays returns 0 between today's ISO date
            // (yyyy-MM-dd from LocalDate.now()) and admDate; any other distance gives 2.
            appointmentRecordVo.setIsTheDay(0L == daysRemaining ? 1L : 2L);

            // The card type name is looked up per row on channel "app"; a null response or null
            // type name leaves patientCardName unset instead of failing the row.
            CardDetailsInfoReqVO cardDetailsInfoReqVO = new CardDetailsInfoReqVO();
            cardDetailsInfoReqVO.setCardId(appointmentRecordEntity.getCardId());
            cardDetailsInfoReqVO.setChannelCode("app");
            CardDetailsInfoRespVO cardDetailsInfoRespVO = getCardInfoUtil.getCardDetail(cardDetailsInfoReqVO);
            if (cardDetailsInfoRespVO!=null&&cardDetailsInfoRespVO.getCardTypeName()!=null){
                appointmentRecordVo.setPatientCardName(cardDetailsInfoRespVO.getCardTypeName());
            }
            appointmentRecordVoList.add(appointmentRecordVo);
        }
        return appointmentRecordVoList;
    }

    /**
     * Fills the caller's detail object from one row. Unlike the list builder, it calls
     * getCreatetime().getTime() with no null check, so the row's createtime must be set.
     */
    private void buildAppointmentRecordDetailVo(AppointmentRecordDetailVo appointmentRecordDetailVo, AppointmentRecordEntity appointmentRecordEntity, String hospitalCode) {
        appointmentRecordDetailVo.setId(appointmentRecordEntity.getId());
        appointmentRecordDetailVo.setPatientName(appointmentRecordEntity.getPatientName());
        appointmentRecordDetailVo.setSysAppointmentId(appointmentRecordEntity.getSysAppointmentId());
        appointmentRecordDetailVo.setAdmDate(appointmentRecordEntity.getAdmDate());
        appointmentRecordDetailVo.setAdmTimeRange(appointmentRecordEntity.getAdmTimeRange());
        appointmentRecordDetailVo.setWeekday(DateUtils.getWeekZhou(appointmentRecordEntity.getAdmDate()));
        appointmentRecordDetailVo.setRefundTime(appointmentRecordEntity.getReturnAccdate());
        appointmentRecordDetailVo.setRefundMoney(appointmentRecordEntity.getReturnAmount());
        appointmentRecordDetailVo.setDocName(appointmentRecordEntity.getDocName());
        appointmentRecordDetailVo.setDeptName(appointmentRecordEntity.getDeptName());
        // The displayed address is built as hospital name, a space, then department name; the
        // stored admAddress is not used here.
        appointmentRecordDetailVo.setAdmAddress(appointmentRecordEntity.getHospitalName() + " " + appointmentRecordEntity.getDeptName());
        appointmentRecordDetailVo.setPatientCardNo(appointmentRecordEntity.getPatientCardNo());
        appointmentRecordDetailVo.setCreatetime( appointmentRecordEntity.getCreatetime().getTime());
        appointmentRecordDetailVo.setPayChannel(appointmentRecordEntity.getPayChannelCode());
        // The expiry window comes from the hospital's appointAutoCancelMin. With 15 minutes and
        // createtime 1,000,000 ms, expiredtime is 900 seconds and expiredendtime is 1,900,000 ms.
        HospitalConfigEntity hospitalConfigEntity = hospitalConfigMapper.selectByHospitalCode(hospitalCode);
        if (hospitalConfigEntity != null && hospitalConfigEntity.getAppointAutoCancelMin() != null) {
            int cancelTime = hospitalConfigEntity.getAppointAutoCancelMin();
            appointmentRecordDetailVo.setExpiredtime( hospitalConfigEntity.getAppointAutoCancelMin() * 60);
            // minutes * 60 * 1000 is computed in int before it is added to the long createtime, so
            // it is exact only up to 35791 minutes.
            appointmentRecordDetailVo.setExpiredendtime( appointmentRecordDetailVo.getCreatetime()+ (hospitalConfigEntity.getAppointAutoCancelMin() * 60*1000));
        } else {
            // With no config row or no minutes set, the window defaults to 30 minutes: 1800
            // seconds, and createtime + 1,800,000 ms.
            appointmentRecordDetailVo.setExpiredtime( 30 * 60L);
            appointmentRecordDetailVo.setExpiredendtime( appointmentRecordEntity.getCreatetime().getTime()+30*60*1000L);

        }
        appointmentRecordDetailVo.setAppointmentType(appointmentRecordEntity.getAppointmentType());
        appointmentRecordDetailVo.setAdmRange(appointmentRecordEntity.getAdmRange());
        appointmentRecordDetailVo.setRegTitleName(appointmentRecordEntity.getRegTitleName());
        appointmentRecordDetailVo.setTakeTime(appointmentRecordEntity.getTakeTime());
        appointmentRecordDetailVo.setTakeAddress(appointmentRecordEntity.getTakeAddress());
        appointmentRecordDetailVo.setScheduleLevelName(appointmentRecordEntity.getScheduleLevelName());
        // payAmount must be a non-empty number here; this builder does not skip empty amounts the
        // way the list builder does.
        appointmentRecordDetailVo.setRegFee(new BigDecimal(appointmentRecordEntity.getPayAmount()));
        appointmentRecordDetailVo.setAppointmentNo(appointmentRecordEntity.getAppointmentNo());
        appointmentRecordDetailVo.setPayAccdate(appointmentRecordEntity.getPayAccdate());
        Integer appointStatus = appointmentRecordEntity.getAppointStatus();
        // Same status collapsing as the list view, so list and detail always show the same status
        // for one row.
        if (appointmentStatusList.contains(appointStatus)){
            appointStatus = AppointmentStatusEnum.WAIT_HIS_CONFIRM.getValue();
        }
        // If the date parse fails, daysRemaining and isTheDay are left as they were on the
        // passed-in object, not defaulted to 0 as in the list builder.
        long daysRemaining;
        try {
            daysRemaining = DateUtils.getDistanceDays(String.valueOf(LocalDate.now()), appointmentRecordEntity.getAdmDate());
            appointmentRecordDetailVo.setDaysRemaining(daysRemaining);
            appointmentRecordDetailVo.setIsTheDay(0L == daysRemaining ? 1L : 2L);
        } catch (Exception e) {
            log.error("======计算距诊断日还剩下天数失败=====");
        }
        appointmentRecordDetailVo.setAppointStatus(appointStatus);
        appointmentRecordDetailVo.setRemark(appointmentRecordEntity.getRemark());
        appointmentRecordDetailVo.setCancelType(appointmentRecordEntity.getCancleType());
    }

    /**
     * Refund path for a paid appointment. It checks the row, then calls the HIS return-register,
     * records the HIS exchange, and moves the pay order and the row into refund-waiting states.
     * Only then does it post a signed full refund to the refund gateway. The method either throws
     * AppointmentException or returns the refund gateway's response.
     */
    @Override
    public BaseResponse<String> withdrawNumber(WithdrawNumberVoReq withdrawNumberVoReq) throws AppointmentException {
        AppointmentRecordEntity appointmentRecordEntity = appointmentRecordMapper.selectBySysAppointId(withdrawNumberVoReq.getSysAppointmentId());
        // A missing row or a null status is rejected before anything is changed or sent.
        if (appointmentRecordEntity == null || appointmentRecordEntity.getAppointStatus() == null) {
            throw new AppointmentException("当前挂号记录查询为空！");
        }
        int appointStatus = appointmentRecordEntity.getAppointStatus();
        // Only rows in PAY status may be refunded; WAIT_PAY and all later states stop here.
        if (appointStatus != AppointmentStatusEnum.PAY.getValue()) {
            throw new AppointmentException("当前状态不能退款！");
        }
        // Unboxing into int means a null appointmentType throws NullPointerException rather than
        // AppointmentException.
        int appointmentType = appointmentRecordEntity.getAppointmentType();
        if (AppointmentTypeEnums.APPOINTMENT.getValue() != appointmentType) {
            throw new AppointmentException("当前状态不能退款！");
        }
        // The AppointmentException thrown inside the try is caught by catch (Exception) and
        // rethrown with the same text, so a date outside the allowed window and a date parse
        // failure both surface as the same message.
        try {
            // judgeDate receives today's ISO date and the admission date; a false result means the
            // refund window has passed.
            boolean overdueRefundDate = DateUtils.judgeDate(String.valueOf(LocalDate.now()), appointmentRecordEntity.getAdmDate());
            if (!overdueRefundDate) {
                throw new AppointmentException("您已经超过了退款时间限制，当前时间不能退款！");
            }
        } catch (Exception e) {
            throw new AppointmentException("您已经超过了退款时间限制，当前时间不能退款！");
        }
        // The merchant config supplies both the apply code and the signing key for the refund.
        // When it is missing, the method returns an error response and makes no HIS or gateway
        // call.
        ServiceMerchantConfigEntity serviceMerchantConfigEntity = serviceMerchantConfigMapper.selectByMerSeqAndSysSeq(propertiesConstant.getMchCode(), propertiesConstant.getBizSysSeq());
        if (null == serviceMerchantConfigEntity) {
            return BaseResponse.error("业务配置信息为空，退款失败");
        }
        GatewayRequest<ReturnRegisterReq> gatewayRequest = buildWithdrawNumberGatewayReq(appointmentRecordEntity);//创建请求实体
        // The business-result row is inserted holding only the request, before the HIS call. If
        // invokeHisReturnRegister throws, the row keeps only the request and is never updated.
        BusinessResultEntity businessResultEntity = new BusinessResultEntity();
        businessResultEntity.setChannelCode(appointmentRecordEntity.getChannelCode());
        // The enum's Integer value is turned into text and parsed as a Byte, so it must fit in
        // -128..127.
        businessResultEntity.setBusinessType(new Byte(BusinessTypeEnums.REFUND_WRITE.getValue().toString()));
        businessResultEntity.setHisRequest(JSON.toJSONString(gatewayRequest));
        businessResultMapper.insertSelective(businessResultEntity);

        String message ="取消预约 退号 withdrawNumber";
        // invokeHisReturnRegister throws on a null response or a code other than "1", so every
        // line after this runs only after the HIS has accepted the return.
        GatewayResponse<ReturnRegisterRes> gatewayResponse = invokeHisReturnRegister(gatewayRequest,message);//根据上面条件退号 (his)

        businessResultEntity.setErrorCode(gatewayResponse.getErrCode());
        businessResultEntity.setErrorMsg(gatewayResponse.getMsg());
        businessResultEntity.setHisResponse(JSON.toJSONString(gatewayResponse));
        businessResultEntity.setTransationId(gatewayResponse.getTransactionId());
        // The business-result status is set to 0 only on this path, after a successful HIS
        // response.
        businessResultEntity.setStatus(new Byte("0"));
        businessResultMapper.updateByPrimaryKeySelective(businessResultEntity);

        //his退号后，更新挂号和订单的状态
        String sysAppointmentId = appointmentRecordEntity.getSysAppointmentId();
        //退款状态 成功申请待确认
        AppointmentPayorderEntity appointmentPayorderEntity = new AppointmentPayorderEntity();
        appointmentPayorderEntity.setSysAppointmentId(sysAppointmentId);
        // The enum values are narrowed with a byte cast, which keeps only the low 8 bits, so they
        // must fit in a byte.
        appointmentPayorderEntity.setRefundStatus((byte) RefundStatusEnum.SUCCESSFUL_APPLICATION_AWAITS_CONFIRMATION.getValue().intValue());
        appointmentPayorderEntity.setRefundChannelCode((byte) RefundChannelCodeEnum.CURRENT_SYSTEM_REFUND.getValue().intValue());
        // Both this update and the row update below run before the DealSeq check. If that check
        // throws, the pay order already says awaiting confirmation and the row stays in
        // WAIT_REFUND_CONFIRM.
        appointmentPayOrderMapper.updateRefundStatusBySysAppointmentId(appointmentPayorderEntity);//更改订单表退款状态
        appointmentRecordEntity.setAppointStatus(AppointmentStatusEnum.WAIT_REFUND_CONFIRM.getValue());//等待退款确认
        appointmentRecordEntity.setCancleTime(new Date());
        appointmentRecordMapper.updateByPrimaryKeySelective(appointmentRecordEntity);//更新挂号状态等待退款

        //调用退款网关进行退款
        AppointmentPayorderEntity appointmentPayorderEntity2 = appointmentPayOrderMapper.selectBySysAppointmentId(sysAppointmentId);
         // DealSeq is the payment gateway's trade number saved on the pay order; a refund cannot
         // be addressed without it, so null or empty stops the method here.
         if (appointmentPayorderEntity2 == null || appointmentPayorderEntity2.getDealSeq() == null || "".equals(appointmentPayorderEntity2.getDealSeq())){
             throw new AppointmentException("DealSeq为空！");
         }
        RequestRefundOrderVoReq requestRefundOrderVoReq =new RequestRefundOrderVoReq();
        requestRefundOrderVoReq.setPayChannel(withdrawNumberVoReq.getPayChannel());
        requestRefundOrderVoReq.setMchCode(propertiesConstant.getMchCode());
        requestRefundOrderVoReq.setOutTradeNo(appointmentRecordEntity.getSysAppointmentId());
        requestRefundOrderVoReq.setDealTradeNo(appointmentPayorderEntity2.getDealSeq());
        // Always a full refund: total and refund amount both come from payAmount, so "15.50" sends
        // 15.50 for each.
        requestRefundOrderVoReq.setTotalAmount(new BigDecimal(appointmentRecordEntity.getPayAmount()));
        requestRefundOrderVoReq.setRefundAmount(new BigDecimal(appointmentRecordEntity.getPayAmount()));
        requestRefundOrderVoReq.setNonceStr(SignUtil.getNonceStr());
        requestRefundOrderVoReq.setApplyCode(serviceMerchantConfigEntity.getMerchantSeq());
        requestRefundOrderVoReq.setRefundNotifyUrl(propertiesConstant.getRefundNotifyUrl());
        // The sign field is still null when the field map is built, and the sign is computed from
        // the map with the merchant's apply key and then set, so the sent sign covers every other
        // field.
        Map<String, String> map = SignUtil.getKeyAndValue(requestRefundOrderVoReq);
        String sign = SignUtil.createSign(map, serviceMerchantConfigEntity.getApplyKey());
        requestRefundOrderVoReq.setSign(sign);
        log.info("refund method--------> begain");
        BaseResponse<String> baseResponse = refund(requestRefundOrderVoReq);
        log.info("refund请求退款返回信息：baseResponse:{}",baseResponse);
        // The same pay-order object, still holding sysAppointmentId and the refund channel, is
        // reused. Code "1" maps to REFUNDS_AWAITING_CONFIRMATION; a null response or any other
        // code maps to APPLICATION_UNKNOWN.
        appointmentPayorderEntity.setRefundStatus((byte) (baseResponse != null && "1".equals(baseResponse.getCode()) ? RefundStatusEnum.REFUNDS_AWAITING_CONFIRMATION : RefundStatusEnum.APPLICATION_UNKNOWN).getValue().intValue());
        appointmentPayOrderMapper.updateRefundStatusBySysAppointmentId(appointmentPayorderEntity);//更改订单表退款状态
        // The refund gateway's response is returned as is, including the error response that
        // refund builds when the POST fails.
        return baseResponse;
    }

    /**
     * 向退款网关发起退款请求
     */
    private BaseResponse<String> refund(RequestRefundOrderVoReq requestRefundOrderVoReq) {
        // The POST body is the JSON of the signed request, and the reply is parsed into a raw
        // BaseResponse. Any exception, whether network or parse, is logged and turned into
        // BaseResponse.error with the exception message, so withdrawNumber never gets an exception
        // from this call.
        try {
            String body = HttpKit.jsonPost(propertiesConstant.getRefundUrl(), JSON.toJSONString(requestRefundOrderVoReq));
            BaseResponse<String> response =(BaseResponse<String>)JSONObject.toJavaObject(JSONObject.parseObject(body), BaseResponse.class);
            return response;
        } catch (Exception e) {
            log.error("退款请求失败，原因是:{}", e.getMessage());
            return BaseResponse.error(e.getMessage());
        }
    }


    /**
     * Wraps the HIS cancel route. A null response, a code other than "1" or a null data body each
     * throws AppointmentException, the last two carrying the HIS message. The snowflake id passed
     * first is separate from the request's own transactionId.
     */
    private GatewayResponse<CancelRegisterRes> invokeHisCancelRegister(GatewayRequest<CancelRegisterReq> gatewayRequest,String message) throws AppointmentException {
        GatewayResponse<CancelRegisterRes> gatewayResponse = new GateWayCommonUtil<CancelRegisterRes>().requestHis(
                String.valueOf(snowflakeIdWorker.nextId()),
                gatewayRequest.getOrganCode(),
                RouteEnum.CANCEL_REGISTER.getValue(),
                gatewayRequest,
                CancelRegisterRes.class
        );
        if (gatewayResponse == null) {
            // message is only a log prefix naming the calling operation, so shared failures can be
            // traced to their caller.
            log.error(message +"-> his请求无响应");
            throw new AppointmentException("his请求无响应");
        }
        if (!"1".equals(gatewayResponse.getCode())) {
            log.error(message +" -> his取消挂号失败 err_code:{},mag:{}", gatewayResponse.getErrCode(), gatewayResponse.getMsg());
            throw new AppointmentException(gatewayResponse.getMsg());
        }
        if (gatewayResponse.getData() == null) {
            log.error(message + " -> his响应实体异常");
            throw new AppointmentException(gatewayResponse.getMsg());
        }
        return gatewayResponse;
    }

    /**
     * Same checks as invokeHisCancelRegister except that data is not required, so a successful
     * reply with an empty body is accepted.
     */
    private GatewayResponse<ReturnRegisterRes> invokeHisReturnRegister(GatewayRequest<ReturnRegisterReq> gatewayRequest, String message) throws AppointmentException {
        GatewayResponse<ReturnRegisterRes> gatewayResponse = new GateWayCommonUtil<ReturnRegisterRes>().requestHis(
                String.valueOf(snowflakeIdWorker.nextId()),
                gatewayRequest.getOrganCode(),
                RouteEnum.RETURN_REGISTER.getValue(),
                gatewayRequest,
                ReturnRegisterRes.class
        );
        if (gatewayResponse == null) {
            log.error(message +"-> his请求无响应");
            throw new AppointmentException("his请求无响应");
        }
        if (!"1".equals(gatewayResponse.getCode())) {
            log.error(message + " -> his退号失败 err_code:{},mag:{}", gatewayResponse.getErrCode(), gatewayResponse.getMsg());
            throw new AppointmentException(gatewayResponse.getMsg());
        }
        return gatewayResponse;
    }

    /**
     * appointId comes from appointmentId, the HIS-side appointment number, whereas the return
     * request built below sends admId instead.
     */
    private GatewayRequest<CancelRegisterReq> buildCancelRegisterGatewayReq(CancelAppointmentVoReq cancelAppointmentVoReq, AppointmentRecordEntity appointmentRecordEntity) {
        GatewayRequest<CancelRegisterReq> gatewayRequest = new GatewayRequest();
        CancelRegisterReq cancelRegisterReq = new CancelRegisterReq();
        cancelRegisterReq.setCardNo(appointmentRecordEntity.getPatientCardNo());
        cancelRegisterReq.setAppointId(appointmentRecordEntity.getAppointmentId());
        gatewayRequest.setBody(cancelRegisterReq);
        gatewayRequest.setChannelName(cancelAppointmentVoReq.getChannelName());
        gatewayRequest.setChannel(cancelAppointmentVoReq.getChannelName());
        gatewayRequest.setOrganCode(propertiesConstant.getOrganCode());
        gatewayRequest.setKeyWord("cancelAppointment");
        gatewayRequest.setTransactionId(String.valueOf(snowflakeIdWorker.nextId()));
        return gatewayRequest;
    }

    /**
     * Channel code and display name both come from the stored row, because withdrawNumber receives
     * no channel in its request. The keyword is the same "cancelAppointment" used by the cancel
     * request.
     */
    private GatewayRequest<ReturnRegisterReq> buildWithdrawNumberGatewayReq(AppointmentRecordEntity appointmentRecordEntity) {
        GatewayRequest<ReturnRegisterReq> gatewayRequest = new GatewayRequest();
        ReturnRegisterReq returnRegisterReq = new ReturnRegisterReq();
        returnRegisterReq.setCardNo(appointmentRecordEntity.getPatientCardNo());
        //退号 挂号id 用流水号
        returnRegisterReq.setAppointId(appointmentRecordEntity.getAdmId());
        gatewayRequest.setBody(returnRegisterReq);
        // ChannelEnum.getDisplay converts the stored channel code into the display name HIS
        // expects in channelName, while channel keeps the raw code.
        gatewayRequest.setChannelName(ChannelEnum.getDisplay(appointmentRecordEntity.getChannelCode()));
        gatewayRequest.setChannel(appointmentRecordEntity.getChannelCode());
        gatewayRequest.setOrganCode(propertiesConstant.getOrganCode());
        gatewayRequest.setKeyWord("cancelAppointment");
        gatewayRequest.setTransactionId(String.valueOf(snowflakeIdWorker.nextId()));
        return gatewayRequest;
    }

    /**
     * Enforces two per-patient limits counted on today's date, not on the admission date. An
     * existing appointment in the same department rejects the request, and so does a day total of
     * 2 or more. A patient with one appointment elsewhere today passes both checks (0 and 1).
     */
    private void checkAppointmentInfo(AppointmentCreateOrderVoReq createOrderVoReq) throws AppointmentException {
        Integer appointmentCount = appointmentRecordMapper.selectPatientCurrentDateSameDeptValidAppointmentCount(createOrderVoReq.getHospitalCode(), createOrderVoReq.getPatientId(), createOrderVoReq.getDeptCode(), String.valueOf(LocalDate.now()));
        // The counts are unboxed for the comparison, so a null count from the mapper throws
        // NullPointerException.
        if (appointmentCount >= 1) {
            throw new AppointmentException("无法预约, 该就诊人同一科室医生只能预约一个");
        }
        Integer totalAppointmentCount = appointmentRecordMapper.selectPatientCurrentDateValidAppointCount(createOrderVoReq.getHospitalCode(), createOrderVoReq.getPatientId(), String.valueOf(LocalDate.now()));
        if (totalAppointmentCount >= 2) {
            throw new AppointmentException("无法预约, 该就诊人今日预约次数已达上限(2次包含取消)");
        }
    }

    /**
     * Asks the HIS for the requested doctor's schedule on admDate. A null response, a failure
     * code, a null body or an empty item list each throws AppointmentException. Otherwise the
     * first item is returned as is; no time-range filtering takes place despite the second log
     * text.
     */
    private GetScheduleResItems isHasAppointmentInfo(AppointmentCreateOrderVoReq appointmentCreateOrderVoReq) throws AppointmentException {
        GatewayRequest<GetScheduleReqVO> gatewayRequest = buildScheduleGetwayRequest(appointmentCreateOrderVoReq);
        log.info("预约挂号创建订单 查询号源是否存在 请求his出参：" + gatewayRequest);
        GatewayResponse<GetScheduleResVO> gatewayResponse = new GateWayCommonUtil<GetScheduleResVO>().requestHis(
                String.valueOf(snowflakeIdWorker.nextId()),
                gatewayRequest.getOrganCode(),
                RouteEnum.GET_SCHEDULE.getValue(),
                gatewayRequest,
                GetScheduleResVO.class
        );
        log.info("预约挂号创建订单 查询号源是否存在 请求his出参：" + gatewayResponse);
        if (gatewayResponse == null) {
            log.error("挂号排班查询 getSchedule -> his请求无响应");
            throw new AppointmentException("his请求无响应");
        }
        if (!"1".equals(gatewayResponse.getCode())) {
            log.error("挂号排班查询 getSchedule -> his查询失败 err_code:{},mag:{}", gatewayResponse.getErrCode(), gatewayResponse.getMsg());
            throw new AppointmentException(gatewayResponse.getMsg());
        }
        if (gatewayResponse.getData() == null) {
            log.error("挂号排班查询 getSchedule -> his响应实体异常");
            throw new AppointmentException(gatewayResponse.getMsg());
        }
        GetScheduleResVO getScheduleResVO = gatewayResponse.getData();
        if (getScheduleResVO.getItems() == null || getScheduleResVO.getItems().isEmpty()) {
            log.error("挂号排班查询 getSchedule -> his无排班信息");
            throw new AppointmentException("暂无排班信息");
        }
        List<GetScheduleResItems> scheduleResItemsList = getScheduleResVO.getItems();
        log.info("预约挂号创建订单 查询号源是否存在过滤前医生排班：" + scheduleResItemsList);
        log.info("预约挂号创建订单 查询号源是否存在根据午别过滤出该医生排班：" + scheduleResItemsList);
        if (null!=scheduleResItemsList&&scheduleResItemsList.size()>0) {
            GetScheduleResItems getScheduleResItems = scheduleResItemsList.get(0);
            return getScheduleResItems;
        }

        return null;
    }

    /**
     * Same single-day schedule request as buildGetScheduleGatewayReq but built from
     * AppointmentCreateOrderVoReq, with keyword "appointmentCreateOrder".
     */
    private GatewayRequest<GetScheduleReqVO> buildScheduleGetwayRequest(AppointmentCreateOrderVoReq appointmentCreateOrderVoReq) {
        GatewayRequest<GetScheduleReqVO> gatewayReq = new GatewayRequest();
        GetScheduleReqVO getScheduleReqVO = new GetScheduleReqVO();
        getScheduleReqVO.setBgDate(appointmentCreateOrderVoReq.getAdmDate());
        getScheduleReqVO.setEdDate(appointmentCreateOrderVoReq.getAdmDate());
        getScheduleReqVO.setLocCode(appointmentCreateOrderVoReq.getDeptCode());
        getScheduleReqVO.setDocCode(appointmentCreateOrderVoReq.getDocCode());
        gatewayReq.setBody(getScheduleReqVO);
        gatewayReq.setChannelName(appointmentCreateOrderVoReq.getChannelName());
        gatewayReq.setChannel(appointmentCreateOrderVoReq.getChannelName());
        gatewayReq.setOrganCode(propertiesConstant.getOrganCode());
        gatewayReq.setKeyWord("appointmentCreateOrder");
        gatewayReq.setTransactionId(String.valueOf(snowflakeIdWorker.nextId()));
        return gatewayReq;
    }

    /**
     * 构建his端挂号确认请求
     */
    private GatewayRequest<ConfirmRegisterReq> buildConfirmRegisterReq(long sysAppointmentId, AppointmentCreateOrderVoReq appointmentCreateOrderVoReq, GetScheduleResItems getScheduleResItems) {
        GatewayRequest<ConfirmRegisterReq> gatewayRequest = new GatewayRequest();
        ConfirmRegisterReq confirmRegisterReq = new ConfirmRegisterReq();
        confirmRegisterReq.setCardNo(appointmentCreateOrderVoReq.getPatientCardNo());
        confirmRegisterReq.setRbasId(appointmentCreateOrderVoReq.getScheduleHisId());
        confirmRegisterReq.setTimeArrangeId(appointmentCreateOrderVoReq.getTimeArrangeId());
        // MORNING maps to time flag "0" and AFTERNOON to "1"; any other value leaves the flag
        // unset, and a null time range throws NullPointerException on equals.
        if (appointmentCreateOrderVoReq.getAdmTimeRange().equals(AdmTimeRangeEnum.MORNING.getValue())) {
            confirmRegisterReq.setTimeFlag("0");
        } else if (appointmentCreateOrderVoReq.getAdmTimeRange().equals(AdmTimeRangeEnum.AFTERNOON.getValue())) {
            confirmRegisterReq.setTimeFlag("1");
        }
        confirmRegisterReq.setFlowNo(String.valueOf(sysAppointmentId));
        confirmRegisterReq.setRegFee(getScheduleResItems.getRegFee());
        confirmRegisterReq.setMedicalFee(getScheduleResItems.getDiagFee());
        gatewayRequest.setBody(confirmRegisterReq);
        gatewayRequest.setChannelName(appointmentCreateOrderVoReq.getChannelName());
        gatewayRequest.setChannel(appointmentCreateOrderVoReq.getChannelName());
        gatewayRequest.setOrganCode(propertiesConstant.getOrganCode());
        gatewayRequest.setKeyWord("appointmentCreateOrder");
        gatewayRequest.setTransactionId(String.valueOf(snowflakeIdWorker.nextId()));
        return gatewayRequest;
    }

    /**
     * 第三方挂号(业务接口方) 创建订单
     * @param sysAppointmentId 我方业务编码
     * @param confirmRegisterRes 挂号确认返回
     * @param createOrderVoReq 下单前端入参
     * @param getScheduleResItems 查询出号源
     * @return 挂号记录
     */

    private AppointmentRecordEntity buildSuccessAppointmentRecordEntity(long sysAppointmentId, ConfirmRegisterRes confirmRegisterRes, AppointmentCreateOrderVoReq createOrderVoReq, GetScheduleResItems getScheduleResItems) {

        // Builds the row after the HIS has confirmed: appointmentId, take address, take time, time
        // range and queue number all come from confirmRegisterRes. The type is
        // NOT_CURRENT_DAY_APPOINTMENT and the status stays WAIT_PAY.
        AppointmentRecordEntity appointmentRecordEntity = new AppointmentRecordEntity();
        // scheduleType receives the time-range text here, and admRange gets the same text parsed
        // with Integer.parseInt, which throws on non-numeric input.
        appointmentRecordEntity.setScheduleType(createOrderVoReq.getAdmTimeRange());
        appointmentRecordEntity.setAppointmentId(confirmRegisterRes.getAppointId());
        appointmentRecordEntity.setAdmAddress(getScheduleResItems.getAdmLocation());
        appointmentRecordEntity.setTakeAddress(confirmRegisterRes.getTakeAddress());
        appointmentRecordEntity.setTakeTime(confirmRegisterRes.getTakeTime());
        appointmentRecordEntity.setAdmTimeRange(confirmRegisterRes.getAdmitTimeRange());
        appointmentRecordEntity.setAppointmentNo(confirmRegisterRes.getNo());
        appointmentRecordEntity.setAdmDate(createOrderVoReq.getAdmDate());
        appointmentRecordEntity.setAdmRange(Integer.parseInt(createOrderVoReq.getAdmTimeRange()));
        appointmentRecordEntity.setAppointmentTime(DateUtils.stringToSimpleDate(getScheduleResItems.getAdmDate()));
        appointmentRecordEntity.setAppointmentType(NOT_CURRENT_DAY_APPOINTMENT);
        appointmentRecordEntity.setAppointStatus(AppointmentStatusEnum.WAIT_PAY.getValue());
        appointmentRecordEntity.setCardId(createOrderVoReq.getCardId());
        appointmentRecordEntity.setChannelCode(createOrderVoReq.getChannelName());
        appointmentRecordEntity.setDeptCode(createOrderVoReq.getDeptCode());
        appointmentRecordEntity.setDeptName(createOrderVoReq.getLocName());
        appointmentRecordEntity.setDocCode(createOrderVoReq.getDocCode());
        appointmentRecordEntity.setDocName(createOrderVoReq.getDocName());
        appointmentRecordEntity.setHospitalCode(createOrderVoReq.getHospitalCode());
        appointmentRecordEntity.setHospitalName(createOrderVoReq.getHospitalName());
        appointmentRecordEntity.setInnerChannelCode("医院渠道编码");
        appointmentRecordEntity.setKeepSource(new Byte("1"));
        appointmentRecordEntity.setPatientCardNo(createOrderVoReq.getPatientCardNo());
        appointmentRecordEntity.setPatientId(createOrderVoReq.getPatientId());
        appointmentRecordEntity.setPatientIdCard(createOrderVoReq.getPatientIdCard());
        appointmentRecordEntity.setPatientName(createOrderVoReq.getPatientName());
        appointmentRecordEntity.setPatientPhone(createOrderVoReq.getPatientPhone());
        appointmentRecordEntity.setPatientAge(IdCardUtil.getAgeByIdCard(createOrderVoReq.getPatientIdCard()));
        appointmentRecordEntity.setPatientSex(IdCardUtil.getGenderByIdCard(createOrderVoReq.getPatientIdCard()) == "M" ? 1 : 2);
        // payAmount is written through doubleValue: 10.00 + 5.50 gives "15.5", not the "15.50"
        // that toString gives in the other builders.
        BigDecimal totalFee = new BigDecimal(getScheduleResItems.getRegFee()).add(new BigDecimal(getScheduleResItems.getDiagFee()));
        appointmentRecordEntity.setPayAmount(String.valueOf(totalFee.doubleValue()));
        appointmentRecordEntity.setRegFee(new BigDecimal(getScheduleResItems.getRegFee()));
        appointmentRecordEntity.setServiceFee(new BigDecimal("0"));
        appointmentRecordEntity.setScheduleHisId(createOrderVoReq.getScheduleHisId());
        appointmentRecordEntity.setSysAppointmentId(String.valueOf(sysAppointmentId));
        appointmentRecordEntity.setSysScheduleId(String.valueOf(snowflakeIdWorker.nextId()));
        appointmentRecordEntity.setSysTimeArrangeId(String.valueOf(snowflakeIdWorker.nextId()));
        appointmentRecordEntity.setUserId(createOrderVoReq.getUserId());
        appointmentRecordEntity.setRegTitleName(getScheduleResItems.getRegTitleName());
        appointmentRecordEntity.setScheduleLevelName(getScheduleResItems.getScheduleLevelName());
        appointmentRecordEntity.setHisTimeArrangeId(createOrderVoReq.getTimeArrangeId());
        appointmentRecordEntity.setRemark("预约挂号成功，待支付");
        return appointmentRecordEntity;
    }

    /**
     * Delegates to the mapper so the pay-result fields are written in one mapper statement.
     */
    private void updatePayAppointmentRecord(UpdatePayAppointmentRecordVoReq updatePayAppointmentRecordVoReq) {
        appointmentRecordMapper.updatePayAppointmentRecord(updatePayAppointmentRecordVoReq);
    }

    private void updateDoDayRegisterRes(DoDayAppointmentDTO doDayAppointmentDTO) {
        appointmentRecordMapper.updateDoDayAppointmentRecord(doDayAppointmentDTO);
    }

    /**
     * 支付进行支付下单
     * @param dayAppointmentPayVoReq 支付请求
     * @return 支付网关响应
     */
    @Override
    public BaseResponse<String> dayAppointmentPay(DayAppointmentPayVoReq dayAppointmentPayVoReq) {
        AppointmentRecordEntity appointmentRecordEntity = appointmentRecordMapper.selectBySysAppointId(dayAppointmentPayVoReq.getSysAppointmentId());
        log.info("appointmentRecordEntity: " + appointmentRecordEntity);
        if (appointmentRecordEntity == null) {
            return BaseResponse.error("当前挂号记录查询为空！");
        }
        // 获取业务的商户配置
        ServiceMerchantConfigEntity serviceMerchantConfigEntity = serviceMerchantConfigMapper.selectByMerSeqAndSysSeq(propertiesConstant.getMchCode(), propertiesConstant.getBizSysSeq());
        if (null == serviceMerchantConfigEntity) {
            return BaseResponse.error("业务配置信息为空，支付失败");
        }
        // 已缓存的支付参数直接返回
        BaseResponse<String> baseResponseTwo = new BaseResponse<>();
        // The key is "repay" + sysAppointmentId; a hit returns code "1" with the cached text and
        // skips the gateway, the signing and the amount read entirely.
        String getDateValue = jedisCluster.get("repay"+ dayAppointmentPayVoReq.getSysAppointmentId());
        log.info("当日挂号二次拉起预备订单号："+ JSON.toJSONString("repay"+ dayAppointmentPayVoReq.getSysAppointmentId()));
        log.info("redis中是否存在该支付信息："+getDateValue);
        if (getDateValue != null) {
            baseResponseTwo.setMsg("操作成功");
            baseResponseTwo.setCode("1");
            baseResponseTwo.setData(getDateValue);
            log.info("当日挂号二次支付出参："+JSON.toJSONString(baseResponseTwo));
            return baseResponseTwo;
        }
        AppointmentPayVoReq appointmentPayVoReq = new AppointmentPayVoReq();
        // The actual and total amounts are both the stored payAmount; a non-numeric payAmount
        // throws here and is not caught.
        appointmentPayVoReq.setActuallyAmount(new BigDecimal(appointmentRecordEntity.getPayAmount()));
        appointmentPayVoReq.setMchCode(propertiesConstant.getMchCode());
        appointmentPayVoReq.setOutTradeNo(appointmentRecordEntity.getSysAppointmentId());
        appointmentPayVoReq.setPayChannel(dayAppointmentPayVoReq.getPayChannel());
        appointmentPayVoReq.setPayType(dayAppointmentPayVoReq.getPayType());
        appointmentPayVoReq.setProductInfo("预约挂号");
        appointmentPayVoReq.setServiceCode(ServiceCodeEnum.DAY_APPOINTMENT.getValue()); //当日挂号 业务code
        appointmentPayVoReq.setTotalAmount(new BigDecimal(appointmentRecordEntity.getPayAmount()));
        appointmentPayVoReq.setUserSign(dayAppointmentPayVoReq.getOpenId());
        appointmentPayVoReq.setNonceStr(SignUtil.getNonceStr());
        appointmentPayVoReq.setApplyCode(serviceMerchantConfigEntity.getMerchantSeq());
        appointmentPayVoReq.setPayNotifyUrl(propertiesConstant.getDayPayNotifyUrl());
        // As in the refund, the field map is built while sign is still null, then signed with the
        // merchant's apply key.
        Map<String, String> map = SignUtil.getKeyAndValue(appointmentPayVoReq);
        String sign = SignUtil.createSign(map, serviceMerchantConfigEntity.getApplyKey());
        appointmentPayVoReq.setSign(sign);

        BaseResponse<String> baseResponse = payCreateOrder(appointmentPayVoReq);
        String payBody = baseResponse.getData();
        // A reply without data, including the fixed error from payCreateOrder, is returned without
        // caching, so the next call tries the gateway again.
        if (payBody == null) {
            return baseResponse;
        }
        log.info("首次拉起回调信息存redis："+payBody);
        String keyValue = "repay" + dayAppointmentPayVoReq.getSysAppointmentId();
        // The value is stored and its expiry is set in two separate commands; the key lasts 1200
        // seconds from the expire call.
        String set = jedisCluster.set(keyValue, payBody);
        jedisCluster.expire(keyValue, HALF_HOURS);
        log.info("redis中存一次支付参数是否成功："+JSON.toJSONString(set));
        return baseResponse;
    }

    /**
     * 向支付网关下单，并异步缓存返回的prepay_id
     */
    private BaseResponse<String> payCreateOrder(AppointmentPayVoReq appointmentPayVoReq) {
        // Posts the signed order and parses the reply into a BaseResponse. Any exception in the
        // POST or the parse yields a fixed "retry later" error with null data.
        try {
            String body = HttpKit.jsonPost(propertiesConstant.getPayUrl(), JSON.toJSONString(appointmentPayVoReq));
            BaseResponse<String> baseResponse = (BaseResponse<String>) JSONObject.toJavaObject(JSONObject.parseObject(body), BaseResponse.class);
            log.info("baseResponse: " + baseResponse);
            // The prepay_id is pulled out of the reply text in a task handed to taskExecutor, and
            // the parsed reply is then returned. With data `"package":"prepay_id=wx1","paySign"`,
            // the start index is just past the 10-character "prepay_id=", and the result is "wx1".
            taskExecutor.execute(() -> {
                String data = baseResponse.getData();
                // If the `","paySign` marker is missing, indexOf gives -1 and substring throws
                // inside the task; a null data also throws there.
                String prepayId = data.substring(data.indexOf("prepay_id=") + 10, data.indexOf("\",\"paySign"));
                log.info("prepayId: " + prepayId);
                String sysAppointmentId = appointmentPayVoReq.getOutTradeNo();
                // Stored under the bare sysAppointmentId (no prefix) for 518400 seconds, which is
                // 6 days, separate from the 1200-second "repay" key.
                jedisCluster.set(sysAppointmentId, prepayId);
                jedisCluster.expire(sysAppointmentId, 518400);
            });
            return baseResponse;
        } catch (Exception e) {
            log.error("发起支付失败" + e.getMessage());
            return BaseResponse.error("支付失败，请稍后重试！");
        }
    }


    /**
     * Builds the HIS notice that a registration was paid. appointId and flowNo match those sent at
     * confirmation, and the gateway trade number, the stored payAmount, the "Y" flag and the pay
     * time formatted as yyyy-MM-dd HH:mm:ss are attached.
     */
    private GatewayRequest<PayRegistrationReq> buildPayRegistrationReq(AppointmentRecordEntity appointmentRecordEntity, ResponseNotifyRestVo responseNotifyRestVo) {
        GatewayRequest<PayRegistrationReq> gatewayRequest = new GatewayRequest();
        PayRegistrationReq payRegistrationReq = new PayRegistrationReq();
        payRegistrationReq.setCardNo(appointmentRecordEntity.getPatientCardNo());
        payRegistrationReq.setAppointId(appointmentRecordEntity.getAppointmentId());
        payRegistrationReq.setPayChannel(responseNotifyRestVo.getPayChannel());
        payRegistrationReq.setFlowNo(appointmentRecordEntity.getSysAppointmentId());
        PayRegistrationMsg payRegistrationMsg =new PayRegistrationMsg();
        payRegistrationMsg.setOrderid(responseNotifyRestVo.getTradeNo());
        payRegistrationMsg.setPayment(appointmentRecordEntity.getPayAmount());
        payRegistrationMsg.setSuccess(SUCCESS);
        payRegistrationMsg.setAccdate(DateUtils.dateToString(responseNotifyRestVo.getPayTime(), "yyyy-MM-dd HH:mm:ss"));
        payRegistrationReq.setRespMsg(payRegistrationMsg);
        gatewayRequest.setBody(payRegistrationReq);
        gatewayRequest.setChannelName(ChannelEnum.getDisplay(appointmentRecordEntity.getChannelCode()));
        gatewayRequest.setChannel(appointmentRecordEntity.getChannelCode());
        // The organ code is the row's hospital code here, while the other gateway builders use the
        // configured organCode.
        gatewayRequest.setOrganCode(appointmentRecordEntity.getHospitalCode());
        gatewayRequest.setKeyWord("PayRegistrationReq");
        gatewayRequest.setTransactionId(String.valueOf(snowflakeIdWorker.nextId()));
        return gatewayRequest;
    }

    // 挂号号源更新
    private void updateScheduleSourceNo(GetScheduleResItems getScheduleResItems, AppointmentCreateOrderVoReq appointmentCreateOrderVoReq) {
        UpdateScheduleDetailDTO updateScheduleDetailDTO = new UpdateScheduleDetailDTO();
        List<String> timeArrangeIdList = new ArrayList<>();
        updateScheduleDetailDTO.setHospitalCode(appointmentCreateOrderVoReq.getHospitalCode());
        updateScheduleDetailDTO.setScheduleId(getScheduleResItems.getScheduleId());
        for (TimeArrangeItems timeArrangeItems : getScheduleResItems.getTimeArrangeItems()) {
            timeArrangeIdList.add(timeArrangeItems.getTimeArrangeId());
        }
        String timeArrangeId = "'" + StringUtils.join(timeArrangeIdList, "','") + "'";
        updateScheduleDetailDTO.setTimeArrangeId(timeArrangeId);
        scheduleDetailRecordMapper.updateByGetScheduleResItems(updateScheduleDetailDTO);
    }

    private void updateScheduleByDayAppointmentCreateOrderVoReq(DayAppointmentCreateOrderVoReq dayAppointmentCreateOrderVoReq) {
        scheduleRecordMapper.updateScheduleByDayAppointmentCreateOrderVoReq(dayAppointmentCreateOrderVoReq);
    }

    /**
     * Single-day schedule query for the confirm screen. The channel is always USER_APPLETS,
     * whatever channel the caller used.
     */
    private GatewayRequest<GetScheduleReqVO> buildConfirmScheduleGetwayRequest(ConfirmAppointmentVo confirmAppointmentVo) {
        GatewayRequest<GetScheduleReqVO> gatewayReq = new GatewayRequest();
        GetScheduleReqVO getScheduleReqVO = new GetScheduleReqVO();
        getScheduleReqVO.setBgDate(confirmAppointmentVo.getAdmDate());
        getScheduleReqVO.setEdDate(confirmAppointmentVo.getAdmDate());
        getScheduleReqVO.setLocCode(confirmAppointmentVo.getLocCode());
        getScheduleReqVO.setDocCode(confirmAppointmentVo.getDocCode());
        gatewayReq.setBody(getScheduleReqVO);
        gatewayReq.setChannelName(ChannelEnum.USER_APPLETS.getValue());
        gatewayReq.setChannel(ChannelEnum.USER_APPLETS.getValue());
        gatewayReq.setOrganCode(propertiesConstant.getOrganCode());
        gatewayReq.setKeyWord("confirmAppointmentVo");
        gatewayReq.setTransactionId(String.valueOf(snowflakeIdWorker.nextId()));
        return gatewayReq;
    }

    // 查询预约日指定医生、指定午别的排班
    private List<GetScheduleResItems> getHisDaySchedule(ConfirmAppointmentVo confirmAppointmentVo) {
        GatewayRequest<GetScheduleReqVO> gatewayRequest = buildConfirmScheduleGetwayRequest(confirmAppointmentVo);
        GatewayResponse<GetScheduleResVO> gatewayResponse = new GateWayCommonUtil<GetScheduleResVO>().requestHis(
                String.valueOf(snowflakeIdWorker.nextId()),
                gatewayRequest.getOrganCode(),
                RouteEnum.GET_SCHEDULE.getValue(),
                gatewayRequest,
                GetScheduleResVO.class
        );
        if (gatewayResponse == null) {
            log.error("挂号排班查询 getSchedule -> his请求无响应");
            return new ArrayList<>();
        }
        if (!"1".equals(gatewayResponse.getCode())) {
            log.error("挂号排班查询 getSchedule -> his查询失败 err_code:{},mag:{}", gatewayResponse.getErrCode(), gatewayResponse.getMsg());
            return new ArrayList<>();
        }
        if (gatewayResponse.getData() == null) {
            log.error("挂号排班查询 getSchedule -> his响应实体异常");
            return new ArrayList<>();
        }
        List<GetScheduleResItems> getScheduleResItemsList = gatewayResponse.getData().getItems();
        if (CollectionUtils.isEmpty(getScheduleResItemsList)) {
            log.error("挂号排班查询 getSchedule -> his无排班信息");
            return new ArrayList<>();

        }
        // Calls equals on each item's doctor code, so an item with a null doctor code throws
        // NullPointerException.
        getScheduleResItemsList = getScheduleResItemsList.stream().filter(getScheduleResItems -> getScheduleResItems.getDocCode().equals(confirmAppointmentVo.getDocCode())).collect(Collectors.toList());
        //根据顾客选择确定好的时间去 过滤出是上午还是下午
        getScheduleResItemsList = getScheduleResItemsList.stream().filter(getScheduleResItems -> getScheduleResItems.getAdmTimeRange().equals(confirmAppointmentVo.getAdmTimeRange())).collect(Collectors.toList());
        return getScheduleResItemsList;
    }

    /**
     * 查询科室排班，并按午别过滤
     */
    private List<GetScheduleResItems> getHisSchedule(ConfirmAppointmentVo confirmAppointmentVo) {
        GatewayRequest<GetScheduleReqVO> gatewayRequest = buildConfirmScheduleGetwayRequest(confirmAppointmentVo);
        GatewayResponse<GetScheduleResVO> gatewayResponse = new GateWayCommonUtil<GetScheduleResVO>().requestHis(
                String.valueOf(snowflakeIdWorker.nextId()),
                gatewayRequest.getOrganCode(),
                RouteEnum.GET_SCHEDULE.getValue(),
                gatewayRequest,
                GetScheduleResVO.class
        );
        if (gatewayResponse == null) {
            log.error("挂号排班查询 getSchedule -> his请求无响应");
            return new ArrayList<>();
        }
        if (!"1".equals(gatewayResponse.getCode())) {
            log.error("挂号排班查询 getSchedule -> his查询失败 err_code:{},mag:{}", gatewayResponse.getErrCode(), gatewayResponse.getMsg());
            return new ArrayList<>();
        }
        if (gatewayResponse.getData() == null) {
            log.error("挂号排班查询 getSchedule -> his响应实体异常");
            return new ArrayList<>();
        }
        List<GetScheduleResItems> getScheduleResItemsList = gatewayResponse.getData().getItems();
        if (CollectionUtils.isEmpty(getScheduleResItemsList)) {
            log.error("挂号排班查询 getSchedule -> his无排班信息");
            return new ArrayList<>();

        }
        //根据顾客选择确定好的时间去 过滤出是上午还是下午
        getScheduleResItemsList = getScheduleResItemsList.stream().filter(getScheduleResItems -> getScheduleResItems.getAdmTimeRange().equals(confirmAppointmentVo.getAdmTimeRange())).collect(Collectors.toList());

        return getScheduleResItemsList;
    }

    /**
     * 没有时间段排班用于创建订单
     */
    private ConfirmAppointmentVo buildConfirmAppointmentVo(GetScheduleResItems getScheduleResItems, ConfirmAppointmentVo confirmAppointVo) {
        ConfirmAppointmentVo confirmAppointmentVo = new ConfirmAppointmentVo();
        confirmAppointmentVo.setDoctorHeadPortrait(confirmAppointVo.getDoctorHeadPortrait());
        confirmAppointmentVo.setAdmDate(confirmAppointVo.getAdmDate());
        confirmAppointmentVo.setAdmTimeRange(confirmAppointVo.getAdmTimeRange());
        confirmAppointmentVo.setDocCode(confirmAppointVo.getDocCode());
        confirmAppointmentVo.setDocName(confirmAppointVo.getDocName());
        confirmAppointmentVo.setHospitalName(confirmAppointVo.getHospitalName());
        confirmAppointmentVo.setIsAppend(confirmAppointVo.getIsAppend());
        confirmAppointmentVo.setIsTimeArrange(confirmAppointVo.getIsTimeArrange());
        confirmAppointmentVo.setLocCode(confirmAppointVo.getLocCode());
        confirmAppointmentVo.setLocName(confirmAppointVo.getLocName());
        confirmAppointmentVo.setRegFee(confirmAppointVo.getRegFee());
        confirmAppointmentVo.setDiagFee(confirmAppointVo.getDiagFee());
        confirmAppointmentVo.setTotalFee(confirmAppointVo.getTotalFee());
        confirmAppointmentVo.setRegTitleCode(confirmAppointVo.getRegTitleCode());
        confirmAppointmentVo.setRegTitleName(confirmAppointVo.getRegTitleName());
        confirmAppointmentVo.setScheduleHisId(confirmAppointVo.getScheduleHisId());
        confirmAppointmentVo.setScheduleLevelName(confirmAppointVo.getScheduleLevelName());
        List<TimeArrangeItems> timeArrangeItemsList = getScheduleResItems.getTimeArrangeItems();
        if (CollectionUtils.isEmpty(timeArrangeItemsList)) {
            confirmAppointmentVo.setTimeArrangeItems(new ArrayList<>());
            return confirmAppointmentVo;
        }
        confirmAppointmentVo.setTimeArrangeItems(timeArrangeItemsList);
        return confirmAppointmentVo;
    }

    /**
     * Always queries the card service on channel "app"; the result is returned unchanged, and
     * every caller in this class treats null as "no card data" and skips the patient fields.
     */
    private CardDetailsInfoRespVO getCardDetail(String cardId) {
        CardDetailsInfoReqVO cardDetailsInfoReqVO = new CardDetailsInfoReqVO();
        cardDetailsInfoReqVO.setCardId(cardId);
        cardDetailsInfoReqVO.setChannelCode("app");
        CardDetailsInfoRespVO respVO = getCardInfoUtil.getCardDetail(cardDetailsInfoReqVO);
        return respVO;
    }
}
