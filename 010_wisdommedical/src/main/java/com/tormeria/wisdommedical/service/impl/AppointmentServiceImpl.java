/*
 * Runs the patient registration flow against the hospital system (HIS) and the payment platform.
 * It locks a slot through AppointApi, stores a pending-payment AppointmentRecordEntity, and
 * schedules a delayed RabbitMQ message carrying the row id; it then launches payment and caches
 * the platform reply in Redis for reuse. After payment, payAppointmentPayToHis confirms with HIS
 * and requests a refund when HIS fails. Cancellation, number return and refunds go back out
 * through HIS, the refund URL or the front URL. The stored appointStatus gates each step, and most
 * HIS calls are bracketed by a BusinessResultEntity row inserted before the call and updated after
 * it.
 */
package com.tormeria.wisdommedical.service.impl;

import cn.hutool.core.convert.Convert;
import cn.hutool.core.date.DateUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tormeria.api.AppointmentClient;
import com.tormeria.card.common.vo.CardDetailsInfoReqVO;
import com.tormeria.card.common.vo.CardDetailsInfoRespVO;
import com.tormeria.framework.response.BaseResponse;
import com.tormeria.framework.utils.IdCardUtil;
import com.tormeria.framework.utils.UUIDUtils;
import com.tormeria.his.api.AppointApi;
import com.tormeria.his.api.ScheduleApi;
import com.tormeria.his.pojo.vo.appoint.CancellationRequestDTO;
import com.tormeria.his.pojo.vo.appoint.ConfirmRegisterReq;
import com.tormeria.his.pojo.vo.appoint.ConfirmRegisterRes;
import com.tormeria.his.pojo.vo.appoint.MakeAnAppointmentNewReqDTO;
import com.tormeria.his.pojo.vo.appoint.MakeAnAppointmentRequestDTO;
import com.tormeria.his.pojo.vo.appoint.MakeAnAppointmentRequestVO;
import com.tormeria.his.pojo.vo.appoint.PayRegistrationMsg;
import com.tormeria.his.pojo.vo.appoint.PayRegistrationReq;
import com.tormeria.his.pojo.vo.appoint.PayRegistrationRes;
import com.tormeria.his.pojo.vo.appoint.ReturnRegisterReq;
import com.tormeria.his.pojo.vo.appoint.ReturnRegisterRes;
import com.tormeria.his.pojo.vo.base.FrontRequest;
import com.tormeria.his.pojo.vo.base.FrontResponse;
import com.tormeria.his.pojo.vo.base.GatewayRequest;
import com.tormeria.his.pojo.vo.base.GatewayResponse;
import com.tormeria.his.pojo.vo.schedule.GetScheduleReqVO;
import com.tormeria.his.pojo.vo.schedule.GetScheduleResVO;
import com.tormeria.his.pojo.vo.schedule.items.GetScheduleResItems;
import com.tormeria.his.pojo.vo.schedule.items.TimeArrangeItems;
import com.tormeria.wisdommedical.common.NumberTimeEnum;
import com.tormeria.wisdommedical.common.constant.ProPropertiesConstant;
import com.tormeria.wisdommedical.common.enums.AppointmentStatusEnum;
import com.tormeria.wisdommedical.common.enums.BusinessTypeEnums;
import com.tormeria.wisdommedical.common.enums.CancelTypeEnum;
import com.tormeria.wisdommedical.common.enums.CardTypeEnum;
import com.tormeria.wisdommedical.common.enums.ChannelEnum;
import com.tormeria.wisdommedical.common.enums.HospitalCodeEnum;
import com.tormeria.wisdommedical.common.enums.IdCardTypeEnum;
import com.tormeria.wisdommedical.common.enums.PayChannelEnum;
import com.tormeria.wisdommedical.common.enums.PayTypeEnum;
import com.tormeria.wisdommedical.common.enums.RefundChannelCodeEnum;
import com.tormeria.wisdommedical.common.enums.RefundStatusEnum;
import com.tormeria.wisdommedical.common.enums.ResponseTypeEnums;
import com.tormeria.wisdommedical.common.enums.ServiceCodeEnum;
import com.tormeria.wisdommedical.common.enums.TimeArrangeIdTypeEnum;
import com.tormeria.wisdommedical.common.enums.WeChatPayTypeEnum;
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
import com.tormeria.wisdommedical.pojo.dto.PaymentResultsDTO;
import com.tormeria.wisdommedical.pojo.dto.RegisterationQueryParamsDTO;
import com.tormeria.wisdommedical.pojo.paymentPlatforms.dto.PayOrderDTO;
import com.tormeria.wisdommedical.pojo.paymentPlatforms.vo.PayOrder;
import com.tormeria.wisdommedical.pojo.paymentPlatforms.vo.PayOrderVO;
import com.tormeria.wisdommedical.pojo.vo.AppointmentCreateOrderVoReq;
import com.tormeria.wisdommedical.pojo.vo.AppointmentPayVoReq;
import com.tormeria.wisdommedical.pojo.vo.AppointmentRecordDetailVo;
import com.tormeria.wisdommedical.pojo.vo.AppointmentRecordVo;
import com.tormeria.wisdommedical.pojo.vo.CancelAppointmentVoReq;
import com.tormeria.wisdommedical.pojo.vo.ConfirmAppointmentVo;
import com.tormeria.wisdommedical.pojo.vo.DayAppointmentCreateOrderVoReq;
import com.tormeria.wisdommedical.pojo.vo.DayAppointmentPayVoReq;
import com.tormeria.wisdommedical.pojo.vo.GetConfirmPayInfoVoRes;
import com.tormeria.wisdommedical.pojo.vo.PaymentInquiryVO;
import com.tormeria.wisdommedical.pojo.vo.PaymentRefundVO;
import com.tormeria.wisdommedical.pojo.vo.RabbitMqDelayedOrderVo;
import com.tormeria.wisdommedical.pojo.vo.RequestRefundOrderVoReq;
import com.tormeria.wisdommedical.pojo.vo.RequestRefundVo;
import com.tormeria.wisdommedical.pojo.vo.ResponseNotifyRestVo;
import com.tormeria.wisdommedical.pojo.vo.UpdateDelayAppointmentRecordVoReq;
import com.tormeria.wisdommedical.pojo.vo.UpdatePayAppointmentRecordVoReq;
import com.tormeria.wisdommedical.pojo.vo.WithdrawNumberVoReq;
import com.tormeria.wisdommedical.service.AppointmentService;
import com.tormeria.wisdommedical.service.OutpatientPaymentService;
import com.tormeria.wisdommedical.service.PushService;
import com.tormeria.wisdommedical.util.DateUtils;
import com.tormeria.wisdommedical.util.GetCardInfoUtil;
import com.tormeria.wisdommedical.util.HttpKit;
import com.tormeria.wisdommedical.util.NumberUtils;
import com.tormeria.wisdommedical.util.PayUtil;
import com.tormeria.wisdommedical.util.RabbitMqUtils;
import com.tormeria.wisdommedical.util.RedisUtil;
import com.tormeria.wisdommedical.util.SdyPayUtils;
import com.tormeria.wisdommedical.util.SignUtil;
import com.tormeria.wisdommedical.util.SnowflakeIdWorker;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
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

@Service
public class AppointmentServiceImpl implements AppointmentService {

    private static final Logger log = LoggerFactory.getLogger(AppointmentServiceImpl.class);

    public static final int HAF_HOURS = 1800;
    public static final int TWO_HOURS = 7200;
    /**
     * These two values are written into appointmentType: 2 marks a same-day registration and 1 an
     * advance one, as the record builders and the note in appointmentRefund show.
     * checkAppointmentInfo also reuses them as per-patient count limits.
     */
    public static final int CURRENT_DAY_APPOINTMENT = 2;
    public static final int NOT_CURRENT_DAY_APPOINTMENT = 1;
    public static final String YES_TOPAY = "1";
    public static final String NOT_TOPAY = "0";
    /**
     * Sent as the success flag inside the PayRegistrationMsg that buildPayRegistrationReq passes
     * to HIS when a paid registration is confirmed.
     */
    public static final String SUCCESS = "Y";
    public static final int HAVE_TIME_ARRANGE_FLAG = 1;
    public static final String HIS_MORNING = "0";
    public static final String HIS_AFTERNOON = "1";
    @Autowired
    private RedisUtil redisUtil;

    @Autowired
    private PayUtil payUtil;

    @Autowired
    private SnowflakeIdWorker snowflakeIdWorker;

    @Autowired
    private OutpatientPaymentService outpatientPaymentService;

    /**
     * Holds three kinds of Redis entries: the confirm-appointment JSON read by
     * getConfirmAppointment, the payment reply cached under "AppointmentPayDate" plus the order
     * id, and the prepay id stored by payCreateOrder under the bare sysAppointmentId.
     */
    @Autowired
    private JedisCluster jedisCluster;
    @Autowired
    private ScheduleApi scheduleApi;
    @Autowired
    private AppointApi appointApi;

    @Autowired
    private AppointmentRecordMapper appointmentRecordMapper;

    @Autowired
    private ScheduleRecordMapper scheduleRecordMapper;

    @Autowired
    private ScheduleDetailRecordMapper scheduleDetailRecordMapper;

    @Autowired
    private HospitalConfigMapper hospitalConfigMapper;

    /**
     * Carries the delayed messages sent through RabbitMqUtils, one after each order is created and
     * one after each payment launch.
     */
    @Autowired
    private RabbitTemplate rabbitTemplate;

    /**
     * Each HIS call that is recorded gets a row inserted here before the call and updated with the
     * response afterwards, so a request still leaves a row if the call throws.
     */
    @Autowired
    private BusinessResultMapper businessResultMapper;

    @Autowired
    private AppointmentPayorderMapper appointmentPayOrderMapper;

    /**
     * Runs the prepay-id extraction in payCreateOrder after the response has already been returned
     * to the caller.
     */
    @Autowired
    private TaskExecutor taskExecutor;

    /**
     * Supplies the configured organ code, merchant code, business system sequences and the pay,
     * refund, notify and front URLs used to build every outbound request.
     */
    @Autowired
    private ProPropertiesConstant propertiesConstant;

    @Autowired
    private PushService pushService;

    //待his确认的挂号状态
    public static final List<Integer> WAIT_CONFIRMED = Arrays.asList(11,15,16,17, 18);

    @Autowired
    private GetCardInfoUtil getCardInfoUtil;

    @Autowired
    private ServiceMerchantConfigMapper serviceMerchantConfigMapper;

    @Autowired
    private AppointmentClient appointmentClient;

    /**
     * Copies the fields of a same-day order request into a schedule item. admDate is built by
     * joining the visit date and the start time directly, with no separator between them.
     */
    private GetScheduleResItems builGetScheduleResItems(DayAppointmentCreateOrderVoReq createOrderVoReq) {
        GetScheduleResItems getScheduleResItems = new GetScheduleResItems();
        getScheduleResItems.setLocName(createOrderVoReq.getDeptName());
        getScheduleResItems.setScheduleId(createOrderVoReq.getScheduleHisId());
        getScheduleResItems.setAdmDate(createOrderVoReq.getAdmDate() + createOrderVoReq.getStarTime());
        getScheduleResItems.setDocCode(createOrderVoReq.getDocCode());
        getScheduleResItems.setDocName(createOrderVoReq.getDocName());
        getScheduleResItems.setRegFee(createOrderVoReq.getRegFee());
        getScheduleResItems.setDiagFee(createOrderVoReq.getDiagFee());
        getScheduleResItems.setRegTitleName(createOrderVoReq.getRegTitleName());
        getScheduleResItems.setScheduleLevelName(createOrderVoReq.getScheduleLevelName());
        return getScheduleResItems;
    }

    //根据确认结果的缓存Id,获得有效的挂号数据
    @Override
    public ConfirmAppointmentVo getConfirmAppointment(String confirmAppointmentId) {
        // The key is the confirm-result id itself, and the value is the JSON of a
        // ConfirmAppointmentVo. When no object is parsed, the null check below skips sorting and
        // null is returned.
        String confirmAppointmentVoStr = jedisCluster.get(confirmAppointmentId);
        ConfirmAppointmentVo confirmAppointmentVo = JSON.parseObject(confirmAppointmentVoStr, ConfirmAppointmentVo.class);
        List<TimeArrangeItems> timeArrangeItemsList = null;
        if (null != confirmAppointmentVo && !CollectionUtils.isEmpty(confirmAppointmentVo.getTimeArrangeItems())) {
            timeArrangeItemsList = confirmAppointmentVo.getTimeArrangeItems();
            // Time slots are sorted in place by start time so callers see them in ascending order.
            // A VO whose slot list is empty or null is returned without sorting.
            timeArrangeItemsList.sort(Comparator.comparing(TimeArrangeItems::getStartTime));
        }
        return confirmAppointmentVo;
    }

    //查询待支付信息
    @Override
    public GetConfirmPayInfoVoRes getConfirmPayInfo(String sysAppointmentId) {
        // A missing record yields an empty response object rather than null, so callers must
        // inspect its fields. payAccount is filled from the stored payAmount string.
        AppointmentRecordEntity appointmentRecordEntity = appointmentRecordMapper.selectBySysAppointId(sysAppointmentId);
        GetConfirmPayInfoVoRes getConfirmPayInfoVoRes = new GetConfirmPayInfoVoRes();
        if (null == appointmentRecordEntity) {
            return getConfirmPayInfoVoRes;
        }
        getConfirmPayInfoVoRes.setCreateTime(appointmentRecordEntity.getCreatetime());
        getConfirmPayInfoVoRes.setPayAccount(appointmentRecordEntity.getPayAmount());
        getConfirmPayInfoVoRes.setSysAppointmentId(sysAppointmentId);
        getConfirmPayInfoVoRes.setAppointmentType(appointmentRecordEntity.getAppointmentType());
        getConfirmPayInfoVoRes.setPatientName(appointmentRecordEntity.getPatientName());
        return getConfirmPayInfoVoRes;
    }

    //根据用户ID以及挂号状态，查询挂号记录列表
    @Override
    public List<AppointmentRecordVo> selectByUserIdAndStatus(Map<String,Object> queryMap, String appCode, String channelCode) throws Exception{
        List<AppointmentRecordEntity> appointmentRecordEntityList = null;
        return buildAppointmentRecordVo(appointmentRecordEntityList);
    }

    /**
     * Builds a one-day schedule query: the begin and end dates are both the visit date. Department
     * and doctor narrow the query, and both the channel and the channel name take the request's
     * channel name. Each request gets a fresh snowflake transaction id.
     */
    private GatewayRequest<GetScheduleReqVO> buildGetScheduleGatewayReq(DayAppointmentCreateOrderVoReq dayAppointmentCreateOrderVoReq) {
        GatewayRequest<GetScheduleReqVO> gatewayRequest = new GatewayRequest<>();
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
        gatewayRequest.setTransactionId(String.valueOf(snowflakeIdWorker.nextId()));
        return gatewayRequest;
    }

    //根据卡号查询门诊挂号记录
    @Override
    public List<AppointmentRecordVo> getAppointRecordByCardList(String userId, String hospitalCode, String appCode,
                                                                String channelCode) throws AppointmentException{

        List<AppointmentRecordEntity> appointmentRecordEntityList = null;

        return buildAppointmentRecordVo(appointmentRecordEntityList);
    }

    @Override
    public List<AppointmentRecordVo> getMyRegistrationList(
            RegisterationQueryParamsDTO registerationQueryParamsDTO) throws Exception{
        // Loads the user's records through the mapper and converts them with
        // buildAppointmentRecordVo, which skips rows without a pay amount. It then overrides
        // isTheDay and fills in each row's payment expiry window.
        log.info("我的挂号记录  入参："+ JSON.toJSONString(registerationQueryParamsDTO));
        String hospitalCode = registerationQueryParamsDTO.getHospitalCode();
        List<AppointmentRecordEntity> appointmentRecordEntityList = appointmentRecordMapper.getMyRegistrationList(registerationQueryParamsDTO);
        log.info("我的挂号记录  查询结果："+JSON.toJSONString(appointmentRecordEntityList));
        List<AppointmentRecordVo> appointmentRecordVoList = buildAppointmentRecordVo(appointmentRecordEntityList);
        // The hospital config is looked up once per call and shared by every row, so all rows get
        // the same expiry length.
        HospitalConfigEntity hospitalConfigEntity = hospitalConfigMapper.selectByHospitalCode(hospitalCode);
        for (int i = 0; i < appointmentRecordVoList.size(); i++) {
            AppointmentRecordVo appointmentRecordVo = appointmentRecordVoList.get(i);
            String admDate = appointmentRecordVo.getAdmDate();
            // The flag from DateUtils.judgeDate decides between 1 and -1 below. A visit date that
            // equals today's ISO form (yyyy-MM-dd from LocalDate.now()) is matched first and gets
            // 0, so admDate must use that same format to ever be marked as today.
            boolean flag = DateUtils.judgeDate(appointmentRecordVo.getAdmDate(), String.valueOf(LocalDate.now()));
            if (admDate.equals(String.valueOf(LocalDate.now()))) {
                appointmentRecordVo.setIsTheDay(0l);
            } else if (flag) {
                appointmentRecordVo.setIsTheDay(1l);
            } else if (!flag) {
                appointmentRecordVo.setIsTheDay(-1l);
            }
            // Without a config row or a configured auto-cancel time, the window defaults to 480
            // seconds. The end is the create time in milliseconds plus 480 × 1000; for example, a
            // create time of 1,000,000 ms gives an end of 1,480,000 ms.
            if (hospitalConfigEntity == null || hospitalConfigEntity.getAppointAutoCancelMin() == null) {
                appointmentRecordVo.setExpiredtime(480l);
                appointmentRecordVo.setExpiredendtime(appointmentRecordVo.getCreatetime() + (appointmentRecordVo.getExpiredtime() * 1000));
            } else {
                // The configured minutes become seconds for expiredtime and milliseconds for the
                // end time. For example, 15 minutes gives 900 seconds and an end of createtime +
                // 900,000 ms.
                int min = hospitalConfigEntity.getAppointAutoCancelMin().intValue();
                appointmentRecordVo.setExpiredtime(hospitalConfigEntity.getAppointAutoCancelMin().intValue() * 60);
                appointmentRecordVo.setExpiredendtime(appointmentRecordVo.getCreatetime() + (hospitalConfigEntity.getAppointAutoCancelMin().intValue() * 60 * 1000));
            }
        }
        log.info("我的挂号记录  返回对象 ："+JSON.toJSONString(appointmentRecordVoList));
        return appointmentRecordVoList;
    }

    /**
     * Returns a new empty list for null or empty input. Otherwise it builds one VO per record that
     * has a pay amount, so the output can be shorter than the input.
     */
    private List<AppointmentRecordVo> buildAppointmentRecordVo(List<AppointmentRecordEntity> appointmentRecordEntityList) throws AppointmentException {
        if (CollectionUtils.isEmpty(appointmentRecordEntityList)){
            return new ArrayList<>();
        }
        log.info("本人诊疗挂号数据 ------>{}",appointmentRecordEntityList);
        List<AppointmentRecordVo> appointmentRecordVoList = new ArrayList<>();
        AppointmentRecordVo appointmentRecordVo = null;
        for (int i = 0;i < appointmentRecordEntityList.size() ; i++ ) {
            AppointmentRecordEntity appointmentRecordEntity = appointmentRecordEntityList.get(i);
            // Records with an empty payAmount are skipped, because payAmount is parsed into a
            // BigDecimal further down and an empty string would make that constructor throw.
            if (StringUtils.isEmpty(appointmentRecordEntity.getPayAmount())) {
                continue;
            }
             appointmentRecordVo = new AppointmentRecordVo();
            appointmentRecordVo.setAdmDate(appointmentRecordEntity.getAdmDate());
            appointmentRecordVo.setAdmTimeRange(appointmentRecordEntity.getAdmTimeRange());
            Integer appointStatus = appointmentRecordEntity.getAppointStatus();
            // Statuses 11, 15, 16, 17 and 18 are all reported as WAIT_HIS_CONFIRM, so clients see
            // a single waiting state instead of the internal sub-states.
            if (WAIT_CONFIRMED.contains(appointStatus)){
                appointStatus = AppointmentStatusEnum.WAIT_HIS_CONFIRM.getValue();
            }

            appointmentRecordVo.setAppointStatus(appointStatus);
            appointmentRecordVo.setDeptName(appointmentRecordEntity.getDeptName());
            appointmentRecordVo.setDocName(appointmentRecordEntity.getDocName());
            appointmentRecordVo.setPatientIdCard(appointmentRecordEntity.getCardId());
            appointmentRecordVo.setUserId(appointmentRecordEntity.getUserId());
            appointmentRecordVo.setPatientName(appointmentRecordEntity.getPatientName());
            appointmentRecordVo.setAdmRange(appointmentRecordEntity.getAdmRange());
            appointmentRecordVo.setAdmTimeRange(appointmentRecordEntity.getAdmTimeRange());
            appointmentRecordVo.setRegFee(new BigDecimal(appointmentRecordEntity.getPayAmount()));
            appointmentRecordVo.setSysAppointmentId(appointmentRecordEntity.getSysAppointmentId());
            appointmentRecordVo.setAppointmentType(appointmentRecordEntity.getAppointmentType());
            // When the stored create time is null, the VO's createtime is left unset.
            if(appointmentRecordEntity.getCreatetime() != null){
                long createtime = appointmentRecordEntity.getCreatetime().getTime();
                appointmentRecordVo.setCreatetime(createtime);
            }
            // daysRemaining stays 0 when DateUtils cannot compute the distance; the failure is
            // only logged, and the row is still returned.
            long daysRemaining = 0L;
            try {
                daysRemaining = DateUtils.getDistanceDays(String.valueOf(LocalDate.now()), appointmentRecordEntity.getAdmDate());
            } catch (Exception e) {
                log.error("-------计算距离就诊日失败-------");
            }
            appointmentRecordVo.setDaysRemaining(daysRemaining);
            // Here isTheDay is only ever 1 or -1; getMyRegistrationList later replaces it with 0
            // for a visit dated today.
            boolean flag = DateUtils.judgeDate(appointmentRecordEntity.getAdmDate(), String.valueOf(LocalDate.now()));
            appointmentRecordVo.setIsTheDay(flag ? 1l : -1l);
            // Each row triggers its own card lookup on the "app" channel. The card type name is
            // set only when the lookup returns a non-null name.
            CardDetailsInfoReqVO cardDetailsInfoReqVO = new CardDetailsInfoReqVO();
            cardDetailsInfoReqVO.setCardId(appointmentRecordEntity.getCardId());
            cardDetailsInfoReqVO.setChannelCode("app");
            CardDetailsInfoRespVO cardDetailsInfoRespVO = getCardInfoUtil.getCardDetail(cardDetailsInfoReqVO);
            if (cardDetailsInfoRespVO != null && cardDetailsInfoRespVO.getCardTypeName() != null) {
                appointmentRecordVo.setPatientCardName(cardDetailsInfoRespVO.getCardTypeName());
            }
            appointmentRecordVoList.add(appointmentRecordVo);
        }
        return appointmentRecordVoList;
    }

    //根据挂号信息ID查询挂号详情
    @Override
    public AppointmentRecordDetailVo getMyRegistrationDetail(String sysAppointmentId) throws AppointmentException {
        // Throws AppointmentException when no record matches. Otherwise it adds patient details
        // from the card lookup and fills the rest through buildAppointmentRecordDetailVo.
        log.info("AppointmentServiceImpl.getMyRegistrationDetail->请求参数sysAppointmentId:{}",sysAppointmentId);
        AppointmentRecordEntity appointmentRecordEntity = appointmentRecordMapper.selectBySysAppointId(sysAppointmentId);
        if(null == appointmentRecordEntity){
            log.error("AppointmentServiceImpl.getMyRegistrationDetail->查询结果为空，查询请求参数sysAppointmentId为:{}",sysAppointmentId);
            throw new AppointmentException();
        }
        String hospitalCode = appointmentRecordEntity.getHospitalCode();


        CardDetailsInfoReqVO cardDetailsInfoReqVO = new CardDetailsInfoReqVO();
        cardDetailsInfoReqVO.setCardId(appointmentRecordEntity.getCardId());
        cardDetailsInfoReqVO.setChannelCode("app");
        AppointmentRecordDetailVo appointmentRecordDetailVo = new AppointmentRecordDetailVo();
        // Age, sex and patient id are filled only when the card lookup returns a type name. A
        // birth string that cannot be parsed aborts the whole call with an AppointmentException.
        CardDetailsInfoRespVO cardDetailsInfoRespVO = getCardInfoUtil.getCardDetail(cardDetailsInfoReqVO);
        if (cardDetailsInfoRespVO != null && cardDetailsInfoRespVO.getCardTypeName() != null) {
            appointmentRecordDetailVo.setPatientCardName(cardDetailsInfoRespVO.getCardTypeName());
            int age = 0;
            try {
                age = DateUtils.getAgeByBirth(DateUtils.stringToSimpleDate(cardDetailsInfoRespVO.getBirth()));
            } catch (ParseException e) {
                throw new AppointmentException("年龄转化异常！");
            }
            appointmentRecordDetailVo.setPatientAge(age);
            appointmentRecordDetailVo.setPatientSex(cardDetailsInfoRespVO.getGender().intValue());
            appointmentRecordDetailVo.setPatientId(appointmentRecordEntity.getPatientId());
        }
        buildAppointmentRecordDetailVo(appointmentRecordDetailVo,appointmentRecordEntity,hospitalCode);
        return appointmentRecordDetailVo;
    }

    /**
     * Copies the stored record into the detail VO and derives the display date, weekday, address,
     * expiry window, day flag and days remaining. Unlike the list path, it calls getTime on the
     * create time directly, so the record must have a create time.
     */
    private void buildAppointmentRecordDetailVo(AppointmentRecordDetailVo appointmentRecordDetailVo, AppointmentRecordEntity appointmentRecordEntity,String hospitalCode) {
        appointmentRecordDetailVo.setRemark(appointmentRecordEntity.getRemark());
        appointmentRecordDetailVo.setId(appointmentRecordEntity.getId());
        appointmentRecordDetailVo.setPatientName(appointmentRecordEntity.getPatientName());
        appointmentRecordDetailVo.setSysAppointmentId(appointmentRecordEntity.getSysAppointmentId());

        /**
         * 就诊日期先转换成Date，再格式化后返回给前端
         */
        Date admDate = DateUtils.stringToSimpleDate(appointmentRecordEntity.getAdmDate());
        // The visit date is parsed and re-formatted through DateUtils, while the weekday is
        // computed from the raw stored string.
        appointmentRecordDetailVo.setAdmDate(DateUtils.dateToYMDString(admDate));
        appointmentRecordDetailVo.setAdmTimeRange(appointmentRecordEntity.getAdmTimeRange());
        appointmentRecordDetailVo.setWeekday(DateUtils.getWeekZhou(appointmentRecordEntity.getAdmDate()));

        appointmentRecordDetailVo.setPatientId(appointmentRecordEntity.getPatientId());
        appointmentRecordDetailVo.setDocName(appointmentRecordEntity.getDocName());
        appointmentRecordDetailVo.setDeptName(appointmentRecordEntity.getDeptName());

        // The address shown is the hospital name and the department name joined by a single space.
        appointmentRecordDetailVo.setAdmAddress(appointmentRecordEntity.getHospitalName() + " " + appointmentRecordEntity.getDeptName());
        appointmentRecordDetailVo.setPatientCardNo(appointmentRecordEntity.getPatientCardNo());
        appointmentRecordDetailVo.setCreatetime(appointmentRecordEntity.getCreatetime().getTime());
        appointmentRecordDetailVo.setPayChannel(appointmentRecordEntity.getPayChannelCode());
        HospitalConfigEntity hospitalConfigEntity = hospitalConfigMapper.selectByHospitalCode(hospitalCode);
        // Same expiry rule as in the list: 480 seconds by default, otherwise the configured
        // minutes × 60 seconds. The end time is counted from the create time copied into the VO a
        // few lines earlier.
        if (hospitalConfigEntity == null || hospitalConfigEntity.getAppointAutoCancelMin() == null) {
            appointmentRecordDetailVo.setExpiredtime(480l);
            appointmentRecordDetailVo.setExpiredendtime(appointmentRecordEntity.getCreatetime().getTime() + (480 * 1000));
        } else {
            int min = hospitalConfigEntity.getAppointAutoCancelMin().intValue();
            appointmentRecordDetailVo.setExpiredtime(hospitalConfigEntity.getAppointAutoCancelMin().intValue() * 60);
            appointmentRecordDetailVo.setExpiredendtime(appointmentRecordDetailVo.getCreatetime() +(hospitalConfigEntity.getAppointAutoCancelMin().intValue() * 60 * 1000));
        }
        appointmentRecordDetailVo.setAppointmentType(appointmentRecordEntity.getAppointmentType());
        /** 获取就诊日时间段 */
        appointmentRecordDetailVo.setAdmRange(appointmentRecordEntity.getAdmRange());
        /** 获取挂号职称 */
        appointmentRecordDetailVo.setRegTitleName(appointmentRecordEntity.getRegTitleName());
        appointmentRecordDetailVo.setTakeTime(appointmentRecordEntity.getTakeTime());
        appointmentRecordDetailVo.setTakeAddress(appointmentRecordEntity.getTakeAddress());
        appointmentRecordDetailVo.setScheduleLevelName(appointmentRecordEntity.getScheduleLevelName());

        // payAmount must be a parseable number here; an empty or null value makes the BigDecimal
        // constructor throw.
        appointmentRecordDetailVo.setRegFee(new BigDecimal(appointmentRecordEntity.getPayAmount()));

        appointmentRecordDetailVo.setAppointmentNo(appointmentRecordEntity.getAppointmentNo());
        appointmentRecordDetailVo.setPayAccdate(appointmentRecordEntity.getPayAccdate());

        // The five waiting statuses are folded into WAIT_HIS_CONFIRM, as in the list view.
        Integer appointStatus = appointmentRecordEntity.getAppointStatus();
        if (WAIT_CONFIRMED.contains(appointStatus)){
            appointStatus = AppointmentStatusEnum.WAIT_HIS_CONFIRM.getValue();
        }

        String admDateStr = appointmentRecordEntity.getAdmDate();
        boolean flag = DateUtils.judgeDate(appointmentRecordEntity.getAdmDate(), String.valueOf(LocalDate.now()));
        // Today's date gives 0, a true judgeDate result gives 1, and false gives -1; this matches
        // getMyRegistrationList.
        if (admDateStr.equals(String.valueOf(LocalDate.now()))) {
            appointmentRecordDetailVo.setIsTheDay(0l);
        }else if (flag) {
            appointmentRecordDetailVo.setIsTheDay(1l);
        }else if (!flag) {
            appointmentRecordDetailVo.setIsTheDay(-1l);
        }
        // If the distance cannot be computed, daysRemaining is left unset here, whereas the list
        // path falls back to 0.
        try {
            long daysRemaining = 0L;
            daysRemaining = DateUtils.getDistanceDays(String.valueOf(LocalDate.now()), appointmentRecordEntity.getAdmDate());
            appointmentRecordDetailVo.setDaysRemaining(daysRemaining);
        } catch (Exception e) {
            log.error("======计算距诊断日还剩下天数失败=====");
        }
        appointmentRecordDetailVo.setAppointStatus(appointStatus);
        /** 设置退款金额 */
        appointmentRecordDetailVo.setRefundMoney(appointmentRecordEntity.getReturnAmount());
        // The refund time and the cancel type are copied from the stored return date and cancel
        // type.
        appointmentRecordDetailVo.setRefundTime(appointmentRecordEntity.getReturnAccdate());
        appointmentRecordDetailVo.setCancelType(appointmentRecordEntity.getCancleType());
    }


    /**
     * Asks HIS to release a locked slot. A missing response or a non-"1" code is only logged, and
     * the method returns normally in every case, so callers get no failure signal.
     * invokeHisCancelRegister is the variant that throws.
     */
    @Override
    public void unLock(CancellationRequestDTO cancellationRequestDTO) {
        //取消锁号
        log.info("【取消锁号】请求参数 gatewayRequest: " + JSON.toJSONString(cancellationRequestDTO));
        FrontResponse<String> gatewayResponse = appointApi.cancelRegister(cancellationRequestDTO);
        log.info("【取消锁号】返回参数 gatewayResponse:" + JSON.toJSONString(gatewayResponse));

        if (gatewayResponse == null){
            log.error("取消锁号 unLockRegister -> his请求无响应");
            return;
        }
        if (!"1".equals(gatewayResponse.getCode())){
            log.error("取消锁号 unLockRegister -> his请求失败 err_code:{},mag:{}",gatewayResponse.getErrCode(),gatewayResponse.getMessage());
        }
    }

    /**
     * Cancels only records whose status is 2 or 20; anything else, or a missing record, raises
     * AppointmentException. For the APPOINT_SUCCESS status it first releases the HIS slot, then
     * marks the record as cancelled by the channel.
     */
    @Override
    public void cancelAppointment(CancelAppointmentVoReq cancelAppointmentVoReq) throws AppointmentException {
        AppointmentRecordEntity appointmentRecordEntity =
                appointmentRecordMapper.selectBySysAppointId(cancelAppointmentVoReq.getSysAppointmentId());
        List<Integer> cancelAble = Arrays.asList(2, 20);
        if(null == appointmentRecordEntity || !cancelAble.contains(appointmentRecordEntity.getAppointStatus())){
            throw new AppointmentException("此订单不可取消！");
        }else {
            //如果当前挂号记录的状态为预约挂号成功待支付状态，先取消掉his生成的待支付订单并释放号源
            if (AppointmentStatusEnum.APPOINT_SUCCESS.getValue().equals(appointmentRecordEntity.getAppointStatus())){
                // The HIS cancel request takes the HIS order number and the pre-registration
                // number saved when the slot was locked, with the cert type fixed to "01".
                CancellationRequestDTO cancelRegisterReq = new CancellationRequestDTO();
                cancelRegisterReq.setHospitalCode(appointmentRecordEntity.getHospitalCode());
                cancelRegisterReq.setCertNo(appointmentRecordEntity.getPatientIdCard());
                cancelRegisterReq.setOrderNo(appointmentRecordEntity.getAppointmentId());
                cancelRegisterReq.setPid(appointmentRecordEntity.getPatientCardNo());
                cancelRegisterReq.setPreRegNo(appointmentRecordEntity.getAppointmentNo());
                cancelRegisterReq.setCertType("01");
                // The audit row is inserted before the HIS call so the request is recorded even
                // when invokeHisCancelRegister throws.
                BusinessResultEntity businessResultEntity = new BusinessResultEntity();
                businessResultEntity.setChannelCode(appointmentRecordEntity.getChannelCode());
                businessResultEntity.setBusinessType(new Byte(BusinessTypeEnums.REFUND_WRITE.getValue().toString()));
                businessResultEntity.setHisRequest(JSON.toJSONString(cancelRegisterReq));
                businessResultMapper.insertSelective(businessResultEntity);
                // invokeHisCancelRegister throws on no response or a null body, which skips the
                // status change below. A non-"1" code only logs, so cancellation continues.
                FrontResponse<String> gatewayResponse =  invokeHisCancelRegister(cancelRegisterReq,"");
                businessResultEntity.setErrorCode(gatewayResponse.getErrCode());
                businessResultEntity.setErrorMsg(gatewayResponse.getMessage());
                businessResultEntity.setHisResponse(JSON.toJSONString(gatewayResponse));
                businessResultEntity.setTransationId(gatewayResponse.getTransactionId());
                //持久化
                businessResultEntity.setStatus(new Byte("0"));
                businessResultMapper.updateByPrimaryKeySelective(businessResultEntity);
            }
            //把挂号状态改为“已取消”
            appointmentRecordEntity.setAppointStatus(AppointmentStatusEnum.CANCEL.getValue());
            // The cancel time, channel-cancel type, reason, user-facing remark and the requesting
            // channel name are recorded together with the CANCEL status.
            appointmentRecordEntity.setCancleTime(new Date());
            appointmentRecordEntity.setCancleType(CancelTypeEnum.CHANNEL_CANCEL.getValue());
            appointmentRecordEntity.setCancleReason("用户取消");
            appointmentRecordEntity.setRemark("您已取消本次预约挂号");
            appointmentRecordEntity.setCancleChannelCode(cancelAppointmentVoReq.getChannelName());
            appointmentRecordMapper.updateByPrimaryKeySelective(appointmentRecordEntity);

        }
    }

    /**
     * 退号并发起退款
     * @param withdrawNumberVoReq
     * @return
     */
    @Override
    public BaseResponse<String> withdrawNumber(WithdrawNumberVoReq withdrawNumberVoReq) throws AppointmentException {
        // Returns a paid registration to HIS and then requests a full refund. It requires a record
        // with status PAY, a visit date that passes the judgeDate check, a merchant config, and a
        // pay order with a deal sequence.
        AppointmentRecordEntity appointmentRecordEntity =
                appointmentRecordMapper.selectBySysAppointId(withdrawNumberVoReq.getSysAppointmentId());
        if(appointmentRecordEntity == null || appointmentRecordEntity.getAppointStatus() == null){
            throw new AppointmentException("当前挂号记录查询为空！");
        }
        if (!appointmentRecordEntity.getAppointStatus().equals(AppointmentStatusEnum.PAY.getValue())) {
            throw new AppointmentException("当前状态不能退款！");
        }
        // judgeDate is called with today first and the visit date second. A false result is
        // rejected with the message that numbers cannot be returned on the visit day.
        boolean overdueRefundDate = DateUtils.judgeDate(String.valueOf(LocalDate.now()), appointmentRecordEntity.getAdmDate());
        if (!overdueRefundDate) {
            throw new AppointmentException("就诊当日不能退号，如需退号请至医院窗口咨询办理。");
        }
        /**
         * 获取业务配置信息
         */
        ServiceMerchantConfigEntity serviceMerchantConfigEntity =
                serviceMerchantConfigMapper.selectByMerSeqAndSysSeq(propertiesConstant.getMchCode(),
                        propertiesConstant.getBizSysSeqGH());
        // The merchant config comes from the merchant code and the registration business sequence.
        // A missing config is reported as an error response, not an exception.
        if (null == serviceMerchantConfigEntity) {
            return BaseResponse.error("业务配置信息为空，退款失败");
        }
        // The pay order must carry a non-empty dealSeq, because it is sent as the platform trade
        // number in the refund request.
        AppointmentPayorderEntity payorderEntity =
                appointmentPayOrderMapper.selectBySysAppointmentId(appointmentRecordEntity.getSysAppointmentId());
        if (payorderEntity == null || payorderEntity.getDealSeq() == null || "".equals(payorderEntity.getDealSeq())) {
            throw new AppointmentException("DealSeq为空！");
        }
        /** 组装请求退号的实体 */
        GatewayRequest<ReturnRegisterReq> gatewayRequest = buildWithdrawNumberGatewayReq(appointmentRecordEntity);
        // The audit row is typed CANCEL_APPOINTMENT and stores the request before HIS is called.
        BusinessResultEntity businessResultEntity = new BusinessResultEntity();
        businessResultEntity.setChannelCode(appointmentRecordEntity.getChannelCode());
        businessResultEntity.setBusinessType(new Byte(BusinessTypeEnums.CANCEL_APPOINTMENT.getValue().toString()));
        businessResultEntity.setHisRequest(JSON.toJSONString(gatewayRequest));
        businessResultMapper.insertSelective(businessResultEntity);
        String message = "取消预约 退号 withdrawNumber";
        // invokeHisReturnRegister throws when HIS gives no code or a code other than "1". In that
        // case neither the statuses nor the refund below are touched, and the audit row keeps only
        // the request.
        GatewayResponse<ReturnRegisterRes> gatewayResponse =  invokeHisReturnRegister(gatewayRequest, message);
        businessResultEntity.setErrorCode(gatewayResponse.getErrCode());
        businessResultEntity.setErrorMsg(gatewayResponse.getMsg());
        businessResultEntity.setHisResponse(JSON.toJSONString(gatewayResponse));
        // The audit transaction id is the record's payment transaction id, not the id in the HIS
        // response.
        businessResultEntity.setTransationId(appointmentRecordEntity.getPayTransationId());
        businessResultEntity.setStatus(new Byte("0"));
        String sysAppointmentId = appointmentRecordEntity.getSysAppointmentId();
        /** 执行退款流程 */
        AppointmentPayorderEntity appointmentPayorderEntity = new AppointmentPayorderEntity();
        // The pay order is marked as refund applied and awaiting confirmation, through this
        // system's refund channel, before the platform is called. The outcome then overwrites this
        // status.
        appointmentPayorderEntity.setSysAppointmentId(sysAppointmentId);
        appointmentPayorderEntity.setRefundStatus(
                (byte)RefundStatusEnum.SUCCESSFUL_APPLICATION_AWAITS_CONFIRMATION.getValue().intValue());
        appointmentPayorderEntity.setRefundChannelCode(
                (byte) RefundChannelCodeEnum.CURRENT_SYSTEM_REFUND.getValue().intValue());
        appointmentPayOrderMapper.updateRefundStatusBySysAppointmentId(appointmentPayorderEntity);
        //把挂号状态改为“退款待确认”
        appointmentRecordEntity.setAppointStatus(AppointmentStatusEnum.WAIT_REFUND_CONFIRM.getValue());
        // The record moves to WAIT_REFUND_CONFIRM with a cancel time. It stays in that status
        // whatever the refund call returns.
        appointmentRecordEntity.setCancleTime(new Date());
        appointmentRecordMapper.updateByPrimaryKeySelective(appointmentRecordEntity);

        // Total and refund amounts are both the full stored payAmount, so this path always refunds
        // the whole payment.
        RequestRefundOrderVoReq requestRefundOrderVoReq = new RequestRefundOrderVoReq();
        requestRefundOrderVoReq.setPayChannel(withdrawNumberVoReq.getPayChannel());
        requestRefundOrderVoReq.setMchCode(propertiesConstant.getMchCode());
        requestRefundOrderVoReq.setOutTradeNo(appointmentRecordEntity.getSysAppointmentId());
        requestRefundOrderVoReq.setDealTradeNo(payorderEntity.getDealSeq());
        requestRefundOrderVoReq.setTotalAmount(new BigDecimal(appointmentRecordEntity.getPayAmount()));
        requestRefundOrderVoReq.setRefundAmount(new BigDecimal(appointmentRecordEntity.getPayAmount()));
        requestRefundOrderVoReq.setNonceStr(SignUtil.getNonceStr());
        requestRefundOrderVoReq.setApplyCode(serviceMerchantConfigEntity.getMerchantSeq());
        requestRefundOrderVoReq.setRefundNotifyUrl(propertiesConstant.getRefundNotifyUrl());
        // The sign is computed over the field map with the merchant apply key after every other
        // field is set. A field changed after this point would not be covered by the sign.
        Map<String, String> map = SignUtil.getKeyAndValue(requestRefundOrderVoReq);
        String sign = SignUtil.createSign(map, serviceMerchantConfigEntity.getApplyKey());
        requestRefundOrderVoReq.setSign(sign);
        log.info("refund method--------> begain");
        // refund never throws: network or parse failures come back as an error BaseResponse.
        BaseResponse<String> baseResponse =  refund(requestRefundOrderVoReq);
        log.info("refund请求退款返回信息：baseResponse:{}", baseResponse);
        // Code "1" marks the pay order REFUND_AND_CONFIRMATION with a refund time. Any other
        // result, including an error response, marks it APPLICATION_UNKNOWN.
        if (baseResponse != null && "1".equals(baseResponse.getCode())) {
            appointmentPayorderEntity.setRefundStatus(
                    (byte)RefundStatusEnum.REFUND_AND_CONFIRMATION.getValue().intValue());
            appointmentPayorderEntity.setRefundTime(new Date());
            appointmentPayOrderMapper.updateRefundStatusBySysAppointmentId(appointmentPayorderEntity);
        } else {
            appointmentPayorderEntity.setRefundStatus(
                    (byte)RefundStatusEnum.APPLICATION_UNKNOWN.getValue().intValue());
            appointmentPayOrderMapper.updateRefundStatusBySysAppointmentId(appointmentPayorderEntity);
        }

        // The platform reply is added to the audit row last, together with the HIS response set
        // earlier.
        businessResultEntity.setPlatformResponse(JSON.toJSONString(baseResponse));
        businessResultMapper.updateByPrimaryKeySelective(businessResultEntity);

        // The platform response is returned as is, so a failed refund still reaches the caller
        // after HIS has accepted the return.
        return baseResponse;
    }

    /**
     * Same preconditions as withdrawNumber, but it only returns the number to HIS; no refund is
     * requested here. The HIS request is built by returnRegGatewayReq from the stored admId.
     */
    @Override
    public BaseResponse<String> appointReturnNumber(WithdrawNumberVoReq withdrawNumberVoReq) throws AppointmentException {
        AppointmentRecordEntity appointmentRecordEntity =
                appointmentRecordMapper.selectBySysAppointId(withdrawNumberVoReq.getSysAppointmentId());
        if(appointmentRecordEntity == null || appointmentRecordEntity.getAppointStatus() == null){
            throw new AppointmentException("当前挂号记录查询为空！");
        }
        if (!appointmentRecordEntity.getAppointStatus().equals(AppointmentStatusEnum.PAY.getValue())) {
            throw new AppointmentException("当前状态不能退款！");
        }
        boolean overdueRefundDate = DateUtils.judgeDate(String.valueOf(LocalDate.now()), appointmentRecordEntity.getAdmDate());
        if (!overdueRefundDate) {
            throw new AppointmentException("就诊当日不能退号，如需退号请至医院窗口咨询办理。");
        }

        /** 组装请求退号的实体 */
        GatewayRequest<ReturnRegisterReq> gatewayRequest = returnRegGatewayReq(withdrawNumberVoReq,appointmentRecordEntity);
        BusinessResultEntity businessResultEntity = new BusinessResultEntity();
        businessResultEntity.setChannelCode(appointmentRecordEntity.getChannelCode());
        businessResultEntity.setBusinessType(new Byte(BusinessTypeEnums.REFUND_WRITE.getValue().toString()));
        businessResultEntity.setHisRequest(JSON.toJSONString(gatewayRequest));
        businessResultMapper.insertSelective(businessResultEntity);
        // A HIS failure code throws inside invokeHisReturnRegister before either branch below
        // runs.
        GatewayResponse<ReturnRegisterRes> gatewayResponse =  invokeHisReturnRegister(gatewayRequest, "");
        //持久化
        if(gatewayResponse.isSuccess()){
            //把挂号状态改为“退款待确认”
            appointmentRecordEntity.setAppointStatus(AppointmentStatusEnum.WAIT_REFUND_CONFIRM.getValue());
            // On success the record moves to WAIT_REFUND_CONFIRM as a user cancellation, with the
            // request's pay channel stored as the cancel channel.
            appointmentRecordEntity.setCancleTime(new Date());
            appointmentRecordEntity.setCancleType(CancelTypeEnum.CHANNEL_CANCEL.getValue());
            appointmentRecordEntity.setCancleReason("用户取消");
            appointmentRecordEntity.setRemark("用户主动取消");
            appointmentRecordEntity.setCancleChannelCode(withdrawNumberVoReq.getPayChannel());
            appointmentRecordMapper.updateByPrimaryKeySelective(appointmentRecordEntity);

            businessResultEntity.setErrorCode(gatewayResponse.getErrCode());
            businessResultEntity.setErrorMsg(gatewayResponse.getMsg());
            businessResultEntity.setHisResponse(JSON.toJSONString(gatewayResponse));
            businessResultEntity.setTransationId(gatewayResponse.getTransactionId());

            // The audit row is completed with status "0" and the HIS error code, message, response
            // and transaction id.
            businessResultEntity.setStatus(new Byte("0"));
            businessResultMapper.updateByPrimaryKeySelective(businessResultEntity);
        }else{
            log.info("his退号失败："+gatewayResponse.getMsg());
            appointmentRecordEntity.setCancleType(CancelTypeEnum.CHANNEL_CANCEL.getValue());
            appointmentRecordEntity.setCancleReason("用户取消");
            appointmentRecordEntity.setRemark("HIS退号失败:"+gatewayResponse.getMsg());
            appointmentRecordMapper.updateByPrimaryKeySelective(appointmentRecordEntity);
        }
        // Returns success whenever no exception was thrown.
        return BaseResponse.success();
    }

    /**
     *  his 退号 gatewayRequest
     */
    public GatewayRequest<ReturnRegisterReq> returnRegGatewayReq(WithdrawNumberVoReq withdrawNumberVoReq,AppointmentRecordEntity appointmentRecordEntity){
        GatewayRequest<ReturnRegisterReq> gatewayRequest = new GatewayRequest<>();
        //返回his退号实体
        ReturnRegisterReq returnRegisterReq = new ReturnRegisterReq();
        //订单id
        returnRegisterReq.setAppointId(appointmentRecordEntity.getAdmId());
        gatewayRequest.setBody(returnRegisterReq);
        gatewayRequest.setChannelName(withdrawNumberVoReq.getPayChannel());
        gatewayRequest.setChannel(withdrawNumberVoReq.getChannelCode());
        gatewayRequest.setOrganCode(propertiesConstant.getOrganCode());
        gatewayRequest.setKeyWord("returnAppointment");
        gatewayRequest.setTransactionId(String.valueOf(snowflakeIdWorker.nextId()));
        return gatewayRequest;
    }

    /**
     * 请求退款接口
     *
     * @param requestRefundOrderVoReq
     * @return
     */
    private BaseResponse<String> refund(RequestRefundOrderVoReq requestRefundOrderVoReq) {
        try {
            // 发起退款请求
            String jsonStr =
                    HttpKit.jsonPost(propertiesConstant.getRefundUrl(),
                            JSON.toJSONString(requestRefundOrderVoReq));
            BaseResponse<String> response=  (BaseResponse<String>) JSONObject.toJavaObject(JSONObject.parseObject(jsonStr), BaseResponse.class);
            return response;
        } catch (Exception e) {
            log.error("退款请求失败，原因是:{}",e.getMessage());
            return BaseResponse.error(e.getMessage());
        }
    }

    /**
     * Called after a payment notification. It confirms the paid registration with HIS; if HIS
     * gives no response or a code other than "1", it requests a full refund, records the outcome
     * on the record and throws. On success it marks the record PAY, stores the HIS admission data
     * and updates the pay order.
     */
    @Override
    public String payAppointmentPayToHis(AppointmentRecordEntity appointmentRecordEntity,
                                         ResponseNotifyRestVo responseNotifyRestVo,AppointmentPayorderEntity payOrderEntity) throws AppointmentException {
        GatewayRequest<PayRegistrationReq> gatewayRequest = buildPayRegistrationReq(appointmentRecordEntity,responseNotifyRestVo);
        // The PAI_CONFIRM audit row is inserted before the HIS call and updated right after it,
        // whether or not a response arrived.
        BusinessResultEntity businessResultEntity = new BusinessResultEntity();
        businessResultEntity.setChannelCode(appointmentRecordEntity.getChannelCode());
        businessResultEntity.setBusinessType(new Byte(BusinessTypeEnums.PAI_CONFIRM.getValue().toString()));
        businessResultEntity.setHisRequest(JSON.toJSONString(gatewayRequest));
        businessResultMapper.insertSelective(businessResultEntity);
        log.info("预约挂号支付请求his入参================ -^.^-："+ JSON.toJSONString(gatewayRequest));
        // The organ code passed to the gateway is the record's hospital code, which
        // buildPayRegistrationReq puts on the request.
        GatewayResponse<PayRegistrationRes> gatewayResponse =new GateWayCommonUtil<PayRegistrationRes>().
                requestHis(String.valueOf(this.snowflakeIdWorker.nextId()),
                        gatewayRequest.getOrganCode(), RouteEnum.REGISTERHT_PAY.getValue(),
                        gatewayRequest, PayRegistrationRes.class);
        log.info("预约挂号支付请求his出参================ -^.^-："+ JSON.toJSONString(gatewayResponse));

        //持久化
        if (gatewayResponse != null) {
            // Error code, message, response and transaction id are copied only when HIS answered;
            // a null response leaves just the request and status "0".
            businessResultEntity.setErrorCode(gatewayResponse.getErrCode());
            businessResultEntity.setErrorMsg(gatewayResponse.getMsg());
            businessResultEntity.setHisResponse(JSON.toJSONString(gatewayResponse));
            businessResultEntity.setTransationId(gatewayResponse.getTransactionId());
        }
        businessResultEntity.setStatus(new Byte("0"));
        businessResultMapper.updateByPrimaryKeySelective(businessResultEntity);

        //组装自动退款请求
        RequestRefundOrderVoReq requestRefundOrderVoReq = new RequestRefundOrderVoReq();
        // The refund request is built before the HIS result is checked, so both failure branches
        // below can use it. The platform trade number comes from the payment notification.
        requestRefundOrderVoReq.setPayChannel(appointmentRecordEntity.getPayChannelCode());
        requestRefundOrderVoReq.setMchCode(propertiesConstant.getMchCode());
        requestRefundOrderVoReq.setOutTradeNo(appointmentRecordEntity.getSysAppointmentId());
        requestRefundOrderVoReq.setDealTradeNo(responseNotifyRestVo.getDealTradeNo());
        requestRefundOrderVoReq.setTotalAmount(new BigDecimal(appointmentRecordEntity.getPayAmount()));
        requestRefundOrderVoReq.setRefundAmount(new BigDecimal(appointmentRecordEntity.getPayAmount()));

        ServiceMerchantConfigEntity serviceMerchantConfigEntity =
                serviceMerchantConfigMapper.selectByMerSeqAndSysSeq(propertiesConstant.getMchCode(),
                        propertiesConstant.getBizSysSeqGH());
        // Without a merchant config, the nonce, apply code, notify URL and sign stay unset on the
        // refund request.
        if (null != serviceMerchantConfigEntity) {
            requestRefundOrderVoReq.setNonceStr(SignUtil.getNonceStr());
            requestRefundOrderVoReq.setApplyCode(serviceMerchantConfigEntity.getMerchantSeq());
            requestRefundOrderVoReq.setRefundNotifyUrl(propertiesConstant.getRefundNotifyUrl());
            Map<String, String> map = SignUtil.getKeyAndValue(requestRefundOrderVoReq);
            String sign = SignUtil.createSign(map, serviceMerchantConfigEntity.getApplyKey());
            requestRefundOrderVoReq.setSign(sign);
        }
        log.info("预约挂号自动退款请求参数为:{}", JSON.toJSONString(requestRefundOrderVoReq));
        // No HIS response: the refund outcome decides between LAUNCH_AUTO_REFUND and
        // LAUNCH_AUTO_REFUND_FAIL. The exception is thrown after the record is saved, even when
        // the refund succeeded.
        if (gatewayResponse == null){
            BaseResponse<String> baseResponse = refund(requestRefundOrderVoReq);
            if ("1".equals(baseResponse.getCode())){
                appointmentRecordEntity.setAppointStatus(AppointmentStatusEnum.LAUNCH_AUTO_REFUND.getValue());
                appointmentRecordEntity.setRemark("请求his不通,退款");
            }else {
                appointmentRecordEntity.setAppointStatus(AppointmentStatusEnum.LAUNCH_AUTO_REFUND_FAIL.getValue());
                appointmentRecordEntity.setRemark("请求his不通，退款" + AppointmentStatusEnum.LAUNCH_AUTO_REFUND_FAIL.getDisplay());
            }
            appointmentRecordMapper.updateByPrimaryKeySelective(appointmentRecordEntity);
            log.error("预约挂号支付his确认 PayRegistrationRes -> his请求无响应");
            throw new AppointmentException("预约挂号支付his确认 -> his请求无响应");
        }
        // A HIS failure code follows the same refund path. The HIS message becomes the remark,
        // with the failure display text appended when the refund also failed.
        if (!"1".equals(gatewayResponse.getCode())){
            BaseResponse<String> baseResponse = refund(requestRefundOrderVoReq);
            if ("1".equals(baseResponse.getCode())){
                appointmentRecordEntity.setAppointStatus(AppointmentStatusEnum.LAUNCH_AUTO_REFUND.getValue());
                appointmentRecordEntity.setRemark(gatewayResponse.getMsg());
            }else {
                appointmentRecordEntity.setAppointStatus(AppointmentStatusEnum.LAUNCH_AUTO_REFUND_FAIL.getValue());
                appointmentRecordEntity.setRemark(gatewayResponse.getMsg() +
                        AppointmentStatusEnum.LAUNCH_AUTO_REFUND_FAIL.getDisplay());
            }
            appointmentRecordMapper.updateByPrimaryKeySelective(appointmentRecordEntity);
            //设置失败情况处理
            log.error("预约挂号支付his确认 PayRegistrationRes -> his查询失败 err_code:{},mag:{}",gatewayResponse.getErrCode(),gatewayResponse.getMsg());
            throw new AppointmentException(gatewayResponse.getMsg());
        }
        // The HIS data may be null; the admission id and address are copied only when it is
        // present.
        PayRegistrationRes payRegistrationRes = gatewayResponse.getData();
        //更新HIS挂号记录的支付状态
        UpdatePayAppointmentRecordVoReq updatePayAppointment = new UpdatePayAppointmentRecordVoReq();
        // The payment time from the notification is stored as a yyyy-MM-dd HH:mm:ss string. The
        // merchant id and trade number become the pay post id and the payment transaction id.
        updatePayAppointment.setPayAccdate(DateUtils.dateToString(
                responseNotifyRestVo.getPayTime(), "yyyy-MM-dd HH:mm:ss"));
        updatePayAppointment.setPayPostId(responseNotifyRestVo.getMchId());

        updatePayAppointment.setPayTransationId(responseNotifyRestVo.getTradeNo());
        //设置支付渠道
        updatePayAppointment.setPayChannel(PayChannelEnum.getDisplay(responseNotifyRestVo.getPayChannel()));
        if (null != payRegistrationRes) {
            updatePayAppointment.setAdmId(payRegistrationRes.getAdmId());
            updatePayAppointment.setAdmAdress(payRegistrationRes.getAdmitAddress());
        }

        // The record becomes PAY with a success remark through updatePayAppointmentRecord, which
        // is keyed by sysAppointmentId.
        updatePayAppointment.setAppointStatus(AppointmentStatusEnum.PAY.getValue());
        updatePayAppointment.setSysAppointmentId(appointmentRecordEntity.getSysAppointmentId());
        updatePayAppointment.setPayChannelCode(responseNotifyRestVo.getPayChannel());
        updatePayAppointment.setRemark("支付成功，his挂号确认成功");
        updatePayAppointmentRecord(updatePayAppointment);
        //更新支付表中的数据
        payOrderEntity.setUserId(appointmentRecordEntity.getUserId());
        // The pay order passed in is updated with the patient, hospital and channel of the record,
        // and its paymentSeq takes the record's pay channel code.
        payOrderEntity.setHospitalCode(appointmentRecordEntity.getHospitalCode());
        payOrderEntity.setChannelCode(appointmentRecordEntity.getChannelCode());
        payOrderEntity.setPatientId(appointmentRecordEntity.getPatientId());
        payOrderEntity.setPaymentSeq(appointmentRecordEntity.getPayChannelCode());
        appointmentPayOrderMapper.updateByPrimaryKey(payOrderEntity);
        // Returns the sysAppointmentId only on the success path; every failure path throws.
        return appointmentRecordEntity.getSysAppointmentId();
    }

    /**
     * Sends the cancel request through AppointApi. It throws with the given message prefix when
     * there is no response, and with HIS's message when the body is null. A non-"1" code with a
     * body is only logged and the response is returned.
     */
    private FrontResponse<String> invokeHisCancelRegister(CancellationRequestDTO cancellationRequestDTO,String message) throws AppointmentException {
        log.info("【取消锁号】请求参数 gatewayRequest: " + JSON.toJSONString(cancellationRequestDTO));
       FrontResponse<String> gatewayResponse = appointApi.cancelRegister(cancellationRequestDTO);
        log.info("【取消锁号】返回参数 gatewayResponse:" + JSON.toJSONString(gatewayResponse));

        if (gatewayResponse == null){
            log.error("取消锁号 unLockRegister -> his请求无响应");
            throw new AppointmentException(message + " -> his请求无响应");
        }
        if (!"1".equals(gatewayResponse.getCode())){
            log.error("取消锁号 unLockRegister -> his请求失败 err_code:{},mag:{}",gatewayResponse.getErrCode(),gatewayResponse.getMessage());
        }
        if(gatewayResponse.getBody() == null){
            log.error(message + " -> his响应实体异常");
            throw new AppointmentException(gatewayResponse.getMessage());
        }
        return gatewayResponse;
    }

    /**
     * Calls HIS on the RETURN_REGISTER route with a new snowflake id, separate from the request's
     * own transaction id. A null code counts as no response, and any code other than "1" throws
     * with HIS's message, so a returned response always has code "1".
     */
    private GatewayResponse<ReturnRegisterRes> invokeHisReturnRegister(GatewayRequest<ReturnRegisterReq> gatewayRequest,String message) throws AppointmentException {
        GatewayResponse<ReturnRegisterRes> gatewayResponse =new GateWayCommonUtil<ReturnRegisterRes>().
                requestHis(String.valueOf(this.snowflakeIdWorker.nextId()),
                        gatewayRequest.getOrganCode(), RouteEnum.RETURN_REGISTER.getValue(),
                        gatewayRequest, ReturnRegisterRes.class);
        if (gatewayResponse.getCode() == null){
            log.error(message + "-> his请求无响应");
            throw new AppointmentException(gatewayResponse.getMsg());
        }
        if (!"1".equals(gatewayResponse.getCode())){
            log.error(message + " -> his退号失败 err_code:{},mag:{}",gatewayResponse.getErrCode(),gatewayResponse.getMsg());
            throw new AppointmentException(gatewayResponse.getMsg());
        }
        return gatewayResponse;
    }

    /**
     *  取消退号 gatewayRequest
     */
    private GatewayRequest<PayRegistrationReq> cancelRegGatewayReq(WithdrawNumberVoReq withdrawNumberVoReq,
                                                          AppointmentRecordEntity appointmentRecordEntity){
        // Builds a PayRegistrationReq for cancellation from the record's reception id and patient
        // id, with the payment transaction id as the order id. The keyword is "cancelAppointment"
        // and the organ code is the configured one.
        GatewayRequest<PayRegistrationReq> gatewayRequest = new GatewayRequest<>();
        //返回his取消实体
        PayRegistrationReq registrationReq = new PayRegistrationReq();
        PayRegistrationMsg payRegistrationMsg = new PayRegistrationMsg();
        //订单id
        registrationReq.setAppointId(appointmentRecordEntity.getReceptId());
        //就诊人pmiId
        registrationReq.setPatientId(appointmentRecordEntity.getPatientId());
        payRegistrationMsg.setOrderid(appointmentRecordEntity.getPayTransationId());
        registrationReq.setRespMsg(payRegistrationMsg);
        gatewayRequest.setBody(registrationReq);
        gatewayRequest.setChannelName(withdrawNumberVoReq.getPayChannel());
        gatewayRequest.setChannel(withdrawNumberVoReq.getChannelCode());
        gatewayRequest.setOrganCode(propertiesConstant.getOrganCode());
        gatewayRequest.setKeyWord("cancelAppointment");
        gatewayRequest.setTransactionId(String.valueOf(snowflakeIdWorker.nextId()));
        return gatewayRequest;
    }

    /**
     *  withdrawNumber gatewayRequest
     */
    private GatewayRequest<ReturnRegisterReq> buildWithdrawNumberGatewayReq(AppointmentRecordEntity appointmentRecordEntity){
        // The HIS return request used by withdrawNumber is keyed by appointmentId, the HIS order
        // number saved when the slot was locked. The channel name is the display text of the
        // record's channel code.
        GatewayRequest<ReturnRegisterReq> gatewayRequest = new GatewayRequest<>();
        //返回his退号实体
        ReturnRegisterReq returnRegisterReq = new ReturnRegisterReq();
        returnRegisterReq.setAppointId(appointmentRecordEntity.getAppointmentId());
        gatewayRequest.setBody(returnRegisterReq);
        gatewayRequest.setChannelName(ChannelEnum.getDisplay(appointmentRecordEntity.getChannelCode()));
        gatewayRequest.setChannel(appointmentRecordEntity.getChannelCode());
        gatewayRequest.setOrganCode(propertiesConstant.getOrganCode());
        gatewayRequest.setKeyWord("cancelAppointment");
        gatewayRequest.setTransactionId(String.valueOf(snowflakeIdWorker.nextId()));
        return gatewayRequest;
    }

    /**
     * Creates an advance registration in four steps. It locks the slot in HIS, inserts a WAIT_PAY
     * record under a new UUID, reads the record back, and schedules a delayed message with its
     * database id and hospital code. Any HIS failure throws before anything is stored.
     */
    @Override
    public String appointmentCreateOrder(AppointmentCreateOrderVoReq createOrderVoReq) throws Exception {
        MakeAnAppointmentRequestDTO makeAnAppointmentRequestDTO = buildMakeAnAppointmentRequestDTO(createOrderVoReq);
        log.info("当日挂号创建订单 锁号 请求his入参===================^.^："+ JSON.toJSONString(makeAnAppointmentRequestDTO));
        // A null reply, a code other than "1" and a null body each throw, so the record is
        // inserted only after HIS has locked the slot.
        FrontResponse<MakeAnAppointmentRequestVO> dayGatewayResponse = appointApi.confirmRegister(makeAnAppointmentRequestDTO);
        log.info("当日挂号创建订单 锁号 请求his出参===================^.^："+ JSON.toJSONString(dayGatewayResponse));

        if (null == dayGatewayResponse){
            log.error("当日挂号 锁号失败 getSchedule -> his请求无响应");
            throw new AppointmentException("锁号失败，请稍后重试！");
        }
        if (!"1".equals(dayGatewayResponse.getCode())){
            log.error("当日挂号 锁号失败 getSchedule -> his查询失败 err_code:{},mag:{}",dayGatewayResponse.getErrCode(),dayGatewayResponse.getMessage());
            throw new AppointmentException(dayGatewayResponse.getMessage());
        }
         if (null == dayGatewayResponse.getBody()){
            log.error("当日挂号 锁号失败 getSchedule -> his响应实体异常");
             throw new AppointmentException(dayGatewayResponse.getMessage());
        }
        /** 新增一条预约挂号记录 */
        String sysAppointmnetId = UUIDUtils.getUUID();
        // The HIS body carries the order number and pre-registration number that later cancel and
        // pay requests send back to HIS.
        MakeAnAppointmentRequestVO makeAnAppointmentRequestVO = dayGatewayResponse.getBody();

        AppointmentRecordEntity appointmentRecordEntity = buildnewSuccessAppointmentRecordEntity(sysAppointmnetId, makeAnAppointmentRequestVO,createOrderVoReq);
        log.info("预约挂号创建订单存数据库：appointmentRecordEntity:{}", appointmentRecordEntity);
        // The record is inserted before the message is sent, so the consumer can find the row by
        // its id.
        appointmentRecordMapper.insertSelective(appointmentRecordEntity);
        log.info("预约挂号创建订单存数据库成功");

        //开启队列
        AppointmentRecordEntity recordEntity = appointmentRecordMapper.selectBySysAppointId(appointmentRecordEntity.getSysAppointmentId());
        // The record is read back because its numeric id is assigned by the database and is needed
        // as the message's orderId.
        RabbitMqDelayedOrderVo rabbitMqDelayedOrderVo = new RabbitMqDelayedOrderVo();
        rabbitMqDelayedOrderVo.setHospitalCode(appointmentRecordEntity.getHospitalCode());
        rabbitMqDelayedOrderVo.setOrderId(String.valueOf(recordEntity.getId()));
        // The slot end is built as the visit date, a space, the end time and ":00". For example,
        // an end time of "11:30" becomes "<admDate> 11:30:00".
        String endTime = createOrderVoReq.getAdmDate() + " " +createOrderVoReq.getEndTime() + ":00";
        String startTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(System.currentTimeMillis());
        // DateUtils.getTime takes the current time and the slot end, and its result is passed to
        // the delayed sender as the message delay.
        String time = DateUtils.getTime(startTime, endTime);
        RabbitMqUtils.senderDelayedOrderOutTradeNo(rabbitTemplate,JSON.toJSONString(rabbitMqDelayedOrderVo),time);

        return appointmentRecordEntity.getSysAppointmentId();
    }


    /**
     * Same flow as appointmentCreateOrder for a same-day registration. The difference is that it
     * first rejects the request when the slot end has already been reached, and it stores
     * appointmentType 2 with a same-day remark.
     */
    @Override
    public String dayAppointmentCreateOrder(AppointmentCreateOrderVoReq createOrderVoReq) throws AppointmentException,ParseException {
        Integer hour = LocalDateTime.now().getHour();
        // The slot end is built before any HIS call. A compareTime result of -1 means, per the
        // message, that the slot's pickup time has passed, so nothing is locked.
        String endTime = createOrderVoReq.getAdmDate() + " " +createOrderVoReq.getEndTime() + ":00";
        //若挂号时不在排班日期与时间内,不予挂号
        if (DateUtils.compareTime(endTime).intValue() == -1) {
            throw new AppointmentException("该号源已过取号时间");
        }

        MakeAnAppointmentRequestDTO makeAnAppointmentRequestDTO = buildMakeAnAppointmentRequestDTO(createOrderVoReq);
        log.info("当日挂号创建订单 锁号 请求his入参===================^.^："+ JSON.toJSONString(makeAnAppointmentRequestDTO));
        FrontResponse<MakeAnAppointmentRequestVO> dayGatewayResponse = appointApi.confirmRegister(makeAnAppointmentRequestDTO);
        log.info("当日挂号创建订单 锁号 请求his出参===================^.^："+ JSON.toJSONString(dayGatewayResponse));

        if (null == dayGatewayResponse){
            log.error("当日挂号 锁号失败 getSchedule -> his请求无响应");
            throw new AppointmentException("锁号失败，请稍后重试！");
        }
        if (!"1".equals(dayGatewayResponse.getCode())){
            log.error("当日挂号 锁号失败 getSchedule -> his查询失败 err_code:{},mag:{}",dayGatewayResponse.getErrCode(),dayGatewayResponse.getMessage());
            throw new AppointmentException(dayGatewayResponse.getMessage());
        }
        if (null == dayGatewayResponse.getBody()){
            log.error("当日挂号 锁号失败 getSchedule -> his响应实体异常");
            throw new AppointmentException(dayGatewayResponse.getMessage());
        }
        /** 新增一条预约挂号记录 */
        String sysAppointmnetId = UUIDUtils.getUUID();
        MakeAnAppointmentRequestVO makeAnAppointmentRequestVO = dayGatewayResponse.getBody();

        // dayBuildnewSuccessAppointmentRecordEntity sets appointmentType to
        // CURRENT_DAY_APPOINTMENT (2).
        AppointmentRecordEntity appointmentRecordEntity = dayBuildnewSuccessAppointmentRecordEntity(sysAppointmnetId, makeAnAppointmentRequestVO,createOrderVoReq);
        log.info("预约挂号创建订单存数据库：appointmentRecordEntity:{}", appointmentRecordEntity);
        appointmentRecordMapper.insertSelective(appointmentRecordEntity);
        log.info("预约挂号创建订单存数据库成功");

        //开启队列
        AppointmentRecordEntity recordEntity = appointmentRecordMapper.selectBySysAppointId(appointmentRecordEntity.getSysAppointmentId());
        RabbitMqDelayedOrderVo rabbitMqDelayedOrderVo = new RabbitMqDelayedOrderVo();
        rabbitMqDelayedOrderVo.setHospitalCode(appointmentRecordEntity.getHospitalCode());
        rabbitMqDelayedOrderVo.setOrderId(String.valueOf(recordEntity.getId()));
        String startTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(System.currentTimeMillis());
        // The delay again runs from now to the slot end that was checked at the start.
        String time = DateUtils.getTime(startTime, endTime);
        RabbitMqUtils.senderDelayedOrderOutTradeNo(rabbitTemplate,JSON.toJSONString(rabbitMqDelayedOrderVo),time);

        return appointmentRecordEntity.getSysAppointmentId();
    }

    /**
     * 挂号请求his锁号
     * @param createOrderVoReq
     * @return
     */
    private MakeAnAppointmentRequestDTO buildMakeAnAppointmentRequestDTO(AppointmentCreateOrderVoReq createOrderVoReq){
        // Maps the create-order request to the HIS slot-lock DTO: pid from the patient card
        // number, amPm from the time range, begin and end times, level code and cert number.
        MakeAnAppointmentRequestDTO makeAnAppointmentRequestDTO = new MakeAnAppointmentRequestDTO();
        makeAnAppointmentRequestDTO.setHospitalCode(createOrderVoReq.getHospitalCode());
        makeAnAppointmentRequestDTO.setPid(createOrderVoReq.getPatientCardNo());
        makeAnAppointmentRequestDTO.setDeptCode(createOrderVoReq.getDeptCode());
        makeAnAppointmentRequestDTO.setDoctorId("");
        // When the doc code is the general-number marker "普通号", doctorId stays empty; otherwise
        // the doc code is sent as the doctor id.
        if(!createOrderVoReq.getDocCode().equals("普通号")){
            makeAnAppointmentRequestDTO.setDoctorId(createOrderVoReq.getDocCode());
        }
        makeAnAppointmentRequestDTO.setRequestDay(createOrderVoReq.getAdmDate());
        makeAnAppointmentRequestDTO.setAmPm(createOrderVoReq.getAdmTimeRange());
        makeAnAppointmentRequestDTO.setBegTime(createOrderVoReq.getStarTime());
        makeAnAppointmentRequestDTO.setEndTime(createOrderVoReq.getEndTime());
        makeAnAppointmentRequestDTO.setLevelCode(createOrderVoReq.getLevelCode());
        makeAnAppointmentRequestDTO.setCertNo(createOrderVoReq.getIdNo());
        return makeAnAppointmentRequestDTO;
    }

    /**
     * his 挂号创建订单 gatewayRequest
     */
    private FrontRequest<ConfirmRegisterReq> buildConfirmRegisterReq(AppointmentCreateOrderVoReq createOrderVoReq) throws Exception {
        // Wraps a ConfirmRegisterReq, filled from the create-order request, in a FrontRequest with
        // a snowflake transaction id. The pay channel is fixed text, and a null admDate raises
        // AppointmentException before the time-arrange id is set.
        FrontRequest<ConfirmRegisterReq> frontRequest = new FrontRequest<>();
        ConfirmRegisterReq confirmRegisterReq = new ConfirmRegisterReq();
        confirmRegisterReq.setCardNo(createOrderVoReq.getPatientCardNo());
        confirmRegisterReq.setDeptNo(createOrderVoReq.getDeptCode());
        confirmRegisterReq.setPatientId(createOrderVoReq.getPatientCardNo());
        confirmRegisterReq.setDoctorNo(createOrderVoReq.getDocCode());
        confirmRegisterReq.setTimeFlag(createOrderVoReq.getAdmTimeRange());
        confirmRegisterReq.setClinicDate(createOrderVoReq.getAdmDate());
        //排班
        confirmRegisterReq.setAdmNo(createOrderVoReq.getScheduleHisId());
        confirmRegisterReq.setFlowNo(createOrderVoReq.getLocName());
        confirmRegisterReq.setMedicalFee(createOrderVoReq.getStarTime());
        confirmRegisterReq.setPayChannel("支付宝平台");
        confirmRegisterReq.setRegFee(createOrderVoReq.getEndTime());
        if (null == createOrderVoReq.getAdmDate()) {
            throw new AppointmentException("预约时间不能为空admDate");
        }
        confirmRegisterReq.setTimeArrangeId(createOrderVoReq.getAdmDate());
        frontRequest.setBody(confirmRegisterReq);
        frontRequest.setTransactionId(Convert.toStr(snowflakeIdWorker.nextId()));
        return frontRequest;
    }

    /**
     * Enforces two limits for the patient's appointments dated today. One valid appointment in the
     * same department blocks a new one. Otherwise, two appointments in total (the message says
     * cancellations count) block it. For example, totals of 0 and 1 pass, and a total of 2 is
     * rejected.
     */
    private void checkAppointmentInfo(AppointmentCreateOrderVoReq createOrderVoReq) throws AppointmentException {

        Integer appointmentCount =
                appointmentRecordMapper.selectPatientCurrentDateSameDeptValidAppointmentCount(
                        createOrderVoReq.getHospitalCode(),createOrderVoReq.getPatientId(),createOrderVoReq.getDeptCode(), String.valueOf(LocalDate.now()));
        if (appointmentCount >= NOT_CURRENT_DAY_APPOINTMENT){
            throw new AppointmentException("无法预约, 该就诊人同一科室医生只能预约一个");
        }else {
            Integer totalAppointmentCount =
                    appointmentRecordMapper.selectPatientCurrentDateValidAppointCount(createOrderVoReq.getHospitalCode(),
                            createOrderVoReq.getPatientId(), String.valueOf(LocalDate.now()));
            if (totalAppointmentCount >= CURRENT_DAY_APPOINTMENT){
                throw new AppointmentException("无法预约, 该就诊人今日预约次数已达上限(2次包含取消)");
            }
        }
    }

    /**
     * 检查his是否由号源存在的方法
     * @param appointmentCreateOrderVoReq
     * @return
     */
    private GetScheduleResItems isHasAppointmentInfo(AppointmentCreateOrderVoReq appointmentCreateOrderVoReq) throws AppointmentException {
        // Queries HIS on the GET_DOC_SCHEDULE_INFO route for the visit date, department and
        // doctor.
        GatewayRequest<GetScheduleReqVO> gatewayRequest = buildScheduleGetwayRequest(appointmentCreateOrderVoReq);
        log.info("预约挂号创建订单 查询号源是否存在 请求his入参："+gatewayRequest);
        GatewayResponse<GetScheduleResVO> gatewayResponse = new GateWayCommonUtil<GetScheduleResVO>().
                requestHis(String.valueOf(this.snowflakeIdWorker.nextId()),
                        gatewayRequest.getOrganCode(), RouteEnum.GET_DOC_SCHEDULE_INFO.getValue(),
                        gatewayRequest, GetScheduleResVO.class);
        log.info("预约挂号创建订单 查询号源是否存在 请求his出参："+gatewayResponse);
        if (gatewayResponse == null){
            log.error("挂号排班查询 getSchedule -> his请求无响应");
            throw new AppointmentException(gatewayResponse.getMsg());
        }
        // A code other than "1", a missing body or an empty item list each throw
        // AppointmentException.
        if (!"1".equals(gatewayResponse.getCode())){
            log.error("挂号排班查询 getSchedule -> his查询失败 err_code:{},mag:{}",gatewayResponse.getErrCode(),gatewayResponse.getMsg());
            throw new AppointmentException(gatewayResponse.getMsg());
        }
        if (gatewayResponse.getData() == null){
            log.error("挂号排班查询 getSchedule -> his响应实体异常");
            throw new AppointmentException(gatewayResponse.getMsg());
        }
        GetScheduleResVO getScheduleResVO = gatewayResponse.getData();
            if(getScheduleResVO.getItems() == null || getScheduleResVO.getItems().isEmpty()){
                log.error("挂号排班查询 getSchedule -> his无排班信息");
                throw new AppointmentException("暂无排班信息");
            }

            List<GetScheduleResItems> scheduleResItemsList = getScheduleResVO.getItems();


            //过滤当前用户选出来的号源的排班信息
            scheduleResItemsList.removeIf(o -> !o.getScheduleId().equals(appointmentCreateOrderVoReq.getScheduleHisId()));
            // The HIS list was narrowed in place just above to items whose scheduleId equals the
            // requested scheduleHisId, and is written back to the response.
            getScheduleResVO.setItems(scheduleResItemsList);

            //判断当前排班是否还存在,返回当前排班
            GetScheduleResItems getScheduleResItems = scheduleResItemsList.get(0);
            // When a scheduleHisId is given, the item returned is the first one with that schedule
            // id.
            if (!Objects.isNull(appointmentCreateOrderVoReq.getScheduleHisId())) {
                List<GetScheduleResItems> collect = scheduleResItemsList.stream().filter(i -> appointmentCreateOrderVoReq.getScheduleHisId().equals(i.getScheduleId())).collect(Collectors.toList());
                if (CollectionUtils.isEmpty(scheduleResItemsList)) {
                    throw new AppointmentException("当前排班已被占用，刷新后重试");
                }
                getScheduleResItems = collect.get(0);
            }
            return getScheduleResItems;
    }
    //构建挂号排班查询的gateway
    private GatewayRequest<GetScheduleReqVO> buildScheduleGetwayRequest(AppointmentCreateOrderVoReq appointmentCreateOrderVoReq) {
        // Builds the one-day schedule query for an advance order; the keyword is
        // "appointmentCreateOrder" and the organ code is the configured one.
        GatewayRequest<GetScheduleReqVO> gatewayReq = new GatewayRequest<>();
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
     * 预约挂号，新增一条预约挂号记录
     *
     * @param confirmRegisterRes
     * @param createOrderVoReq
     */
    private AppointmentRecordEntity buildSuccessAppointmentRecordEntity(long sysAppointmentId, ConfirmRegisterRes confirmRegisterRes, AppointmentCreateOrderVoReq createOrderVoReq,
                                                                        GetScheduleResItems getScheduleResItems, String patientId) {
        // Builds an advance WAIT_PAY record from the HIS confirm result and the chosen schedule
        // item. The booking moment is stored as appointmentTime, and the fees come from the
        // schedule item.
        AppointmentRecordEntity appointmentRecordEntity = new AppointmentRecordEntity();
        appointmentRecordEntity.setUserId(createOrderVoReq.getUserId());
        appointmentRecordEntity.setScheduleType(createOrderVoReq.getAdmTimeRange());
        appointmentRecordEntity.setAppointmentId(confirmRegisterRes.getAppointId());
        appointmentRecordEntity.setAdmAddress(confirmRegisterRes.getTakeAddress());
        appointmentRecordEntity.setTakeAddress(confirmRegisterRes.getTakeAddress());
        appointmentRecordEntity.setTakeTime(confirmRegisterRes.getTakeTime());
        // The enum display of the time range is set first, and is later replaced by HIS's admit
        // time range.
        appointmentRecordEntity.setAdmTimeRange(TimeArrangeIdTypeEnum.getDisplay(createOrderVoReq.getAdmTimeRange()));
        appointmentRecordEntity.setAppointmentNo(confirmRegisterRes.getNo());
        appointmentRecordEntity.setAdmDate(createOrderVoReq.getAdmDate());
        // admTimeRange must be a numeric string here, or parseInt throws NumberFormatException.
        appointmentRecordEntity.setAdmRange(Integer.parseInt(createOrderVoReq.getAdmTimeRange()));
        //该次挂号预约时间
        appointmentRecordEntity.setAppointmentTime(new Date());
        appointmentRecordEntity.setAppointmentType(NOT_CURRENT_DAY_APPOINTMENT);//挂号类型
        appointmentRecordEntity.setAppointStatus(AppointmentStatusEnum.WAIT_PAY.getValue());
        appointmentRecordEntity.setChannelCode(createOrderVoReq.getChannelName());
        appointmentRecordEntity.setDeptCode(createOrderVoReq.getDeptCode());
        appointmentRecordEntity.setDeptName(createOrderVoReq.getLocName());
        appointmentRecordEntity.setDocCode(createOrderVoReq.getDocCode());
        appointmentRecordEntity.setDocName(createOrderVoReq.getDocName());
        appointmentRecordEntity.setHospitalCode(createOrderVoReq.getHospitalCode());
        appointmentRecordEntity.setHospitalName(createOrderVoReq.getHospitalName());
        appointmentRecordEntity.setInnerChannelCode("医院渠道编码");
        appointmentRecordEntity.setKeepSource(new Byte("1"));
        appointmentRecordEntity.setPatientId(patientId);
        appointmentRecordEntity.setAdmTimeRange(confirmRegisterRes.getAdmitTimeRange());
        // Card number, phone, card id, age and sex are filled only when the card lookup returns a
        // result.
        CardDetailsInfoRespVO cardDetail = getCardDetail(createOrderVoReq.getCardId());
        if(null != cardDetail){
            appointmentRecordEntity.setPatientCardNo(cardDetail.getCardNo());
            appointmentRecordEntity.setPatientPhone(cardDetail.getTel());
            appointmentRecordEntity.setCardId(cardDetail.getCardId());
            appointmentRecordEntity.setPatientAge(IdCardUtil.getAgeByIdCard(cardDetail.getCredNo()));
            appointmentRecordEntity.setPatientSex(IdCardUtil.getGenderByIdCard(cardDetail.getCredNo()) == "M" ?  1 : 2);
        }
        appointmentRecordEntity.setPatientIdCard(createOrderVoReq.getCardId());
        appointmentRecordEntity.setPatientName(createOrderVoReq.getPatientName());
        // payAmount is the registration fee plus the diagnosis fee, stored through doubleValue.
        // For example, "5" and "10" give 15 and are stored as "15.0". The service fee is zero on
        // this path.
        BigDecimal totalFee = new BigDecimal(getScheduleResItems.getRegFee()).add(new BigDecimal(getScheduleResItems.getDiagFee()));
        appointmentRecordEntity.setPayAmount(String.valueOf(totalFee.doubleValue()));
        appointmentRecordEntity.setRegFee(new BigDecimal(getScheduleResItems.getRegFee()));
        appointmentRecordEntity.setServiceFee(new BigDecimal("0"));
        appointmentRecordEntity.setScheduleHisId(createOrderVoReq.getScheduleHisId());
        appointmentRecordEntity.setSysAppointmentId(String.valueOf(sysAppointmentId));
        // The system schedule and time-arrange ids are fresh snowflake values, not HIS ids.
        appointmentRecordEntity.setSysScheduleId(String.valueOf(snowflakeIdWorker.nextId()));
        appointmentRecordEntity.setSysTimeArrangeId(String.valueOf(snowflakeIdWorker.nextId()));
        appointmentRecordEntity.setScheduleHisId(getScheduleResItems.getScheduleId());
        appointmentRecordEntity.setUserId(createOrderVoReq.getUserId());

        appointmentRecordEntity.setRegTitleName(getScheduleResItems.getRegTitleName());
        appointmentRecordEntity.setScheduleLevelName(getScheduleResItems.getScheduleLevelName());
        appointmentRecordEntity.setHisTimeArrangeId(createOrderVoReq.getTimeArrangeId());
        appointmentRecordEntity.setRemark("预约挂号成功，待支付");

        return appointmentRecordEntity;
    }

    /**
     * 新增一条预约挂号记录，用于his返回值
     *
     */
    private AppointmentRecordEntity buildnewSuccessAppointmentRecordEntity(String sysAppointmentId, MakeAnAppointmentRequestVO makeAnAppointmentRequestVO, AppointmentCreateOrderVoReq createOrderVoReq) {
        // Builds the advance WAIT_PAY record from the HIS lock reply. HIS's orderNo becomes
        // appointmentId and its preRegNo becomes appointmentNo; the cancel, return and pay
        // requests send both back to HIS.
        AppointmentRecordEntity appointmentRecordEntity = new AppointmentRecordEntity();
        appointmentRecordEntity.setAppointmentId(makeAnAppointmentRequestVO.getOrderNo());
        appointmentRecordEntity.setAppointmentNo(makeAnAppointmentRequestVO.getPreRegNo());

        appointmentRecordEntity.setUserId(createOrderVoReq.getUserId());
        // The stored address joins the HIS department location and the department name with a
        // hyphen.
        appointmentRecordEntity.setAdmAddress(makeAnAppointmentRequestVO.getDeptLocDesc() + "-"+makeAnAppointmentRequestVO.getDeptName());
        appointmentRecordEntity.setAdmDate(createOrderVoReq.getAdmDate());
        //预约 1代表上午，2代表下午
        if(createOrderVoReq.getAdmTimeRange().equals("a")){
            // Time range "a" maps to 1 and "p" to 2; any other value is stored as 5. A null time
            // range throws here.
            appointmentRecordEntity.setAdmRange(1);
        }else if(createOrderVoReq.getAdmTimeRange().equals("p")){
            appointmentRecordEntity.setAdmRange(2);
        }else{
            appointmentRecordEntity.setAdmRange(5);
        }
        // appointmentTime is set to the visit date parsed from admDate, not to the booking moment.
        appointmentRecordEntity.setAppointmentTime(DateUtils.stringToSimpleDate(createOrderVoReq.getAdmDate()));
        appointmentRecordEntity.setAppointmentType(NOT_CURRENT_DAY_APPOINTMENT);//挂号类型
        appointmentRecordEntity.setAppointStatus(AppointmentStatusEnum.WAIT_PAY.getValue());
        appointmentRecordEntity.setCardId(createOrderVoReq.getCardId());
        appointmentRecordEntity.setChannelCode(createOrderVoReq.getChannelName());
        appointmentRecordEntity.setDeptCode(createOrderVoReq.getDeptCode());
        appointmentRecordEntity.setDeptName(makeAnAppointmentRequestVO.getDeptName());
        appointmentRecordEntity.setDocCode(createOrderVoReq.getDocCode());
        appointmentRecordEntity.setDocName(createOrderVoReq.getDocName());
        appointmentRecordEntity.setHospitalCode(createOrderVoReq.getHospitalCode());
        appointmentRecordEntity.setHospitalName("示例诊疗中心");
        appointmentRecordEntity.setInnerChannelCode("医院渠道编码");
        appointmentRecordEntity.setKeepSource(new Byte("1"));
        // The time range is stored as "start-end", for example "08:00-08:30". dayAppointmentPay
        // later splits it at fixed positions, so both times must be five characters long.
        appointmentRecordEntity.setAdmTimeRange(createOrderVoReq.getStarTime()+"-"+createOrderVoReq.getEndTime());
        CardDetailsInfoRespVO cardDetail = getCardDetail(createOrderVoReq.getCardId());
        // Identity fields come from the card lookup, and the lookup's card number is stored as
        // patientId. organPmi is set as the patient card number but is then replaced by the
        // request's value.
        if(null != cardDetail){
            appointmentRecordEntity.setPatientIdCard(cardDetail.getCredNo());
            appointmentRecordEntity.setPatientName(cardDetail.getPatientName());
            appointmentRecordEntity.setPatientPhone(cardDetail.getTel());
            appointmentRecordEntity.setPatientAge(
                    IdCardUtil.getAgeByIdCard(cardDetail.getCredNo()));
            appointmentRecordEntity.setPatientSex(cardDetail.getGender().shortValue());
            appointmentRecordEntity.setPatientId(cardDetail.getCardNo());
            appointmentRecordEntity.setPatientCardNo(cardDetail.getOrganPmi());
        }
        appointmentRecordEntity.setPatientCardNo(createOrderVoReq.getPatientCardNo());
        // payAmount is regFee plus diagFee as a double string, and diagFee is also stored as the
        // service fee. Both fee strings must be parseable numbers.
        BigDecimal totalFee = new BigDecimal(createOrderVoReq.getRegFee()).add(new BigDecimal(createOrderVoReq.getDiagFee()));
        appointmentRecordEntity.setPayAmount(String.valueOf(totalFee.doubleValue()));
        appointmentRecordEntity.setRegFee(new BigDecimal(createOrderVoReq.getRegFee()));
        appointmentRecordEntity.setServiceFee(new BigDecimal(createOrderVoReq.getDiagFee()));
        appointmentRecordEntity.setScheduleHisId(createOrderVoReq.getScheduleHisId());

        appointmentRecordEntity.setRegTitleName(createOrderVoReq.getRegTitleName());
        appointmentRecordEntity.setScheduleLevelName(createOrderVoReq.getScheduleLevelName());
        appointmentRecordEntity.setScheduleType(createOrderVoReq.getAdmTimeRange());

        appointmentRecordEntity.setSysAppointmentId(sysAppointmentId);
        appointmentRecordEntity.setSysScheduleId(String.valueOf(snowflakeIdWorker.nextId()));
        appointmentRecordEntity.setSysTimeArrangeId(String.valueOf(snowflakeIdWorker.nextId()));
        appointmentRecordEntity.setUserId(createOrderVoReq.getUserId());
        appointmentRecordEntity.setHisTimeArrangeId(createOrderVoReq.getTimeArrangeId());
        appointmentRecordEntity.setRemark("预约挂号成功，待支付");

        return appointmentRecordEntity;
    }

    /**
     * 日挂号,his返回值落库
     *
     *
     * @param sysAppointmentId
     * @param makeAnAppointmentRequestVO
     * @param createOrderVoReq
     * @return
     */
    private AppointmentRecordEntity dayBuildnewSuccessAppointmentRecordEntity(String sysAppointmentId, MakeAnAppointmentRequestVO makeAnAppointmentRequestVO, AppointmentCreateOrderVoReq createOrderVoReq) {
        // Same mapping as buildnewSuccessAppointmentRecordEntity, except that appointmentType is
        // CURRENT_DAY_APPOINTMENT (2) and the remark marks a same-day registration.
        AppointmentRecordEntity appointmentRecordEntity = new AppointmentRecordEntity();
        appointmentRecordEntity.setAppointmentId(makeAnAppointmentRequestVO.getOrderNo());
        appointmentRecordEntity.setAppointmentNo(makeAnAppointmentRequestVO.getPreRegNo());
        appointmentRecordEntity.setUserId(createOrderVoReq.getUserId());
        appointmentRecordEntity.setAdmAddress(makeAnAppointmentRequestVO.getDeptLocDesc() + "-"+makeAnAppointmentRequestVO.getDeptName());
        appointmentRecordEntity.setAdmDate(createOrderVoReq.getAdmDate());
        //预约 1代表上午，2代表下午
        if(createOrderVoReq.getAdmTimeRange().equals("a")){
            appointmentRecordEntity.setAdmRange(1);
        }else if(createOrderVoReq.getAdmTimeRange().equals("p")){
            appointmentRecordEntity.setAdmRange(2);
        }else{
            appointmentRecordEntity.setAdmRange(5);
        }
        appointmentRecordEntity.setAppointmentTime(DateUtils.stringToSimpleDate(createOrderVoReq.getAdmDate()));
        // Type 2 is what appointmentRefund's note and the list views read as a same-day
        // registration.
        appointmentRecordEntity.setAppointmentType(CURRENT_DAY_APPOINTMENT);//挂号类型
        appointmentRecordEntity.setAppointStatus(AppointmentStatusEnum.WAIT_PAY.getValue());
        appointmentRecordEntity.setCardId(createOrderVoReq.getCardId());
        appointmentRecordEntity.setChannelCode(createOrderVoReq.getChannelName());
        appointmentRecordEntity.setDeptCode(createOrderVoReq.getDeptCode());
        appointmentRecordEntity.setDeptName(makeAnAppointmentRequestVO.getDeptName());
        appointmentRecordEntity.setDocCode(createOrderVoReq.getDocCode());
        appointmentRecordEntity.setDocName(createOrderVoReq.getDocName());
        appointmentRecordEntity.setHospitalCode(createOrderVoReq.getHospitalCode());
        appointmentRecordEntity.setHospitalName("示例诊疗中心");
        appointmentRecordEntity.setInnerChannelCode("医院渠道编码");
        appointmentRecordEntity.setKeepSource(new Byte("1"));
        // The same "start-end" format is later split by dayAppointmentPay to decide whether
        // payment is still allowed.
        appointmentRecordEntity.setAdmTimeRange(createOrderVoReq.getStarTime()+"-"+createOrderVoReq.getEndTime());
        CardDetailsInfoRespVO cardDetail = getCardDetail(createOrderVoReq.getCardId());
        if(null != cardDetail){
            appointmentRecordEntity.setPatientIdCard(cardDetail.getCredNo());
            appointmentRecordEntity.setPatientName(cardDetail.getPatientName());
            appointmentRecordEntity.setPatientPhone(cardDetail.getTel());
            appointmentRecordEntity.setPatientAge(
                    IdCardUtil.getAgeByIdCard(cardDetail.getCredNo()));
            appointmentRecordEntity.setPatientSex(cardDetail.getGender().shortValue());
            appointmentRecordEntity.setPatientId(cardDetail.getCardNo());
            appointmentRecordEntity.setPatientCardNo(cardDetail.getOrganPmi());
        }
        appointmentRecordEntity.setPatientCardNo(createOrderVoReq.getPatientCardNo());
        // The total again uses doubleValue, so "5" and "10" are stored as "15.0".
        BigDecimal totalFee = new BigDecimal(createOrderVoReq.getRegFee()).add(new BigDecimal(createOrderVoReq.getDiagFee()));
        appointmentRecordEntity.setPayAmount(String.valueOf(totalFee.doubleValue()));
        appointmentRecordEntity.setRegFee(new BigDecimal(createOrderVoReq.getRegFee()));
        appointmentRecordEntity.setServiceFee(new BigDecimal(createOrderVoReq.getDiagFee()));
        appointmentRecordEntity.setScheduleHisId(createOrderVoReq.getScheduleHisId());

        appointmentRecordEntity.setRegTitleName(createOrderVoReq.getRegTitleName());
        appointmentRecordEntity.setScheduleLevelName(createOrderVoReq.getScheduleLevelName());
        appointmentRecordEntity.setScheduleType(createOrderVoReq.getAdmTimeRange());

        appointmentRecordEntity.setSysAppointmentId(sysAppointmentId);
        appointmentRecordEntity.setSysScheduleId(String.valueOf(snowflakeIdWorker.nextId()));
        appointmentRecordEntity.setSysTimeArrangeId(String.valueOf(snowflakeIdWorker.nextId()));
        appointmentRecordEntity.setUserId(createOrderVoReq.getUserId());
        appointmentRecordEntity.setHisTimeArrangeId(createOrderVoReq.getTimeArrangeId());
        appointmentRecordEntity.setRemark("当日挂号成功，待支付");
        return appointmentRecordEntity;
    }

    @Override
    public AppointmentRecordEntity getAppointmentRecordBySysAppointmentId(String sysAppointmentId) {
        return appointmentRecordMapper.selectBySysAppointId(sysAppointmentId);
    }
    @Override
    public void autoCancelDelayAppointment(UpdateDelayAppointmentRecordVoReq updateDelayAppointmentRecordVo) {
        // Passes the request straight to the mapper; the cancel condition and the fields written
        // live in the mapper's statement.
        appointmentRecordMapper.autoCancelDelayAppointment(updateDelayAppointmentRecordVo);
    }

    /**
     * 根据sysAppointmentId更新支付状态为已支付
     *
     * @param updatePayAppointmentRecordVoReq
     */
    private void updatePayAppointmentRecord(UpdatePayAppointmentRecordVoReq updatePayAppointmentRecordVoReq){
        // The mapper statement updates the record matched by the sysAppointmentId in the request.
        appointmentRecordMapper.updatePayAppointmentRecord(updatePayAppointmentRecordVoReq);
    }

    private void updateDoDayRegisterRes(DoDayAppointmentDTO doDayAppointmentDTO){
        appointmentRecordMapper.updateDoDayAppointmentRecord(doDayAppointmentDTO);
    }


    /**
     * Launches payment for a record. A cached platform reply is returned first if present.
     * Otherwise the current time must fall inside the slot and the status must be WAIT_PAY; then
     * the trade is created, the reply is cached for 1800 seconds and a delayed PayOrder message is
     * sent.
     */
    @Override
    public BaseResponse<String> dayAppointmentPay(DayAppointmentPayVoReq dayAppointmentPayVoReq) throws Exception{
        BaseResponse<String> baseResponse = new BaseResponse<>();
        log.info("当日挂号支付入参："+ JSON.toJSONString(dayAppointmentPayVoReq));
        String orderNo = dayAppointmentPayVoReq.getSysAppointmentId();
        AppointmentRecordEntity appointmentRecordEntity = appointmentRecordMapper.selectBySysAppointId(orderNo);

        //Redis中已有支付信息时直接返回
        String getDateValue = jedisCluster.get("AppointmentPayDate" + orderNo);
        log.info("二次拉起订单号：" + JSON.toJSONString(orderNo));
        log.info("redis中是否存在该支付信息：" + getDateValue);
        // A cached reply is returned as success before the record is checked, so a repeat launch
        // within 1800 seconds returns the same payload without the time and status checks.
        if(getDateValue != null){
            baseResponse.setMsg("操作成功");
            baseResponse.setCode("1");
            baseResponse.setData(getDateValue);
            log.info("门诊缴费二次支付出参："+ JSON.toJSONString(baseResponse));
            return baseResponse;
        }

        if(appointmentRecordEntity == null){
            return BaseResponse.error("查询挂号记录失败");
        }
        String admTimeRange = appointmentRecordEntity.getAdmTimeRange();
        // Start and end are cut from "HH:mm-HH:mm" at positions 0–5 and 6–11. For example,
        // "08:00-08:30" yields "<admDate> 08:00:00" and "<admDate> 08:30:00". A shorter range
        // string throws StringIndexOutOfBoundsException.
        String startTime = appointmentRecordEntity.getAdmDate() + " " +admTimeRange.substring(0,5) + ":00";
        String endTime = appointmentRecordEntity.getAdmDate() + " " +admTimeRange.substring(6,11) + ":00";
        // Payment is allowed only when compareTime gives -1 for the start and 1 for the end, which
        // the error message below describes as being within the appointment period.
        if (DateUtils.compareTime(startTime).intValue() == -1 && DateUtils.compareTime(endTime).intValue() == 1){

            // Only WAIT_PAY passes. Every other status, including cancelled ones, gets the
            // "already paid" error.
            if(!Objects.equals(appointmentRecordEntity.getAppointStatus(), AppointmentStatusEnum.PAY.getValue())
                    && Objects.equals(appointmentRecordEntity.getAppointStatus(), AppointmentStatusEnum.WAIT_PAY.getValue())){
                //使用参数请求商户
                PayOrderVO request = new PayOrderVO();
                request.setOpenId(dayAppointmentPayVoReq.getOpenId());
                request.setOrdNo(appointmentRecordEntity.getSysAppointmentId());
                // The stored payAmount string goes through NumberUtils.formatAmtY2F and is parsed
                // as an Integer, so the formatted result must be a whole number.
                request.setAmt(Integer.valueOf(NumberUtils.formatAmtY2F(appointmentRecordEntity.getPayAmount())));
                request.setBsOrdNo(dayAppointmentPayVoReq.getSysAppointmentId());
                request.setPatientId(appointmentRecordEntity.getPatientCardNo());
                request.setBusTye("1");
                request.setBusSubTye("1");
                request.setNotifyUrl("");
                // A record without a patient name is refused before the trade is created.
                if(Objects.isNull(appointmentRecordEntity.getPatientName())){
                    return BaseResponse.error("患者姓名为空，无法进行支付");
                }
                request.setPatientName(appointmentRecordEntity.getPatientName());
                request.setDesc( "智慧就医挂号支付");
                // A hospital code of "pj" selects "1" and any other code selects "2" as the second
                // argument to the trade call.
                String s = SdyPayUtils.createSdyTradeServer(request, dayAppointmentPayVoReq.getHospitalCode().equals("pj") ? "1" : "2");
                // The platform reply is parsed to read tsPayId, which the delayed PayOrder carries
                // as its deal trade number.
                PayOrderDTO data = JSON.parseObject(s, PayOrderDTO.class);
                log.info("首次拉起回调信息存redis："+s);
                // The key is the same one read at the start, because the record's sysAppointmentId
                // equals the requested id. The 1800-second expiry bounds how long a repeat launch
                // reuses the reply.
                String payOrderKey = "AppointmentPayDate"+appointmentRecordEntity.getSysAppointmentId();
                String set = jedisCluster.set(payOrderKey, s);
                jedisCluster.expire(payOrderKey,1800);
                log.info("redis中存一次回调信息是否成功："+JSON.toJSONString(set));
                PayOrder payOrder = new PayOrder();
                // The PayOrder is sent with number 1, and NumberTimeEnum's display value for 1
                // becomes the message delay.
                payOrder.setNumber(1);
                payOrder.setType(1);
                payOrder.setOrderNo(appointmentRecordEntity.getSysAppointmentId());
                payOrder.setTotalAmount(new BigDecimal(appointmentRecordEntity.getPayAmount()));
                payOrder.setPayChannel(dayAppointmentPayVoReq.getPayChannel());
                payOrder.setDealTradeNo(data.getTsPayId());
                payOrder.setPayTime(new Date());
                //存入队列
                RabbitMqUtils.senderDelayedOrderOutTradeNo(rabbitTemplate,JSON.toJSONString(payOrder), NumberTimeEnum.getDisplay(payOrder.getNumber()).longValue());
                // The raw platform reply string is the response data.
                return BaseResponse.success(s);
            }
            return BaseResponse.error("该订单已支付，请勿反复操作");
        }
        return BaseResponse.error("请在预约时间段内缴费!");

    }

    public AppointmentPayVoReq byPayData(DayAppointmentPayVoReq dayAppointmentPayVoReq,AppointmentRecordEntity appointmentRecordEntity,ServiceMerchantConfigEntity serviceMerchantConfigEntity){
        // Builds a signed pay request. The order number is sysAppointmentId, the actual and total
        // amounts are both payAmount, the user sign is the open id, and the notify URL is the
        // same-day one. The sign is computed last, over all the other fields, with the merchant
        // apply key.
        AppointmentPayVoReq appointmentPayVoReq = new AppointmentPayVoReq();
        appointmentPayVoReq.setMchCode(propertiesConstant.getMchCode());
        appointmentPayVoReq.setOutTradeNo(appointmentRecordEntity.getSysAppointmentId());
        appointmentPayVoReq.setPayChannel(dayAppointmentPayVoReq.getPayChannel());
        appointmentPayVoReq.setPayType(dayAppointmentPayVoReq.getPayType());
        appointmentPayVoReq.setProductInfo("预约挂号");
        appointmentPayVoReq.setServiceCode(ServiceCodeEnum.DAY_APPOINTMENT.getValue());
        appointmentPayVoReq.setActuallyAmount(new BigDecimal(appointmentRecordEntity.getPayAmount()));
        appointmentPayVoReq.setTotalAmount(new BigDecimal(appointmentRecordEntity.getPayAmount()));
        appointmentPayVoReq.setUserSign(dayAppointmentPayVoReq.getOpenId());
        appointmentPayVoReq.setNonceStr(SignUtil.getNonceStr());
        appointmentPayVoReq.setApplyCode(serviceMerchantConfigEntity.getMerchantSeq());
        appointmentPayVoReq.setPayNotifyUrl(propertiesConstant.getDayPayNotifyUrl());
        Map<String, String> map = SignUtil.getKeyAndValue(appointmentPayVoReq);
        String sign = SignUtil.createSign(map, serviceMerchantConfigEntity.getApplyKey());
        appointmentPayVoReq.setSign(sign);
        return appointmentPayVoReq;
    }
    private PayOrderVO buildPayOrderVO(DayAppointmentPayVoReq dayAppointmentPayVoReq,AppointmentRecordEntity appointmentRecordEntity,long orderSeq){
        // Builds a platform pay order. The open id is sent only for WeChat or Alipay channels with
        // the JSAPI pay type, and the order number is the given sequence.
        PayOrderVO request = new PayOrderVO();
        if ((dayAppointmentPayVoReq.getPayChannel().equals(PayChannelEnum.WECHAT.getValue()) ||
                dayAppointmentPayVoReq.getPayChannel().equals(PayChannelEnum.ALIPAY.getValue())) &&
                dayAppointmentPayVoReq.getPayType().equals(WeChatPayTypeEnum.JSAPI.getDisplay())) {
            //获取openid
            request.setOpenId(dayAppointmentPayVoReq.getUserSign());
        }
        //订单号
        request.setOrdNo(String.valueOf(orderSeq));
        /** 单位转化 */
        BigDecimal amountInCents = appointmentRecordEntity.getRegFee().multiply(new BigDecimal(100));
        //设置支付金额
        log.info("订单原支付金额：{}(元)，转换分单位后金额：{}(分)",
                appointmentRecordEntity.getRegFee(),amountInCents.intValue());
        BigDecimal.valueOf(amountInCents.intValue()).divide(new BigDecimal(100));
        request.setAmt(amountInCents.intValue());
        //支付描述
        request.setDesc("");
        //设置回调地址
        request.setNotifyUrl("http://203.0.113.10:9098/paymentPlatforms/payAsynchronousNotifications");
        request.setExpireSecond("");
        // The business order number is the HIS order number saved at lock time, and the hospital
        // area comes from the request's organ id.
        request.setBsOrdNo(appointmentRecordEntity.getAppointmentId());
        request.setCashierNo("");
        request.setCashierName("");
        request.setPatientId(appointmentRecordEntity.getPatientId());
        request.setPatientName("");
        request.setInvoiceNo("");
        request.setBusTye("");
        request.setBusSubTye("6");
        request.setHospitalAreaTye(HospitalCodeEnum.getDisplay(dayAppointmentPayVoReq.getOrganId()));
        request.setPaySource("3");
        return request;
    }

    private MakeAnAppointmentNewReqDTO buildMakeAnAppointmentNewReqDTO(DayAppointmentPayVoReq dayAppointmentPayVoReq,AppointmentRecordEntity appointmentRecordEntity,PayOrderDTO data){
        // Builds the HIS payment notice: HIS order number, APPOINTMENT_REGISTRATION response type,
        // regFee as own cost, the pay-type name of the channel, and the platform's tsPayId as
        // transaction number.
        MakeAnAppointmentNewReqDTO makeAnAppointmentNewReqDTO = new MakeAnAppointmentNewReqDTO();
        makeAnAppointmentNewReqDTO.setHospitalCode(HospitalCodeEnum.getDisplay(dayAppointmentPayVoReq.getOrganId()));
        makeAnAppointmentNewReqDTO.setRegType(dayAppointmentPayVoReq.getFundType());//费用类型
        makeAnAppointmentNewReqDTO.setOrderNo(appointmentRecordEntity.getAppointmentId());//预约号
        makeAnAppointmentNewReqDTO.setResponseType(ResponseTypeEnums.APPOINTMENT_REGISTRATION.getValue());//交易类型,当前是支付
        makeAnAppointmentNewReqDTO.setOwnCost(String.valueOf(appointmentRecordEntity.getRegFee()));//自费时传–实际支付
        makeAnAppointmentNewReqDTO.setOwnPayType(PayTypeEnum.getName(dayAppointmentPayVoReq.getPayChannel()));//自费时传–实际支付方式
        makeAnAppointmentNewReqDTO.setOwnPayTransNo(data.getTsPayId());//自费时传–商户ts_pay_id
        return makeAnAppointmentNewReqDTO;
    }


    /**
     * Posts the pay request to the configured pay URL and returns the parsed reply. Exceptions
     * during the post or parse return a generic payment-failed error.
     */
    private BaseResponse<String> payCreateOrder(AppointmentPayVoReq appointmentPayVoReq) {
        try {
            //使用参数请求商户
            String jsonStr = HttpKit.jsonPost(propertiesConstant.getPayUrl(),
                    JSON.toJSONString(appointmentPayVoReq));
            BaseResponse<String> baseResponse = (BaseResponse<String>)JSONObject.toJavaObject(JSONObject.parseObject(jsonStr), BaseResponse.class);
            log.info("baseResponse: " + baseResponse);
            // The prepay id is extracted on the task executor after the response is returned, so a
            // failure inside this task is not caught by the surrounding try and does not change
            // the reply.
            taskExecutor.execute(() -> {
                String data = baseResponse.getData();
                // The prepay id is the text after "prepay_id=" (10 characters) up to the
                // "\",\"paySign" that follows it. For example, ...prepay_id=ABC","paySign...
                // yields ABC.
                String prepayId = data.substring(data.indexOf("prepay_id=") + 10, data.indexOf("\",\"paySign"));
                log.info("prepayId: " + prepayId);
                String sysAppointmentId = appointmentPayVoReq.getOutTradeNo();

                jedisCluster.set(sysAppointmentId,prepayId);
                // The entry is kept for 6 × 24 × 60 × 60 = 518,400 seconds, under the bare
                // sysAppointmentId.
                jedisCluster.expire(sysAppointmentId,6*24*60*60);

            });
            return baseResponse;
        }catch (Exception e){
            log.error("发起支付失败" + e.getMessage());
            return BaseResponse.error("支付失败，请稍后重试！");
        }
    }

    /**
     * his 挂号锁号支付gatewayRequest
     */
    private GatewayRequest<PayRegistrationReq> buildPayRegistrationReq(AppointmentRecordEntity appointmentRecordEntity,
                                                                       ResponseNotifyRestVo responseNotifyRestVo){
        // Builds the HIS pay confirmation. The payment channel is fixed at "3", the platform trade
        // number is the flow number, and the respMsg holds the out trade number, the amount, "Y"
        // and the formatted pay time. The organ code is the record's hospital code, not the
        // configured one.
        GatewayRequest<PayRegistrationReq> gatewayRequest = new GatewayRequest<>();
        //返回his支付his实体
        PayRegistrationReq payRegistrationReq = new PayRegistrationReq();
        //卡号
        payRegistrationReq.setCardNo(appointmentRecordEntity.getPatientCardNo());
        //订单id
        payRegistrationReq.setAppointId(appointmentRecordEntity.getAppointmentId());
        payRegistrationReq.setPayChannel("3");
        payRegistrationReq.setFlowNo(responseNotifyRestVo.getTradeNo());
        payRegistrationReq.setCardNo(appointmentRecordEntity.getPatientCardNo());
        payRegistrationReq.setPatientId(appointmentRecordEntity.getPatientId());
        payRegistrationReq.setRegFee(appointmentRecordEntity.getPayAmount());

        PayRegistrationMsg payRegistrationMsg = new PayRegistrationMsg();
        payRegistrationMsg.setOrderid(responseNotifyRestVo.getOutTradeNo());
        payRegistrationMsg.setPayment(appointmentRecordEntity.getPayAmount());
        payRegistrationMsg.setSuccess(SUCCESS);
        payRegistrationMsg.setAccdate(DateUtils.dateToString(
                responseNotifyRestVo.getPayTime(), "yyyy-MM-dd HH:mm:ss"));
        payRegistrationReq.setRespMsg(payRegistrationMsg);

        gatewayRequest.setBody(payRegistrationReq);
        gatewayRequest.setChannelName(ChannelEnum.getDisplay(appointmentRecordEntity.getChannelCode()));
        gatewayRequest.setChannel(appointmentRecordEntity.getChannelCode());
        gatewayRequest.setOrganCode(appointmentRecordEntity.getHospitalCode());
        gatewayRequest.setKeyWord("PayRegistrationReq");
        gatewayRequest.setTransactionId(String.valueOf(snowflakeIdWorker.nextId()));
        return gatewayRequest;
    }

    /**
     * 当日挂号成功需要改动的内容（排班表）
     * @param dayAppointmentCreateOrderVoReq
     */
    private void updateScheduleByDayAppointmentCreateOrderVoReq(DayAppointmentCreateOrderVoReq dayAppointmentCreateOrderVoReq){
        // Delegates to the schedule mapper, which updates the schedule from the same-day order
        // request.
        scheduleRecordMapper.updateScheduleByDayAppointmentCreateOrderVoReq(dayAppointmentCreateOrderVoReq);
    }

    /**
     * 预约挂号信息确认构建gatewayRequest准备去his查询
     * @param confirmAppointmentVo
     * @return
     */
    private GatewayRequest<GetScheduleReqVO> buildConfirmScheduleGetwayRequest(ConfirmAppointmentVo confirmAppointmentVo) {
        // Builds a one-day schedule query for the confirm view. Channel and channel name are both
        // the USER_APPLETS value.
        GatewayRequest<GetScheduleReqVO> gatewayReq = new GatewayRequest<>();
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



    /**
     * 当日挂号，获取his排班信息
     * @param confirmAppointmentVo
     * @return
     */
    private List<GetScheduleResItems> getHisDaySchedule(ConfirmAppointmentVo confirmAppointmentVo) {
        // Queries the GET_DOC_SCHEDULE_INFO route. No response, a failure code, a missing body or
        // an empty item list all return an empty list instead of throwing.
        GatewayRequest<GetScheduleReqVO> gatewayRequest = buildConfirmScheduleGetwayRequest(confirmAppointmentVo);
        GatewayResponse<GetScheduleResVO> gatewayResponse = new GateWayCommonUtil<GetScheduleResVO>().
                requestHis(String.valueOf(this.snowflakeIdWorker.nextId()),
                        gatewayRequest.getOrganCode(), RouteEnum.GET_DOC_SCHEDULE_INFO.getValue(),
                        gatewayRequest, GetScheduleResVO.class);
        if (gatewayResponse == null){
            log.error("挂号排班查询 getSchedule -> his请求无响应");
            return new ArrayList<>();
        }
        if (!"1".equals(gatewayResponse.getCode())){
            log.error("挂号排班查询 getSchedule -> his查询失败 err_code:{},mag:{}",gatewayResponse.getErrCode(),gatewayResponse.getMsg());
            return new ArrayList<>();
        }
        if (gatewayResponse.getData() == null){
            log.error("挂号排班查询 getSchedule -> his响应实体异常");
            return new ArrayList<>();
        }
        List<GetScheduleResItems> getScheduleResItemsList = gatewayResponse.getData().getItems();
        if(CollectionUtils.isEmpty(getScheduleResItemsList)){
            log.error("挂号排班查询 getSchedule -> his无排班信息");
            return new ArrayList<>();
        }
        // Items are kept only when both the doctor code and the time range match the confirm
        // request; the doctor filter is applied first.
        getScheduleResItemsList = getScheduleResItemsList.stream().filter(getScheduleResItems ->
                getScheduleResItems.getDocCode().equals(confirmAppointmentVo.getDocCode()))
                .collect(Collectors.toList());
        getScheduleResItemsList = getScheduleResItemsList.stream().filter(getScheduleResItems ->
                getScheduleResItems.getAdmTimeRange().equals(confirmAppointmentVo.getAdmTimeRange()))
                .collect(Collectors.toList());

        return getScheduleResItemsList;
    }

    /**
     * 预约挂号，获取his排班信息
     * @param confirmAppointmentVo
     * @return
     */
    private List<GetScheduleResItems> getHisSchedule(ConfirmAppointmentVo confirmAppointmentVo) {
        // Same query on the GET_SCHEDULE route. Items are filtered only by time range, so items
        // for every doctor in the department are kept.
        GatewayRequest<GetScheduleReqVO> gatewayRequest = buildConfirmScheduleGetwayRequest(confirmAppointmentVo);
        GatewayResponse<GetScheduleResVO> gatewayResponse = new GateWayCommonUtil<GetScheduleResVO>().
                requestHis(String.valueOf(this.snowflakeIdWorker.nextId()),
                        gatewayRequest.getOrganCode(), RouteEnum.GET_SCHEDULE.getValue(),
                        gatewayRequest, GetScheduleResVO.class);
        if (gatewayResponse == null){
            log.error("挂号排班查询 getSchedule -> his请求无响应");
            return new ArrayList<>();
        }
        if (!"1".equals(gatewayResponse.getCode())){
            log.error("挂号排班查询 getSchedule -> his查询失败 err_code:{},mag:{}",gatewayResponse.getErrCode(),gatewayResponse.getMsg());
            return new ArrayList<>();
        }
        if (gatewayResponse.getData() == null){
            log.error("挂号排班查询 getSchedule -> his响应实体异常");
            return new ArrayList<>();
        }
        List<GetScheduleResItems> getScheduleResItemsList = gatewayResponse.getData().getItems();
        if(CollectionUtils.isEmpty(getScheduleResItemsList)){
            log.error("挂号排班查询 getSchedule -> his无排班信息");
            return new ArrayList<>();
        }
        getScheduleResItemsList = getScheduleResItemsList.stream().filter(getScheduleResItems ->
                getScheduleResItems.getAdmTimeRange().equals(confirmAppointmentVo.getAdmTimeRange()))
                .collect(Collectors.toList());

        return getScheduleResItemsList;
    }

    private ConfirmAppointmentVo buildConfirmAppointmentVo(GetScheduleResItems getScheduleResItems, ConfirmAppointmentVo confirmAppointVo) {
        // Copies the confirm request into a new VO. The registration and diagnosis fees are taken
        // from the HIS item, while totalFee is kept from the request rather than recomputed.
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
        confirmAppointmentVo.setRegFee(getScheduleResItems.getRegFee());
        confirmAppointmentVo.setDiagFee(getScheduleResItems.getDiagFee());
        confirmAppointmentVo.setTotalFee(confirmAppointVo.getTotalFee());
        confirmAppointmentVo.setRegTitleCode(confirmAppointVo.getRegTitleCode());
        confirmAppointmentVo.setRegTitleName(confirmAppointVo.getRegTitleName());
        confirmAppointmentVo.setScheduleHisId(confirmAppointVo.getScheduleHisId());
        confirmAppointmentVo.setScheduleLevelName(confirmAppointVo.getScheduleLevelName());
        List<TimeArrangeItems> timeArrangeItemsList = getScheduleResItems.getTimeArrangeItems();
        // A null or empty slot list is replaced by a new empty list, so the VO never carries null
        // time-arrange items.
        if(CollectionUtils.isEmpty(timeArrangeItemsList)) {
            timeArrangeItemsList = new ArrayList<>();
        }
        confirmAppointmentVo.setTimeArrangeItems(timeArrangeItemsList);
        return confirmAppointmentVo;
    }

    @Override
    public BaseResponse<String> appointmentRefund(String sysAppointmentId) {
        // Refunds a payment while HIS confirmation is still pending. It needs both the record and
        // the pay order, and a status in the waiting set (11, 15, 16, 17, 18); any other case is
        // refused.
        AppointmentRecordEntity appointmentRecordEntity =
                appointmentRecordMapper.selectBySysAppointId(sysAppointmentId);
        AppointmentPayorderEntity appointmentPayorderEntity =
                appointmentPayOrderMapper.selectBySysAppointmentId(sysAppointmentId);
        if (null !=appointmentPayorderEntity && null !=appointmentRecordEntity){
            boolean flag = WAIT_CONFIRMED.contains(appointmentRecordEntity.getAppointStatus().intValue());
            if (!flag){
                return BaseResponse.error("当前状态不能退款！");
            }
            // This path uses the general business system sequence, whereas withdrawNumber and
            // payAppointmentPayToHis use the registration one.
            ServiceMerchantConfigEntity serviceMerchantConfigEntity =
                    serviceMerchantConfigMapper.selectByMerSeqAndSysSeq(propertiesConstant.getMchCode(),
                            propertiesConstant.getBizSysSeq());
            if (null == serviceMerchantConfigEntity) {
                return BaseResponse.error("业务配置信息为空，退款失败");
            }
            // 1 预约挂号 2 当日挂号
            Integer appointmentType = appointmentRecordEntity.getAppointmentType();
            // The full payAmount is refunded against the pay order's dealSeq, and the request is
            // signed after all fields are set.
            RequestRefundOrderVoReq requestRefundOrderVoReq = new RequestRefundOrderVoReq();
            requestRefundOrderVoReq.setPayChannel(appointmentRecordEntity.getPayChannelCode());
            requestRefundOrderVoReq.setMchCode(propertiesConstant.getMchCode());
            requestRefundOrderVoReq.setOutTradeNo(appointmentRecordEntity.getSysAppointmentId());
            requestRefundOrderVoReq.setDealTradeNo(appointmentPayorderEntity.getDealSeq());
            requestRefundOrderVoReq.setTotalAmount(new BigDecimal(appointmentRecordEntity.getPayAmount()));
            requestRefundOrderVoReq.setRefundAmount(new BigDecimal(appointmentRecordEntity.getPayAmount()));
            requestRefundOrderVoReq.setNonceStr(SignUtil.getNonceStr());
            requestRefundOrderVoReq.setApplyCode(serviceMerchantConfigEntity.getMerchantSeq());
            requestRefundOrderVoReq.setRefundNotifyUrl(propertiesConstant.getRefundNotifyUrl());
            Map<String, String> map = SignUtil.getKeyAndValue(requestRefundOrderVoReq);
            String sign = SignUtil.createSign(map, serviceMerchantConfigEntity.getApplyKey());
            requestRefundOrderVoReq.setSign(sign);
            /** 调用核心服务退款 */
            BaseResponse<String> baseResponse = refund(requestRefundOrderVoReq);
            // On a "1" reply the record becomes ADMIN_LAUNCH_REFUND_SUCCESS and is written with a
            // full-row update. Any other reply leaves the record unchanged and returns an error.
            if ("1".equals(baseResponse.getCode())){
                appointmentRecordEntity.setAppointStatus(
                        AppointmentStatusEnum.ADMIN_LAUNCH_REFUND_SUCCESS.getValue());
                appointmentRecordEntity.setRemark(
                        AppointmentStatusEnum.ADMIN_LAUNCH_REFUND_SUCCESS.getDisplay());
                appointmentRecordMapper.updateByPrimaryKey(appointmentRecordEntity);
            }else {
                return BaseResponse.error("发起退款失败");
            }
        }else {
            return BaseResponse.error("当前状态不能退款！");
        }
        return BaseResponse.success("发起退款成功");
    }

    /**
     * 用户取消接口
     *
     * @param sysAppointmentId
     */
    @Override
    public BaseResponse<String> cancelAppointment(String sysAppointmentId,Integer appCode) throws Exception{
        // Cancels a paid registration by posting directly to the front URL's register-cancel path,
        // not through AppointApi. Only status PAY is accepted, and the record becomes CANCEL only
        // when the reply code is "1".
        AppointmentRecordEntity appointmentRecordEntity =
                appointmentRecordMapper.selectBySysAppointId(sysAppointmentId);
        if(null == appointmentRecordEntity){
            return BaseResponse.error("没有当前挂号订单取消失败");
        }
        if(!appointmentRecordEntity.getAppointStatus().equals(AppointmentStatusEnum.PAY.getValue())){
            return  BaseResponse.error("当前订单状态不可取消 请联系窗口进行取消");
        }
        CancellationRequestDTO cancellationRequestDTO = buildCancellationRequestDTO(appointmentRecordEntity, appCode);
        String result=null;
        try {
            String url = propertiesConstant.getSdyFrontUrl()+"/appoint/register/cancel";
            log.info("请求his的url-{},取消预约入参->{}",url, JSON.toJSONString(cancellationRequestDTO.toString()));
            result = com.tormeria.framework.utils.HttpKit.jsonPost(url,
                    JSON.toJSONString(cancellationRequestDTO));
            // The raw reply is parsed as a FrontResponse. Any exception from the post, the parse
            // or the update returns the generic cancel-failed error.
            FrontResponse<String> frontResponse = JSON.parseObject(result,FrontResponse.class);
            log.info("请求his取消预约出参->{}",JSON.toJSONString(frontResponse.toString()));
            if ("1".equals(frontResponse.getCode())){
                appointmentRecordEntity.setAppointStatus(AppointmentStatusEnum.CANCEL.getValue());
                appointmentRecordEntity.setUpdatetime(DateUtil.date());
                appointmentRecordMapper.updateByPrimaryKeySelective(appointmentRecordEntity);
            } else {
                return BaseResponse.error(frontResponse.getMessage());
            }
        }catch (Exception e){
            e.printStackTrace();
            return BaseResponse.error("取消预约失败");
        }
        return BaseResponse.success();
    }

    private CancellationRequestDTO buildCancellationRequestDTO(AppointmentRecordEntity appointmentRecordEntity, Integer appCode) {
        // The hospital code comes from the app code through HospitalCodeEnum, and the cert type is
        // the ID-card value. The pre-registration and order numbers saved at lock time identify
        // the slot.
        CancellationRequestDTO cancellationRequestDTO = new CancellationRequestDTO();
        cancellationRequestDTO.setHospitalCode(HospitalCodeEnum.getDisplay(appCode));
        cancellationRequestDTO.setPid(appointmentRecordEntity.getPatientCardNo());
        cancellationRequestDTO.setCertType(IdCardTypeEnum.ID_CARD.getValue());
        cancellationRequestDTO.setCertNo(appointmentRecordEntity.getPatientIdCard());
        cancellationRequestDTO.setPreRegNo(appointmentRecordEntity.getAppointmentNo());
        cancellationRequestDTO.setOrderNo(appointmentRecordEntity.getAppointmentId());
        return cancellationRequestDTO;
    }

    /**
     * 预约挂号支付结果主动查询
     * @param dayAppointmentPayVoReq
     * @return
     */
    @Override
    public BaseResponse<PaymentResultsDTO> appointmentPayResultInquiry(DayAppointmentPayVoReq dayAppointmentPayVoReq) {
        // Queries the platform through the front URL using the pay order's dealSeq. On a "1" reply
        // it marks the order paid when ordSts is "1", saves the row and returns the parsed reply;
        // other codes fall through to a generic error.
        AppointmentPayorderEntity appointmentPayorderEntity
                = appointmentPayOrderMapper.selectBySysAppointmentId(dayAppointmentPayVoReq.getSysAppointmentId());
        PaymentInquiryVO paymentInquiryVO=new PaymentInquiryVO();
        paymentInquiryVO.setOrdNo(appointmentPayorderEntity.getDealSeq());
        String result=null;
        try {
            String url = propertiesConstant.getSdyFrontUrl()+"/paymentPlatforms/paymentResultInquiry";
            log.info("请求his的url-{},示例诊疗中心自费主动查询入参->{}",url, JSON.toJSONString(paymentInquiryVO.toString()));
            result = com.tormeria.framework.utils.HttpKit.jsonPost(url,
                    JSON.toJSONString(paymentInquiryVO));
            FrontResponse<String> frontResponse = JSON.parseObject(result,FrontResponse.class);
            log.info("请求his示例诊疗中心自费主动查询出参->{}",JSON.toJSONString(frontResponse.toString()));
            if ("1".equals(frontResponse.getCode())){
                BaseResponse payOrderResponse = JSON.parseObject(result, BaseResponse.class);
                log.info(JSON.toJSONString(payOrderResponse));
                PaymentResultsDTO data = JSON.parseObject(JSON.toJSONString(payOrderResponse.getData()), PaymentResultsDTO.class);
                if ("1".equals(data.getOrdSts())){
                    appointmentPayorderEntity.setOrderStatus((byte) 1);
                }
                // The pay order row is saved even when ordSts is not "1".
                appointmentPayOrderMapper.updateByPrimaryKeySelective(appointmentPayorderEntity);
                return payOrderResponse;
            }

        }catch (Exception e){
            e.printStackTrace();
            return BaseResponse.error("支付结果查询失败:" + e.getMessage());
        }
        return BaseResponse.error("支付结果查询失败");
    }
    /**
     * 门诊自费退款接口
     *
     * @param
     */
    @Override
    public BaseResponse refundCalls(RequestRefundVo param) {
        // Refunds only pay orders whose bizSysSeq equals the own-expense card type value; others
        // get a generic failure. The refund order number is a new snowflake id, and the original
        // deal sequence identifies the payment.
        AppointmentPayorderEntity appointmentPayorderEntity =
                appointmentPayOrderMapper.selectBySysAppointmentId(param.getSysAppointmentId());
        //使用参数请求商户
        long refundSeq = snowflakeIdWorker.nextId();
        if (CardTypeEnum.OWN_EXPENSE.getValue().equals(appointmentPayorderEntity.getBizSysSeq())){
            PaymentRefundVO request = new PaymentRefundVO();
            request.setRefundOrdNo(String.valueOf(refundSeq));
            request.setOrgPayOrdNo(appointmentPayorderEntity.getDealSeq());
            /** 单位转化 */
            BigDecimal amountInCents = appointmentPayorderEntity.getDealMoney().multiply(new BigDecimal(100));
            //设置支付金额
            log.info("订单原支付金额：{}(元)，转换分单位后金额：{}(分)",
                    appointmentPayorderEntity.getDealMoney(),amountInCents.intValue());
            BigDecimal.valueOf(amountInCents.intValue()).divide(new BigDecimal(100));
            request.setAmt(amountInCents.intValue());
            //支付描述
            request.setDesc("");
            //设置回调地址
            request.setNotifyUrl("http://203.0.113.10:9098/paymentPlatforms/refundAsynchronousNotification");
            request.setCashierNo("");
            request.setCashierName("");
            String result=null;
            try {
                String url = propertiesConstant.getSdyFrontUrl()+"/paymentPlatforms/paymentRefund";
                log.info("请求his的url-{},示例诊疗中心自费退费入参->{}",url, JSON.toJSONString(request.toString()));
                result = com.tormeria.framework.utils.HttpKit.jsonPost(url,
                        JSON.toJSONString(request));
                FrontResponse<String> frontResponse = JSON.parseObject(result,FrontResponse.class);
                log.info("请求his示例诊疗中心自费退费出参->{}",JSON.toJSONString(frontResponse.toString()));
                // Only a "1" reply saves the row and returns the parsed reply. Other codes fall
                // through to the generic failure, and exceptions return a failure that includes
                // their message.
                if ("1".equals(frontResponse.getCode())){
                    BaseResponse payOrderResponse = JSON.parseObject(result, BaseResponse.class);
                    log.info(JSON.toJSONString(payOrderResponse));
                    PaymentResultsDTO data = JSON.parseObject(JSON.toJSONString(payOrderResponse.getData()), PaymentResultsDTO.class);

                    appointmentPayOrderMapper.updateByPrimaryKeySelective(appointmentPayorderEntity);
                    return payOrderResponse;
                }

            }catch (Exception e){
                e.printStackTrace();
                return BaseResponse.error("退款失败:" + e.getMessage());
            }

        }
        return BaseResponse.error("退款失败");
    }

    /**
     * Looks up card details by card id alone; unlike the list and detail views, it sets no channel
     * code.
     */
    private CardDetailsInfoRespVO getCardDetail(String cardId){
        CardDetailsInfoReqVO cardDetailsInfoReqVO = new CardDetailsInfoReqVO();
        cardDetailsInfoReqVO.setCardId(cardId);
        CardDetailsInfoRespVO respVO = getCardInfoUtil.getCardDetail(cardDetailsInfoReqVO);
        return respVO;
    }

    /**
     * Checks department rules using the age from the ID card's yyyyMMdd birth date to today.
     * Department 10248 (per its message, the newborn clinic) allows 0 years and at most 7 months.
     * Department 1015 (pediatrics) rejects more than 14 years. Department 1044 (gynecology)
     * rejects the "M" gender. All other departments pass without checks.
     */
    private void checkRegistBase(String idNo,String deptCode) throws AppointmentException {
                Period period =Period.between(
                        LocalDate.parse(IdCardUtil.getBirthByIdCard(idNo), DateTimeFormatter.ofPattern("yyyyMMdd")),LocalDate.now());
                if("10248".equals(deptCode)){
                    // Period counts whole months. For example, 7 months 20 days gives years 0 and
                    // months 7, which passes, while 8 months is rejected.
                    if(period.getYears() != 0  || period.getMonths() > 7){
                        throw new AppointmentException("您不符合新生儿门诊挂号条件(小于7个月)，请选择其他科室挂号。谢谢！");
                    }
                }else{
                    List<String> pediatricList = Arrays.asList("1015");
                    if(pediatricList.contains(deptCode)){
                        // Only whole years count, so 14 years 11 months still passes and 15 years
                        // is rejected.
                        if(period.getYears() > 14){
                            throw new AppointmentException("您不符合儿科挂号条件(小于14岁)，请选择其他科室挂号。谢谢！");
                        }
                    }else {
                        List<String> gynaecologyList = Arrays.asList("1044");
                        if(gynaecologyList.contains(deptCode)){
                            String gender = IdCardUtil.getGenderByIdCard(idNo);
                            if("M".equals(gender)){
                                throw new AppointmentException("您不符合妇产科挂号条件(仅限女性)，请选择其他科室改成选择其他就诊人！");
                            }
                        }
                    }
                }
    }
}
