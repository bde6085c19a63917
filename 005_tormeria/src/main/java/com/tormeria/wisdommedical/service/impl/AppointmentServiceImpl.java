/*
 * Runs the registration workflow between the app, the HIS, a payment service and local tables. It
 * stages confirmation payloads in a Redis cluster and creates same-day or advance appointment
 * orders after the HIS checks, locks or confirms the slot. It also starts signed payment and
 * refund requests, and cancels or withdraws registrations. Each order is an
 * AppointmentRecordEntity found by a snowflake sysAppointmentId, which is also the HIS flow
 * number, the payment outTradeNo and the key on the delayed RabbitMQ message. Most HIS calls
 * insert a BusinessResultEntity holding the request, post it, record the response, then treat code
 * "1" as success. Read paths add card type names, days remaining, a same-day flag and a payment
 * expiry to the records.
 */
package com.tormeria.wisdommedical.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.tormeria.card.common.vo.CardDetailsInfoReqVO;
import com.tormeria.card.common.vo.CardDetailsInfoRespVO;
import com.tormeria.common.pojo.vo.card.UcCardListReqVO;
import com.tormeria.common.pojo.vo.card.UserCardListRespVO;
import com.tormeria.common.pojo.vo.card.UserPatientListRespVO;
import com.tormeria.framework.response.BaseResponse;
import com.tormeria.framework.utils.IdCardUtil;
import com.tormeria.his.api.AppointApi;
import com.tormeria.his.api.MedicalCardApi;
import com.tormeria.his.api.ScheduleApi;
import com.tormeria.his.pojo.vo.appoint.CancelRegisterReq;
import com.tormeria.his.pojo.vo.appoint.CancelRegisterRes;
import com.tormeria.his.pojo.vo.appoint.ConfirmRegisterReq;
import com.tormeria.his.pojo.vo.appoint.ConfirmRegisterRes;
import com.tormeria.his.pojo.vo.appoint.PayRegistrationReq;
import com.tormeria.his.pojo.vo.appoint.PayRegistrationRes;
import com.tormeria.his.pojo.vo.base.FrontRequest;
import com.tormeria.his.pojo.vo.base.FrontResponse;
import com.tormeria.his.pojo.vo.base.GatewayRequest;
import com.tormeria.his.pojo.vo.base.GatewayResponse;
import com.tormeria.his.pojo.vo.schedule.GetScheduleReqVO;
import com.tormeria.his.pojo.vo.schedule.GetScheduleResVO;
import com.tormeria.his.pojo.vo.schedule.items.GetScheduleResItems;
import com.tormeria.his.pojo.vo.schedule.items.TimeArrangeItems;
import com.tormeria.wisdommedical.common.constant.ProPropertiesConstant;
import com.tormeria.wisdommedical.common.enums.AppointmentStatusEnum;
import com.tormeria.wisdommedical.common.enums.AppointmentTypeEnums;
import com.tormeria.wisdommedical.common.enums.BusinessTypeEnums;
import com.tormeria.wisdommedical.common.enums.CancelTypeEnum;
import com.tormeria.wisdommedical.common.enums.ChannelEnum;
import com.tormeria.wisdommedical.common.enums.PayChannelEnum;
import com.tormeria.wisdommedical.common.enums.RefundChannelCodeEnum;
import com.tormeria.wisdommedical.common.enums.RefundStatusEnum;
import com.tormeria.wisdommedical.common.enums.ServiceCodeEnum;
import com.tormeria.wisdommedical.exception.AppointmentException;
import com.tormeria.wisdommedical.exception.ScheduleException;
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
import com.tormeria.wisdommedical.pojo.dto.RegisterationQueryParamsDTO;
import com.tormeria.wisdommedical.pojo.dto.UpdateScheduleDetailDTO;
import com.tormeria.wisdommedical.pojo.vo.AppointmentCreateOrderVoReq;
import com.tormeria.wisdommedical.pojo.vo.AppointmentPayVoReq;
import com.tormeria.wisdommedical.pojo.vo.AppointmentRecordDetailVo;
import com.tormeria.wisdommedical.pojo.vo.AppointmentRecordVo;
import com.tormeria.wisdommedical.pojo.vo.CancelAppointmentVoReq;
import com.tormeria.wisdommedical.pojo.vo.ConfirmAppointmentVo;
import com.tormeria.wisdommedical.pojo.vo.DayAppointmentCreateOrderVoReq;
import com.tormeria.wisdommedical.pojo.vo.DayAppointmentPayVoReq;
import com.tormeria.wisdommedical.pojo.vo.DoctorVo;
import com.tormeria.wisdommedical.pojo.vo.GetConfirmPayInfoVoRes;
import com.tormeria.wisdommedical.pojo.vo.RabbitMqDelayedOrderVo;
import com.tormeria.wisdommedical.pojo.vo.RegRecord;
import com.tormeria.wisdommedical.pojo.vo.ReponseRegDoctVo;
import com.tormeria.wisdommedical.pojo.vo.ReponseRegVo;
import com.tormeria.wisdommedical.pojo.vo.ReponseRegisterRecordVo;
import com.tormeria.wisdommedical.pojo.vo.RequestCancelRegVo;
import com.tormeria.wisdommedical.pojo.vo.RequestCardNoVo;
import com.tormeria.wisdommedical.pojo.vo.RequestRefundOrderVoReq;
import com.tormeria.wisdommedical.pojo.vo.RequestRegDoctVo;
import com.tormeria.wisdommedical.pojo.vo.RequestRegVo;
import com.tormeria.wisdommedical.pojo.vo.ResponseNotifyRestVo;
import com.tormeria.wisdommedical.pojo.vo.ResultInfoVo;
import com.tormeria.wisdommedical.pojo.vo.UpdateDelayAppointmentRecordVoReq;
import com.tormeria.wisdommedical.pojo.vo.UpdatePayAppointmentRecordVoReq;
import com.tormeria.wisdommedical.pojo.vo.WithdrawNumberVoReq;
import com.tormeria.wisdommedical.service.AppointmentService;
import com.tormeria.wisdommedical.service.PushService;
import com.tormeria.wisdommedical.util.DateUtils;
import com.tormeria.wisdommedical.util.GetCardInfoUtil;
import com.tormeria.wisdommedical.util.HttpKit;
import com.tormeria.wisdommedical.util.RabbitMqUtils;
import com.tormeria.wisdommedical.util.SignUtil;
import com.tormeria.wisdommedical.util.SnowflakeIdWorker;

import java.io.IOException;
import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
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
 * Spring service bean whose collaborators are all field-injected. Apart from constants it keeps no
 * state of its own between calls: order state lives in the record and pay-order tables, staged
 * confirmations live in Redis, and slot state lives at the HIS.
 */
@Service
public class AppointmentServiceImpl implements AppointmentService {


    private static final Logger log = LoggerFactory.getLogger(AppointmentServiceImpl.class);
    /**
     * Measured in seconds because it is passed to JedisCluster.expire: 2 * 60 * 60 = 7200, so a
     * staged confirmation stays readable for two hours after confirmAppointment stores it.
     */
    public static final int TWO_HOURS = 2 * 60 * 60;
    /**
     * Values written to appointmentType: confirmAppointment picks 2 when the visit date string
     * equals today's ISO date and 1 otherwise. The same-day record builders always write 2.
     */
    public static final int CURRENT_DAY_APPOINTMENT = 2;
    public static final int NOT_CURRENT_DAY_APPOINTMENT = 1;
    public static final String YES_TOPAY = "1";
    public static final String NOT_TOPAY = "0";
    public static final String SUCCESS = "Y";
    public static final int HAVE_TIME_ARRANGE_FLAG = 1;
    public static final String HIS_MORNING = "0";
    public static final String HIS_AFTERNOON = "1";
    /**
     * Sent as appointType on the same-day lock request built in buildDayConfirmRegisterReq.
     * appointType below is a separate value with the same field name.
     */
    public static final String dayAppointType = "1";
    public static final String appointType = "2";

    @Autowired
    private SnowflakeIdWorker snowflakeIdWorker;
    @Autowired
    private JedisCluster jedisCluster;
    @Autowired
    private ScheduleApi scheduleApi;
    @Autowired
    private AppointApi appointApi;
    @Autowired
    private MedicalCardApi medicalCardApi;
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
    /**
     * Used for organ code, merchant code, business system sequences, and the pay, refund and
     * notify URLs. The HIS front base URL is read through projProperties, which is injected with
     * the same type.
     */
    @Autowired
    private ProPropertiesConstant propertiesConstant;
    @Autowired
    private PushService pushService;


    /**
     * Raw appointStatus codes that the list and detail views collapse into WAIT_HIS_CONFIRM before
     * returning, so a caller sees one waiting state for any of these five codes. The stored status
     * is not changed.
     */
    public static final List<Integer> WAIT_CONFIRMED = Arrays.asList(11, 15, 16, 17, 18);

    /**
     * appointmentRefund accepts only records whose status is in this list. Any other status
     * returns an error response before a refund request is built or signed.
     */
    public static final List<Integer> WAIT_CONFIRMED_BACK = Arrays.asList(7, 11, 16);

    @Autowired
    private GetCardInfoUtil getCardInfoUtil;
    @Autowired
    private ServiceMerchantConfigMapper serviceMerchantConfigMapper;

    /**
     * Second injection of the same properties type. In this class it is read only for
     * getHisFrontUrl, the base URL for every HttpKit post to the HIS front service.
     */
    @Autowired
    private ProPropertiesConstant projProperties;


    /**
     * Stages a confirmation for later pages instead of writing to the database. The date is
     * normalized, the day type is chosen, the VO is serialized to JSON and stored under a fresh
     * snowflake id. The id is returned and acts as the lookup key for getConfirmAppointment until
     * the two-hour TTL ends.
     */
    @Override
    public String confirmAppointment(ConfirmAppointmentVo confirmAppointmentVo) throws ScheduleException {
        // Normalization runs first so that the equality test below compares two yyyy-MM-dd
        // strings. An empty admDate is left as it is and so never equals today, which makes it a
        // non-same-day appointment.
        if (StringUtils.isNotEmpty(confirmAppointmentVo.getAdmDate())) {
            confirmAppointmentVo.setAdmDate(dateFormat(confirmAppointmentVo.getAdmDate()));
        }
        String admDate = confirmAppointmentVo.getAdmDate();
        DateUtils.getCurrentTime();
        String confirmAppointmentId = String.valueOf(snowflakeIdWorker.nextId());
        // LocalDate.now() prints as yyyy-MM-dd in the JVM default zone, so a date equal to today
        // gives CURRENT_DAY_APPOINTMENT (2). Any other date, past or future, gives
        // NOT_CURRENT_DAY_APPOINTMENT (1).
        if (String.valueOf(LocalDate.now()).equals(admDate)) {
            confirmAppointmentVo.setAppointmentType(CURRENT_DAY_APPOINTMENT);
        } else {
            confirmAppointmentVo.setAppointmentType(NOT_CURRENT_DAY_APPOINTMENT);
        }
        String confirmAppointmentVoStr = JSON.toJSONString(confirmAppointmentVo);
        // The snowflake id is the Redis key, which keeps keys unique across calls. set and expire
        // are separate commands, and the expiry is what later makes getConfirmAppointment return
        // null.
        jedisCluster.set(confirmAppointmentId, confirmAppointmentVoStr);
        jedisCluster.expire(confirmAppointmentId, TWO_HOURS);
        return confirmAppointmentId;
    }


    /**
     * Same-day order creation runs in a fixed order: read the patient card, confirm the schedule
     * still exists at the HIS, lock the slot at the HIS, insert a WAIT_PAY record, then queue a
     * delayed message. Any HIS failure before the insert throws, so no local row exists for a
     * failed lock. The return value is the sysAppointmentId that the payment step uses.
     */
    @Override
    public String dayAppointmentCreateOrder(DayAppointmentCreateOrderVoReq createOrderVoReq) throws AppointmentException {

        // The card is read before anything else because the lock request needs its organPmi, phone
        // and credential number. A null card stops the flow before any HIS call is made.
        CardDetailsInfoRespVO cardDetail = getCardDetail(createOrderVoReq.getCardId());
        if (null == cardDetail) {
            throw new AppointmentException("获取患者就诊卡信息失败，挂号异常!");
        }
        // Asks for a single day (begin and end both admDate) for the requested department and
        // doctor, so the response holds only that day's schedules.
        GatewayRequest<GetScheduleReqVO> gatewayRequest = buildGetScheduleGatewayReq(createOrderVoReq);
        log.info("当日挂号创建订单 查询号源是否存在 请求his入参：" + gatewayRequest);
        GatewayResponse<GetScheduleResVO> gatewayResponse = scheduleApi.getSchedule(gatewayRequest);
        log.info("当日挂号创建订单 查询号源是否存在 请求his出参：" + gatewayResponse);
        // 请求his查询排班信息
        if (gatewayResponse == null) {
            log.error("挂号排班查询 getSchedule -> his请求无响应");
            throw new AppointmentException("该时间段号源已被占用，请重新选择其他时间段");
        }
        // The gateway marks success with code "1". Any other code, a null response or a null data
        // payload is reported to the user as the slot being taken.
        if (!"1".equals(gatewayResponse.getCode())) {
            log.error("挂号排班查询 getSchedule -> his查询失败 err_code:{},mag:{}", gatewayResponse.getErrCode(), gatewayResponse.getMsg());
            throw new AppointmentException("该时间段号源已被占用，请重新选择其他时间段");
        }
        if (gatewayResponse.getData() == null) {
            log.error("挂号排班查询 getSchedule -> his响应实体异常");
            throw new AppointmentException("该时间段号源已被占用，请重新选择其他时间段");
        }
        GetScheduleResVO getScheduleResVO = gatewayResponse.getData();
        if (CollectionUtils.isEmpty(getScheduleResVO.getItems())) {
            log.error("挂号排班查询 getSchedule -> his无排班信息");
            throw new AppointmentException("排班不存在，请刷新重试");
        }
        List<GetScheduleResItems> scheduleResItemsList = getScheduleResVO.getItems();
        log.info("当日挂号创建订单 查询号源是否存在过滤前医生排班：" + scheduleResItemsList);
        //根据调用his查询到的排班id过滤出该医生排班
        scheduleResItemsList = scheduleResItemsList.stream().filter(getScheduleResItems -> getScheduleResItems.getScheduleId().equals(createOrderVoReq.getScheduleHisId())).collect(Collectors.toList());
        log.info("当日挂号创建订单 查询号源是否存在根据医生code过滤出该医生排班：" + scheduleResItemsList);
        // Schedules are matched by the HIS schedule id from the request. When none match, the
        // method returns null instead of throwing, so the caller gets a null sysAppointmentId and
        // nothing is locked or stored.
        if (CollectionUtils.isEmpty(scheduleResItemsList)) {
            log.error("挂号排班查询 getSchedule -> his无排班信息");
            return null;
        }
        GetScheduleResItems getScheduleResItem = scheduleResItemsList.get(0);

        // 记录业务请求数据
        AppointmentRecordEntity appointmentRecordEntity = null;
        // Generated before the lock because it is sent to the HIS as tradeId. The same number
        // becomes the record's sysAppointmentId, which keeps the HIS lock and the local row tied
        // together.
        long sysAppointmentId = snowflakeIdWorker.nextId();
        GatewayRequest<ConfirmRegisterReq> dayGatewayRequest = buildDayConfirmRegisterReq(cardDetail, sysAppointmentId, createOrderVoReq);
        // The lock call comes next. Its response supplies the HIS appointment id and queue number
        // stored on the record, so the record cannot be built before it succeeds.
        log.info("当日挂号创建订单 锁号 请求his入参：" + JSON.toJSONString(dayGatewayRequest));
        // 请求his锁号
        GatewayResponse<ConfirmRegisterRes> dayGatewayResponse = appointApi.lock(dayGatewayRequest);
        log.info("当日挂号创建订单 锁号 请求his出参：" + JSON.toJSONString(dayGatewayResponse));
        if (null == dayGatewayResponse) {
            log.error("当日挂号 锁号失败 getSchedule -> his请求无响应");
            throw new AppointmentException("锁号失败，请稍后重试！");
        }
        if (!"1".equals(dayGatewayResponse.getCode())) {
            log.error("当日挂号 锁号失败 getSchedule -> his查询失败 err_code:{},mag:{}", dayGatewayResponse.getErrCode(), dayGatewayResponse.getMsg());
            throw new AppointmentException("锁号失败，请稍后重试或去人工窗口进行挂号");
        }
        if (null == dayGatewayResponse.getData()) {
            log.error("当日挂号 锁号失败 getSchedule -> his响应实体异常");
            throw new AppointmentException("锁号失败，请稍后重试或去人工窗口进行挂号");
        }
        ConfirmRegisterRes dayRegisterRes = dayGatewayResponse.getData();
        // 生成挂号记录
        appointmentRecordEntity = buildLockSourceAppointmentRecordEntity(sysAppointmentId, dayRegisterRes, getScheduleResItem, createOrderVoReq);
        // The primary key is a second snowflake id, separate from sysAppointmentId. It is set by
        // hand here and also sent as orderId on the delayed message.
        Long orderId = snowflakeIdWorker.nextId();
        appointmentRecordEntity.setId(orderId);
        appointmentRecordMapper.insertSelective(appointmentRecordEntity);
        // The message is sent only after insertSelective, so whatever consumes it can find the row
        // by sysAppointmentId or orderId.
        RabbitMqDelayedOrderVo rabbitMqDelayedOrderVo = new RabbitMqDelayedOrderVo();
        rabbitMqDelayedOrderVo.setHospitalCode(appointmentRecordEntity.getHospitalCode());
        rabbitMqDelayedOrderVo.setSysAppointmentId(appointmentRecordEntity.getSysAppointmentId());
        rabbitMqDelayedOrderVo.setOrderId(String.valueOf(orderId));
        RabbitMqUtils.senderDelayedOrderOutTradeNo(rabbitTemplate, JSON.toJSONString(rabbitMqDelayedOrderVo));

        return appointmentRecordEntity.getSysAppointmentId();
    }

    /**
     * 当日挂号 构造订单
     *
     * @param sysAppointmentId
     * @param getScheduleResItem
     * @param createOrderVoReq
     * @return
     */
    private AppointmentRecordEntity buildAppointmentRecordEntity(long sysAppointmentId, GetScheduleResItems getScheduleResItem, DayAppointmentCreateOrderVoReq createOrderVoReq) {
        // Builds a WAIT_PAY same-day record straight from a schedule item, without any HIS lock
        // response. An empty location is stored as the literal text "null". The card is fetched
        // again, and patient fields stay unset when that lookup returns null.
        AppointmentRecordEntity appointmentRecordEntity = new AppointmentRecordEntity();
        appointmentRecordEntity.setAdmAddress(StringUtils.isEmpty(getScheduleResItem.getAdmLocation()) ? "null" : getScheduleResItem.getAdmLocation());
        appointmentRecordEntity.setAdmDate(createOrderVoReq.getAdmDate());
        // Byte.valueOf throws NumberFormatException for text that is not numeric or is outside
        // -128..127, so admTimeRange must be a small integer string.
        appointmentRecordEntity.setAdmRange(Byte.valueOf(createOrderVoReq.getAdmTimeRange()));
        appointmentRecordEntity.setAppointmentTime(new Date());
        appointmentRecordEntity.setAppointmentType(CURRENT_DAY_APPOINTMENT);//当日挂号类型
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
        appointmentRecordEntity.setPatientCardNo(createOrderVoReq.getPatientCardNo());
        CardDetailsInfoRespVO cardDetail = getCardDetail(createOrderVoReq.getCardId());
        if (null != cardDetail) {
            appointmentRecordEntity.setPatientIdCard(cardDetail.getCredNo());
            appointmentRecordEntity.setPatientName(cardDetail.getPatientName());
            appointmentRecordEntity.setPatientPhone(cardDetail.getTel());
            appointmentRecordEntity.setPatientAge(IdCardUtil.getAgeByIdCard(cardDetail.getCredNo()));
            appointmentRecordEntity.setPatientSex(cardDetail.getGender().shortValue());
            appointmentRecordEntity.setPatientId(cardDetail.getPatientId());
        }
        // Fees arrive as strings and are added as BigDecimal, so scale is kept: regFee "10" plus
        // diagFee "5.5" gives payAmount "15.5", and "10.00" plus "0" gives "10.00".
        BigDecimal totalFee = new BigDecimal(getScheduleResItem.getRegFee()).add(new BigDecimal(getScheduleResItem.getDiagFee()));
        appointmentRecordEntity.setPayAmount(totalFee.toString());
        appointmentRecordEntity.setRegFee(new BigDecimal(getScheduleResItem.getRegFee()));
        appointmentRecordEntity.setServiceFee(new BigDecimal("0"));
        appointmentRecordEntity.setScheduleHisId(getScheduleResItem.getScheduleId());
        appointmentRecordEntity.setRegTitleName(getScheduleResItem.getRegTitleName());
        appointmentRecordEntity.setScheduleLevelName(getScheduleResItem.getScheduleLevelName());
        appointmentRecordEntity.setScheduleType(getScheduleResItem.getScheduleType().toString());
        appointmentRecordEntity.setSysAppointmentId(String.valueOf(sysAppointmentId));
        appointmentRecordEntity.setSysScheduleId(String.valueOf(snowflakeIdWorker.nextId()));
        appointmentRecordEntity.setSysTimeArrangeId(String.valueOf(snowflakeIdWorker.nextId()));
        appointmentRecordEntity.setUserId(createOrderVoReq.getUserId());
        appointmentRecordEntity.setHisTimeArrangeId(createOrderVoReq.getTimeArrangeId());
        return appointmentRecordEntity;
    }

    /**
     * 锁号 构造订单
     *
     * @param sysAppointmentId
     * @param dayRegisterRes
     * @param getScheduleResItem
     * @param createOrderVoReq
     * @return
     */
    private AppointmentRecordEntity buildLockSourceAppointmentRecordEntity(long sysAppointmentId, ConfirmRegisterRes dayRegisterRes, GetScheduleResItems getScheduleResItem, DayAppointmentCreateOrderVoReq createOrderVoReq) {
        // Builds the same-day record after a successful lock. It differs from
        // buildAppointmentRecordEntity in taking the HIS appointment id and queue number, using
        // organPmi as patientId (the same id sent on the lock), parsing appointmentTime from the
        // schedule date, and storing the isTimeArrange flag as hisTimeArrangeId.
        AppointmentRecordEntity appointmentRecordEntity = new AppointmentRecordEntity();
        appointmentRecordEntity.setAppointmentId(dayRegisterRes.getAppointId());
        appointmentRecordEntity.setAppointmentNo(dayRegisterRes.getNo());
        appointmentRecordEntity.setUserId(createOrderVoReq.getUserId());
        appointmentRecordEntity.setAdmAddress(getScheduleResItem.getAdmLocation());
        appointmentRecordEntity.setAdmDate(createOrderVoReq.getAdmDate());
        appointmentRecordEntity.setAdmRange(Byte.valueOf(createOrderVoReq.getAdmTimeRange()));
        appointmentRecordEntity.setAppointmentTime(DateUtils.stringToSimpleDate(getScheduleResItem.getAdmDate()));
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
        // Stores the raw timeArrange text, the same "start-end" value that
        // buildDayConfirmRegisterReq splits for the lock request.
        appointmentRecordEntity.setAdmTimeRange(createOrderVoReq.getTimeArrange());
        CardDetailsInfoRespVO cardDetail = getCardDetail(createOrderVoReq.getCardId());
        if (null != cardDetail) {
            appointmentRecordEntity.setPatientIdCard(cardDetail.getCredNo());
            appointmentRecordEntity.setPatientName(cardDetail.getPatientName());
            appointmentRecordEntity.setPatientPhone(cardDetail.getTel());
            appointmentRecordEntity.setPatientAge(IdCardUtil.getAgeByIdCard(cardDetail.getCredNo()));
            appointmentRecordEntity.setPatientSex(cardDetail.getGender().shortValue());
            appointmentRecordEntity.setPatientId(cardDetail.getOrganPmi());
        }
        appointmentRecordEntity.setPatientCardNo(createOrderVoReq.getPatientCardNo());
        BigDecimal totalFee = new BigDecimal(getScheduleResItem.getRegFee()).add(new BigDecimal(getScheduleResItem.getDiagFee()));
        // The sum goes through doubleValue, so the scale is lost and a trailing ".0" can appear:
        // "10" plus "5" becomes 15.0 and is stored as "15.0", while "10" plus "5.5" is stored as
        // "15.5".
        appointmentRecordEntity.setPayAmount(String.valueOf(totalFee.doubleValue()));
        appointmentRecordEntity.setRegFee(new BigDecimal(getScheduleResItem.getRegFee()));
        appointmentRecordEntity.setServiceFee(new BigDecimal("0"));
        appointmentRecordEntity.setScheduleHisId(getScheduleResItem.getScheduleId());
        appointmentRecordEntity.setRegTitleName(getScheduleResItem.getRegTitleName());
        appointmentRecordEntity.setScheduleLevelName(getScheduleResItem.getScheduleLevelName());
        appointmentRecordEntity.setScheduleType(getScheduleResItem.getScheduleType().toString());
        appointmentRecordEntity.setSysAppointmentId(String.valueOf(sysAppointmentId));
        appointmentRecordEntity.setSysScheduleId(String.valueOf(snowflakeIdWorker.nextId()));
        appointmentRecordEntity.setSysTimeArrangeId(String.valueOf(snowflakeIdWorker.nextId()));
        appointmentRecordEntity.setUserId(createOrderVoReq.getUserId());
        appointmentRecordEntity.setHisTimeArrangeId(String.valueOf(getScheduleResItem.getIsTimeArrange()));
        appointmentRecordEntity.setRemark("当日挂号锁号成功");
        return appointmentRecordEntity;
    }

    /**
     * Reads back what confirmAppointment staged. When the key has expired or never existed, Redis
     * returns null, fastjson parses null to null, and the method returns null.
     */
    @Override
    public ConfirmAppointmentVo getConfirmAppointment(String confirmAppointmentId) {
        String confirmAppointmentVoStr = jedisCluster.get(confirmAppointmentId);
        ConfirmAppointmentVo confirmAppointmentVo = JSON.parseObject(confirmAppointmentVoStr, ConfirmAppointmentVo.class);
        List<TimeArrangeItems> timeArrangeItemsList = null;
        // The time slots are sorted in place on the deserialized copy by ascending startTime
        // before returning. Nothing is written back, so the stored JSON keeps its original order.
        if (null != confirmAppointmentVo && !CollectionUtils.isEmpty(confirmAppointmentVo.getTimeArrangeItems())) {
            timeArrangeItemsList = confirmAppointmentVo.getTimeArrangeItems();
            //根据开始时间排序
            timeArrangeItemsList.sort(Comparator.comparing(TimeArrangeItems::getStartTime));
        }
        return confirmAppointmentVo;
    }

    /**
     * Returns an empty VO with every field null, not null itself, when no record matches. Callers
     * can read the fields without a null check on the object.
     */
    @Override
    public GetConfirmPayInfoVoRes getConfirmPayInfo(String sysAppointmentId) {
        AppointmentRecordEntity appointmentRecordEntity = appointmentRecordMapper.selectBySysAppointId(sysAppointmentId);
        GetConfirmPayInfoVoRes getConfirmPayInfoVoRes = new GetConfirmPayInfoVoRes();
        if (null == appointmentRecordEntity) {
            return getConfirmPayInfoVoRes;
        }
        getConfirmPayInfoVoRes.setCreateTime(appointmentRecordEntity.getCreatetime());
        getConfirmPayInfoVoRes.setPayAccount(appointmentRecordEntity.getPayAmount());
        getConfirmPayInfoVoRes.setSysAppointmentId(appointmentRecordEntity.getSysAppointmentId());
        getConfirmPayInfoVoRes.setAppointmentType(appointmentRecordEntity.getAppointmentType());
        getConfirmPayInfoVoRes.setPatientName(appointmentRecordEntity.getPatientName());
        return getConfirmPayInfoVoRes;
    }

    /**
     * Limits the query to cards the user holds at this hospital. Card ids are resolved through the
     * card service first, then passed to the mapper as cardIdList. The caller's queryMap is
     * changed by that put.
     */
    @Override
    public List<AppointmentRecordVo> selectByUserIdAndStatus(Map<String, Object> queryMap, String appCode, String channelCode) throws Exception {

        UcCardListReqVO reqVo = new UcCardListReqVO();
        // The casts assume queryMap holds String values under userId and hospitalCode. Any other
        // type throws ClassCastException here.
        reqVo.setUserId((String) queryMap.get("userId"));
        reqVo.setOrganCode((String) queryMap.get("hospitalCode"));
        reqVo.setAppCode(appCode);
        reqVo.setChannelCode(channelCode);
        List<String> cardIdList = getCardIdList(reqVo);

        List<AppointmentRecordEntity> appointmentRecordEntityList = null;
        // With no cards the method returns an empty list without querying the database, so the
        // mapper is never called with an empty cardIdList.
        if (cardIdList.size() < 1) {
            return new ArrayList<>();
        } else {
            queryMap.put("cardIdList", cardIdList);
            appointmentRecordEntityList = appointmentRecordMapper.selectByUserIdAndStatus(queryMap);
        }
        return buildAppointmentRecordVo(appointmentRecordEntityList);
    }

    /**
     * Builds a one-day schedule query for the same-day flow. The channel name fills both channel
     * fields, and each request carries its own snowflake transaction id.
     */
    private GatewayRequest<GetScheduleReqVO> buildGetScheduleGatewayReq(DayAppointmentCreateOrderVoReq dayAppointmentCreateOrderVoReq) {
        GatewayRequest<GetScheduleReqVO> gatewayRequest = new GatewayRequest<>();
        //请求体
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

    /**
     * 通过userId相关信息查询挂号订单信息
     *
     * @param userId
     * @param hospitalCode
     * @param appCode
     * @param channelCode
     * @return
     * @throws AppointmentException
     */
    @Override
    public List<AppointmentRecordVo> getAppointRecordByCardList(String userId, String hospitalCode, String appCode, String channelCode) throws AppointmentException {
        // Lists active registrations for the next week across the user's cards. The user's cards
        // are resolved first, records are then queried for the window, and the result is filtered
        // and mapped to view objects.
        UcCardListReqVO reqVo = new UcCardListReqVO();
        reqVo.setUserId(userId);
        reqVo.setOrganCode(hospitalCode);
        reqVo.setAppCode(appCode);
        reqVo.setChannelCode(channelCode);
        List<String> cardIdList = getCardIdList(reqVo);
        // An empty card list short-circuits to an empty result, just as in
        // selectByUserIdAndStatus.
        if (CollectionUtils.isEmpty(cardIdList)) {
            return new ArrayList<>();
        }
        List<AppointmentRecordEntity> appointmentRecordEntityList = null;
        Date startDate = DateUtils.getCurrentDate();
        Map queryMap = new HashMap();
        queryMap.put("admDateStart", DateUtils.dateToSimpleString(startDate));
        // The window runs from today to today + 7 days. admDateStart and admDateEnd are both
        // yyyy-MM-dd strings taken from DateUtils.
        queryMap.put("admDateEnd", DateUtils.dateToSimpleString(DateUtils.getDateAfter(startDate, 7)));
        queryMap.put("userId", userId);
        //已支付  待支付
        List<Integer> appointStatusList = new ArrayList<>();
        // Only PAY and WAIT_PAY records are requested. The next filter then drops part of the
        // WAIT_PAY set.
        appointStatusList.add(AppointmentStatusEnum.PAY.getValue());
        appointStatusList.add(AppointmentStatusEnum.WAIT_PAY.getValue());
        queryMap.put("appointStatus", appointStatusList);
        queryMap.put("now", DateUtils.dateToSimpleString(startDate));
        queryMap.put("hospitalCode", hospitalCode);
        queryMap.put("cardIdList", cardIdList);

        appointmentRecordEntityList = appointmentRecordMapper.selectByUserIdAndStatus(queryMap);
        // Removes records that are both DAY_APPOINTMENT type and still WAIT_PAY, so unpaid
        // same-day orders never show in this list. Paid same-day records and unpaid advance
        // records are kept.
        appointmentRecordEntityList = appointmentRecordEntityList.stream().filter(appointmentRecordEntity -> {
            if (appointmentRecordEntity.getAppointmentType() == AppointmentTypeEnums.DAY_APPOINTMENT.getValue().intValue() && appointmentRecordEntity.getAppointStatus().equals(AppointmentStatusEnum.WAIT_PAY.getValue())) {
                return false;
            }
            return true;
        }).collect(Collectors.toList());
        return buildAppointmentRecordVo(appointmentRecordEntityList);
    }

    /**
     * Flattens the card service response, a list of patients each holding a list of cards, into
     * card id strings. Null cards and null or empty ids are skipped. Duplicates are kept when the
     * same id appears under more than one patient.
     */
    private List<String> getCardIdList(UcCardListReqVO reqVo) throws AppointmentException {
        ArrayList<String> cardIdList = new ArrayList<>();
        log.error("getCardIdList start-------reqVo:{}", reqVo);
        BaseResponse<List<UserPatientListRespVO>> resp = getCardInfoUtil.getUserCardList(reqVo);
        // The response data is converted through a JSON round trip so it becomes a typed List of
        // UserPatientListRespVO, whatever concrete type the card service deserialized it into.
        List<UserPatientListRespVO> userPatientListRespVOList = JSONObject.parseArray(JSONObject.toJSONString(resp.getData()), UserPatientListRespVO.class);
        for (UserPatientListRespVO userPatientListRespVO : userPatientListRespVOList) {
            List<UserCardListRespVO> userCardListRespVOList = userPatientListRespVO.getUserCardListRespVOS();
            if (userCardListRespVOList == null || userCardListRespVOList.size() <= 0) {
                continue;
            }
            for (UserCardListRespVO userCardListRespVO : userCardListRespVOList) {
                if (userCardListRespVO != null && userCardListRespVO.getCardId() != null && !"".equals(userCardListRespVO.getCardId())) {
                    cardIdList.add(userCardListRespVO.getCardId());
                }
            }

        }
        return cardIdList;

    }

    /**
     * 我的挂号记录
     *
     * @param registerationQueryParamsDTO
     * @return
     * @throws Exception
     */
    @Override
    public List<AppointmentRecordVo> getMyRegistrationList(RegisterationQueryParamsDTO registerationQueryParamsDTO) throws Exception {
        // Loads the user's records with the mapper's own filter, maps them through
        // buildAppointmentRecordVo, then overwrites the same-day flag and adds payment expiry
        // fields from the hospital's configuration.
        log.info("我的挂号记录  入参：" + JSON.toJSONString(registerationQueryParamsDTO));
        String hospitalCode=registerationQueryParamsDTO.getHospitalCode();
        List<AppointmentRecordEntity> appointmentRecordEntityList = appointmentRecordMapper.getMyRegistrationList(registerationQueryParamsDTO);
        log.info("我的挂号记录  查询结果：" + JSON.toJSONString(appointmentRecordEntityList));
        List<AppointmentRecordVo> appointmentRecordVoList = buildAppointmentRecordVo(appointmentRecordEntityList);
        // Read once for the hospital in the request. Every record in the list gets the same
        // auto-cancel window, whatever hospital code is stored on the record itself.
        HospitalConfigEntity hospitalConfigEntity=hospitalConfigMapper.selectByHospitalCode(hospitalCode);
        //标记是否当日，并计算支付过期时间
        for (int i=0;i<appointmentRecordVoList.size();i++){
            AppointmentRecordVo appointmentRecordVo= appointmentRecordVoList.get(i);
            String admDate=appointmentRecordVo.getAdmDate();
            // Three outcomes: 0 when the visit date equals today's ISO date, otherwise 1 or -1
            // from DateUtils.judgeDate(admDate, today). This replaces the 1/-1 value that
            // buildAppointmentRecordVo set.
            boolean  flag= DateUtils.judgeDate(appointmentRecordVo.getAdmDate(), String.valueOf(LocalDate.now()));
            if(admDate.equals(String.valueOf(LocalDate.now()))){
                appointmentRecordVo.setIsTheDay(0L);
            }else if(flag){
                appointmentRecordVo.setIsTheDay(1L);
            }else if(!flag){
                appointmentRecordVo.setIsTheDay(-1L);
            }
            // expiredtime is in seconds and expiredendtime in epoch milliseconds. With a
            // configured 15 minutes, expiredtime is 900 and expiredendtime is createtime + 900000.
            if(null!=hospitalConfigEntity&&null!=hospitalConfigEntity.getAppointAutoCancelMin()){
                Integer exm=hospitalConfigEntity.getAppointAutoCancelMin();
                appointmentRecordVo.setExpiredtime(hospitalConfigEntity.getAppointAutoCancelMin()*60);
                long expiredendtime=appointmentRecordVo.getCreatetime()+(hospitalConfigEntity.getAppointAutoCancelMin() * 60*1000);
                appointmentRecordVo.setExpiredendtime(expiredendtime);

            }else{
                // Without a hospital setting the window falls back to 1800 seconds, so
                // expiredendtime is createtime + 1,800,000 ms, thirty minutes after creation.
                appointmentRecordVo.setExpiredtime(1800L);
                long expiredTime=appointmentRecordVo.getExpiredtime();
                long endtime=appointmentRecordVo.getCreatetime()+expiredTime*1000;
                appointmentRecordVo.setExpiredendtime(endtime);
            }


        }
        log.info("我的挂号记录  返回对象 ：" + JSON.toJSONString(appointmentRecordVoList));
        return appointmentRecordVoList;
    }

    /**
     * Maps stored records to list VOs. Records with an empty payAmount are skipped entirely and
     * never reach the caller. Each kept record costs one remote card-detail call for its card type
     * name.
     */
    private List<AppointmentRecordVo> buildAppointmentRecordVo(List<AppointmentRecordEntity> appointmentRecordEntityList) throws AppointmentException {
        if (CollectionUtils.isEmpty(appointmentRecordEntityList)) {
            return new ArrayList<>();
        }

        log.info("本人诊疗挂号数据 ------>{}", appointmentRecordEntityList);
        List<AppointmentRecordVo> appointmentRecordVoList = new ArrayList<>();
        for (int i = 0; i < appointmentRecordEntityList.size(); i++) {
            AppointmentRecordEntity appointmentRecordEntity = appointmentRecordEntityList.get(i);
            if (!StringUtils.isEmpty(appointmentRecordEntity.getPayAmount())) {
                    AppointmentRecordVo appointmentRecordVo = new AppointmentRecordVo();
                    appointmentRecordVo.setAdmDate(appointmentRecordEntity.getAdmDate());
                    appointmentRecordVo.setAdmTimeRange(appointmentRecordEntity.getAdmTimeRange());
                    Integer appointStatus = appointmentRecordEntity.getAppointStatus();
                    // Any of the WAIT_CONFIRMED codes is reported as WAIT_HIS_CONFIRM. Other
                    // statuses pass through unchanged.
                    if (WAIT_CONFIRMED.contains(appointStatus)) {
                        appointStatus = AppointmentStatusEnum.WAIT_HIS_CONFIRM.getValue();
                    }
                    appointmentRecordVo.setAppointStatus(appointStatus);
                    appointmentRecordVo.setDeptName(appointmentRecordEntity.getDeptName());
                    appointmentRecordVo.setDocName(appointmentRecordEntity.getDocName());
                    // The VO's patientIdCard field is filled with the record's cardId, not with
                    // its patientIdCard column.
                    appointmentRecordVo.setPatientIdCard(appointmentRecordEntity.getCardId());
                    appointmentRecordVo.setUserId(appointmentRecordEntity.getUserId());
                    appointmentRecordVo.setPatientName(appointmentRecordEntity.getPatientName());
                    appointmentRecordVo.setAdmRange(appointmentRecordEntity.getAdmRange());
                    appointmentRecordVo.setRegFee(new BigDecimal(appointmentRecordEntity.getPayAmount()));
                    appointmentRecordVo.setSysAppointmentId(appointmentRecordEntity.getSysAppointmentId());
                    appointmentRecordVo.setAppointmentType(appointmentRecordEntity.getAppointmentType());
                    if (appointmentRecordEntity.getCreatetime() != null) {
                        long  createtime = appointmentRecordEntity.getCreatetime().getTime();
                        appointmentRecordVo.setCreatetime(createtime);
                    }

                    // 获取距离预约日的天数
                    long daysRemaining = 0;
                    // The distance from today to the visit date comes from DateUtils. If that
                    // throws, the error is logged and daysRemaining stays 0, so the record is
                    // still returned.
                    try {
                        daysRemaining = DateUtils.getDistanceDays(String.valueOf(LocalDate.now()),appointmentRecordEntity.getAdmDate());
                    } catch (Exception e) {
                       log.error("-------计算距离就诊日失败-------");
                    }
                    appointmentRecordVo.setDaysRemaining(daysRemaining);
                    //判断是否是当日
                    boolean  flag= DateUtils.judgeDate(appointmentRecordEntity.getAdmDate(), String.valueOf(LocalDate.now()));
                    // This path only produces 1 or -1. getMyRegistrationList later overwrites the
                    // flag with 0 for a visit dated today.
                    appointmentRecordVo.setIsTheDay(flag?1L:-1L);
                    // Card details are always requested with channel code "app". When the lookup
                    // fails or has no type name, patientCardName stays unset instead of failing
                    // the list.
                    CardDetailsInfoReqVO cardDetailsInfoReqVO = new CardDetailsInfoReqVO();
                    cardDetailsInfoReqVO.setCardId(appointmentRecordEntity.getCardId());
                    cardDetailsInfoReqVO.setChannelCode("app");
                    CardDetailsInfoRespVO cardDetailsInfoRespVO =getCardInfoUtil.getCardDetail(cardDetailsInfoReqVO);
                    if (cardDetailsInfoRespVO != null && cardDetailsInfoRespVO.getCardTypeName() != null) {
                        appointmentRecordVo.setPatientCardName(cardDetailsInfoRespVO.getCardTypeName());
                    }
                    appointmentRecordVoList.add(appointmentRecordVo);
                }
            }
        return appointmentRecordVoList;
    }


    @Override
    public AppointmentRecordDetailVo getMyRegistrationDetail(String sysAppointmentId) throws AppointmentException {
        log.info("AppointmentServiceImpl.getMyRegistrationDetail->请求参数sysAppointmentId:{}", sysAppointmentId);
        // A missing record throws an AppointmentException with no message, unlike the list
        // methods, which return empty results.
        AppointmentRecordEntity appointmentRecordEntity = appointmentRecordMapper.selectBySysAppointId(sysAppointmentId);
        if (null == appointmentRecordEntity) {
            log.error("AppointmentServiceImpl.getMyRegistrationDetail->查询结果为空，查询请求参数sysAppointmentId为:{}", sysAppointmentId);
            throw new AppointmentException();
        }
        String hospitalCode=appointmentRecordEntity.getHospitalCode();
        CardDetailsInfoReqVO cardDetailsInfoReqVO = new CardDetailsInfoReqVO();
        cardDetailsInfoReqVO.setCardId(appointmentRecordEntity.getCardId());
        cardDetailsInfoReqVO.setChannelCode("app");
        AppointmentRecordDetailVo appointmentRecordDetailVo = new AppointmentRecordDetailVo();
        // Age and sex are filled only when the card lookup returns a card type name. Without it
        // both stay at their VO defaults, while the other fields are still built below.
        CardDetailsInfoRespVO cardDetailsInfoRespVO =getCardInfoUtil.getCardDetail(cardDetailsInfoReqVO);
        if (cardDetailsInfoRespVO != null && cardDetailsInfoRespVO.getCardTypeName() != null) {
            appointmentRecordDetailVo.setPatientCardName(cardDetailsInfoRespVO.getCardTypeName());
            int age=0;
            try {
                // The birth text is parsed with DateUtils.stringToSimpleDate. A ParseException is
                // turned into an AppointmentException, which ends the detail request.
                age=DateUtils.getAgeByBirth(DateUtils.stringToSimpleDate(cardDetailsInfoRespVO.getBirth()));
            } catch (ParseException e) {
                throw new AppointmentException("年龄转化异常！");
            }
            appointmentRecordDetailVo.setPatientAge(age);
            appointmentRecordDetailVo.setPatientSex(cardDetailsInfoRespVO.getGender().intValue());
        }
        buildAppointmentRecordDetailVo(appointmentRecordDetailVo, appointmentRecordEntity,hospitalCode);
        return appointmentRecordDetailVo;
    }

    /**
     * Copies a stored record onto the detail VO. It derives the weekday, a payment deadline clock
     * time for unpaid orders, an address string, the expiry fields, the collapsed status, the
     * same-day flag and the days remaining.
     */
    private void buildAppointmentRecordDetailVo(AppointmentRecordDetailVo appointmentRecordDetailVo, AppointmentRecordEntity
            appointmentRecordEntity,String hospitalCode) {
        appointmentRecordDetailVo.setId(appointmentRecordEntity.getId());
        appointmentRecordDetailVo.setPatientName(appointmentRecordEntity.getPatientName());
        appointmentRecordDetailVo.setSysAppointmentId(appointmentRecordEntity.getSysAppointmentId());
        // The stored visit date is parsed and reformatted through DateUtils.dateToYMDString, so
        // the VO shows DateUtils' display format, not the raw stored text.
        Date admDate=DateUtils.stringToSimpleDate(appointmentRecordEntity.getAdmDate());
        appointmentRecordDetailVo.setAdmDate(DateUtils.dateToYMDString(admDate));
        appointmentRecordDetailVo.setAdmTimeRange(appointmentRecordEntity.getAdmTimeRange());
        appointmentRecordDetailVo.setWeekday(DateUtils.getWeekZhou(appointmentRecordEntity.getAdmDate()));
        Integer status=appointmentRecordEntity.getAppointStatus();
        // For an unpaid record, admEndTime is createtime + 30 minutes shown as HH:mm:ss. A record
        // created at 10:05:00 shows 10:35:00. Other statuses leave admEndTime unset.
        if(status==AppointmentStatusEnum.WAIT_PAY.getValue()){
            Date returnAdd=DateUtils.dateAddMinutes(appointmentRecordEntity.getCreatetime(),30);
            SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
            String dateString = formatter.format(returnAdd);
            appointmentRecordDetailVo.setAdmEndTime(dateString);
        }

        appointmentRecordDetailVo.setDocName(appointmentRecordEntity.getDocName());
        appointmentRecordDetailVo.setDeptName(appointmentRecordEntity.getDeptName());
        // The displayed address joins hospital name and department name with one space. The stored
        // admAddress column is not used here.
        appointmentRecordDetailVo.setAdmAddress(appointmentRecordEntity.getHospitalName() + " " + appointmentRecordEntity.getDeptName());
        appointmentRecordDetailVo.setPatientCardNo(appointmentRecordEntity.getPatientCardNo());
        appointmentRecordDetailVo.setCreatetime(appointmentRecordEntity.getCreatetime().getTime());
        appointmentRecordDetailVo.setPayChannel(appointmentRecordEntity.getPayChannelCode());
        appointmentRecordDetailVo.setPatientIdCard(appointmentRecordEntity.getPatientIdCard());

        HospitalConfigEntity hospitalConfigEntity=hospitalConfigMapper.selectByHospitalCode(hospitalCode);
        // Same expiry rule as the list: configured minutes * 60 seconds, and createtime + minutes
        // * 60000 ms for the end. For example, 20 minutes gives 1200 and createtime + 1,200,000.
        if(null!=hospitalConfigEntity&&null!=hospitalConfigEntity.getAppointAutoCancelMin()){
            Integer exm=hospitalConfigEntity.getAppointAutoCancelMin();
            appointmentRecordDetailVo.setExpiredtime(hospitalConfigEntity.getAppointAutoCancelMin()*60);
            long expiredendtime=appointmentRecordDetailVo.getCreatetime()+(hospitalConfigEntity.getAppointAutoCancelMin() * 60*1000);
            appointmentRecordDetailVo.setExpiredendtime(expiredendtime);

        }else{
            appointmentRecordDetailVo.setExpiredtime(1800L);
            // The fallback end is createtime + 1,740,000 ms, which is 29 minutes, while
            // expiredtime reports 1800 seconds.
            appointmentRecordDetailVo.setExpiredendtime(appointmentRecordEntity.getCreatetime().getTime()+1740000L);
        }

        appointmentRecordDetailVo.setAppointmentType(appointmentRecordEntity.getAppointmentType());
        appointmentRecordDetailVo.setAdmRange(appointmentRecordEntity.getAdmRange());
        appointmentRecordDetailVo.setRegTitleName(appointmentRecordEntity.getRegTitleName());
        appointmentRecordDetailVo.setTakeTime(appointmentRecordEntity.getTakeTime());
        appointmentRecordDetailVo.setTakeAddress(appointmentRecordEntity.getTakeAddress());
        appointmentRecordDetailVo.setScheduleLevelName(appointmentRecordEntity.getScheduleLevelName());
        appointmentRecordDetailVo.setRegFee(new BigDecimal(appointmentRecordEntity.getPayAmount()));
        appointmentRecordDetailVo.setAppointmentNo(appointmentRecordEntity.getAppointmentNo());
        appointmentRecordDetailVo.setPayAccdate(appointmentRecordEntity.getPayAccdate());
        appointmentRecordDetailVo.setRefundTime(appointmentRecordEntity.getReturnAccdate());
        Integer appointStatus = appointmentRecordEntity.getAppointStatus();
        if (WAIT_CONFIRMED.contains(appointStatus)) {
            appointStatus = AppointmentStatusEnum.WAIT_HIS_CONFIRM.getValue();
        }
        String admDateStr=appointmentRecordEntity.getAdmDate();
        // Same three-way flag as getMyRegistrationList: 0 for today, else 1 or -1 from
        // DateUtils.judgeDate.
        boolean  flag= DateUtils.judgeDate(appointmentRecordEntity.getAdmDate(), String.valueOf(LocalDate.now()));
        if(admDateStr.equals(String.valueOf(LocalDate.now()))){
            appointmentRecordDetailVo.setIsTheDay(0L);
        }else if(flag){
            appointmentRecordDetailVo.setIsTheDay(1L);
        }else if(!flag){
            appointmentRecordDetailVo.setIsTheDay(-1L);
        }
        // When the day distance cannot be computed, daysRemaining is left unset on the VO and the
        // error is only logged.
        try {
            long daysRemaining=DateUtils.getDistanceDays(String.valueOf(LocalDate.now()),appointmentRecordEntity.getAdmDate());
            appointmentRecordDetailVo.setDaysRemaining(daysRemaining);
        } catch (Exception e) {
            log.error("======计算距诊断日还剩下天数失败=====");
        }
        appointmentRecordDetailVo.setAppointStatus(appointStatus);
        appointmentRecordDetailVo.setRefundMoney(appointmentRecordEntity.getReturnAmount());
        appointmentRecordDetailVo.setRefundTime(appointmentRecordEntity.getReturnAccdate());
        appointmentRecordDetailVo.setCancelType(appointmentRecordEntity.getCancleType());

    }


    /**
     * Cancels an order that is in one of two raw status codes. When the status is APPOINT_SUCCESS,
     * the HIS registration is withdrawn first, and the clinic number is looked up if it is
     * missing. Every accepted status ends in CANCEL with channel-cancel details. Any other status,
     * or no record at all, throws "此订单不可取消！".
     */
    @Override
    public void cancelAppointment(CancelAppointmentVoReq cancelAppointmentVoReq) throws AppointmentException {

        AppointmentRecordEntity appointmentRecordEntity =
                appointmentRecordMapper.selectBySysAppointId(cancelAppointmentVoReq.getSysAppointmentId());

        // Only raw status codes 2 and 20 may be cancelled here. The APPOINT_SUCCESS branch below
        // decides whether the HIS is contacted.
        List<Integer> cancelAble = Arrays.asList(2, 20);
        if (null != appointmentRecordEntity
                && cancelAble.contains(appointmentRecordEntity.getAppointStatus())
        ) {
            if (AppointmentStatusEnum.APPOINT_SUCCESS.getValue().equals(appointmentRecordEntity.getAppointStatus())) {
                //根据卡号获取挂号信息
                if (StringUtils.isEmpty(appointmentRecordEntity.getAdmId())) {
                    //构建请求参数
                    FrontRequest<RequestCardNoVo> gatewayRequestCard = buildPayRegistrationReq(appointmentRecordEntity);
                    //记录请求his出参
                    BusinessResultEntity businessResult = new BusinessResultEntity();
                    // The business-result row is inserted before the HTTP call so the request is
                    // kept even when the post fails. It is updated with the response afterwards.
                    businessResult.setChannelCode(appointmentRecordEntity.getChannelCode());
                    businessResult.setBusinessType(new Byte(BusinessTypeEnums.PAI_CONFIRM.getValue().toString()));
                    businessResult.setHisRequest(JSON.toJSONString(gatewayRequestCard));
                    businessResultMapper.insertSelective(businessResult);
                    log.info("根据卡号获取挂号记录 入参 gatewayRequest{}", JSON.toJSONString(gatewayRequestCard));
                    String responseCard = null;
                    try {
                        // The lookup key is "cardNo|sysAppointmentId" (see
                        // buildPayRegistrationReq). IO, execution and interrupt errors are only
                        // printed, which leaves responseCard null.
                        responseCard = HttpKit.jsonPost(projProperties.getHisFrontUrl() + "card/acquire/registered/record", JSON.toJSONString(gatewayRequestCard));
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (ExecutionException e) {
                        e.printStackTrace();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    log.info("【根据卡号获取挂号记录】请求his入参{}，返回结果{}", responseCard, responseCard);
                    FrontResponse<ReponseRegisterRecordVo> frontResponseCard = JSON.parseObject(responseCard, new TypeReference<FrontResponse<ReponseRegisterRecordVo>>() {
                    });
                    businessResult.setErrorCode(frontResponseCard.getErrCode());
                    businessResult.setErrorMsg(frontResponseCard.getMessage());
                    businessResult.setHisResponse(JSON.toJSONString(frontResponseCard));
                    //请求流水号
                    businessResult.setTransationId(appointmentRecordEntity.getSysAppointmentId());
                    businessResult.setStatus(new Byte("0"));
                    businessResultMapper.updateByPrimaryKeySelective(businessResult);
                    if (frontResponseCard != null) {
                        ReponseRegisterRecordVo reponseRegisterRecordVo = frontResponseCard.getBody();
                        // The first returned registration's clinic number becomes admId. It is
                        // saved by the final record update together with CANCEL. When no record
                        // comes back, admId stays empty and the withdraw below is still sent with
                        // that value.
                        if (reponseRegisterRecordVo != null && reponseRegisterRecordVo.getRegRecordList().size() > 0) {
                            RegRecord regRecord = reponseRegisterRecordVo.getRegRecordList().get(0);
                            appointmentRecordEntity.setAdmId(regRecord.getClinicNo());
                        }
                    }
                }

                //退号
                FrontRequest<RequestCancelRegVo> gatewayRequest = buildWithdrawNumberGatewayReq(appointmentRecordEntity, appointmentRecordEntity.getAppointmentId());
                //构造请求参数
                BusinessResultEntity businessResultEntity = new BusinessResultEntity();
                businessResultEntity.setChannelCode(appointmentRecordEntity.getChannelCode());
                businessResultEntity.setBusinessType(new Byte(BusinessTypeEnums.REFUND_WRITE.getValue().toString()));
                businessResultEntity.setHisRequest(JSON.toJSONString(gatewayRequest));
                businessResultMapper.insertSelective(businessResultEntity);
                //请求his出参
                String response = null;
                try {
                    // Posts to the HIS withdraw endpoint. If the post throws, response stays null
                    // and fastjson returns null for it, which leads to the "退号失败" exception below.
                    response = HttpKit.jsonPost(projProperties.getHisFrontUrl() + "appoint/back/number", JSON.toJSONString(gatewayRequest));
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (ExecutionException e) {
                    e.printStackTrace();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                FrontResponse<ResultInfoVo> frontResponse = JSON.parseObject(response, new TypeReference<FrontResponse<ResultInfoVo>>() {
                });
                if (frontResponse == null) {
                    throw new AppointmentException("退号失败，请稍后重试");
                }
                businessResultEntity.setErrorCode(frontResponse.getCode());
                businessResultEntity.setErrorMsg(frontResponse.getMessage());
                businessResultEntity.setHisResponse(JSON.toJSONString(frontResponse));
                businessResultEntity.setTransationId(frontResponse.getTransactionId());
                businessResultEntity.setStatus(new Byte("0"));
                businessResultMapper.updateByPrimaryKeySelective(businessResultEntity);
                // A non-"1" code throws after the business row has been updated, so the local
                // record keeps its old status and the HIS reply stays on the audit row.
                if (!"1".equals(frontResponse.getCode())) {
                    throw new AppointmentException("退号失败" + frontResponse.getMessage());
                }
            }
            // Reached either after a successful HIS withdraw or directly for the other cancellable
            // status. The selective update writes only non-null fields, including any admId found
            // above.
            appointmentRecordEntity.setAppointStatus(AppointmentStatusEnum.CANCEL.getValue());
            appointmentRecordEntity.setCancleTime(new Date());
            appointmentRecordEntity.setCancleType(CancelTypeEnum.CHANNEL_CANCEL.getValue());
            appointmentRecordEntity.setCancleReason("超时未付款或用户主动取消");
            appointmentRecordEntity.setRemark("超时未付款或用户主动取消");
            appointmentRecordEntity.setCancleChannelCode(cancelAppointmentVoReq.getChannelName());
            appointmentRecordMapper.updateByPrimaryKeySelective(appointmentRecordEntity);
        } else {
            throw new AppointmentException("此订单不可取消！");
        }
    }

    /**
     * 退号
     * @param appointmentRecordEntity
     * @param appointmentId
     * @return
     */
    private FrontRequest<RequestCancelRegVo> buildWithdrawNumberGatewayReq(AppointmentRecordEntity appointmentRecordEntity, String appointmentId) {
        // Same body as the one-argument overload: clinicNo from admId, flowNo from
        // sysAppointmentId, and a fixed userId. The appointmentId argument is not read.
        FrontRequest<RequestCancelRegVo> frontRequest = new FrontRequest<>();
        //请求体
        RequestCancelRegVo requestCancelRegVo = new RequestCancelRegVo();
        requestCancelRegVo.setClinicNo(appointmentRecordEntity.getAdmId());
        requestCancelRegVo.setFlowNo(appointmentRecordEntity.getSysAppointmentId());
        requestCancelRegVo.setUserId("002005");
        frontRequest.setBody(requestCancelRegVo);
        frontRequest.setTransactionId(String.valueOf(snowflakeIdWorker.nextId()));
        return frontRequest;
    }


    @Override
    public BaseResponse<String> withdrawNumber(WithdrawNumberVoReq withdrawNumberVoReq) throws AppointmentException {
        // Refunds a paid registration in a fixed order. It checks the status and the visit date,
        // needs merchant configuration and a payment deal sequence, withdraws the number at the
        // HIS, marks the local state as awaiting refund, and then asks the payment service to
        // refund the full payAmount.
        AppointmentRecordEntity appointmentRecordEntity =
                appointmentRecordMapper.selectBySysAppointId(withdrawNumberVoReq.getSysAppointmentId());
        if (appointmentRecordEntity != null && appointmentRecordEntity.getAppointStatus() != null) {
            // Only PAY records can be withdrawn here. Any other status throws before any remote
            // call.
            if (!appointmentRecordEntity.getAppointStatus().equals(AppointmentStatusEnum.PAY.getValue())) {
                throw new AppointmentException("当前状态不能退款");
            }

            if ("1".equals(withdrawNumberVoReq.getReturnType())) {
                // Both branches run the same DateUtils.judgeDate(today, admDate) check and reject
                // when it is false. returnType "1" changes only the message shown.
                boolean overdueRefundDate = DateUtils.judgeDate(String.valueOf(LocalDate.now()), appointmentRecordEntity.getAdmDate());
                if (!overdueRefundDate) {
                    throw new AppointmentException("就诊当日不能退号，如需退号请至医院窗口咨询办理。");
                }
            } else {
                boolean overdueRefundDate = DateUtils.judgeDate(String.valueOf(LocalDate.now()), appointmentRecordEntity.getAdmDate());
                if (!overdueRefundDate) {
                    throw new AppointmentException("就诊时间已过，如需退号请至医院窗口咨询办理。");
                }
            }
            // The merchant row is looked up with the merchant code and the GH business system
            // sequence. Its merchantSeq and applyKey sign the refund, so a missing row returns an
            // error response instead of throwing.
            ServiceMerchantConfigEntity serviceMerchantConfigEntity = serviceMerchantConfigMapper.selectByMerSeqAndSysSeq(propertiesConstant.getMchCode(), propertiesConstant.getBizSysSeqGH());
            if (null == serviceMerchantConfigEntity) {
                return BaseResponse.error("业务配置信息为空，退款失败");
            }
            // The original payment's deal sequence is required before contacting the HIS, so a
            // record with no usable pay order is rejected before the number is released.
            AppointmentPayorderEntity payorderEntity = appointmentPayOrderMapper.selectBySysAppointmentId(appointmentRecordEntity.getSysAppointmentId());
            if (payorderEntity == null || payorderEntity.getDealSeq() == null || "".equals(payorderEntity.getDealSeq())) {
                throw new AppointmentException("DealSeq为空！");
            }
            //构建请求参数
            FrontRequest<RequestCancelRegVo> gatewayRequest = buildWithdrawNumberGatewayReq(appointmentRecordEntity);
            //记录请求his入参
            BusinessResultEntity businessResultEntity = new BusinessResultEntity();
            businessResultEntity.setChannelCode(appointmentRecordEntity.getChannelCode());
            businessResultEntity.setBusinessType(new Byte(BusinessTypeEnums.REFUND_WRITE.getValue().toString()));
            businessResultEntity.setHisRequest(JSON.toJSONString(gatewayRequest));
            // Here the transaction id on the audit row is the sysAppointmentId, set before insert.
            // cancelAppointment instead stores the HIS response's transaction id.
            businessResultEntity.setTransationId(appointmentRecordEntity.getSysAppointmentId());
            businessResultMapper.insertSelective(businessResultEntity);
            String message = "取消预约 退号 withdrawNumber";
            //请求his出参
            String response = null;
            try {
                response = HttpKit.jsonPost(projProperties.getHisFrontUrl() + "appoint/back/number", JSON.toJSONString(gatewayRequest));
            } catch (IOException e) {
                e.printStackTrace();
            } catch (ExecutionException e) {
                e.printStackTrace();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            FrontResponse<ResultInfoVo> frontResponse = JSON.parseObject(response, new TypeReference<FrontResponse<ResultInfoVo>>() {
            });
            if (frontResponse == null) {
                throw new AppointmentException("退号失败");
            }
            businessResultEntity.setErrorCode(frontResponse.getErrCode());
            businessResultEntity.setErrorMsg(frontResponse.getMessage());
            businessResultEntity.setHisResponse(JSON.toJSONString(frontResponse));
            businessResultEntity.setStatus(new Byte("0"));
            // A failed withdraw updates the audit row and throws. No refund is attempted and the
            // record keeps PAY status.
            if (!"1".equals(frontResponse.getCode())) {
                businessResultMapper.updateByPrimaryKeySelective(businessResultEntity);
                throw new AppointmentException("退号失败" + frontResponse.getMessage());
            }

            // 发起退款
            String sysAppointmentId = appointmentRecordEntity.getSysAppointmentId();
            // A partial entity carrying only sysAppointmentId and the refund fields. The mapper
            // updates the pay order matching that id with the refund status and channel.
            AppointmentPayorderEntity appointmentPayorderEntity = new AppointmentPayorderEntity();
            appointmentPayorderEntity.setSysAppointmentId(sysAppointmentId);
            appointmentPayorderEntity.setRefundStatus((byte) RefundStatusEnum.SUCCESSFUL_APPLICATION_AWAITS_CONFIRMATION.getValue().intValue());
            appointmentPayorderEntity.setRefundChannelCode((byte) RefundChannelCodeEnum.CURRENT_SYSTEM_REFUND.getValue().intValue());
            appointmentPayOrderMapper.updateRefundStatusBySysAppointmentId(appointmentPayorderEntity);
            // The record moves to WAIT_REFUND_CONFIRM before the refund call and is not changed
            // after it. A failed refund therefore shows only on the pay order, as
            // APPLICATION_UNKNOWN.
            appointmentRecordEntity.setAppointStatus(AppointmentStatusEnum.WAIT_REFUND_CONFIRM.getValue());
            appointmentRecordEntity.setCancleTime(new Date());
            appointmentRecordEntity.setRemark("退号成功，等待退款");
            appointmentRecordMapper.updateByPrimaryKeySelective(appointmentRecordEntity);
            if (payorderEntity != null && payorderEntity.getDealSeq() != null && !"".equals(payorderEntity.getDealSeq())) {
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
                // A fresh snowflake id is used as outRefundNo, so every refund attempt carries a
                // new refund number while outTradeNo stays the sysAppointmentId.
                requestRefundOrderVoReq.setOutRefundNo(String.valueOf(snowflakeIdWorker.nextId()));
                // Every field except sign is set before this line because the signature is built
                // from the request's key/value map. A field changed after signing would not be
                // covered by it.
                Map<String, String> map = SignUtil.getKeyAndValue(requestRefundOrderVoReq);
                String sign = SignUtil.createSign(map, serviceMerchantConfigEntity.getApplyKey());
                requestRefundOrderVoReq.setSign(sign);
                log.info("refund method--------> begain");
                log.info("请求退款请求参数：" + JSON.toJSONString(requestRefundOrderVoReq));
                BaseResponse<String> baseResponse = refund(requestRefundOrderVoReq);
                log.info("refund请求退款返回信息：baseResponse:{}", baseResponse);
                // Only code "1" counts as success, and then refundTime is set. A null or any other
                // response records APPLICATION_UNKNOWN, and the platform response is still
                // returned to the caller.
                if (baseResponse != null && "1".equals(baseResponse.getCode())) {
                    appointmentPayorderEntity.setRefundStatus((byte) RefundStatusEnum.REFUND_AND_CONFIRMATION.getValue().intValue());
                    appointmentPayorderEntity.setRefundTime(new Date());
                    appointmentPayOrderMapper.updateRefundStatusBySysAppointmentId(appointmentPayorderEntity);
                } else {
                    appointmentPayorderEntity.setRefundStatus((byte) RefundStatusEnum.APPLICATION_UNKNOWN.getValue().intValue());
                    appointmentPayOrderMapper.updateRefundStatusBySysAppointmentId(appointmentPayorderEntity);
                }
                // The payment platform's reply is stored on the same audit row as the HIS
                // withdraw, so one row holds both sides of the refund.
                businessResultEntity.setPlatformResponse(JSON.toJSONString(baseResponse));
                businessResultMapper.updateByPrimaryKeySelective(businessResultEntity);
                return baseResponse;
            } else {
                throw new AppointmentException("DealSeq为空！");
            }
        } else {
            throw new AppointmentException("当前挂号记录查询为空！");
        }

    }



    @Override
    public BaseResponse<String> callBackNumber(String sysAppointmentId) throws AppointmentException {
        // Cancels and withdraws only when the record is not PAY. A PAY record is left alone and
        // success is still returned.
        AppointmentRecordEntity appointmentRecordEntity =
                appointmentRecordMapper.selectBySysAppointId(sysAppointmentId);
        if (appointmentRecordEntity != null && appointmentRecordEntity.getAppointStatus() != null) {
            if (!appointmentRecordEntity.getAppointStatus().equals(AppointmentStatusEnum.PAY.getValue())) {
                // The CANCEL status is written before the HIS withdraw. If callbackNumber throws,
                // the exception reaches the caller after that update has already run.
                appointmentRecordEntity.setAppointStatus(AppointmentStatusEnum.CANCEL.getValue());
                appointmentRecordEntity.setCancleTime(new Date());
                appointmentRecordEntity.setRemark("取消预约");
                appointmentRecordMapper.updateByPrimaryKeySelective(appointmentRecordEntity);
                FrontResponse<ResultInfoVo> frontResponse=callbackNumber(appointmentRecordEntity);
                ResultInfoVo body = frontResponse.getBody();
            }
            return BaseResponse.success();

        } else {
            throw new AppointmentException("当前挂号记录查询为空！");
        }
    }

    /**
     * Shared HIS withdraw used by callBackNumber and appointmentRefund. It logs the request and
     * response to a REFUND_WRITE audit row, throws AppointmentException when the reply is missing
     * or its code is not "1", and otherwise returns the parsed reply.
     */
    public FrontResponse<ResultInfoVo> callbackNumber(AppointmentRecordEntity appointmentRecordEntity) throws AppointmentException {

        //构建请求参数
        FrontRequest<RequestCancelRegVo> gatewayRequest = buildWithdrawNumberGatewayReq(appointmentRecordEntity);
        //记录请求his入参
        BusinessResultEntity businessResultEntity = new BusinessResultEntity();
        businessResultEntity.setChannelCode(appointmentRecordEntity.getChannelCode());
        businessResultEntity.setBusinessType(new Byte(BusinessTypeEnums.REFUND_WRITE.getValue().toString()));
        businessResultEntity.setHisRequest(JSON.toJSONString(gatewayRequest));
        businessResultEntity.setTransationId(appointmentRecordEntity.getSysAppointmentId());
        // The audit row is inserted before the post, so a request that never gets an answer still
        // leaves a row with no response.
        businessResultMapper.insertSelective(businessResultEntity);
        String message = "取消预约 退号 withdrawNumber";
        //请求his出参
        String response = null;
        try {
            response = HttpKit.jsonPost(projProperties.getHisFrontUrl() + "appoint/back/number", JSON.toJSONString(gatewayRequest));
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        FrontResponse<ResultInfoVo> frontResponse = JSON.parseObject(response, new TypeReference<FrontResponse<ResultInfoVo>>() {
        });
        if (frontResponse == null) {
            throw new AppointmentException("退号失败");
        }
        businessResultEntity.setErrorCode(frontResponse.getErrCode());
        businessResultEntity.setErrorMsg(frontResponse.getMessage());
        businessResultEntity.setHisResponse(JSON.toJSONString(frontResponse));
        businessResultEntity.setStatus(new Byte("0"));
        businessResultMapper.updateByPrimaryKeySelective(businessResultEntity);
        if (response == null) {
            throw new AppointmentException("退号失败");
        }
        if (frontResponse == null) {
            throw new AppointmentException("退号失败");
        }
        if (!"1".equals(frontResponse.getCode())) {
            throw new AppointmentException("退号失败"+frontResponse.getMessage());
        }
        return frontResponse;
    }

    /**
     * Posts a signed refund request and never throws. Any network or parse exception becomes
     * BaseResponse.error carrying the exception message, so callers decide only on getCode() being
     * "1".
     */
    private BaseResponse<String> refund(RequestRefundOrderVoReq requestRefundOrderVoReq) {
        try {
            String body = HttpKit.jsonPost(propertiesConstant.getRefundUrl(), JSON.toJSONString(requestRefundOrderVoReq));
            BaseResponse<String> response = JSONObject.toJavaObject(JSONObject.parseObject(body), BaseResponse.class);
            return response;
        } catch (Exception e) {
            log.error("退款请求失败，原因是:{}",e.getMessage());
            return BaseResponse.error(e.getMessage());
        }
    }
    /**
     * Runs after payment succeeds. It confirms the registration with the HIS by a
     * card-and-flow-number lookup. If the HIS reply is missing or not "1", it refunds
     * automatically, records the outcome and throws. Otherwise it copies payment details from the
     * notify onto the record, sets PAY, and fills in the pay order.
     */
    @Override
    public String payAppointmentPayToHis(AppointmentRecordEntity appointmentRecordEntity,
                                         ResponseNotifyRestVo responseNotifyRestVo,
                                         AppointmentPayorderEntity payOrderEntity) throws AppointmentException {
        //构件请求参数
        FrontRequest<RequestCardNoVo> gatewayRequest = buildPayRegistrationReq(appointmentRecordEntity);
        //记录请求his入参
        BusinessResultEntity businessResultEntity = new BusinessResultEntity();
        // The audit row is typed PAI_CONFIRM and inserted before the HIS call, so it exists even
        // when the post fails.
        businessResultEntity.setChannelCode(appointmentRecordEntity.getChannelCode());
        businessResultEntity.setBusinessType(new Byte(BusinessTypeEnums.PAI_CONFIRM.getValue().toString()));
        businessResultEntity.setHisRequest(JSON.toJSONString(gatewayRequest));
        businessResultMapper.insertSelective(businessResultEntity);
        log.info("预约挂号支付his确认 入参 gatewayRequest{}", JSON.toJSONString(gatewayRequest));
        // 请求his入参
        String response = null;
        try {
            // Uses the same "cardNo|sysAppointmentId" record lookup as selectappointment.
            // Exceptions are printed and leave response null, which sends the method down the
            // automatic refund path.
            response = HttpKit.jsonPost(projProperties.getHisFrontUrl()+"card/acquire/registered/record", JSON.toJSONString(gatewayRequest));
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        log.info("【检验检查支付后确认预约】请求his入参{}，返回结果{}", response, response);
        FrontResponse<ReponseRegisterRecordVo> frontResponse = JSON.parseObject(response, new TypeReference<FrontResponse<ReponseRegisterRecordVo>>() {
        });
        if (frontResponse != null) {
            businessResultEntity.setErrorCode(frontResponse.getErrCode());
            businessResultEntity.setErrorMsg(frontResponse.getMessage());
            businessResultEntity.setHisResponse(JSON.toJSONString(frontResponse));
        }
        businessResultEntity.setTransationId(appointmentRecordEntity.getSysAppointmentId());
        businessResultEntity.setStatus(new Byte("0"));
        businessResultMapper.updateByPrimaryKeySelective(businessResultEntity);
        log.info("预约挂号支付his确认 出参 PayRegistrationRes{}", JSON.toJSONString(frontResponse));
        // The refund request is prepared before the HIS result is checked, so both failure
        // branches use the same object. Its deal number comes from the payment notify, not from
        // the pay-order row.
        RequestRefundOrderVoReq requestRefundOrderVoReq = new RequestRefundOrderVoReq();
        requestRefundOrderVoReq.setPayChannel(appointmentRecordEntity.getPayChannelCode());
        requestRefundOrderVoReq.setMchCode(propertiesConstant.getMchCode());
        requestRefundOrderVoReq.setOutTradeNo(appointmentRecordEntity.getSysAppointmentId());
        requestRefundOrderVoReq.setDealTradeNo(responseNotifyRestVo.getDealTradeNo());
        requestRefundOrderVoReq.setTotalAmount(new BigDecimal(appointmentRecordEntity.getPayAmount()));
        requestRefundOrderVoReq.setRefundAmount(new BigDecimal(appointmentRecordEntity.getPayAmount()));
        ServiceMerchantConfigEntity serviceMerchantConfigEntity = serviceMerchantConfigMapper.selectByMerSeqAndSysSeq(propertiesConstant.getMchCode(), propertiesConstant.getBizSysSeqGH());
        // The request is signed only when the GH merchant configuration exists. Without it, the
        // refund is still posted without nonce, apply code, notify URL or sign.
        if (null != serviceMerchantConfigEntity) {
            requestRefundOrderVoReq.setNonceStr(SignUtil.getNonceStr());
            requestRefundOrderVoReq.setApplyCode(serviceMerchantConfigEntity.getMerchantSeq());
            requestRefundOrderVoReq.setRefundNotifyUrl(propertiesConstant.getRefundNotifyUrl());
            Map<String, String> map = SignUtil.getKeyAndValue(requestRefundOrderVoReq);
            String sign = SignUtil.createSign(map, serviceMerchantConfigEntity.getApplyKey());
            requestRefundOrderVoReq.setSign(sign);
        }
        log.info("预约挂号自动退款请求参数为:{}",JSON.toJSONString(requestRefundOrderVoReq));
        //his确认失败时自动退款
        if (frontResponse == null) {
            // A missing HIS reply triggers a full refund. LAUNCH_AUTO_REFUND is recorded when the
            // refund returns "1", LAUNCH_AUTO_REFUND_FAIL otherwise, and the method then throws,
            // so the success path below is skipped.
            BaseResponse<String> baseResponse = refund(requestRefundOrderVoReq);
            if ("1".equals(baseResponse.getCode())) {
                appointmentRecordEntity.setAppointStatus(AppointmentStatusEnum.LAUNCH_AUTO_REFUND.getValue());
                appointmentRecordEntity.setRemark("请求his确认挂号失败,自动退款成功");
            } else {
                appointmentRecordEntity.setAppointStatus(AppointmentStatusEnum.LAUNCH_AUTO_REFUND_FAIL.getValue());
                appointmentRecordEntity.setRemark("请求his不通，退款" + AppointmentStatusEnum.LAUNCH_AUTO_REFUND_FAIL.getDisplay());
            }
            appointmentRecordMapper.updateByPrimaryKeySelective(appointmentRecordEntity);
            log.error("预约挂号支付his确认 PayRegistrationRes -> his请求无响应");
            throw new AppointmentException("预约挂号支付his确认无响应");
        }
        // An HIS reply with a non-"1" code follows the same refund-then-throw path. The HIS
        // message is added to the remark and used as the exception text.
        if (!"1".equals(frontResponse.getCode())) {
            BaseResponse<String> baseResponse = refund(requestRefundOrderVoReq);
            if ("1".equals(baseResponse.getCode())) {
                appointmentRecordEntity.setAppointStatus(AppointmentStatusEnum.LAUNCH_AUTO_REFUND.getValue());
                appointmentRecordEntity.setRemark("请求his确认挂号失败,自动退款成功"+frontResponse.getMessage());
            } else {
                appointmentRecordEntity.setAppointStatus(AppointmentStatusEnum.LAUNCH_AUTO_REFUND_FAIL.getValue());
                appointmentRecordEntity.setRemark(frontResponse.getMessage() + AppointmentStatusEnum.LAUNCH_AUTO_REFUND_FAIL.getDisplay());
            }
            appointmentRecordMapper.updateByPrimaryKeySelective(appointmentRecordEntity);
            log.error("预约挂号支付his确认 PayRegistrationRes -> his查询失败 err_code:{},mag:{}", frontResponse.getErrCode(), frontResponse.getMessage());
            throw new AppointmentException(frontResponse.getMessage());
        }
        //更新挂号记录信息
        ReponseRegisterRecordVo reponseRegisterRecordVo = frontResponse.getBody();
        // The notify's pay time is stored as yyyy-MM-dd HH:mm:ss text. The merchant id, trade
        // number and channel also come from the notify.
        appointmentRecordEntity.setPayAccdate(DateUtils.dateToString(
                responseNotifyRestVo.getPayTime(), "yyyy-MM-dd HH:mm:ss"));
        appointmentRecordEntity.setPayPostId(responseNotifyRestVo.getMchId());
        appointmentRecordEntity.setPayTransationId(responseNotifyRestVo.getTradeNo());
        appointmentRecordEntity.setPayChannel(PayChannelEnum.getDisplay(responseNotifyRestVo.getPayChannel()));
        if (null != reponseRegisterRecordVo) {
            appointmentRecordEntity.setReceptId("");
        }
        // PAY is set only after HIS confirmation. The pay-channel code from the notify is stored
        // next to the display name derived through PayChannelEnum.
        appointmentRecordEntity.setAppointStatus(AppointmentStatusEnum.PAY.getValue());
        appointmentRecordEntity.setPayChannelCode(responseNotifyRestVo.getPayChannel());
        appointmentRecordEntity.setRemark("支付成功，his挂号确认成功");
        appointmentRecordMapper.updateByPrimaryKeySelective(appointmentRecordEntity);

        // The caller's pay-order entity is filled from the now-updated record and written with
        // updateByPrimaryKey, so it must already carry its primary key.
        payOrderEntity.setUserId(appointmentRecordEntity.getUserId());
        payOrderEntity.setHospitalCode(appointmentRecordEntity.getHospitalCode());
        payOrderEntity.setChannelCode(appointmentRecordEntity.getChannelCode());
        payOrderEntity.setPatientId(appointmentRecordEntity.getPatientId());
        payOrderEntity.setPaymentSeq(appointmentRecordEntity.getPayChannelCode());
        appointmentPayOrderMapper.updateByPrimaryKey(payOrderEntity);
        return appointmentRecordEntity.getSysAppointmentId();
    }

    /**
     * Wraps the HIS cancel-register call. It throws AppointmentException with the gateway message
     * when the code is not "1" or the data payload is null, and returns the response otherwise.
     */
    private GatewayResponse<CancelRegisterRes> invokeHisCancelRegister(GatewayRequest<CancelRegisterReq> gatewayRequest, String message) throws AppointmentException {
        GatewayResponse<CancelRegisterRes> gatewayResponse = appointApi.cancelRegister(gatewayRequest);
        if (gatewayResponse == null) {
            log.error(message + "-> his请求无响应");
            throw new AppointmentException(gatewayResponse.getMsg());
        }
        if (!"1".equals(gatewayResponse.getCode())) {
            log.error(message + " -> his取消挂号失败 err_code:{},mag:{}", gatewayResponse.getErrCode(), gatewayResponse.getMsg());
            throw new AppointmentException(gatewayResponse.getMsg());
        }
        if (gatewayResponse.getData() == null) {
            log.error(message + " -> his响应实体异常");
            throw new AppointmentException(gatewayResponse.getMsg());
        }
        return gatewayResponse;
    }

    /**
     * Wraps the HIS return-register call and logs both sides with null fields included. A null
     * code or "0" throws. Any other code, not only "1", is returned as success.
     */
    private GatewayResponse<PayRegistrationRes> invokeHisReturnRegister(GatewayRequest<PayRegistrationReq> gatewayRequest, String message) throws AppointmentException {
        log.info("his退号入参{}", JSON.toJSONString(gatewayRequest, SerializerFeature.WriteMapNullValue));
        GatewayResponse<PayRegistrationRes> gatewayResponse = appointApi.returnRegisterJK(gatewayRequest);
        log.info("his退号出参{}", JSON.toJSONString(gatewayResponse, SerializerFeature.WriteMapNullValue));
        if (gatewayResponse.getCode() == null) {
            log.error(message + "-> his请求无响应");
            throw new AppointmentException(gatewayResponse.getMsg());
        }
        if ("0".equals(gatewayResponse.getCode())) {
            log.error(message + " -> his退号失败 err_code:{},mag:{}", gatewayResponse.getErrCode(), gatewayResponse.getMsg());
            throw new AppointmentException(gatewayResponse.getMsg());
        }
        return gatewayResponse;
    }

    /**
     * Builds the HIS cancel request: tradeId is the local sysAppointmentId, orderId is the HIS
     * appointment id stored on the record, and the channel comes from the cancel request.
     */
    private GatewayRequest<CancelRegisterReq> buildCancelRegisterGatewayReq(CancelAppointmentVoReq cancelAppointmentVoReq, AppointmentRecordEntity appointmentRecordEntity) {
        GatewayRequest<CancelRegisterReq> gatewayRequest = new GatewayRequest<>();
        //请求体
        CancelRegisterReq cancelRegisterReq = new CancelRegisterReq();
        cancelRegisterReq.setTradeId(appointmentRecordEntity.getSysAppointmentId());
        cancelRegisterReq.setPatientId(appointmentRecordEntity.getPatientId());
        cancelRegisterReq.setOrderId(appointmentRecordEntity.getAppointmentId());
        gatewayRequest.setBody(cancelRegisterReq);
        gatewayRequest.setChannelName(cancelAppointmentVoReq.getChannelName());
        gatewayRequest.setChannel(cancelAppointmentVoReq.getChannelName());
        gatewayRequest.setOrganCode(propertiesConstant.getOrganCode());
        gatewayRequest.setKeyWord("cancelAppointment");
        gatewayRequest.setTransactionId(String.valueOf(snowflakeIdWorker.nextId()));
        return gatewayRequest;

    }

    /**
     * 退号，构建his的请求
     *
     * @param appointmentRecordEntity
     * @return
     */
    private FrontRequest<RequestCancelRegVo> buildWithdrawNumberGatewayReq(AppointmentRecordEntity appointmentRecordEntity) {
        // HIS withdraw body. clinicNo is the admId filled in by selectappointment or
        // cancelAppointment, flowNo is the sysAppointmentId sent as flowNo when the registration
        // was made, and userId is a fixed value.
        FrontRequest<RequestCancelRegVo> frontRequest = new FrontRequest<>();
        //请求体
        RequestCancelRegVo requestCancelRegVo = new RequestCancelRegVo();
        requestCancelRegVo.setClinicNo(appointmentRecordEntity.getAdmId());
        requestCancelRegVo.setFlowNo(appointmentRecordEntity.getSysAppointmentId());
        requestCancelRegVo.setUserId("002005");
        frontRequest.setBody(requestCancelRegVo);
        frontRequest.setTransactionId(String.valueOf(snowflakeIdWorker.nextId()));
        return frontRequest;
    }

    /**
     * Converts a date string to yyyy-MM-dd. Null or empty input is returned unchanged. Other input
     * goes through the deprecated Date(String) constructor, which throws IllegalArgumentException
     * for text it cannot parse. The output uses the JVM default time zone.
     */
    public String dateFormat(String date) {
        if (org.springframework.util.StringUtils.isEmpty(date))
            return date;
        String strDateFormat = "yyyy-MM-dd";
        SimpleDateFormat f = new SimpleDateFormat(strDateFormat);
        return f.format(new Date(date));
    }

    /**
     * Creates an advance appointment. It fetches the department's doctors for the date from the
     * HIS, picks the entry whose schema id matches the request, and registers with the HIS using
     * sysAppointmentId as the flow number. It then inserts a WAIT_PAY record with fees from that
     * doctor entry, fetches the clinic number, and queues a delayed message. Any failed step
     * throws.
     */
    @Override
    public String appointmentCreateOrder(AppointmentCreateOrderVoReq createOrderVoReq) throws AppointmentException {
        // Generated first because it goes out as flowNo on the HIS register request and becomes
        // both sysAppointmentId and appointmentId on the record.
        long sysAppointmnetId = snowflakeIdWorker.nextId();
        //封装获取医生排班信息接口需要的入参
        FrontRequest<RequestRegDoctVo> frontRequestRequestRegDoctVo = buildDoctorInfo(createOrderVoReq);
        String responseRegDoctVo = null;
        try {
            // An AppointmentException thrown inside this try is not caught by the three catches
            // below, so a null body leaves the method at once. IO-type errors are printed and
            // leave the response null.
            responseRegDoctVo = HttpKit.jsonPost(projProperties.getHisFrontUrl()+"schedule/getDeptDoctor", JSON.toJSONString(frontRequestRequestRegDoctVo));
            if (responseRegDoctVo == null) {
                log.error("排班  -> his请求无响应");
                throw new AppointmentException("暂无此排班");
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        FrontResponse<ReponseRegDoctVo> frontResponseReponseRegDoctVo = JSON.parseObject(responseRegDoctVo, new TypeReference<FrontResponse<ReponseRegDoctVo>>() {
        });
        // A null parse result and a non-"1" code are treated the same way, both as "暂无此排班".
        if (frontResponseReponseRegDoctVo == null || !"1".equals(frontResponseReponseRegDoctVo.getCode())) {
            log.error("排班  -> his请求无响应");
            throw new AppointmentException("暂无此排班");
        }
        ReponseRegDoctVo reponseRegDoctVo = frontResponseReponseRegDoctVo.getBody();
        if (reponseRegDoctVo.getDoctor().size() < 1) {
            log.error("排班  -> his请求无响应");
            throw new AppointmentException("暂无此排班");
        }
        // Fees for the record come from this matched doctor entry, so a schedule id missing from
        // the HIS doctor list stops the order before any registration is made.
        List<DoctorVo> doctorVoList = reponseRegDoctVo.getDoctor().stream().filter(doctor -> createOrderVoReq.getScheduleHisId().equals(doctor.getSchemaID())).collect(Collectors.toList());
        if(doctorVoList.size()<1){
            log.error("排班  -> his请求无响应");
            throw new AppointmentException("暂无此排班");
        }
        DoctorVo doctorVo = doctorVoList.get(0);
        //封装确认挂号接口需要的入参
        FrontRequest<RequestRegVo> frontRequest = buildConfirmRegisterReq(sysAppointmnetId, createOrderVoReq);
        // 记录业务请求数据
        BusinessResultEntity businessResultEntity = new BusinessResultEntity();
        businessResultEntity.setChannelCode(createOrderVoReq.getChannelName());
        businessResultEntity.setBusinessType(new Byte(BusinessTypeEnums.APPOINTMENT.getValue().toString()));
        businessResultEntity.setHisRequest(JSON.toJSONString(frontRequest));
        // The audit row is inserted before the register call and updated after it with the HIS
        // transaction id, code and message, whatever the result.
        businessResultMapper.insertSelective(businessResultEntity);
        log.info("预约挂号 请求his入参：gatewayRequest:{}", frontRequest);
        //请求his进行预约挂号
        String response = null;
        try {
            // Registration happens at the HIS before the local insert. If the insert or any later
            // step fails, the HIS already holds the registration.
            response = HttpKit.jsonPost(projProperties.getHisFrontUrl()+"appoint/register/confirm", JSON.toJSONString(frontRequest));
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        log.info("【预约挂号】请求his入参{}，返回结果{}", response, response);
        FrontResponse<ReponseRegVo> frontResponse = JSON.parseObject(response, new TypeReference<FrontResponse<ReponseRegVo>>() {
        });
        if (frontResponse == null) {
            log.error("预约挂号 confirmRegister -> his请求无响应");
            throw new AppointmentException("预约挂号失败，请稍后重试");
        }
        log.info("预约挂号 请求his出参：ConfirmRegisterRes:{}", frontResponse.getBody());
        businessResultEntity.setErrorCode(frontResponse.getErrCode());
        businessResultEntity.setErrorMsg(frontResponse.getMessage());
        businessResultEntity.setHisResponse(JSON.toJSONString(frontResponse));
        businessResultEntity.setTransationId(frontResponse.getTransactionId());
        businessResultEntity.setStatus(new Byte("0"));
        businessResultMapper.updateByPrimaryKeySelective(businessResultEntity);
        if (frontResponse == null) {
            log.error("预约挂号 confirmRegister -> his请求无响应");
            throw new AppointmentException("预约挂号失败，请稍后重试");
        }
        if (!"1".equals(frontResponse.getCode())) {
            log.error("预约挂号 confirmRegister -> his查询失败 err_code:{},mag:{}", frontResponse.getErrCode(), frontResponse.getMessage());
            throw new AppointmentException("请选择其他时间段挂号");
        }
        if (frontResponse.getBody() == null) {
            log.error("预约挂号 confirmRegister -> his响应实体异常");
            throw new AppointmentException("请选择其他时间段挂号");
        }
        ReponseRegVo reponseRegVo = frontResponse.getBody();
        // The HIS can return code "1" with a body result other than "1". That case throws with the
        // body's err text so the HIS reason reaches the user.
        if (!"1".equals(reponseRegVo.getResult())) {
            log.error("预约挂号 confirmRegister -> his响应实体异常");
            throw new AppointmentException(reponseRegVo.getErr());
        }

        AppointmentRecordEntity appointmentRecordEntity = buildSuccessAppointmentRecordEntity(sysAppointmnetId, reponseRegVo, createOrderVoReq, doctorVo);
        appointmentRecordMapper.insertSelective(appointmentRecordEntity);
        // The record is read back by sysAppointmentId because the built entity never sets id, and
        // the delayed message below needs the stored row's id.
        AppointmentRecordEntity appointmentRecord = appointmentRecordMapper.selectBySysAppointId(appointmentRecordEntity.getSysAppointmentId());

        // Runs before the delayed message is sent. When it throws, the method exits with the row
        // already inserted and no message queued.
        selectappointment(appointmentRecord);

        if (appointmentRecord != null) {
            RabbitMqDelayedOrderVo rabbitMqDelayedOrderVo = new RabbitMqDelayedOrderVo();
            rabbitMqDelayedOrderVo.setHospitalCode(appointmentRecord.getHospitalCode());
            rabbitMqDelayedOrderVo.setSysAppointmentId(appointmentRecord.getSysAppointmentId());
            rabbitMqDelayedOrderVo.setOrderId(appointmentRecord.getId().toString());
            RabbitMqUtils.senderDelayedOrderOutTradeNo(rabbitTemplate, JSON.toJSONString(rabbitMqDelayedOrderVo));
        }
        return appointmentRecordEntity.getSysAppointmentId();
    }



    /**
     *接口描述 通过卡号获取挂号记录
     */
    @Override
    public AppointmentRecordEntity selectappointment(AppointmentRecordEntity appointmentRecordEntity) throws AppointmentException {

        //构建请求参数;
        //根据卡号获取挂号信息
        FrontRequest<RequestCardNoVo> gatewayRequestCard = buildPayRegistrationReq(appointmentRecordEntity);

        //记录请求his出参
        BusinessResultEntity businessResult=new BusinessResultEntity();
        // Finds the HIS registration for a local record by "patientCardNo|sysAppointmentId",
        // stores the first result's clinic number as admId, and returns the same entity. A missing
        // reply, body or record throws "没有查询到挂号记录".
        businessResult.setChannelCode(appointmentRecordEntity.getChannelCode());
        businessResult.setBusinessType(new Byte(BusinessTypeEnums.PAI_CONFIRM.getValue().toString()));
        businessResult.setHisRequest(JSON.toJSONString(gatewayRequestCard));
        // The audit row is inserted before the post and, when a reply parses, updated with the
        // reply and the sysAppointmentId as transaction id.
        businessResultMapper.insertSelective(businessResult);
        log.info("根据卡号获取挂号记录 入参 gatewayRequest{}",JSON.toJSONString(gatewayRequestCard));

        String responseCard = null;
        try {
            responseCard = HttpKit.jsonPost(projProperties.getHisFrontUrl()+"card/acquire/registered/record", JSON.toJSONString(gatewayRequestCard));
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        log.info("【根据卡号获取挂号记录】请求his入参{}，返回结果{}", responseCard, responseCard);

        FrontResponse<ReponseRegisterRecordVo> frontResponseCard = JSON.parseObject(responseCard, new TypeReference<FrontResponse<ReponseRegisterRecordVo>>() {
        });
        if (frontResponseCard == null) {
            throw new AppointmentException("没有查询到挂号记录");
        }
        businessResult.setErrorCode(frontResponseCard.getErrCode());
        businessResult.setErrorMsg(frontResponseCard.getMessage());
        businessResult.setHisResponse(JSON.toJSONString(frontResponseCard));
        // 请求流水号
        businessResult.setTransationId(appointmentRecordEntity.getSysAppointmentId());
        businessResult.setStatus(new Byte("0"));
        businessResultMapper.updateByPrimaryKeySelective(businessResult);

        if (responseCard == null) {
            throw new AppointmentException("没有查询到挂号记录");
        } else {
            //更新mysql
            if (frontResponseCard != null) {
                ReponseRegisterRecordVo reponseRegisterRecordVo = frontResponseCard.getBody();
                if (reponseRegisterRecordVo != null) {
                    // Only the first registration in the list is used. Its clinicNo is what the
                    // withdraw requests later send as clinicNo.
                    if (reponseRegisterRecordVo.getRegRecordList().size() > 0) {
                        RegRecord regRecord = reponseRegisterRecordVo.getRegRecordList().get(0);
                            appointmentRecordEntity.setAdmId(regRecord.getClinicNo());
                        appointmentRecordMapper.updateByPrimaryKeySelective(appointmentRecordEntity);
                        return appointmentRecordEntity;
                    }
                    else {
                        throw new AppointmentException("没有查询到挂号记录");
                    }
                }
                else {
                    throw new AppointmentException("没有查询到挂号记录");
                }
            }
            else {
                throw new AppointmentException("没有查询到挂号记录");
            }
        }

    }


    /**
     * Doctor-list request for one department and date. pactCode and the type-code list are fixed
     * values sent on every call.
     */
    private FrontRequest<RequestRegDoctVo> buildDoctorInfo(AppointmentCreateOrderVoReq createOrderVoReq) {
        FrontRequest<RequestRegDoctVo> param = new FrontRequest<>();
        RequestRegDoctVo requestRegDoctVo = new RequestRegDoctVo();
        requestRegDoctVo.setDate(createOrderVoReq.getAdmDate());
        requestRegDoctVo.setPactCode("01");
        requestRegDoctVo.setTypeCodeList("1,2,3,4,5,6,7,8,9,10,11,12,13");
        requestRegDoctVo.setDeptCode(createOrderVoReq.getDeptCode());
        param.setBody(requestRegDoctVo);
        param.setTransactionId(String.valueOf(snowflakeIdWorker.nextId()));
        return param;
    }

    /**
     * Copies payment-notify details onto the record and sets WAIT_HIS_CONFIRM with its display
     * text as the remark, then saves only the non-null fields.
     */
    private void waitHisConfirm(ResponseNotifyRestVo
                                        responseNotifyRestVo, AppointmentRecordEntity appointmentRecordEntity) {
        appointmentRecordEntity.setPayAccdate(DateUtils.dateToString(
                responseNotifyRestVo.getPayTime(), "yyyy-MM-dd HH:mm:ss"));
        appointmentRecordEntity.setPayPostId(responseNotifyRestVo.getMchId());
        appointmentRecordEntity.setPayTransationId(responseNotifyRestVo.getTradeNo());
        appointmentRecordEntity.setPayChannel(PayChannelEnum.getDisplay(responseNotifyRestVo.getPayChannel()));
        appointmentRecordEntity.setPayChannelCode(responseNotifyRestVo.getPayChannel());
        appointmentRecordEntity.setAppointStatus(AppointmentStatusEnum.WAIT_HIS_CONFIRM.getValue());
        appointmentRecordEntity.setRemark(AppointmentStatusEnum.WAIT_HIS_CONFIRM.getDisplay());
        log.info("预约挂号支付成功，待his确认：" + JSON.toJSONString(appointmentRecordEntity));
        appointmentRecordMapper.updateByPrimaryKeySelective(appointmentRecordEntity);
    }

    /**
     * Applies two booking limits from mapper counts for today's date: one in the same department,
     * and two overall.
     */
    private void checkAppointmentInfo(AppointmentCreateOrderVoReq
                                              createOrderVoReq) throws AppointmentException {
        Integer appointmentCount =
                appointmentRecordMapper.selectPatientCurrentDateSameDeptValidAppointmentCount
                        (
                                createOrderVoReq.getHospitalCode(),
                                createOrderVoReq.getPatientId(),
                                createOrderVoReq.getDeptCode(),
                                String.valueOf(LocalDate.now())
                        );
        // An existing count of 1 in the same department rejects the request. A first booking in
        // another department passes this check.
        if (appointmentCount >= 1) {
            throw new AppointmentException("无法预约, 该就诊人同一科室医生只能预约一个");
        }

        Integer totalAppointmentCount =
                appointmentRecordMapper.selectPatientCurrentDateValidAppointCount(
                        createOrderVoReq.getHospitalCode(),
                        createOrderVoReq.getPatientId(),
                        String.valueOf(LocalDate.now())
                );
        // Two or more in total today rejects. With one existing booking a second is allowed, and a
        // third attempt fails here.
        if (totalAppointmentCount >= 2) {
            throw new AppointmentException("无法预约, 该就诊人今日预约次数已达上限(2次包含取消)");
        }
    }

    /**
     * Checks that a schedule still exists at the HIS for the request's date, department and
     * doctor. Gateway failures and an empty schedule throw, and the first item with the request's
     * schedule id is returned.
     */
    private GetScheduleResItems isHasAppointmentInfo(AppointmentCreateOrderVoReq appointmentCreateOrderVoReq) throws AppointmentException {
        //构建his请求参数
        GatewayRequest<GetScheduleReqVO> gatewayRequest = buildScheduleGetwayRequest(appointmentCreateOrderVoReq);
        log.info("预约挂号创建订单 查询号源是否存在 请求his出参：" + gatewayRequest);
        GatewayResponse<GetScheduleResVO> gatewayResponse = scheduleApi.getSchedule(gatewayRequest);
        log.info("预约挂号创建订单 查询号源是否存在 请求his出参：" + gatewayResponse);
        // 请求his查询排班信息
        if (gatewayResponse == null) {
            log.error("挂号排班查询 getSchedule -> his请求无响应");
            throw new AppointmentException(gatewayResponse.getMsg());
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
        //根据调用his查询到的排班id过滤出该医生排班
        scheduleResItemsList = scheduleResItemsList.stream().filter(getScheduleResItems -> appointmentCreateOrderVoReq.getScheduleHisId().equals(getScheduleResItems.getScheduleId())).collect(Collectors.toList());
        log.info("预约挂号创建订单 查询号源是否存在根据排班id过滤出该医生排班：" + scheduleResItemsList);
        // No item with the requested schedule id yields null, not an exception, so callers must
        // check for it.
        if (CollectionUtils.isEmpty(scheduleResItemsList)) {
            return null;
        }
        return scheduleResItemsList.get(0);
    }

    /**
     * Same one-day query as buildGetScheduleGatewayReq but built from the advance-order request,
     * with keyword "appointmentCreateOrder".
     */
    private GatewayRequest<GetScheduleReqVO> buildScheduleGetwayRequest(AppointmentCreateOrderVoReq appointmentCreateOrderVoReq) {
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


    private FrontRequest<RequestRegVo> buildConfirmRegisterReq(
            long sysAppointmentId, AppointmentCreateOrderVoReq appointmentCreateOrderVoReq) {
        FrontRequest<RequestRegVo> frontRequest = new FrontRequest<>();
        RequestRegVo requestRegVo = new RequestRegVo();
        // cardNo is the patient card number, and flowNo is the local sysAppointmentId. Later
        // record lookups join these two as "cardNo|flowNo". The remaining fields are fixed values
        // sent on every registration.
        requestRegVo.setCardNo(appointmentCreateOrderVoReq.getPatientCardNo());
        requestRegVo.setSchemaID(appointmentCreateOrderVoReq.getScheduleHisId());
        requestRegVo.setPactCode("01");
        requestRegVo.setUserID("002005");
        requestRegVo.setFlowNo(String.valueOf(sysAppointmentId));
        requestRegVo.setRegLv("无");
        requestRegVo.setPayMode("YZ");
        requestRegVo.setBankCode("Wechat");
        requestRegVo.setBankName("微信");
        frontRequest.setBody(requestRegVo);
        frontRequest.setTransactionId(String.valueOf(snowflakeIdWorker.nextId()));
        return frontRequest;
    }

    /**
     * 锁号接口
     *
     * @param cardDetail
     * @param sysAppointmentId
     * @param appointmentCreateOrderVoReq
     * @return
     */
    private GatewayRequest<ConfirmRegisterReq> buildDayConfirmRegisterReq(CardDetailsInfoRespVO cardDetail, long sysAppointmentId,
                                                                          DayAppointmentCreateOrderVoReq appointmentCreateOrderVoReq) {
        // Builds the HIS lock request for a same-day slot. tradeId is the sysAppointmentId, and
        // patient id, phone and card number come from the card detail when it is present.
        GatewayRequest<ConfirmRegisterReq> gatewayRequest = new GatewayRequest<>();
        ConfirmRegisterReq confirmRegisterReq = new ConfirmRegisterReq();
        confirmRegisterReq.setAppointType(dayAppointType);
        confirmRegisterReq.setTradeId(String.valueOf(sysAppointmentId));
        confirmRegisterReq.setSchedId(appointmentCreateOrderVoReq.getScheduleHisId());
        // A non-blank timeArrange must contain '-' because both halves are read: "08:00-08:30"
        // gives start "08:00" and end "08:30". A blank value leaves both times unset.
        if (StringUtils.isNotBlank(appointmentCreateOrderVoReq.getTimeArrange())) {
            String[] split = appointmentCreateOrderVoReq.getTimeArrange().split("-");
            confirmRegisterReq.setStartTime(split[0]);
            confirmRegisterReq.setEndTime(split[1]);
        }
        if (null != cardDetail) {
            confirmRegisterReq.setPatientId(cardDetail.getOrganPmi());
            confirmRegisterReq.setPhone(cardDetail.getTel());
            confirmRegisterReq.setCardNo(cardDetail.getCredNo());
        }

        gatewayRequest.setBody(confirmRegisterReq);
        gatewayRequest.setChannelName(appointmentCreateOrderVoReq.getChannelName());
        gatewayRequest.setChannel(appointmentCreateOrderVoReq.getChannelName());
        gatewayRequest.setOrganCode(propertiesConstant.getOrganCode());
        gatewayRequest.setKeyWord("appointmentCreateOrder");
        gatewayRequest.setTransactionId(String.valueOf(snowflakeIdWorker.nextId()));
        return gatewayRequest;
    }

    /**
     * 构造预约订单
     *
     * @param sysAppointmentId
     * @param reponseRegVo
     * @return
     */
    private AppointmentRecordEntity buildSuccessAppointmentRecordEntity(long sysAppointmentId,
                                                                        ReponseRegVo reponseRegVo,
                                                                        AppointmentCreateOrderVoReq createOrderVoReq, DoctorVo doctorVo) {
        // Builds the advance-appointment record after HIS registration. Patient data comes from
        // the request, fees and level names from the HIS doctor entry, and the address and queue
        // number from the HIS reply. Status is WAIT_PAY.
        AppointmentRecordEntity appointmentRecordEntity = new AppointmentRecordEntity();
        // The request's admTimeRange is stored three times: as scheduleType, as takeTime, and
        // parsed as admRange.
        appointmentRecordEntity.setScheduleType(createOrderVoReq.getAdmTimeRange());
        // appointmentId holds the local sysAppointmentId. The same-day flow instead stores the HIS
        // appointment id in this field.
        appointmentRecordEntity.setAppointmentId(String.valueOf(sysAppointmentId));
        appointmentRecordEntity.setAdmAddress(reponseRegVo.getSeeAddress());
        appointmentRecordEntity.setTakeAddress(reponseRegVo.getSeeAddress());
        appointmentRecordEntity.setTakeTime(createOrderVoReq.getAdmTimeRange());
        appointmentRecordEntity.setAdmTimeRange(createOrderVoReq.getTimeArrange());
        appointmentRecordEntity.setAppointmentNo(reponseRegVo.getSeeNO());
        appointmentRecordEntity.setAdmDate(createOrderVoReq.getAdmDate());
        // Integer.parseInt throws NumberFormatException when admTimeRange is not numeric, before
        // the record is built.
        appointmentRecordEntity.setAdmRange(Integer.parseInt(createOrderVoReq.getAdmTimeRange()));
        appointmentRecordEntity.setAppointmentTime(new Date());
        appointmentRecordEntity.setAppointmentType(createOrderVoReq.getAppointType());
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
        appointmentRecordEntity.setPatientIdCard(createOrderVoReq.getIdNo());
        appointmentRecordEntity.setPatientName(createOrderVoReq.getPatientName());
        appointmentRecordEntity.setPatientPhone(createOrderVoReq.getPhone());
        appointmentRecordEntity.setPatientAge(IdCardUtil.getAgeByIdCard(createOrderVoReq.getIdNo()));
        // Sex is derived from the ID number: gender "M" stores 1, and any other result stores 2.
        appointmentRecordEntity.setPatientSex("M".equals(IdCardUtil.getGenderByIdCard(createOrderVoReq.getIdNo())) ? 1 : 2);
        // Total fee is regFee plus diagFee as BigDecimal, keeping scale: "8" plus "2.50" stores
        // "10.50". regFee alone is also stored.
        BigDecimal totalFee = new BigDecimal(doctorVo.getRegFee()).add(new BigDecimal(doctorVo.getDiagFee()));
        appointmentRecordEntity.setPayAmount(totalFee.toString());
        appointmentRecordEntity.setRegFee(new BigDecimal(doctorVo.getRegFee()));
        appointmentRecordEntity.setServiceFee(new BigDecimal("0"));
        appointmentRecordEntity.setScheduleHisId(createOrderVoReq.getScheduleHisId());
        appointmentRecordEntity.setSysAppointmentId(String.valueOf(sysAppointmentId));
        appointmentRecordEntity.setSysScheduleId(String.valueOf(snowflakeIdWorker.nextId()));
        appointmentRecordEntity.setSysTimeArrangeId(String.valueOf(snowflakeIdWorker.nextId()));
        appointmentRecordEntity.setUserId(createOrderVoReq.getUserId());
        appointmentRecordEntity.setRegTitleName(doctorVo.getReglevelName());
        appointmentRecordEntity.setScheduleLevelName(doctorVo.getReglevelName());
        appointmentRecordEntity.setHisTimeArrangeId(createOrderVoReq.getTimeArrangeId());
        appointmentRecordEntity.setRemark("预约挂号成功，待支付");
        return appointmentRecordEntity;
    }

    @Override
    public AppointmentRecordEntity getAppointmentRecordBySysAppointmentId(String sysAppointmentId) {
        return appointmentRecordMapper.selectBySysAppointId(sysAppointmentId);
    }

    @Override
    public AppointmentRecordEntity getAppointmentRecordByPkId(String ordeId) {
        return appointmentRecordMapper.selectByPkId(ordeId);
    }

    @Override
    public void autoCancelDelayAppointment(UpdateDelayAppointmentRecordVoReq updateDelayAppointmentRecordVo) {
        appointmentRecordMapper.autoCancelDelayAppointment(updateDelayAppointmentRecordVo);
    }

    private void updatePayAppointmentRecord(UpdatePayAppointmentRecordVoReq updatePayAppointmentRecordVoReq) {
        appointmentRecordMapper.updatePayAppointmentRecord(updatePayAppointmentRecordVoReq);
    }

    private void updateDoDayRegisterRes(DoDayAppointmentDTO doDayAppointmentDTO) {
        appointmentRecordMapper.updateDoDayAppointmentRecord(doDayAppointmentDTO);
    }

    /**
     * Starts payment for a same-day order. It checks that the record exists and merchant
     * configuration is present, builds a signed request for the full payAmount under the
     * DAY_APPOINTMENT service code with the same-day notify URL, and returns the payment service's
     * reply.
     */
    @Override
    public BaseResponse<String> dayAppointmentPay(DayAppointmentPayVoReq dayAppointmentPayVoReq) {
        AppointmentRecordEntity appointmentRecordEntity =
                appointmentRecordMapper.selectBySysAppointId(dayAppointmentPayVoReq.getSysAppointmentId());
        // This variant checks only that the record exists. appointmentPay also rejects CANCEL
        // records.
        if (null == appointmentRecordEntity) {
            return BaseResponse.error("此状态不能支付,请刷新查看");
        }
        ServiceMerchantConfigEntity serviceMerchantConfigEntity = serviceMerchantConfigMapper.selectByMerSeqAndSysSeq(propertiesConstant.getMchCode(), propertiesConstant.getBizSysSeqGH());
        if (null == serviceMerchantConfigEntity) {
            return BaseResponse.error("业务配置信息为空，支付失败");
        }

        //构造请求参数
        AppointmentPayVoReq appointmentPayVoReq = new AppointmentPayVoReq();
        appointmentPayVoReq.setMchCode(propertiesConstant.getMchCode());
        appointmentPayVoReq.setOutTradeNo(appointmentRecordEntity.getSysAppointmentId());
        appointmentPayVoReq.setPayChannel(dayAppointmentPayVoReq.getPayChannel());
        appointmentPayVoReq.setPayType(dayAppointmentPayVoReq.getPayType());
        appointmentPayVoReq.setProductInfo("预约挂号");
        appointmentPayVoReq.setServiceCode(ServiceCodeEnum.DAY_APPOINTMENT.getValue());
        // The actual and total amounts are both payAmount, so no discount is applied. Text that is
        // not a number makes new BigDecimal throw NumberFormatException.
        appointmentPayVoReq.setActuallyAmount(new BigDecimal(appointmentRecordEntity.getPayAmount()));
        appointmentPayVoReq.setTotalAmount(new BigDecimal(appointmentRecordEntity.getPayAmount()));
        appointmentPayVoReq.setUserSign(dayAppointmentPayVoReq.getOpenId());
        appointmentPayVoReq.setNonceStr(SignUtil.getNonceStr());
        appointmentPayVoReq.setApplyCode(serviceMerchantConfigEntity.getMerchantSeq());
        appointmentPayVoReq.setPayNotifyUrl(propertiesConstant.getDayPayNotifyUrl());
        // Signing uses every field set above, so sign is set last. Adding a field after this line
        // would leave it outside the signature.
        Map<String, String> map = SignUtil.getKeyAndValue(appointmentPayVoReq);
        String sign = SignUtil.createSign(map, serviceMerchantConfigEntity.getApplyKey());
        appointmentPayVoReq.setSign(sign);
        BaseResponse<String> baseResponse = payCreateOrder(appointmentPayVoReq);
        return baseResponse;
    }

    @Override
    public BaseResponse<String> appointmentPay(DayAppointmentPayVoReq dayAppointmentPayVoReq) {
        AppointmentRecordEntity appointmentRecordEntity =
                appointmentRecordMapper.selectBySysAppointId(dayAppointmentPayVoReq.getSysAppointmentId());
        // Missing and cancelled records get the same error, which tells the client to refresh.
        if (null == appointmentRecordEntity ||
                AppointmentStatusEnum.CANCEL.getValue().equals(appointmentRecordEntity.getAppointStatus())) {
            return BaseResponse.error("此状态不能支付,请刷新查看");
        }
        ServiceMerchantConfigEntity serviceMerchantConfigEntity = serviceMerchantConfigMapper.selectByMerSeqAndSysSeq(propertiesConstant.getMchCode(), propertiesConstant.getBizSysSeqGH());
        if (null == serviceMerchantConfigEntity) {
            return BaseResponse.error("业务配置信息为空，支付失败");
        }

        //构造请求参数
        AppointmentPayVoReq appointmentPayVoReq = new AppointmentPayVoReq();
        appointmentPayVoReq.setMchCode(propertiesConstant.getMchCode());
        appointmentPayVoReq.setOutTradeNo(appointmentRecordEntity.getSysAppointmentId());
        appointmentPayVoReq.setPayChannel(dayAppointmentPayVoReq.getPayChannel());
        appointmentPayVoReq.setPayType(dayAppointmentPayVoReq.getPayType());
        appointmentPayVoReq.setProductInfo("预约挂号");
        // The only differences from dayAppointmentPay are the CANCEL check, the APPOINTMENT
        // service code and the general pay notify URL.
        appointmentPayVoReq.setServiceCode(ServiceCodeEnum.APPOINTMENT.getValue());
        appointmentPayVoReq.setActuallyAmount(new BigDecimal(appointmentRecordEntity.getPayAmount()));
        appointmentPayVoReq.setTotalAmount(new BigDecimal(appointmentRecordEntity.getPayAmount()));
        appointmentPayVoReq.setUserSign(dayAppointmentPayVoReq.getOpenId());
        appointmentPayVoReq.setNonceStr(SignUtil.getNonceStr());
        appointmentPayVoReq.setApplyCode(serviceMerchantConfigEntity.getMerchantSeq());
        appointmentPayVoReq.setPayNotifyUrl(propertiesConstant.getPayNotifyUrl());
        Map<String, String> map = SignUtil.getKeyAndValue(appointmentPayVoReq);
        String sign = SignUtil.createSign(map, serviceMerchantConfigEntity.getApplyKey());
        appointmentPayVoReq.setSign(sign);
        BaseResponse<String> baseResponse = payCreateOrder(appointmentPayVoReq);
        return baseResponse;
    }

    /**
     * Posts the signed payment request. Any exception is logged and turned into a generic error
     * response, so callers never see a thrown exception.
     */
    private BaseResponse<String> payCreateOrder(AppointmentPayVoReq appointmentPayVoReq) {
        try {
            String body = HttpKit.jsonPost(propertiesConstant.getPayUrl(), JSON.toJSONString(appointmentPayVoReq));
            BaseResponse<String> baseResponse = JSONObject.toJavaObject(JSONObject.parseObject(body), BaseResponse.class);
            log.info("baseResponse: " + baseResponse);
            return baseResponse;
        } catch (Exception e) {
            log.error("发起支付失败" + e.getMessage());
            return BaseResponse.error("支付失败，请稍后重试！");
        }
    }

    private FrontRequest<RequestCardNoVo> buildPayRegistrationReq(AppointmentRecordEntity appointmentRecordEntity) {
        FrontRequest<RequestCardNoVo> frontRequest = new FrontRequest<>();
        RequestCardNoVo requestCardNoVo = new RequestCardNoVo();
        // Joins card number and flow number with '|': card "C1" and id "42" give "C1|42". A null
        // card number becomes the text "null" through string concatenation.
        requestCardNoVo.setCardNo(appointmentRecordEntity.getPatientCardNo()+"|"+appointmentRecordEntity.getSysAppointmentId());
        frontRequest.setTransactionId(String.valueOf(snowflakeIdWorker.nextId()));
        frontRequest.setBody(requestCardNoVo);
        return frontRequest;
    }


    /**
     * Marks a schedule's time slots through the mapper. The ids are passed as one pre-quoted
     * SQL-style list.
     */
    private void updateScheduleSourceNo(GetScheduleResItems getScheduleResItems, AppointmentCreateOrderVoReq
            appointmentCreateOrderVoReq) {
        UpdateScheduleDetailDTO updateScheduleDetailDTO = new UpdateScheduleDetailDTO();
        List<String> timeArrangeIdList = new ArrayList<>();
        updateScheduleDetailDTO.setHospitalCode(appointmentCreateOrderVoReq.getHospitalCode());
        updateScheduleDetailDTO.setScheduleId(getScheduleResItems.getScheduleId());
        for (TimeArrangeItems timeArrangeItems : getScheduleResItems.getTimeArrangeItems()) {
            timeArrangeIdList.add(timeArrangeItems.getTimeArrangeId());
        }
        // Ids a and b become "'a','b'". An empty slot list gives "''".
        String timeArrangeId = "'" + StringUtils.join(timeArrangeIdList, "','") + "'";
        updateScheduleDetailDTO.setTimeArrangeId(timeArrangeId);
        scheduleDetailRecordMapper.updateByGetScheduleResItems(updateScheduleDetailDTO);

    }

    private void updateScheduleByDayAppointmentCreateOrderVoReq(DayAppointmentCreateOrderVoReq
                                                                        dayAppointmentCreateOrderVoReq) {
        scheduleRecordMapper.updateScheduleByDayAppointmentCreateOrderVoReq(dayAppointmentCreateOrderVoReq);
    }


    /**
     * Schedule query for the confirmation page. It always uses the user-applet channel for both
     * channel fields and a fresh transaction id.
     */
    private GatewayRequest<GetScheduleReqVO> buildConfirmScheduleGetwayRequest(ConfirmAppointmentVo confirmAppointmentVo) {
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
     * Unlike the order paths, every gateway failure here returns an empty list instead of
     * throwing. Matching items are kept by HIS schedule id.
     */
    private List<GetScheduleResItems> getHisDaySchedule(ConfirmAppointmentVo confirmAppointmentVo) {
        GatewayRequest<GetScheduleReqVO> gatewayRequest = buildConfirmScheduleGetwayRequest(confirmAppointmentVo);
        GatewayResponse<GetScheduleResVO> gatewayResponse = scheduleApi.getSchedule(gatewayRequest);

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
        getScheduleResItemsList = getScheduleResItemsList.stream().filter(getScheduleResItems -> getScheduleResItems.getScheduleId().equals(confirmAppointmentVo.getScheduleHisId())).collect(Collectors.toList());
        return getScheduleResItemsList;
    }


    /**
     * Same failure handling as getHisDaySchedule, but items are kept by admTimeRange instead of
     * schedule id.
     */
    private List<GetScheduleResItems> getHisSchedule(ConfirmAppointmentVo confirmAppointmentVo) {
        GatewayRequest<GetScheduleReqVO> gatewayRequest = buildConfirmScheduleGetwayRequest(confirmAppointmentVo);
        GatewayResponse<GetScheduleResVO> gatewayResponse = scheduleApi.getSchedule(gatewayRequest);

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
        getScheduleResItemsList = getScheduleResItemsList.stream().filter(getScheduleResItems -> getScheduleResItems.getAdmTimeRange().equals(confirmAppointmentVo.getAdmTimeRange())).collect(Collectors.toList());
        return getScheduleResItemsList;
    }


    /**
     * Makes a new confirmation VO from the caller's fields. Only regFee, diagFee and the time
     * slots are taken from the HIS item. totalFee is copied from the caller and not recomputed
     * from those fees.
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
        confirmAppointmentVo.setRegFee(getScheduleResItems.getRegFee());
        confirmAppointmentVo.setDiagFee(getScheduleResItems.getDiagFee());
        confirmAppointmentVo.setTotalFee(confirmAppointVo.getTotalFee());
        confirmAppointmentVo.setRegTitleCode(confirmAppointVo.getRegTitleCode());
        confirmAppointmentVo.setRegTitleName(confirmAppointVo.getRegTitleName());
        confirmAppointmentVo.setScheduleHisId(confirmAppointVo.getScheduleHisId());
        confirmAppointmentVo.setScheduleLevelName(confirmAppointVo.getScheduleLevelName());
        List<TimeArrangeItems> timeArrangeItemsList = getScheduleResItems.getTimeArrangeItems();
        // An empty or null slot list becomes a new empty list, so the VO never carries null time
        // slots.
        if (CollectionUtils.isEmpty(timeArrangeItemsList)) {
            timeArrangeItemsList = new ArrayList<>();
        }
        confirmAppointmentVo.setTimeArrangeItems(timeArrangeItemsList);
        return confirmAppointmentVo;
    }

    /**
     * Admin-side refund. Both the record and its pay order must exist and the status must be in
     * WAIT_CONFIRMED_BACK. The payment refund is requested first, and the HIS withdraw is
     * attempted only after the refund returns "1".
     */
    @Override
    public BaseResponse<String> appointmentRefund(String sysAppointmentId) {
        AppointmentRecordEntity appointmentRecordEntity =
                appointmentRecordMapper.selectBySysAppointId(sysAppointmentId);
        AppointmentPayorderEntity appointmentPayorderEntity =
                appointmentPayOrderMapper.selectBySysAppointmentId(sysAppointmentId);
        if (null != appointmentPayorderEntity && null != appointmentRecordEntity) {
            if (!WAIT_CONFIRMED_BACK.contains(appointmentRecordEntity.getAppointStatus())) {
                return BaseResponse.error("当前状态不能退款！");
            }
            // This path looks up the merchant row with getBizSysSeq, while withdrawNumber and the
            // payment methods use getBizSysSeqGH.
            ServiceMerchantConfigEntity serviceMerchantConfigEntity = serviceMerchantConfigMapper.selectByMerSeqAndSysSeq(propertiesConstant.getMchCode(), propertiesConstant.getBizSysSeq());
            if (null == serviceMerchantConfigEntity) {
                return BaseResponse.error("业务配置信息为空，退款失败");
            }
            appointmentRecordEntity.getAppointmentType();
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
            BaseResponse<String> baseResponse = refund(requestRefundOrderVoReq);
            if ("1".equals(baseResponse.getCode())) {
                try {
                    // An HIS withdraw failure is only printed. The record is still set to
                    // ADMIN_LAUNCH_REFUND_SUCCESS because the money side already succeeded.
                    callbackNumber(appointmentRecordEntity);
                } catch (AppointmentException e) {
                    e.printStackTrace();
                }
                appointmentRecordEntity.setAppointStatus(AppointmentStatusEnum.ADMIN_LAUNCH_REFUND_SUCCESS.getValue());
                appointmentRecordEntity.setRemark(AppointmentStatusEnum.ADMIN_LAUNCH_REFUND_SUCCESS.getDisplay());
                // Written with updateByPrimaryKey on the full loaded entity, while most other
                // paths use updateByPrimaryKeySelective.
                appointmentRecordMapper.updateByPrimaryKey(appointmentRecordEntity);
            } else {
                // A refund response other than "1" returns an error and leaves the record status
                // unchanged.
                return BaseResponse.error("发起退款失败");
            }
            return BaseResponse.success("发起退款成功");
        }
        return BaseResponse.error("当前状态不能退款！");
    }

    @Override
    public void unLock(CancelRegisterReq cancelRegisterReq) {
        log.info("执行取消锁号------>{}", cancelRegisterReq);
        // Wraps the caller's cancel payload in a gateway request with keyword "unLockRegister",
        // the user-applet channel, the configured organ code and a new transaction id.
        GatewayRequest<CancelRegisterReq> gatewayRequest = new GatewayRequest<>();
        gatewayRequest.setBody(cancelRegisterReq);
        gatewayRequest.setKeyWord("unLockRegister");
        gatewayRequest.setChannel(ChannelEnum.USER_APPLETS.getValue());
        gatewayRequest.setChannelName(ChannelEnum.USER_APPLETS.getValue());
        gatewayRequest.setOrganCode(propertiesConstant.getOrganCode());
        gatewayRequest.setTransactionId(String.valueOf(snowflakeIdWorker.nextId()));
        log.info("【取消锁号】请求参数 gatewayRequest: " + JSON.toJSONString(gatewayRequest));
        GatewayResponse<CancelRegisterRes> gatewayResponse = null;
        log.info("【取消锁号】返回参数 gatewayResponse:" + JSON.toJSONString(gatewayResponse));
        if (gatewayResponse == null) {
            log.error("取消锁号 unLockRegister -> his请求无响应");
            return;
        }
        if (!"1".equals(gatewayResponse.getCode())) {
            log.error("取消锁号 unLockRegister -> his请求失败 err_code:{},mag:{}", gatewayResponse.getErrCode(), gatewayResponse.getMsg());
        }
    }

    /**
     * Card detail lookup, always with channel "app". It may return null, and each caller checks
     * for that before reading fields.
     */
    private CardDetailsInfoRespVO getCardDetail(String cardId) {
        CardDetailsInfoReqVO cardDetailsInfoReqVO = new CardDetailsInfoReqVO();
        cardDetailsInfoReqVO.setCardId(cardId);
        cardDetailsInfoReqVO.setChannelCode("app");
        CardDetailsInfoRespVO respVO =getCardInfoUtil.getCardDetail(cardDetailsInfoReqVO);
        return respVO;
    }


    /**
     * Checks patient eligibility by department using the ID number: age limits for the listed
     * department codes and a gender limit for another list. Departments in no list pass without
     * checks.
     */
    private void checkRegistBase(String idNo, String deptCode) throws AppointmentException {
        // The birth date from the ID must be yyyyMMdd, or LocalDate.parse throws
        // DateTimeParseException. Period gives whole years and the months left over.
        Period period = Period.between(LocalDate.parse(IdCardUtil.getBirthByIdCard(idNo), DateTimeFormatter.ofPattern("yyyyMMdd")), LocalDate.now());
        // Passes only when years is 0 and months is at most 7: 7 months and 20 days passes, 8
        // months fails. The method then returns without checking the other lists.
        if ("10248".equals(deptCode)) {
            //新生儿门诊
            if (!(period.getYears() == 0 && period.getMonths() <= 7)) {
                throw new AppointmentException("您不符合新生儿门诊挂号条件(小于7个月)，请选择其他科室挂号。谢谢！");
            }
            return;
        }
        // Passes while whole years are 14 or fewer, so 14 years and 11 months is still accepted.
        List<String> pediatricList = Arrays.asList("1009", "1087", "10244");
        if (pediatricList.contains(deptCode)) {
            //所有儿科
            if (!(period.getYears() <= 14)) {
                throw new AppointmentException("您不符合儿科挂号条件(小于14岁)，请选择其他科室挂号。谢谢！");
            }
            return;
        }
        // The gender check rejects only when IdCardUtil returns "M". Any other value is accepted.
        List<String> gynaecologyList = Arrays.asList("1010", "1011", "10177", "1092", "1083");
        if (gynaecologyList.contains(deptCode)) {
            //所有妇产科
            String gender = IdCardUtil.getGenderByIdCard(idNo);
            if ("M".equals(gender)) {
                throw new AppointmentException("您不符合妇产科挂号条件(仅限女性)，请选择其他科室改成选择其他就诊人！");
            }
            return;
        }

    }

}
