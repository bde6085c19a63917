/*
 * Implements appointment registration against the hospital information system (HIS). It reads live
 * schedules, locks a slot and stores an appointment record. It then starts payment through a
 * signed request to the payment platform and confirms the paid registration with HIS. It also
 * handles cancellation, returning a number and refunds. Request objects become FrontRequest or
 * GatewayRequest messages for HIS, and the responses are copied into AppointmentRecordEntity rows
 * through AppointmentRecordMapper, with several HIS calls bracketed by a BusinessResultEntity
 * audit row. Redis holds a two-hour confirmation snapshot keyed by a snowflake ID that
 * getConfirmAppointment reads back, and pay and refund requests are signed only after all their
 * other fields are set.
 */
package com.tormeria.wisdommedical.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tormeria.api.AppointmentClient;
import com.tormeria.api.ScheduleClient;
import com.tormeria.card.common.vo.CardDetailsInfoReqVO;
import com.tormeria.card.common.vo.CardDetailsInfoRespVO;
import com.tormeria.common.pojo.vo.card.UcCardListReqVO;
import com.tormeria.common.pojo.vo.card.UserCardListRespVO;
import com.tormeria.common.pojo.vo.card.UserPatientListRespVO;
import com.tormeria.framework.response.BaseResponse;
import com.tormeria.framework.utils.IdCardUtil;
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
import com.tormeria.wisdommedical.common.enums.TimeArrangeIdTypeEnum;
import com.tormeria.wisdommedical.exception.AppointmentException;
import com.tormeria.wisdommedical.exception.OutpatientPaymentException;
import com.tormeria.wisdommedical.exception.ScheduleException;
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
import com.tormeria.wisdommedical.pojo.dto.RegisterationQueryParamsDTO;
import com.tormeria.wisdommedical.pojo.vo.AppointmentCreateOrderVoReq;
import com.tormeria.wisdommedical.pojo.vo.AppointmentPayVoReq;
import com.tormeria.wisdommedical.pojo.vo.AppointmentRecordDetailVo;
import com.tormeria.wisdommedical.pojo.vo.AppointmentRecordVo;
import com.tormeria.wisdommedical.pojo.vo.CancelAppointmentVoReq;
import com.tormeria.wisdommedical.pojo.vo.ConfirmAppointmentVo;
import com.tormeria.wisdommedical.pojo.vo.DayAppointmentCreateOrderVoReq;
import com.tormeria.wisdommedical.pojo.vo.DayAppointmentPayVoReq;
import com.tormeria.wisdommedical.pojo.vo.GetConfirmPayInfoVoRes;
import com.tormeria.wisdommedical.pojo.vo.RabbitMqDelayedOrderVo;
import com.tormeria.wisdommedical.pojo.vo.RequestRefundOrderVoReq;
import com.tormeria.wisdommedical.pojo.vo.ResponseNotifyRestVo;
import com.tormeria.wisdommedical.pojo.vo.UpdateDelayAppointmentRecordVoReq;
import com.tormeria.wisdommedical.pojo.vo.UpdatePayAppointmentRecordVoReq;
import com.tormeria.wisdommedical.pojo.vo.WithdrawNumberVoReq;
import com.tormeria.wisdommedical.pojo.vo.reqvo.PayRequestVoReq;
import com.tormeria.wisdommedical.service.AppointmentService;
import com.tormeria.wisdommedical.service.OutpatientPaymentService;
import com.tormeria.wisdommedical.service.PushService;
import com.tormeria.wisdommedical.util.DateUtils;
import com.tormeria.wisdommedical.util.GetCardInfoUtil;
import com.tormeria.wisdommedical.util.HttpKit;
import com.tormeria.wisdommedical.util.PayUtil;
import com.tormeria.wisdommedical.util.RabbitMqUtils;
import com.tormeria.wisdommedical.util.SignUtil;
import com.tormeria.wisdommedical.util.SnowflakeIdWorker;

import his.pojo.vo.appoint.BookServiceRes;
import his.pojo.vo.appoint.CancelRegisterReq;
import his.pojo.vo.appoint.CancelRegisterRes;
import his.pojo.vo.appoint.ConfirmRegisterRes;
import his.pojo.vo.appoint.LockOrderReq;
import his.pojo.vo.appoint.LockOrderRes;
import his.pojo.vo.appoint.PayRegistrationMsg;
import his.pojo.vo.appoint.PayRegistrationReq;
import his.pojo.vo.appoint.PayRegistrationRes;
import his.pojo.vo.appoint.ReturnRegisterReq;
import his.pojo.vo.appoint.ReturnRegisterRes;
import his.pojo.vo.base.FrontRequest;
import his.pojo.vo.base.FrontResponse;
import his.pojo.vo.base.GatewayRequest;
import his.pojo.vo.base.GatewayResponse;
import his.pojo.vo.schedule.GetScheduleReqVO;
import his.pojo.vo.schedule.GetScheduleResVO;
import his.pojo.vo.schedule.items.GetScheduleResItems;
import his.pojo.vo.schedule.items.TimeArrangeItems;

import java.math.BigDecimal;
import java.text.ParseException;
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
import java.util.Objects;
import java.util.Random;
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
 * Spring-managed singleton whose fields are only injected collaborators and static constants, so
 * concurrent requests share state only through Redis, the database and the injected clients.
 */
@Service
public class AppointmentServiceImpl implements AppointmentService {


    private static final Logger log = LoggerFactory.getLogger(AppointmentServiceImpl.class);

    /**
     * Half an hour expressed in seconds (30 × 60).
     */
    public static final int HAF_HOURS = 1800;

    /**
     * Two hours in seconds (2 × 3600), used as the Redis TTL of the confirmation snapshot written
     * by confirmAppointment; after that getConfirmAppointment finds nothing under the key.
     */
    public static final int TWO_HOURS = 7200;

    /**
     * 当日挂号
     */
    public static final int CURRENT_DAY_APPOINTMENT = 2;

    /**
     * 非当日挂号
     */
    public static final int NOT_CURRENT_DAY_APPOINTMENT = 1;


    /**
     * 需要支付
     */
    public static final String YES_TOPAY = "1";

    /**
     * 不需要支付
     */
    public static final String NOT_TOPAY = "0";

    /**
     * 成功
     */
    public static final String SUCCESS = "Y";

    /**
     * 已有分时
     */
    public static final int HAVE_TIME_ARRANGE_FLAG = 1;


    /**
     * his返回的上午排班
     */
    public static final String HIS_MORNING = "0";

    /**
     * his返回的下午排班
     */
    public static final String HIS_AFTERNOON = "1";


    /**
     * Posts signed pay requests to the payment platform for dayAppointmentPay,
     * nucleicAppointmentPay and appointmentPay.
     */
    @Autowired
    private PayUtil payUtil;

    /**
     * Source of the generated identifiers: system appointment IDs, Redis keys, HIS transaction
     * IDs, and the extra schedule and time-slot IDs stored on records.
     */
    @Autowired
    private SnowflakeIdWorker snowflakeIdWorker;

    @Autowired
    private OutpatientPaymentService outpatientPaymentService;

    /**
     * Front-end client used for the slot lock (appointLockOrder) and for the HIS cancel call in
     * cancelAppointment; the other HIS calls go through GateWayCommonUtil routes.
     */
    @Autowired
    private AppointmentClient appointApi;

    /**
     * Shared Redis store holding confirmation snapshots keyed by a snowflake ID and prepay IDs
     * keyed by sysAppointmentId.
     */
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

    /**
     * Audit trail of HIS exchanges: a row is inserted with the serialized request before a call
     * and updated afterwards with error code, message, response and transaction ID.
     */
    @Autowired
    private BusinessResultMapper businessResultMapper;

    /**
     * Payment orders per sysAppointmentId; they supply the platform deal sequence that refunds
     * need and they record the refund status.
     */
    @Autowired
    private AppointmentPayorderMapper appointmentPayOrderMapper;

    /**
     * Runs the asynchronous prepay_id caching inside payCreateOrder.
     */
    @Autowired
    private TaskExecutor taskExecutor;

    /**
     * Configuration source for the organ code, merchant code, business sequences, notify URLs and
     * the pay and refund endpoints.
     */
    @Autowired
    private ProPropertiesConstant propertiesConstant;

    @Autowired
    private PushService pushService;

    /**
     * 待his确认的状态
     */
    public static final List<Integer> WAIT_CONFIRMED = Arrays.asList(11, 15, 16, 17, 18);

    @Autowired
    private GetCardInfoUtil getCardInfoUtil;

    /**
     * Holds the merchant sequence and the signing key (applyKey), looked up by merchant code and
     * business system sequence.
     */
    @Autowired
    private ServiceMerchantConfigMapper serviceMerchantConfigMapper;

    /**
     * Front-end schedule client that isHasAppointmentInfo uses to verify the slot before locking
     * it.
     */
    @Autowired
    private ScheduleClient scheduleApi;


    /**
     * Builds a confirmation snapshot from live HIS data and returns its Redis key.
     * getHisDaySchedule returns an empty list on any HIS failure, and this method turns that into
     * ScheduleException.
     */
    @Override
    public String confirmAppointment(ConfirmAppointmentVo confirmAppointmentVo) throws ScheduleException {
        String admDate = confirmAppointmentVo.getAdmDate();
        List<GetScheduleResItems> getScheduleResItemsList = getHisDaySchedule(confirmAppointmentVo);

        if (CollectionUtils.isEmpty(getScheduleResItemsList)) {
            throw new ScheduleException("实时查询医生排班数据异常,请重试");
        }

        // Only the first item for the doctor and half-day is used; if HIS returns several, the
        // rest are ignored.
        GetScheduleResItems getScheduleResItems = getScheduleResItemsList.get(0);

        // buildConfirmAppointmentVo returns a new object, so the appointment type must be set
        // after this line; setting it on the old reference would be lost.
        confirmAppointmentVo = buildConfirmAppointmentVo(getScheduleResItems, confirmAppointmentVo);

        String confirmAppointmentId = String.valueOf(snowflakeIdWorker.nextId());

        // LocalDate.toString gives ISO yyyy-MM-dd, so admDate must use that format to match. A
        // date written in any other form never equals today and is treated as a later-day booking.
        if (String.valueOf(LocalDate.now()).equals(admDate)) {
            confirmAppointmentVo.setAppointmentType(CURRENT_DAY_APPOINTMENT);
        } else {
            confirmAppointmentVo.setAppointmentType(NOT_CURRENT_DAY_APPOINTMENT);
        }

        String confirmAppointmentVoStr = JSON.toJSONString(confirmAppointmentVo);
        // The key is a fresh snowflake ID, so repeated confirmations by the same user do not
        // overwrite one another.
        jedisCluster.set(confirmAppointmentId, confirmAppointmentVoStr);
        jedisCluster.expire(confirmAppointmentId, TWO_HOURS);
        return confirmAppointmentId;
    }


    @Override
    public String dayAppointmentCreateOrder(DayAppointmentCreateOrderVoReq createOrderVoReq) throws AppointmentException {
        // Creates a same-day order locally without contacting HIS. It loads the card, builds a
        // WAIT_PAY record from the request and the card, inserts it, and returns the system
        // appointment ID for the pay step.
        log.info("当日挂号创建订单 入参：" + createOrderVoReq);
        CardDetailsInfoRespVO cardDetail = getCardDetail(createOrderVoReq.getCardId());
        // The card is required because buildLockSourceAppointmentRecordEntity dereferences it for
        // the ID number, name, phone and gender.
        if (null == cardDetail) {
            throw new AppointmentException("获取患者就诊卡信息失败，挂号异常!");
        }
        log.info("患者卡信息 " + JSONObject.toJSONString(cardDetail));

        //生成系统订单id
        AppointmentRecordEntity appointmentRecordEntity = null;
        // This single snowflake ID becomes both appointmentId and sysAppointmentId of the record.
        long sysAppointmentId = snowflakeIdWorker.nextId();
        //构建预约挂号记录
        appointmentRecordEntity = buildLockSourceAppointmentRecordEntity(sysAppointmentId, null, null,createOrderVoReq, cardDetail,null);

        log.info("订单信息：" + JSON.toJSONString(appointmentRecordEntity));

        // insertSelective writes only the non-null fields, leaving null columns to their database
        // defaults.
        appointmentRecordMapper.insertSelective(appointmentRecordEntity);
        appointmentRecordMapper.selectBySysAppointId(appointmentRecordEntity.getSysAppointmentId());

        return appointmentRecordEntity.getSysAppointmentId();
    }

    /**
     * Builds a same-day WAIT_PAY record with fixed names, a 0.01 fee and newly generated schedule
     * IDs. Unlike buildLockSourceAppointmentRecordEntity, it fetches the card itself and leaves
     * the patient fields null when no card is found.
     */
    private AppointmentRecordEntity buildAppointmentRecordEntity(long sysAppointmentId, GetScheduleResItems getScheduleResItem, DayAppointmentCreateOrderVoReq createOrderVoReq) {

        AppointmentRecordEntity appointmentRecordEntity = new AppointmentRecordEntity();
        appointmentRecordEntity.setAdmAddress("门诊二楼东边102室");
        appointmentRecordEntity.setAdmDate(createOrderVoReq.getAdmDate());
        // Byte.valueOf needs admTimeRange to already be a numeric string such as "1"; text such as
        // 上午 throws NumberFormatException.
        appointmentRecordEntity.setAdmRange(Byte.valueOf(createOrderVoReq.getAdmTimeRange()));
        appointmentRecordEntity.setAppointmentTime(new Date());
        appointmentRecordEntity.setAppointmentType(CURRENT_DAY_APPOINTMENT);
        appointmentRecordEntity.setAppointStatus(AppointmentStatusEnum.WAIT_PAY.getValue());
        appointmentRecordEntity.setCardId(createOrderVoReq.getCardId());
        // channelCode is filled from the request's channelName.
        appointmentRecordEntity.setChannelCode(createOrderVoReq.getChannelName());
        appointmentRecordEntity.setDeptCode(createOrderVoReq.getDeptCode());
        appointmentRecordEntity.setDeptName("测试科室");
        appointmentRecordEntity.setDocCode(createOrderVoReq.getDocCode());
        appointmentRecordEntity.setDocName("测试医生");
        appointmentRecordEntity.setHospitalCode(createOrderVoReq.getHospitalCode());
        appointmentRecordEntity.setHospitalName("主院区");
        appointmentRecordEntity.setInnerChannelCode("医院渠道编码");
        appointmentRecordEntity.setKeepSource(new Byte("1"));
        appointmentRecordEntity.setPatientCardNo(createOrderVoReq.getPatientCardNo());
        CardDetailsInfoRespVO cardDetail = getCardDetail(createOrderVoReq.getCardId());
        if(null != cardDetail) {
            appointmentRecordEntity.setPatientIdCard(cardDetail.getCredNo());
            appointmentRecordEntity.setPatientName(cardDetail.getPatientName());
            appointmentRecordEntity.setPatientPhone(cardDetail.getTel());
            appointmentRecordEntity.setPatientAge(IdCardUtil.getAgeByIdCard(cardDetail.getCredNo()));
            appointmentRecordEntity.setPatientSex(cardDetail.getGender().shortValue());
            appointmentRecordEntity.setPatientId(cardDetail.getPatientId());
        }
        // payAmount is kept as a string and regFee as a BigDecimal; both are 0.01 here, and the
        // later pay and refund steps parse payAmount.
        appointmentRecordEntity.setPayAmount("0.01");
        appointmentRecordEntity.setRegFee(new BigDecimal("0.01"));
        appointmentRecordEntity.setServiceFee(new BigDecimal("0"));
        // Schedule and time-slot IDs on this record are generated locally rather than taken from
        // HIS.
        appointmentRecordEntity.setScheduleHisId(String.valueOf(snowflakeIdWorker.nextId()));
        appointmentRecordEntity.setRegTitleName("主任医师");
        appointmentRecordEntity.setScheduleLevelName("上午");
        appointmentRecordEntity.setScheduleType("1");

        appointmentRecordEntity.setSysAppointmentId(String.valueOf(sysAppointmentId));
        appointmentRecordEntity.setSysScheduleId(String.valueOf(snowflakeIdWorker.nextId()));
        appointmentRecordEntity.setSysTimeArrangeId(String.valueOf(snowflakeIdWorker.nextId()));
        appointmentRecordEntity.setUserId(createOrderVoReq.getUserId());
        appointmentRecordEntity.setHisTimeArrangeId(createOrderVoReq.getTimeArrangeId());
        return appointmentRecordEntity;
    }

    /**
     * 当日挂号，锁源成功
     */
    private AppointmentRecordEntity buildLockSourceAppointmentRecordEntity(long sysAppointmentId
            ,LockOrderRes dayRegisterRes, GetScheduleResItems getScheduleResItem
            , DayAppointmentCreateOrderVoReq createOrderVoReq, CardDetailsInfoRespVO cardDetail, BookServiceRes bookServiceRes) {

        // Reads only sysAppointmentId, createOrderVoReq and cardDetail, and cardDetail must be
        // non-null. The record starts in WAIT_PAY with fixed department, doctor and hospital names
        // and a 0.01 fee.
        AppointmentRecordEntity appointmentRecordEntity = new AppointmentRecordEntity();
        appointmentRecordEntity.setAppointmentId(String.valueOf(sysAppointmentId));
        // The queue number is random: nextInt(100) yields 0–99, and adding 1 gives 1–100, so two
        // records can share a number.
        appointmentRecordEntity.setAppointmentNo(String.valueOf(new Random().nextInt(100) + 1));
        appointmentRecordEntity.setUserId(createOrderVoReq.getUserId());
        appointmentRecordEntity.setAdmDate(createOrderVoReq.getAdmDate());
        appointmentRecordEntity.setAdmAddress("门诊二楼东边103室");
        appointmentRecordEntity.setReceptId(String.valueOf(snowflakeIdWorker.nextId()));


        // Rewrites the request's half-day text into a code in place: 上午 → "1", 下午 → "2", anything
        // else → "3". This changes the caller's object, and a null admTimeRange throws
        // NullPointerException. The code is reused below for admRange and scheduleType.
        if(createOrderVoReq.getAdmTimeRange().equals("上午")){
            createOrderVoReq.setAdmTimeRange("1");
        }else if (createOrderVoReq.getAdmTimeRange().equals("下午")){
            createOrderVoReq.setAdmTimeRange("2");
        }else{
            createOrderVoReq.setAdmTimeRange("3");
        }
        appointmentRecordEntity.setAdmRange(Byte.valueOf(createOrderVoReq.getAdmTimeRange()));
        // appointmentTime here is the visit date parsed from admDate, not the booking moment used
        // in buildAppointmentRecordEntity.
        appointmentRecordEntity.setAppointmentTime(DateUtils.stringToSimpleDate(createOrderVoReq.getAdmDate()));
        appointmentRecordEntity.setAppointmentType(CURRENT_DAY_APPOINTMENT);
        appointmentRecordEntity.setAppointStatus(AppointmentStatusEnum.WAIT_PAY.getValue());
        // scheduleHisId is assigned twice from fresh snowflake IDs; the later assignment is the
        // one stored.
        appointmentRecordEntity.setScheduleHisId(String.valueOf(snowflakeIdWorker.nextId()));
        appointmentRecordEntity.setCardId(createOrderVoReq.getCardId());
        appointmentRecordEntity.setChannelCode(createOrderVoReq.getChannelName());
        appointmentRecordEntity.setDeptCode(createOrderVoReq.getDeptCode());
        appointmentRecordEntity.setDeptName("测试科室");
        appointmentRecordEntity.setDocCode(createOrderVoReq.getDocCode());
        appointmentRecordEntity.setDocName("测试医生");
        appointmentRecordEntity.setHospitalCode(createOrderVoReq.getHospitalCode());
        appointmentRecordEntity.setHospitalName("示例医疗中心");
        appointmentRecordEntity.setInnerChannelCode("医院渠道编码");
        appointmentRecordEntity.setKeepSource(new Byte("1"));
        appointmentRecordEntity.setAdmTimeRange(createOrderVoReq.getTimeArrange());
        appointmentRecordEntity.setPatientIdCard(cardDetail.getCredNo());
        appointmentRecordEntity.setPatientName(cardDetail.getPatientName());
        appointmentRecordEntity.setPatientPhone(cardDetail.getTel());
        // Age is derived from the card's ID number, and sex from the card's gender code.
        appointmentRecordEntity.setPatientAge(IdCardUtil.getAgeByIdCard(cardDetail.getCredNo()));
        appointmentRecordEntity.setPatientSex(cardDetail.getGender().shortValue());
        // patientId takes the card's organPmi, the same value that lock requests send to HIS as
        // the patient ID.
        appointmentRecordEntity.setPatientId(cardDetail.getOrganPmi());
        appointmentRecordEntity.setPatientCardNo(createOrderVoReq.getPatientCardNo());
        appointmentRecordEntity.setPayAmount("0.01");
        appointmentRecordEntity.setRegFee(new BigDecimal("0.01"));
        appointmentRecordEntity.setServiceFee(BigDecimal.ZERO);
        appointmentRecordEntity.setScheduleHisId(String.valueOf(snowflakeIdWorker.nextId()));
        appointmentRecordEntity.setRegTitleName("主任医师号");
        appointmentRecordEntity.setScheduleLevelName("主任医师号");
        appointmentRecordEntity.setScheduleType(createOrderVoReq.getAdmTimeRange());

        appointmentRecordEntity.setSysAppointmentId(String.valueOf(sysAppointmentId));
        appointmentRecordEntity.setSysScheduleId(String.valueOf(snowflakeIdWorker.nextId()));
        appointmentRecordEntity.setSysTimeArrangeId(String.valueOf(snowflakeIdWorker.nextId()));
        appointmentRecordEntity.setUserId(createOrderVoReq.getUserId());
        appointmentRecordEntity.setHisTimeArrangeId(createOrderVoReq.getTimeArrangeId());
        appointmentRecordEntity.setTakeTime(createOrderVoReq.getTimeArrange());
        appointmentRecordEntity.setRemark("当日挂号成功，待支付");
        return appointmentRecordEntity;
    }

    /**
     * 获取实时查询出来的排班详情
     */
    @Override
    public ConfirmAppointmentVo getConfirmAppointment(String confirmAppointmentId) {

        // Reads the snapshot saved by confirmAppointment. Jedis returns null for a missing or
        // expired key, and the null check below keeps the sort from running in that case.
        String confirmAppointmentVoStr = jedisCluster.get(confirmAppointmentId);
        ConfirmAppointmentVo confirmAppointmentVo = JSON.parseObject(confirmAppointmentVoStr, ConfirmAppointmentVo.class);
        List<TimeArrangeItems> timeArrangeItemsList = null;
        if (null != confirmAppointmentVo && !CollectionUtils.isEmpty(confirmAppointmentVo.getTimeArrangeItems())) {
            timeArrangeItemsList = confirmAppointmentVo.getTimeArrangeItems();
            // Sorts the cached time slots in place by start time; a slot with a null start time
            // would make the comparator throw.
            timeArrangeItemsList.sort(Comparator.comparing(TimeArrangeItems::getStartTime));
        }
        return confirmAppointmentVo;
    }

    @Override
    public GetConfirmPayInfoVoRes getConfirmPayInfo(String sysAppointmentId) {
        // Returns an empty response object, not null, when no record matches, so callers must
        // inspect its fields.
        AppointmentRecordEntity appointmentRecordEntity = appointmentRecordMapper.selectBySysAppointId(sysAppointmentId);
        GetConfirmPayInfoVoRes getConfirmPayInfoVoRes = new GetConfirmPayInfoVoRes();
        if (null == appointmentRecordEntity) {
            return getConfirmPayInfoVoRes;
        }
        getConfirmPayInfoVoRes.setCreateTime(appointmentRecordEntity.getCreatetime());
        // payAccount carries the record's payAmount string unchanged.
        getConfirmPayInfoVoRes.setPayAccount(appointmentRecordEntity.getPayAmount());
        getConfirmPayInfoVoRes.setSysAppointmentId(sysAppointmentId);
        getConfirmPayInfoVoRes.setAppointmentType(appointmentRecordEntity.getAppointmentType());
        getConfirmPayInfoVoRes.setPatientName(appointmentRecordEntity.getPatientName());
        return getConfirmPayInfoVoRes;
    }

    @Override
    public List<AppointmentRecordVo> selectByUserIdAndStatus(Map<String, Object> queryMap, String appCode, String channelCode) throws Exception {

        // Resolves the user's card IDs first and returns an empty list when there are none, so the
        // mapper never runs with an empty card list. The queryMap passed in is modified by adding
        // cardIdList.
        UcCardListReqVO reqVo = new UcCardListReqVO();
        // queryMap must hold userId and hospitalCode as strings; values of any other type fail
        // this cast.
        reqVo.setUserId((String) queryMap.get("userId"));
        reqVo.setOrganCode((String) queryMap.get("hospitalCode"));
        reqVo.setAppCode(appCode);
        reqVo.setChannelCode(channelCode);
        List<String> cardIdList = getCardIdList(reqVo);

        List<AppointmentRecordEntity> appointmentRecordEntityList = null;
        // 查询到的用户卡编号为0个，直接返回空列表
        if (cardIdList.size() < 1) {
            return new ArrayList<>();
        }
        queryMap.put("cardIdList", cardIdList);
        appointmentRecordEntityList = appointmentRecordMapper.selectByUserIdAndStatus(queryMap);

        return buildAppointmentRecordVo(appointmentRecordEntityList);
    }

    private FrontRequest<GetScheduleReqVO> buildGetScheduleGatewayReq(DayAppointmentCreateOrderVoReq dayAppointmentCreateOrderVoReq) {
        // Builds a single-day schedule query (begin and end are both admDate) for one department
        // and doctor, with a fresh transaction ID.
        FrontRequest<GetScheduleReqVO> gatewayRequest = new FrontRequest<>();
        GetScheduleReqVO getScheduleReqVO = new GetScheduleReqVO();
        getScheduleReqVO.setBgDate(dayAppointmentCreateOrderVoReq.getAdmDate());
        getScheduleReqVO.setEdDate(dayAppointmentCreateOrderVoReq.getAdmDate());
        getScheduleReqVO.setLocCode(dayAppointmentCreateOrderVoReq.getDeptCode());
        getScheduleReqVO.setDocCode(dayAppointmentCreateOrderVoReq.getDocCode());
        gatewayRequest.setBody(getScheduleReqVO);
        gatewayRequest.setChannelName(dayAppointmentCreateOrderVoReq.getChannelName());
        gatewayRequest.setChannel(dayAppointmentCreateOrderVoReq.getChannelName());
        gatewayRequest.setOrganCode(propertiesConstant.getOrganCode());
        gatewayRequest.setTransactionId(String.valueOf(snowflakeIdWorker.nextId()));
        return gatewayRequest;
    }


    @Override
    public List<AppointmentRecordVo> getAppointRecordByCardList(String userId, String hospitalCode, String appCode, String channelCode) throws AppointmentException{
        //根据当前用户从就诊服务获取用户的就诊卡,查询到的就诊卡列表
        UcCardListReqVO reqVo = new UcCardListReqVO();
        // Lists the user's paid or awaiting-payment appointments across all their cards for the
        // coming seven days, then drops same-day bookings still awaiting payment.
        reqVo.setUserId(userId);
        reqVo.setOrganCode(hospitalCode);
        reqVo.setAppCode(appCode);
        reqVo.setChannelCode(channelCode);
        List<String> cardIdList = getCardIdList(reqVo);

        if (CollectionUtils.isEmpty(cardIdList)) {
            return new ArrayList<>();
        }

        List<AppointmentRecordEntity> appointmentRecordEntityList = null;


        Date startDate = DateUtils.getCurrentDate();
        Map queryMap = new HashMap();
        // admDateStart and admDateEnd bound the visit date to a seven-day range from today and
        // reach the mapper as strings from DateUtils.dateToSimpleString.
        queryMap.put("admDateStart", DateUtils.dateToSimpleString(startDate));
        // 查询条件为七天
        queryMap.put("admDateEnd", DateUtils.dateToSimpleString(DateUtils.getDateAfter(startDate, 7)));
        queryMap.put("userId", userId);
        List<Integer> appointStatusList = new ArrayList<>();
        appointStatusList.add(AppointmentStatusEnum.PAY.getValue());
        appointStatusList.add(AppointmentStatusEnum.WAIT_PAY.getValue());
        queryMap.put("appointStatus", appointStatusList);
        //当前时间
        queryMap.put("now", DateUtils.dateToSimpleString(startDate));
        queryMap.put("hospitalCode", hospitalCode);
        //当前用户的就诊卡列表
        queryMap.put("cardIdList", cardIdList);
        //七天内已支付或待支付的挂号信息
        appointmentRecordEntityList = appointmentRecordMapper.selectByUserIdAndStatus(queryMap);

        //去除当日挂号待支付的信息
        appointmentRecordEntityList = appointmentRecordEntityList.stream()
                .filter(appointmentRecordEntity -> appointmentRecordEntity.getAppointmentType() != AppointmentTypeEnums.DAY_APPOINTMENT.getValue().intValue()
                        || !appointmentRecordEntity.getAppointStatus().equals(AppointmentStatusEnum.WAIT_PAY.getValue()))
                .collect(Collectors.toList());

        // After the filter, a record survives unless it is both of DAY_APPOINTMENT type and
        // WAIT_PAY. For example, a paid day booking stays, a pending advance booking stays, and a
        // pending day booking is removed.
        List<AppointmentRecordVo> appointmentRecordVoList = buildAppointmentRecordVo(appointmentRecordEntityList);
        return appointmentRecordVoList;
    }

    /**
     * 获取当前用户就诊卡列表
     * @param reqVo
     * @return
     * @throws AppointmentException
     */
    private List<String> getCardIdList(UcCardListReqVO reqVo) throws  AppointmentException{
        // Flattens each patient's card list into one list of card IDs. Patients without cards are
        // skipped, as are cards that are null or have a null or empty ID. Duplicate IDs are kept.
        ArrayList<String> cardIdList = new ArrayList<>();
        //根据当前用户从就诊服务获取用户的就诊卡
        log.error("getCardIdList start-------reqVo:{}",reqVo);
        BaseResponse<List<UserPatientListRespVO>> resp = getCardInfoUtil.getUserCardList(reqVo);
        // Serializing and re-parsing turns whatever element type the response carries into typed
        // UserPatientListRespVO objects.
        List<UserPatientListRespVO> userPatientListRespVOList = JSONObject.parseArray(JSONObject.toJSONString(resp.getData()), UserPatientListRespVO.class);
        for (UserPatientListRespVO userPatientListRespVO:userPatientListRespVOList) {
            List<UserCardListRespVO> userCardListRespVOList = userPatientListRespVO.getUserCardListRespVOS();
            if(userCardListRespVOList == null || userCardListRespVOList.size() <=0){
                continue;
            }
            for (UserCardListRespVO userCardListRespVO:userCardListRespVOList) {
                if(userCardListRespVO == null || userCardListRespVO.getCardId()==null || "".equals(userCardListRespVO.getCardId())){
                    continue;
                }
                cardIdList.add(userCardListRespVO.getCardId());
            }
        }
        return cardIdList;
    }

    @Override
    public List<AppointmentRecordVo> getMyRegistrationList(RegisterationQueryParamsDTO registerationQueryParamsDTO) throws Exception {

        // Loads the records matching the query DTO and converts them. It then adds a day flag and
        // auto-cancel timing to each, using the hospital configuration, which is queried once for
        // all records.
        log.info("我的挂号记录  入参：" + JSON.toJSONString(registerationQueryParamsDTO));
        String hospitalCode = registerationQueryParamsDTO.getHospitalCode();
        List<AppointmentRecordEntity> appointmentRecordEntityList = appointmentRecordMapper.getMyRegistrationList(registerationQueryParamsDTO);
        log.info("我的挂号记录  查询结果：" + JSON.toJSONString(appointmentRecordEntityList));
        List<AppointmentRecordVo> appointmentRecordVoList = buildAppointmentRecordVo(appointmentRecordEntityList);

        // 查询医院配置信息
        HospitalConfigEntity hospitalConfigEntity = hospitalConfigMapper.selectByHospitalCode(hospitalCode);
        for (int i = 0; i < appointmentRecordVoList.size(); i++) {
            AppointmentRecordVo appointmentRecordVo = appointmentRecordVoList.get(i);
            String admDate = appointmentRecordVo.getAdmDate();
            //判断字符串哪个日期靠前  前面靠前  null判空   若相等则选取admDate 否则就是在就诊当前时间之前
            boolean flag = DateUtils.judgeDate(appointmentRecordVo.getAdmDate(), String.valueOf(LocalDate.now()));
            // isTheDay is 0 for today and otherwise 1 or -1 from DateUtils.judgeDate. This
            // overrides the 1/-1 value set in buildAppointmentRecordVo, which never produces 0.
            if (admDate.equals(String.valueOf(LocalDate.now()))) {
                appointmentRecordVo.setIsTheDay(0L);
            } else if (flag == true) {
                appointmentRecordVo.setIsTheDay(1L);
            } else if (flag == false) {
                appointmentRecordVo.setIsTheDay(-1L);
            }
            // Without a configured auto-cancel time, the window is 8 minutes: expiredtime is 480
            // seconds and expiredendtime is createtime in milliseconds plus 480 × 1000. For
            // example, createtime 1,000,000 gives 1,480,000.
            if (hospitalConfigEntity == null || hospitalConfigEntity.getAppointAutoCancelMin() == null) {
                appointmentRecordVo.setExpiredtime(8 * 60L);
                appointmentRecordVo.setExpiredendtime((appointmentRecordVo.getCreatetime() + appointmentRecordVo.getExpiredtime() * 1000L));
            } else {
                // With a configured value of, for example, 15 minutes, expiredtime is 900 seconds
                // and expiredendtime is createtime plus 900,000 ms.
                int cancel = hospitalConfigEntity.getAppointAutoCancelMin();
                appointmentRecordVo.setExpiredtime(hospitalConfigEntity.getAppointAutoCancelMin() * 60);
                appointmentRecordVo.setExpiredendtime((appointmentRecordVo.getCreatetime() + hospitalConfigEntity.getAppointAutoCancelMin() * 60 * 1000));
            }
        }
        log.info("我的挂号记录  返回对象 ：" + JSON.toJSONString(appointmentRecordVoList));
        return appointmentRecordVoList;
    }

    private List<AppointmentRecordVo> buildAppointmentRecordVo(List<AppointmentRecordEntity> appointmentRecordEntityList) throws AppointmentException {
        // Converts entities to list VOs, and null or empty input gives an empty list. Each record
        // triggers a remote card lookup for the card type name, so cost grows with the size of the
        // list.
        if (CollectionUtils.isEmpty(appointmentRecordEntityList)) {
            return new ArrayList<>();
        }
        log.info("本人诊疗挂号数据 ------>{}",appointmentRecordEntityList);
        List<AppointmentRecordVo> appointmentRecordVoList = new ArrayList<>();
        for (int i = 0; i < appointmentRecordEntityList.size(); i++) {
            AppointmentRecordEntity appointmentRecordEntity = appointmentRecordEntityList.get(i);
            // Records without payAmount are skipped because regFee below is built with new
            // BigDecimal(payAmount), which rejects an empty string.
            if (StringUtils.isEmpty(appointmentRecordEntity.getPayAmount())){
                continue;
            }
            AppointmentRecordVo appointmentRecordVo = new AppointmentRecordVo();
            appointmentRecordVo.setAdmDate(appointmentRecordEntity.getAdmDate());
            appointmentRecordVo.setAdmTimeRange(appointmentRecordEntity.getAdmTimeRange());
            Integer appointStatus = appointmentRecordEntity.getAppointStatus();
            // Every status in WAIT_CONFIRMED (11, 15, 16, 17, 18) is shown to clients as the
            // single WAIT_HIS_CONFIRM value.
            if (WAIT_CONFIRMED.contains(appointStatus)) {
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
            // createtime stays unset when the entity has none; getMyRegistrationList later reads
            // it to compute the expiry end time.
            if (appointmentRecordEntity.getCreatetime() != null) {
                long createtime = appointmentRecordEntity.getCreatetime().getTime();
                appointmentRecordVo.setCreatetime(createtime);
            }
            // 计算距离就诊日期还有多少天
            long daysRemaining = 0;
            // Parse or date errors leave daysRemaining at 0 instead of failing the whole list.
            try {
                daysRemaining = DateUtils.getDistanceDays(String.valueOf(LocalDate.now()), appointmentRecordEntity.getAdmDate());
            } catch (Exception e) {
                log.error("-------计算距离就诊日失败-------");
            }
            appointmentRecordVo.setDaysRemaining(daysRemaining);

            boolean flag = DateUtils.judgeDate(appointmentRecordEntity.getAdmDate(), String.valueOf(LocalDate.now()));
            appointmentRecordVo.setIsTheDay(flag ? 1L : -1L);

            CardDetailsInfoReqVO cardDetailsInfoReqVO = new CardDetailsInfoReqVO();
            cardDetailsInfoReqVO.setCardId(appointmentRecordEntity.getCardId());
            // This lookup uses channel "app", while getCardDetail uses "wx".
            cardDetailsInfoReqVO.setChannelCode("app");
            CardDetailsInfoRespVO cardDetailsInfoRespVO = getCardInfoUtil.getCardDetail(cardDetailsInfoReqVO);
            if (null != cardDetailsInfoRespVO && null != cardDetailsInfoRespVO.getCardTypeName()) {
                appointmentRecordVo.setPatientCardName(cardDetailsInfoRespVO.getCardTypeName());
            }
            appointmentRecordVoList.add(appointmentRecordVo);
        }
        return appointmentRecordVoList;
    }


    @Override
    public AppointmentRecordDetailVo getMyRegistrationDetail(String sysAppointmentId) throws AppointmentException {
        // Loads one record by system ID and throws AppointmentException when it is missing. Card
        // name, age and sex are added only when the card lookup returns a card type name.
        log.info("AppointmentServiceImpl.getMyRegistrationDetail->请求参数sysAppointmentId:{}", sysAppointmentId);
        AppointmentRecordEntity appointmentRecordEntity = appointmentRecordMapper.selectBySysAppointId(sysAppointmentId);
        if (null == appointmentRecordEntity) {
            log.error("AppointmentServiceImpl.getMyRegistrationDetail->查询结果为空，查询请求参数sysAppointmentId为:{}", sysAppointmentId);
            throw new AppointmentException();
        }
        String hospitalCode = appointmentRecordEntity.getHospitalCode();
        CardDetailsInfoReqVO cardDetailsInfoReqVO = new CardDetailsInfoReqVO();
        cardDetailsInfoReqVO.setCardId(appointmentRecordEntity.getCardId());
        cardDetailsInfoReqVO.setChannelCode("app");

        AppointmentRecordDetailVo appointmentRecordDetailVo = new AppointmentRecordDetailVo();
        // 添加就诊人信息
        CardDetailsInfoRespVO cardDetailsInfoRespVO = getCardInfoUtil.getCardDetail(cardDetailsInfoReqVO);
        if (null != cardDetailsInfoRespVO && null != cardDetailsInfoRespVO.getCardTypeName()) {
            appointmentRecordDetailVo.setPatientCardName(cardDetailsInfoRespVO.getCardTypeName());
            // 添加患者年龄和性别
            int age = 0;
            try {
                // Age is computed from the card's birth string; a ParseException is rethrown as
                // AppointmentException, so the whole detail call fails.
                age = DateUtils.getAgeByBirth(DateUtils.stringToSimpleDate(cardDetailsInfoRespVO.getBirth()));
            } catch (ParseException e) {
                throw new AppointmentException("年龄转化异常！");
            }
            appointmentRecordDetailVo.setPatientAge(age);
            appointmentRecordDetailVo.setPatientSex(cardDetailsInfoRespVO.getGender().intValue());
        }
        // hospitalCode comes from the stored record, so the auto-cancel setting follows the
        // hospital where the booking was made.
        buildAppointmentRecordDetailVo(appointmentRecordDetailVo, appointmentRecordEntity, hospitalCode);
        return appointmentRecordDetailVo;
    }

    private void buildAppointmentRecordDetailVo(AppointmentRecordDetailVo appointmentRecordDetailVo,
                                                AppointmentRecordEntity appointmentRecordEntity, String hospitalCode) {
        // Copies record fields into the detail view and derives the formatted date, weekday,
        // address, expiry window, day flag, days remaining and display status. The record's
        // createtime must be non-null because it is read with getTime.
        appointmentRecordDetailVo.setRemark(appointmentRecordEntity.getRemark());
        appointmentRecordDetailVo.setId(appointmentRecordEntity.getId());
        appointmentRecordDetailVo.setPatientName(appointmentRecordEntity.getPatientName());
        appointmentRecordDetailVo.setSysAppointmentId(appointmentRecordEntity.getSysAppointmentId());
        Date admDate = DateUtils.stringToSimpleDate(appointmentRecordEntity.getAdmDate());
        // admDate is parsed and then reformatted by DateUtils.dateToYMDString for display.
        appointmentRecordDetailVo.setAdmDate(DateUtils.dateToYMDString(admDate));
        appointmentRecordDetailVo.setAdmTimeRange(appointmentRecordEntity.getAdmTimeRange());
        appointmentRecordDetailVo.setWeekday(DateUtils.getWeekZhou(appointmentRecordEntity.getAdmDate()));
        appointmentRecordDetailVo.setDocName(appointmentRecordEntity.getDocName());
        appointmentRecordDetailVo.setDeptName(appointmentRecordEntity.getDeptName());
        // The address shown is hospital name and department name joined by a space; for example,
        // 主院区 and 内科 give "主院区 内科".
        appointmentRecordDetailVo.setAdmAddress(appointmentRecordEntity.getHospitalName() + " " + appointmentRecordEntity.getDeptName());
        appointmentRecordDetailVo.setPatientCardNo(appointmentRecordEntity.getPatientCardNo());
        appointmentRecordDetailVo.setCreatetime(appointmentRecordEntity.getCreatetime().getTime());
        appointmentRecordDetailVo.setPayChannel(appointmentRecordEntity.getPayChannelCode());

        // 查询医院配置信息
        HospitalConfigEntity hospitalConfigEntity = hospitalConfigMapper.selectByHospitalCode(hospitalCode);
        // Same expiry rule as the list view: by default 480 s and createtime + 480,000 ms,
        // otherwise the configured minutes × 60 seconds and × 60,000 ms.
        if (hospitalConfigEntity == null || hospitalConfigEntity.getAppointAutoCancelMin() == null) {
            appointmentRecordDetailVo.setExpiredtime(480L);
            appointmentRecordDetailVo.setExpiredendtime(appointmentRecordEntity.getCreatetime().getTime() + 480000L);
        } else {
            int cancel = hospitalConfigEntity.getAppointAutoCancelMin();
            appointmentRecordDetailVo.setExpiredtime(hospitalConfigEntity.getAppointAutoCancelMin() * 60);
            appointmentRecordDetailVo.setExpiredendtime((appointmentRecordDetailVo.getCreatetime() + hospitalConfigEntity.getAppointAutoCancelMin() * 60 * 1000));
        }
        appointmentRecordDetailVo.setAppointmentType(appointmentRecordEntity.getAppointmentType());
        appointmentRecordDetailVo.setAdmRange(appointmentRecordEntity.getAdmRange());
        appointmentRecordDetailVo.setRegTitleName(appointmentRecordEntity.getRegTitleName());
        appointmentRecordDetailVo.setTakeTime(appointmentRecordEntity.getTakeTime());
        appointmentRecordDetailVo.setTakeAddress(appointmentRecordEntity.getTakeAddress());
        appointmentRecordDetailVo.setScheduleLevelName(appointmentRecordEntity.getScheduleLevelName());
        // The fee shown is payAmount (registration fee plus diagnosis fee for advance bookings),
        // parsed as a BigDecimal.
        appointmentRecordDetailVo.setRegFee(new BigDecimal(appointmentRecordEntity.getPayAmount()));
        appointmentRecordDetailVo.setAppointmentNo(appointmentRecordEntity.getAppointmentNo());
        appointmentRecordDetailVo.setPayAccdate(appointmentRecordEntity.getPayAccdate());
        Integer appointStatus = appointmentRecordEntity.getAppointStatus();
        if (WAIT_CONFIRMED.contains(appointStatus)) {
            appointStatus = AppointmentStatusEnum.WAIT_HIS_CONFIRM.getValue();
        }
        String admDateStr = appointmentRecordEntity.getAdmDate();
        //判断字符串哪个日期靠前  前面靠前  null判空   若相等则选取admDate 否则就是在日期之前
        boolean flag = DateUtils.judgeDate(appointmentRecordEntity.getAdmDate(), String.valueOf(LocalDate.now()));
        // Same three-way day flag as getMyRegistrationList: 0 for today, otherwise 1 or -1 from
        // judgeDate.
        if (admDateStr.equals(String.valueOf(LocalDate.now()))) {
            appointmentRecordDetailVo.setIsTheDay(0L);
        } else if (flag == true) {
            appointmentRecordDetailVo.setIsTheDay(1L);
        } else if (flag == false) {
            appointmentRecordDetailVo.setIsTheDay(-1L);
        }
        // 计算距离就诊日期还有多少天
        try {
            long daysRemaining = DateUtils.getDistanceDays(String.valueOf(LocalDate.now()), appointmentRecordEntity.getAdmDate());
            appointmentRecordDetailVo.setDaysRemaining(daysRemaining);
        } catch (Exception e) {
            log.error("======计算距诊断日还剩下天数失败=====");
        }
        // The status is set after the WAIT_CONFIRMED collapse above, so the detail and list views
        // report the same value.
        appointmentRecordDetailVo.setAppointStatus(appointStatus);
        appointmentRecordDetailVo.setRefundMoney(appointmentRecordEntity.getReturnAmount());
        appointmentRecordDetailVo.setRefundTime(appointmentRecordEntity.getReturnAccdate());
        appointmentRecordDetailVo.setCancelType(appointmentRecordEntity.getCancleType());
    }


    @Override
    public void cancelAppointment(CancelAppointmentVoReq cancelAppointmentVoReq) throws AppointmentException {
        // Only records with status 2 or 20 can be cancelled. For APPOINT_SUCCESS records HIS is
        // asked to cancel first, and any code other than "1" aborts before local changes. Other
        // cancellable records are marked cancelled locally only.
        AppointmentRecordEntity appointmentRecordEntity = appointmentRecordMapper.selectBySysAppointId(cancelAppointmentVoReq.getSysAppointmentId());
        List<Integer> cancelAble = Arrays.asList(2, 20);
        if (null == appointmentRecordEntity || !cancelAble.contains(appointmentRecordEntity.getAppointStatus())) {
            throw new AppointmentException("此订单不可取消！");
        }
        if (AppointmentStatusEnum.APPOINT_SUCCESS.getValue().equals(appointmentRecordEntity.getAppointStatus())) {
            //构建his取消挂号报文
            GatewayRequest<CancelRegisterReq> gatewayRequest = buildCancelRegisterGatewayReq(cancelAppointmentVoReq, appointmentRecordEntity);


            // The GatewayRequest built above is only serialized into the audit row. The actual
            // call uses a FrontRequest carrying just the HIS appointment ID, with sysAppointmentId
            // as its transaction ID.
            BusinessResultEntity businessResultEntity = new BusinessResultEntity();
            businessResultEntity.setChannelCode(appointmentRecordEntity.getChannelCode());
            businessResultEntity.setBusinessType(new Byte(BusinessTypeEnums.REFUND_WRITE.getValue().toString()));
            businessResultEntity.setHisRequest(JSON.toJSONString(gatewayRequest));
            businessResultMapper.insertSelective(businessResultEntity);

            //请求his取消挂号
            FrontRequest<CancelRegisterReq> param = new FrontRequest<>();
            CancelRegisterReq cancelRegisterReq = new CancelRegisterReq();
            cancelRegisterReq.setAppointId(appointmentRecordEntity.getAppointmentId());
            param.setTransactionId(appointmentRecordEntity.getSysAppointmentId());
            param.setBody(cancelRegisterReq);
            log.info("请求his取消挂号入参->{}",JSON.toJSONString(param));
            FrontResponse<CancelRegisterRes> cancelRegisterResFrontResponse = appointApi.cancelRegister(param);
            log.info("请求his取消挂号出参->{}",JSON.toJSONString(cancelRegisterResFrontResponse));
            // A null response throws before the audit row is updated, so that row keeps only the
            // request.
            if (cancelRegisterResFrontResponse == null) {
                throw new AppointmentException("取消挂号请求无响应，请重试");
            }
            businessResultEntity.setErrorCode(cancelRegisterResFrontResponse.getErrCode());
            businessResultEntity.setErrorMsg(cancelRegisterResFrontResponse.getMessage());
            businessResultEntity.setHisResponse(JSON.toJSONString(cancelRegisterResFrontResponse));
            businessResultEntity.setTransationId(cancelRegisterResFrontResponse.getTransactionId());
            businessResultEntity.setStatus(new Byte("0"));
            // 记录his取消挂号结果
            businessResultMapper.updateByPrimaryKeySelective(businessResultEntity);
            // The audit row is written before this check, so refused cancellations are recorded
            // too.
            if (!"1".equals(cancelRegisterResFrontResponse.getCode())) {
                throw new AppointmentException(cancelRegisterResFrontResponse.getMessage());
            }
        }
        // Reached after a successful HIS cancel, or directly for cancellable statuses other than
        // APPOINT_SUCCESS; the selective update writes only the non-null fields of the loaded
        // entity.
        appointmentRecordEntity.setAppointStatus(AppointmentStatusEnum.CANCEL.getValue());
        appointmentRecordEntity.setCancleTime(new Date());
        appointmentRecordEntity.setCancleType(CancelTypeEnum.CHANNEL_CANCEL.getValue());
        appointmentRecordEntity.setCancleReason("用户取消");
        appointmentRecordEntity.setRemark("您已取消本次预约挂号");
        appointmentRecordEntity.setCancleChannelCode(cancelAppointmentVoReq.getChannelName());
        appointmentRecordMapper.updateByPrimaryKeySelective(appointmentRecordEntity);
    }




    /**
     * 预约 退号
     */
    @Override
    public BaseResponse<String> withdrawNumber(WithdrawNumberVoReq withdrawNumberVoReq) throws AppointmentException {
        // Returns a paid appointment. It checks status and date, asks HIS to return the number,
        // and marks the pay order and record as awaiting refund confirmation. It then sends a
        // signed refund request to the payment platform and records the outcome. HIS failures
        // throw from invokeHisReturnRegister before any status changes.
        AppointmentRecordEntity appointmentRecordEntity = appointmentRecordMapper.selectBySysAppointId(withdrawNumberVoReq.getSysAppointmentId());
        if (appointmentRecordEntity == null || appointmentRecordEntity.getAppointStatus() == null) {
            throw new AppointmentException("当前挂号记录查询为空！");
        }

        if (!appointmentRecordEntity.getAppointStatus().equals(AppointmentStatusEnum.PAY.getValue())) {
            throw new AppointmentException("当前状态不能退款！");
        }
        // judgeDate(today, admDate) must be true to continue, otherwise the same-day message is
        // thrown; the empty if branch simply means the return is allowed.
        boolean overdueRefundDate = DateUtils.judgeDate(String.valueOf(LocalDate.now()), appointmentRecordEntity.getAdmDate());
        if (overdueRefundDate) {
        } else {
            throw new AppointmentException("就诊当日不能退号，如需退号请至医院窗口咨询办理。");
        }

        // Merchant config is looked up with the registration business sequence (getBizSysSeqGH); a
        // missing entry returns an error response instead of throwing.
        ServiceMerchantConfigEntity serviceMerchantConfigEntity = serviceMerchantConfigMapper.selectByMerSeqAndSysSeq(propertiesConstant.getMchCode(), propertiesConstant.getBizSysSeqGH());
        if (null == serviceMerchantConfigEntity) {
            return BaseResponse.error("业务配置信息为空，退款失败");
        }

        AppointmentPayorderEntity payorderEntity = appointmentPayOrderMapper.selectBySysAppointmentId(appointmentRecordEntity.getSysAppointmentId());
        // A deal sequence from the payment order is required because the refund request identifies
        // the platform transaction by it.
        if (payorderEntity == null || payorderEntity.getDealSeq() == null || "".equals(payorderEntity.getDealSeq())) {
            throw new AppointmentException("DealSeq为空！");
        }
        GatewayRequest<ReturnRegisterReq> gatewayRequest = buildWithdrawNumberGatewayReq(appointmentRecordEntity);

        BusinessResultEntity businessResultEntity = new BusinessResultEntity();
        businessResultEntity.setChannelCode(appointmentRecordEntity.getChannelCode());
        businessResultEntity.setBusinessType(new Byte(BusinessTypeEnums.CANCEL_APPOINTMENT.getValue().toString()));
        businessResultEntity.setHisRequest(JSON.toJSONString(gatewayRequest));
        businessResultMapper.insertSelective(businessResultEntity);

        // 请求his退挂
        String message = "取消预约 退号 withdrawNumber";
        // Any HIS failure throws here, leaving the audit row with only its request and the
        // appointment record untouched.
        GatewayResponse<ReturnRegisterRes> gatewayResponse = invokeHisReturnRegister(gatewayRequest, message);
        businessResultEntity.setErrorCode(gatewayResponse.getErrCode());
        businessResultEntity.setErrorMsg(gatewayResponse.getMsg());
        businessResultEntity.setHisResponse(JSON.toJSONString(gatewayResponse));
        //和支付挂号使用同一个交易单号
        businessResultEntity.setTransationId(appointmentRecordEntity.getPayTransationId());
        businessResultEntity.setStatus(new Byte("0"));

        // 更改预约支付记录表的支付状态（退款中）
        String sysAppointmentId = appointmentRecordEntity.getSysAppointmentId();
        AppointmentPayorderEntity appointmentPayorderEntity = new AppointmentPayorderEntity();
        appointmentPayorderEntity.setSysAppointmentId(sysAppointmentId);
        // The pay order moves to "application succeeded, awaiting confirmation" before the
        // platform refund is requested; its final refund status is set below from the platform's
        // answer.
        appointmentPayorderEntity.setRefundStatus((byte) RefundStatusEnum.SUCCESSFUL_APPLICATION_AWAITS_CONFIRMATION.getValue().intValue());
        appointmentPayorderEntity.setRefundChannelCode((byte) RefundChannelCodeEnum.CURRENT_SYSTEM_REFUND.getValue().intValue());
        appointmentPayOrderMapper.updateRefundStatusBySysAppointmentId(appointmentPayorderEntity);

        // 向挂号单添加等待退款确认状态，记录退款时间
        appointmentRecordEntity.setAppointStatus(AppointmentStatusEnum.WAIT_REFUND_CONFIRM.getValue());
        // The cancel time is the moment of the return request, saved together with the
        // WAIT_REFUND_CONFIRM status by the selective update below.
        appointmentRecordEntity.setCancleTime(new Date());

        // 向挂号单表添加his获取的数据
        appointmentRecordMapper.updateByPrimaryKeySelective(appointmentRecordEntity);

        // 应用的是第三方退款。获取退款信息去请求退款。
        // 查询出第三方交易流水号。向第三方发起退款请求。
        if (null != payorderEntity && payorderEntity.getDealSeq() != null && !"".equals(payorderEntity.getDealSeq())) {
            // The refund amount equals the total amount, so the whole payAmount is returned; for
            // example, payAmount "12.5" gives 12.5 for both.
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
            // The signature is computed from the fields set above with the merchant's applyKey;
            // changing any field after this line would make it stale.
            Map<String, String> map = SignUtil.getKeyAndValue(requestRefundOrderVoReq);
            String sign = SignUtil.createSign(map, serviceMerchantConfigEntity.getApplyKey());
            requestRefundOrderVoReq.setSign(sign);
            log.info("refund method--------> begain");
            BaseResponse<String> baseResponse = refund(requestRefundOrderVoReq);
            log.info("refund请求退款返回信息：baseResponse:{}", baseResponse);

            //退款申请成功，等待退款确认
            if (baseResponse != null && "1".equals(baseResponse.getCode())) {
                appointmentPayorderEntity.setRefundStatus((byte) RefundStatusEnum.REFUND_AND_CONFIRMATION.getValue().intValue());
                appointmentPayorderEntity.setRefundTime(new Date());
                appointmentPayOrderMapper.updateRefundStatusBySysAppointmentId(appointmentPayorderEntity);
            } else {
                appointmentPayorderEntity.setRefundStatus((byte) RefundStatusEnum.APPLICATION_UNKNOWN.getValue().intValue());
                appointmentPayOrderMapper.updateRefundStatusBySysAppointmentId(appointmentPayorderEntity);
            }

            // The platform's reply is stored on the audit row and also returned to the caller
            // unchanged.
            businessResultEntity.setPlatformResponse(JSON.toJSONString(baseResponse));
            businessResultMapper.updateByPrimaryKeySelective(businessResultEntity);
            return baseResponse;
        } else {
            throw new AppointmentException("DealSeq为空！");
        }
    }

    @Override
    public BaseResponse<String> appointReturnNumber(WithdrawNumberVoReq withdrawNumberVoReq) throws AppointmentException{
        //查询预约挂号记录
        AppointmentRecordEntity appointmentRecordEntity = appointmentRecordMapper.selectBySysAppointId(withdrawNumberVoReq.getSysAppointmentId());
        // Like withdrawNumber but without a platform refund: after the same status and date
        // checks, it asks HIS to return the number. On success it marks the record awaiting refund
        // confirmation with cancel details. Whenever no exception is thrown, it returns success.
        if (appointmentRecordEntity == null || appointmentRecordEntity.getAppointStatus() == null) {
            throw new AppointmentException("当前挂号记录查询为空！");
        }

        if (!appointmentRecordEntity.getAppointStatus().equals(AppointmentStatusEnum.PAY.getValue())) {
            throw new AppointmentException("当前状态不能退款！");
        }
        //就诊当日不能退号
        boolean overdueRefundDate = DateUtils.judgeDate(String.valueOf(LocalDate.now()), appointmentRecordEntity.getAdmDate());
        if (overdueRefundDate) {
        } else {
            throw new AppointmentException("就诊当日不能退号，如需退号请至医院窗口咨询办理。");
        }


        //如果预约记录存在，向his发起退号请求,调用his退号接口
        GatewayRequest<ReturnRegisterReq> gatewayRequest = returnRegGatewayReq(withdrawNumberVoReq, appointmentRecordEntity);

        // The audit row type here is REFUND_WRITE, while withdrawNumber logs the same HIS call as
        // CANCEL_APPOINTMENT.
        BusinessResultEntity businessResultEntity = new BusinessResultEntity();
        businessResultEntity.setChannelCode(appointmentRecordEntity.getChannelCode());
        businessResultEntity.setBusinessType(new Byte(BusinessTypeEnums.REFUND_WRITE.getValue().toString()));
        businessResultEntity.setHisRequest(JSON.toJSONString(gatewayRequest));
        businessResultMapper.insertSelective(businessResultEntity);

        // 请求his退挂
        GatewayResponse<ReturnRegisterRes> gatewayResponse = invokeHisReturnRegister(gatewayRequest, "");
        // his退号成功
        if (gatewayResponse.isSuccess()) {
            //设置退号状态
            appointmentRecordEntity.setAppointStatus(AppointmentStatusEnum.WAIT_REFUND_CONFIRM.getValue());
            // The cancel channel is taken from the request's payChannel.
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
            businessResultEntity.setStatus(new Byte("0"));
            // 向挂号单表添加his获取的退款数据
            businessResultMapper.updateByPrimaryKeySelective(businessResultEntity);
        } else {
            // The failure path records cancel type, reason and the HIS message but keeps the
            // status, so the record stays paid.
            log.info("his退号失败：" + gatewayResponse.getMsg());
            appointmentRecordEntity.setCancleType(CancelTypeEnum.CHANNEL_CANCEL.getValue());
            appointmentRecordEntity.setCancleReason("用户取消");
            appointmentRecordEntity.setRemark("HIS退号失败:" + gatewayResponse.getMsg());
            appointmentRecordMapper.updateByPrimaryKeySelective(appointmentRecordEntity);
        }
        return BaseResponse.success();
    }

    public GatewayRequest<ReturnRegisterReq> returnRegGatewayReq(WithdrawNumberVoReq withdrawNumberVoReq,
                                                                 AppointmentRecordEntity appointmentRecordEntity) {
        // HIS identifies the registration by admId, the admission ID saved in
        // payAppointmentPayToHis; the channel name comes from payChannel and the channel from
        // channelCode.
        GatewayRequest<ReturnRegisterReq> gatewayRequest = new GatewayRequest<>();
        ReturnRegisterReq returnRegisterReq = new ReturnRegisterReq();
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
     * 退款
     */
    private BaseResponse<String> refund(RequestRefundOrderVoReq requestRefundOrderVoReq) {
        // 退款
        try {
            // Posts the refund request as JSON to the configured refund URL and maps the body to
            // BaseResponse. Transport or parse exceptions become an error response carrying the
            // exception message, so callers see a failure code instead of an exception.
            String body = HttpKit.jsonPost(propertiesConstant.getRefundUrl(), JSON.toJSONString(requestRefundOrderVoReq));
            BaseResponse<String> response = JSONObject.toJavaObject(JSONObject.parseObject(body), BaseResponse.class);
            return response;
        } catch (Exception e) {
            log.error("退款请求失败，原因是:{}", e.getMessage());
            return BaseResponse.error(e.getMessage());
        }
    }

    @Override
    public String payAppointmentPayToHis(AppointmentRecordEntity appointmentRecordEntity,
                                         ResponseNotifyRestVo responseNotifyRestVo,
                                         AppointmentPayorderEntity payOrderEntity) throws AppointmentException {
        //支付传参
        GatewayRequest<PayRegistrationReq> gatewayRequest = buildPayRegistrationReq(appointmentRecordEntity, responseNotifyRestVo);
        // Called with a paid record and its payment notification, and tells HIS the registration
        // is paid. If HIS is unreachable or refuses, it refunds automatically, marks the record
        // and throws. On success the record becomes PAY with payment and admission data, and the
        // pay order is updated.
        BusinessResultEntity businessResultEntity = new BusinessResultEntity();
        businessResultEntity.setChannelCode(appointmentRecordEntity.getChannelCode());
        businessResultEntity.setBusinessType(new Byte(BusinessTypeEnums.PAI_CONFIRM.getValue().toString()));
        businessResultEntity.setHisRequest(JSON.toJSONString(gatewayRequest));
        businessResultMapper.insertSelective(businessResultEntity);

        log.info("预约挂号支付请求his入参================ -^.^-："+JSON.toJSONString(gatewayRequest));


        // Uses the REGISTERHT_PAY route with a fresh request ID; a null result is treated as HIS
        // being unreachable.
        GatewayResponse<PayRegistrationRes> gatewayResponse = new GateWayCommonUtil<PayRegistrationRes>().requestHis(
                String.valueOf(snowflakeIdWorker.nextId()),
                gatewayRequest.getOrganCode(), RouteEnum.REGISTERHT_PAY.getValue(), gatewayRequest, PayRegistrationRes.class);

        log.info("预约挂号支付请求his出参================ -^.^-："+JSON.toJSONString(gatewayResponse));
        businessResultEntity.setErrorCode(gatewayResponse == null ? null : gatewayResponse.getErrCode());
        businessResultEntity.setErrorMsg(gatewayResponse == null ? null : gatewayResponse.getMsg());
        businessResultEntity.setHisResponse(JSON.toJSONString(gatewayResponse));
        businessResultEntity.setTransationId(gatewayResponse == null ? null : gatewayResponse.getTransactionId());
        businessResultEntity.setStatus(new Byte("0"));
        businessResultMapper.updateByPrimaryKeySelective(businessResultEntity);

        //预约挂号his退款传参
        RequestRefundOrderVoReq requestRefundOrderVoReq = new RequestRefundOrderVoReq();
        // The refund request is prepared before the outcome is known so both failure branches can
        // use it. It is signed only when a merchant config exists; otherwise it goes out without a
        // sign.
        requestRefundOrderVoReq.setPayChannel(appointmentRecordEntity.getPayChannelCode());
        requestRefundOrderVoReq.setMchCode(propertiesConstant.getMchCode());
        requestRefundOrderVoReq.setOutTradeNo(appointmentRecordEntity.getSysAppointmentId());
        requestRefundOrderVoReq.setDealTradeNo(responseNotifyRestVo.getDealTradeNo());
        requestRefundOrderVoReq.setTotalAmount(new BigDecimal(appointmentRecordEntity.getPayAmount()));
        requestRefundOrderVoReq.setRefundAmount(new BigDecimal(appointmentRecordEntity.getPayAmount()));
        ServiceMerchantConfigEntity serviceMerchantConfigEntity = serviceMerchantConfigMapper.selectByMerSeqAndSysSeq(propertiesConstant.getMchCode(), propertiesConstant.getBizSysSeqGH());
        if (null != serviceMerchantConfigEntity) {
            requestRefundOrderVoReq.setNonceStr(SignUtil.getNonceStr());
            requestRefundOrderVoReq.setApplyCode(serviceMerchantConfigEntity.getMerchantSeq());
            requestRefundOrderVoReq.setRefundNotifyUrl(propertiesConstant.getRefundNotifyUrl());
            Map<String, String> map = SignUtil.getKeyAndValue(requestRefundOrderVoReq);
            String sign = SignUtil.createSign(map, serviceMerchantConfigEntity.getApplyKey());
            requestRefundOrderVoReq.setSign(sign);
        }
        log.info("预约挂号自动退款请求参数为:{}", JSON.toJSONString(requestRefundOrderVoReq));
        //HIS不通，进行退款操作
        if (gatewayResponse == null) {
            //自动退款
            BaseResponse<String> baseResponse = refund(requestRefundOrderVoReq);
            // Refund accepted → LAUNCH_AUTO_REFUND; refund refused or errored →
            // LAUNCH_AUTO_REFUND_FAIL, with the failure display text appended to the remark.
            if ("1".equals(baseResponse.getCode())) {
                appointmentRecordEntity.setAppointStatus(AppointmentStatusEnum.LAUNCH_AUTO_REFUND.getValue());
                appointmentRecordEntity.setRemark("请求his不通,退款");
            } else {
                appointmentRecordEntity.setAppointStatus(AppointmentStatusEnum.LAUNCH_AUTO_REFUND_FAIL.getValue());
                appointmentRecordEntity.setRemark("请求his不通，退款" + AppointmentStatusEnum.LAUNCH_AUTO_REFUND_FAIL.getDisplay());
            }
            // Status and remark are saved before throwing, so the record reflects the automatic
            // refund attempt.
            appointmentRecordMapper.updateByPrimaryKeySelective(appointmentRecordEntity);

            log.error("预约挂号支付his确认 PayRegistrationRes -> his请求无响应");
            throw new AppointmentException("his请求无响应");

        }
        // Any code other than "1" counts as a HIS refusal and follows the same refund-then-throw
        // path, with the HIS message as the remark.
        if (!"1".equals(gatewayResponse.getCode())) {
            //自动退款
            BaseResponse<String> baseResponse = refund(requestRefundOrderVoReq);
            if ("1".equals(baseResponse.getCode())) {
                appointmentRecordEntity.setAppointStatus(AppointmentStatusEnum.LAUNCH_AUTO_REFUND.getValue());
                appointmentRecordEntity.setRemark(gatewayResponse.getMsg());
            } else {
                appointmentRecordEntity.setAppointStatus(AppointmentStatusEnum.LAUNCH_AUTO_REFUND_FAIL.getValue());
                appointmentRecordEntity.setRemark(gatewayResponse.getMsg() + AppointmentStatusEnum.LAUNCH_AUTO_REFUND_FAIL.getDisplay());
            }
            appointmentRecordMapper.updateByPrimaryKeySelective(appointmentRecordEntity);

            log.error("预约挂号支付his确认 PayRegistrationRes -> his查询失败 err_code:{},mag:{}", gatewayResponse.getErrCode(), gatewayResponse.getMsg());
            throw new AppointmentException(gatewayResponse.getMsg());
        }

        PayRegistrationRes payRegistrationRes = gatewayResponse.getData();

        UpdatePayAppointmentRecordVoReq updatePayAppointment = new UpdatePayAppointmentRecordVoReq();
        // Pay time is formatted as yyyy-MM-dd HH:mm:ss. mchId becomes payPostId, and tradeNo
        // becomes the pay transaction ID that withdrawNumber later reuses for its audit row.
        updatePayAppointment.setPayAccdate(DateUtils.dateToString(responseNotifyRestVo.getPayTime(), "yyyy-MM-dd HH:mm:ss"));
        updatePayAppointment.setPayPostId(responseNotifyRestVo.getMchId());
        updatePayAppointment.setPayTransationId(responseNotifyRestVo.getTradeNo());
        updatePayAppointment.setPayChannel(PayChannelEnum.getDisplay(responseNotifyRestVo.getPayChannel()));
        // HIS may answer "1" without data; admId and the admission address are stored only when
        // data is present, and admId is what the return-number requests later send to HIS.
        if (null != payRegistrationRes) {
            updatePayAppointment.setAdmId(payRegistrationRes.getAdmId());
            updatePayAppointment.setAdmAdress(payRegistrationRes.getAdmitAddress());
        }

        updatePayAppointment.setAppointStatus(AppointmentStatusEnum.PAY.getValue());
        updatePayAppointment.setSysAppointmentId(appointmentRecordEntity.getSysAppointmentId());
        updatePayAppointment.setPayChannelCode(responseNotifyRestVo.getPayChannel());
        updatePayAppointment.setRemark("支付成功，his挂号确认成功");
        updatePayAppointmentRecord(updatePayAppointment);

        // The pay order is written with updateByPrimaryKey, which writes every column, so the
        // passed entity must be fully populated.
        payOrderEntity.setUserId(appointmentRecordEntity.getUserId());
        payOrderEntity.setHospitalCode(appointmentRecordEntity.getHospitalCode());
        payOrderEntity.setChannelCode(appointmentRecordEntity.getChannelCode());
        payOrderEntity.setPatientId(appointmentRecordEntity.getPatientId());
        // paymentSeq takes the record's pay channel code as loaded before the database update
        // above, not the value from the notification.
        payOrderEntity.setPaymentSeq(appointmentRecordEntity.getPayChannelCode());
        appointmentPayOrderMapper.updateByPrimaryKey(payOrderEntity);
        return appointmentRecordEntity.getSysAppointmentId();
    }

    // 取消挂号
    private GatewayResponse<CancelRegisterRes> invokeHisCancelRegister(GatewayRequest<CancelRegisterReq> gatewayRequest, String message) throws AppointmentException{

        // Sends a cancel to HIS on the CANCEL_REGISTERHT route. The response is returned only when
        // the code is "1" and data is present; a different code or missing data is logged with the
        // caller's message prefix and throws AppointmentException.
        GatewayResponse<CancelRegisterRes> gatewayResponse = new GateWayCommonUtil<CancelRegisterRes>().
                requestHis(String.valueOf(snowflakeIdWorker.nextId()),gatewayRequest.getOrganCode(),RouteEnum.CANCEL_REGISTERHT.getValue(),gatewayRequest,CancelRegisterRes.class);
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

    // 退号
    private GatewayResponse<ReturnRegisterRes> invokeHisReturnRegister(GatewayRequest<ReturnRegisterReq> gatewayRequest, String message) throws  AppointmentException{

        // Calls HIS on the RETURN_REGISTER route. A null response or null code throws with a fixed
        // text or the HIS message, and any code other than "1" throws with the HIS message, so a
        // returned response always has code "1".
        GatewayResponse<ReturnRegisterRes> gatewayResponse = new GateWayCommonUtil<ReturnRegisterRes>().requestHis(String.valueOf(snowflakeIdWorker.nextId()),gatewayRequest.getOrganCode(),RouteEnum.RETURN_REGISTER.getValue(),gatewayRequest,ReturnRegisterRes.class);

        if (gatewayResponse == null || gatewayResponse.getCode() == null) {
            log.error(message + "-> his请求无响应");
            throw new AppointmentException(gatewayResponse == null ? "his请求无响应" : gatewayResponse.getMsg());
        }
        if (!"1".equals(gatewayResponse.getCode())) {
            log.error(message + " -> his退号失败 err_code:{},mag:{}", gatewayResponse.getErrCode(), gatewayResponse.getMsg());
            throw new AppointmentException(gatewayResponse.getMsg());
        }
        return gatewayResponse;
    }

    private GatewayRequest<CancelRegisterReq> buildCancelRegisterGatewayReq(CancelAppointmentVoReq cancelAppointmentVoReq,
                                                                            AppointmentRecordEntity appointmentRecordEntity) {
        // Carries the HIS appointment ID, the schedule ID and the queue number; for advance
        // bookings appointmentNo holds the lockQueueNo returned by appointLockOrder.
        GatewayRequest<CancelRegisterReq> gatewayRequest = new GatewayRequest<>();
        CancelRegisterReq cancelRegisterReq = new CancelRegisterReq();
        cancelRegisterReq.setAppointId(appointmentRecordEntity.getAppointmentId());
        cancelRegisterReq.setScheduleId(appointmentRecordEntity.getScheduleHisId());
        cancelRegisterReq.setLockQueueNo(appointmentRecordEntity.getAppointmentNo());
        gatewayRequest.setBody(cancelRegisterReq);
        gatewayRequest.setChannelName(cancelAppointmentVoReq.getChannelName());
        gatewayRequest.setChannel(cancelAppointmentVoReq.getChannelName());
        gatewayRequest.setOrganCode(propertiesConstant.getOrganCode());
        gatewayRequest.setKeyWord("cancelAppointment");
        gatewayRequest.setTransactionId(String.valueOf(snowflakeIdWorker.nextId()));
        return gatewayRequest;
    }

    private GatewayRequest<PayRegistrationReq> cancelRegGatewayReq(WithdrawNumberVoReq withdrawNumberVoReq,
                                                                   AppointmentRecordEntity appointmentRecordEntity) {
        // Builds a pay-registration-shaped message for cancellation, using receptId as the
        // appointment ID and the payment transaction ID as the order ID.
        GatewayRequest<PayRegistrationReq> gatewayRequest = new GatewayRequest<>();
        PayRegistrationReq registrationReq = new PayRegistrationReq();
        PayRegistrationMsg payRegistrationMsg = new PayRegistrationMsg();
        registrationReq.setAppointId(appointmentRecordEntity.getReceptId());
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

    private GatewayRequest<ReturnRegisterReq> buildWithdrawNumberGatewayReq(AppointmentRecordEntity appointmentRecordEntity) {
        // Same body as returnRegGatewayReq (admId), but the channel name and code come from the
        // stored record instead of the request.
        GatewayRequest<ReturnRegisterReq> gatewayRequest = new GatewayRequest<>();
        ReturnRegisterReq returnRegisterReq = new ReturnRegisterReq();
        returnRegisterReq.setAppointId(appointmentRecordEntity.getAdmId());
        gatewayRequest.setBody(returnRegisterReq);
        gatewayRequest.setChannelName(ChannelEnum.getDisplay(appointmentRecordEntity.getChannelCode()));
        gatewayRequest.setChannel(appointmentRecordEntity.getChannelCode());
        gatewayRequest.setOrganCode(propertiesConstant.getOrganCode());
        gatewayRequest.setKeyWord("cancelAppointment");
        gatewayRequest.setTransactionId(String.valueOf(snowflakeIdWorker.nextId()));
        return gatewayRequest;
    }

    /**
     * 预约挂号创建
     * @param createOrderVoReq
     * @return
     * @throws AppointmentException
     */
    @Override
    public String appointmentCreateOrder(AppointmentCreateOrderVoReq createOrderVoReq) throws AppointmentException {

        // 生成业务订单号
        long sysAppointmnetId = snowflakeIdWorker.nextId();
        // 查询号源是否存在
        GetScheduleResItems getScheduleResItems = isHasAppointmentInfo(createOrderVoReq);
        // 查询卡信息，获取卡Id
        CardDetailsInfoRespVO cardDetail = getCardDetail(createOrderVoReq.getCardId());
        // Order of steps: HIS schedule check, card lookup, slot lock, local insert, then the
        // delayed message. A failure before the insert leaves no local record, while a failure
        // after a successful lock leaves the slot locked in HIS.
        log.info("患者信息：{}",cardDetail);
        if (null == cardDetail) {
            throw new AppointmentException("卡信息为空！");
        }

        // The lock message sends the schedule code together with the card's organPmi and card
        // number.
        FrontRequest<LockOrderReq> gatewayRequest = buildConfirmRegisterReq(sysAppointmnetId, createOrderVoReq, cardDetail);

        // The audit row is inserted before the lock call and updated after it, including when HIS
        // refuses.
        BusinessResultEntity businessResultEntity = new BusinessResultEntity();
        businessResultEntity.setChannelCode(createOrderVoReq.getChannelName());
        businessResultEntity.setBusinessType(new Byte(BusinessTypeEnums.APPOINTMENT.getValue().toString()));
        businessResultEntity.setHisRequest(JSON.toJSONString(gatewayRequest));
        businessResultMapper.insertSelective(businessResultEntity);

        log.info("预约挂号 请求his入参：gatewayRequest:{}", gatewayRequest);
        //锁号请求
        FrontResponse<LockOrderRes> gatewayResponse = appointApi.appointLockOrder(gatewayRequest);

        // A null lock response throws before the audit row is updated.
        if (gatewayResponse == null) {
            log.error("预约挂号 confirmRegister -> his请求无响应");
            throw new AppointmentException("锁号请求无响应，请重试");
        }
        log.info("预约挂号 请求his出参：ConfirmRegisterRes:{}", gatewayResponse.getBody());

        businessResultEntity.setErrorCode(gatewayResponse.getErrCode());
        businessResultEntity.setErrorMsg(gatewayResponse.getMessage());
        businessResultEntity.setHisResponse(JSON.toJSONString(gatewayResponse));
        businessResultEntity.setTransationId(gatewayResponse.getTransactionId());
        businessResultEntity.setStatus(new Byte("0"));
        businessResultMapper.updateByPrimaryKeySelective(businessResultEntity);

        // The lock counts as successful only with code "1" and a body; the body supplies appointId
        // and lockQueueNo for the record.
        if (!"1".equals(gatewayResponse.getCode())) {
            log.error("预约挂号 confirmRegister -> his查询失败 err_code:{},mag:{}", gatewayResponse.getErrCode(),
                      gatewayResponse.getMessage());
            throw new AppointmentException(gatewayResponse.getMessage());
        }
        if (gatewayResponse.getBody() == null) {
            log.error("预约挂号 confirmRegister -> his响应实体异常");
            throw new AppointmentException(gatewayResponse.getMessage());
        }
        LockOrderRes data = gatewayResponse.getBody();

        // buildnewSuccessAppointmentRecordEntity rewrites createOrderVoReq's admTimeRange into a
        // numeric code, so the request no longer holds the half-day text afterwards.
        AppointmentRecordEntity appointmentRecordEntity = buildnewSuccessAppointmentRecordEntity(sysAppointmnetId, gatewayResponse.getBody(), createOrderVoReq,getScheduleResItems, cardDetail);
        log.info("预约挂号创建订单存数据库：appointmentRecordEntity:{}", appointmentRecordEntity);
        appointmentRecordMapper.insertSelective(appointmentRecordEntity);
        log.info("预约挂号创建订单存数据库成功");

        //查询出挂号信息
        AppointmentRecordEntity recordEntity = appointmentRecordMapper.selectBySysAppointId(appointmentRecordEntity.getSysAppointmentId());

        //发送延时消息，超时取消订单
        String admDate = appointmentRecordEntity.getAdmDate() + " " + TimeArrangeIdTypeEnum.getTimeEnd(appointmentRecordEntity.getHisTimeArrangeId()) + ":00";
        // The record is re-read after the insert to get its generated id, which the delayed order
        // message carries together with hospital code and sysAppointmentId.
        RabbitMqDelayedOrderVo rabbitMqDelayedOrderVo = new RabbitMqDelayedOrderVo();
        rabbitMqDelayedOrderVo.setHospitalCode(appointmentRecordEntity.getHospitalCode());
        rabbitMqDelayedOrderVo.setSysAppointmentId(appointmentRecordEntity.getSysAppointmentId());
        rabbitMqDelayedOrderVo.setOrderId(recordEntity.getId().toString());
        RabbitMqUtils.senderDelayedOrderOutTradeNo(rabbitTemplate, JSON.toJSONString(rabbitMqDelayedOrderVo));
        log.info("预约挂号创建订单成功",appointmentRecordEntity.getSysAppointmentId());
        return appointmentRecordEntity.getSysAppointmentId();
    }

    private void checkAppointmentInfo(AppointmentCreateOrderVoReq createOrderVoReq) throws AppointmentException {

        // 此就诊人同一天同一科室预约次数
        Integer appointmentCount = appointmentRecordMapper.selectPatientCurrentDateSameDeptValidAppointmentCount(createOrderVoReq.getHospitalCode(),
                                                                                                                 createOrderVoReq.getPatientId(), createOrderVoReq.getDeptCode(), String.valueOf(LocalDate.now()));
        if (appointmentCount >= 1) {
            throw new AppointmentException("无法预约, 该就诊人同一科室医生只能预约一个");
        }
        // 此就诊卡当前预约(含当日挂号)的总次数
        Integer totalAppointmentCount = appointmentRecordMapper.selectPatientCurrentDateValidAppointCount(createOrderVoReq.getHospitalCode(),
                                                                                                          createOrderVoReq.getPatientId(), String.valueOf(LocalDate.now()));

        if (totalAppointmentCount >= 2) {
            throw new AppointmentException("无法预约, 该就诊人今日预约次数已达上限(2次包含取消)");
        }

    }

    private GetScheduleResItems isHasAppointmentInfo(AppointmentCreateOrderVoReq appointmentCreateOrderVoReq) throws AppointmentException {

        // Queries HIS for the requested doctor's schedule on the visit date and returns the item
        // whose scheduleId equals the request's scheduleHisId. A missing response, a non-"1" code,
        // a null body, no items or no match each throw AppointmentException.
        FrontRequest<GetScheduleReqVO> gatewayRequest = buildScheduleGetwayRequest(appointmentCreateOrderVoReq);
        log.info("预约挂号创建订单 查询号源是否存在 请求his入参："+gatewayRequest);
        //调用his的获取号源信息的接口
        FrontResponse<GetScheduleResVO> gatewayResponse = scheduleApi.getSchedule(gatewayRequest);
        log.info("预约挂号创建订单 查询号源是否存在 请求his出参："+gatewayResponse);
        //FrontResponse返回结果的判断
        if (gatewayResponse == null) {
            log.error("挂号排班查询 getSchedule -> his请求无响应");
            throw new AppointmentException("挂号排班查询无响应，请重试");
        }
        if (!"1".equals(gatewayResponse.getCode())) {
            log.error("挂号排班查询 getSchedule -> his查询失败 err_code:{},mag:{}", gatewayResponse.getErrCode(), gatewayResponse.getMessage());
            throw new AppointmentException(gatewayResponse.getMessage());
        }
        if (gatewayResponse.getBody() == null) {
            log.error("挂号排班查询 getSchedule -> his响应实体异常");
            throw new AppointmentException(gatewayResponse.getMessage());
        }
        //获取结果类中的数据
        GetScheduleResVO getScheduleResVO = gatewayResponse.getBody();

        // 查询当前医生的排班信息
        if (getScheduleResVO.getItems() == null || getScheduleResVO.getItems().isEmpty()) {
            log.error("挂号排班查询 getSchedule -> his无排班信息");
            throw new AppointmentException("暂无排班信息");
        }

        // 只保留与前端传入的scheduleHisId一致的排班
        List<GetScheduleResItems> scheduleResItemsList = getScheduleResVO.getItems();
        //筛出scheduleid
        scheduleResItemsList.removeIf(o -> !(o.getScheduleId().equals(appointmentCreateOrderVoReq.getScheduleHisId())));
        //组合出新的排班
        getScheduleResVO.setItems(scheduleResItemsList);
        //保存查询出来的排班判断
        if (CollectionUtils.isEmpty(scheduleResItemsList)) {
            throw new AppointmentException("当前排班已被占用，刷新后重试");
        }
        // removeIf changed the response's list in place. With a null scheduleHisId, every item is
        // removed and the "occupied" exception above is thrown; otherwise the filter below selects
        // the same matching items.
        GetScheduleResItems getScheduleResItems = scheduleResItemsList.get(0);
        if (!Objects.isNull(appointmentCreateOrderVoReq.getScheduleHisId())) {
            List<GetScheduleResItems> collect = scheduleResItemsList.stream().filter(
                    i -> appointmentCreateOrderVoReq.getScheduleHisId()
                            .equals(i.getScheduleId())).collect(Collectors.toList());
            if (CollectionUtils.isEmpty(collect)) {
                throw new AppointmentException("当前排班已被占用，刷新后重试");
            }
            getScheduleResItems = collect.get(0);
        }
        return getScheduleResItems;
    }

    /**
     * 构建查询his号源信息请求对象
     */
    private FrontRequest<GetScheduleReqVO> buildScheduleGetwayRequest (AppointmentCreateOrderVoReq appointmentCreateOrderVoReq) {
        //获取排班
        FrontRequest<GetScheduleReqVO> gatewayReq = new FrontRequest<>();
        // Same single-day query shape as buildGetScheduleGatewayReq, built from an advance-booking
        // request.
        GetScheduleReqVO getScheduleReqVO = new GetScheduleReqVO();
        getScheduleReqVO.setBgDate(appointmentCreateOrderVoReq.getAdmDate());
        getScheduleReqVO.setEdDate(appointmentCreateOrderVoReq.getAdmDate());
        getScheduleReqVO.setLocCode(appointmentCreateOrderVoReq.getDeptCode());
        getScheduleReqVO.setDocCode(appointmentCreateOrderVoReq.getDocCode());
        gatewayReq.setBody(getScheduleReqVO);
        gatewayReq.setChannelName(appointmentCreateOrderVoReq.getChannelName());
        gatewayReq.setChannel(appointmentCreateOrderVoReq.getChannelName());
        gatewayReq.setOrganCode(propertiesConstant.getOrganCode());
        gatewayReq.setTransactionId(String.valueOf(snowflakeIdWorker.nextId()));
        return gatewayReq;
    }

    private FrontRequest<LockOrderReq> buildConfirmRegisterReq(long sysAppointmentId, AppointmentCreateOrderVoReq appointmentCreateOrderVoReq, CardDetailsInfoRespVO cardDetail) {
        //构建锁号入参
        FrontRequest<LockOrderReq> gatewayRequest = new FrontRequest<>();
        // The lock message carries the schedule code, organPmi as patient ID and the card number.
        // Its transaction ID is a fresh snowflake ID, separate from the system appointment ID.
        LockOrderReq lockOrderReq = new LockOrderReq();
        lockOrderReq.setScheduleCode(appointmentCreateOrderVoReq.getScheduleHisId());
        lockOrderReq.setPatientId(cardDetail.getOrganPmi());
        lockOrderReq.setCardNo(cardDetail.getCardNo());

        gatewayRequest.setBody(lockOrderReq);
        gatewayRequest.setChannelName(appointmentCreateOrderVoReq.getChannelName());
        gatewayRequest.setChannel(appointmentCreateOrderVoReq.getChannelName());
        gatewayRequest.setOrganCode(propertiesConstant.getOrganCode());
        gatewayRequest.setTransactionId(String.valueOf(snowflakeIdWorker.nextId()));
        return gatewayRequest;
    }

    private FrontRequest<LockOrderReq> buildDayConfirmRegisterReq(long sysAppointmentId, DayAppointmentCreateOrderVoReq createOrderVoReq, CardDetailsInfoRespVO cardDetail) {

        FrontRequest<LockOrderReq> gatewayRequest = new FrontRequest<>();
        // Same lock message as buildConfirmRegisterReq, built from a same-day request.
        LockOrderReq lockOrderReq = new LockOrderReq();
        lockOrderReq.setScheduleCode(createOrderVoReq.getScheduleHisId());
        lockOrderReq.setPatientId(cardDetail.getOrganPmi());
        lockOrderReq.setCardNo(cardDetail.getCardNo());

        gatewayRequest.setBody(lockOrderReq);
        gatewayRequest.setChannelName(createOrderVoReq.getChannelName());
        gatewayRequest.setChannel(createOrderVoReq.getChannelName());
        gatewayRequest.setOrganCode(propertiesConstant.getOrganCode());
        gatewayRequest.setTransactionId(String.valueOf(snowflakeIdWorker.nextId()));
        return gatewayRequest;
    }

    private AppointmentRecordEntity buildSuccessAppointmentRecordEntity(long sysAppointmentId, ConfirmRegisterRes confirmRegisterRes,
                                                                        AppointmentCreateOrderVoReq createOrderVoReq, GetScheduleResItems getScheduleResItems, String patientId) {

        // Builds an advance-booking WAIT_PAY record from a ConfirmRegisterRes. admRange uses
        // Integer.parseInt on admTimeRange, so the request must already carry a numeric code.
        AppointmentRecordEntity appointmentRecordEntity = new AppointmentRecordEntity();
        appointmentRecordEntity.setUserId(createOrderVoReq.getUserId());
        appointmentRecordEntity.setScheduleType(createOrderVoReq.getAdmTimeRange());
        appointmentRecordEntity.setAppointmentId(confirmRegisterRes.getAppointId());
        appointmentRecordEntity.setAdmAddress(confirmRegisterRes.getTakeAddress());
        appointmentRecordEntity.setTakeAddress(confirmRegisterRes.getTakeAddress());
        appointmentRecordEntity.setTakeTime(confirmRegisterRes.getTakeTime());
        appointmentRecordEntity.setAdmTimeRange(TimeArrangeIdTypeEnum.getDisplay(createOrderVoReq.getAdmTimeRange()));
        appointmentRecordEntity.setAppointmentNo(confirmRegisterRes.getNo());
        appointmentRecordEntity.setAdmDate(createOrderVoReq.getAdmDate());
        appointmentRecordEntity.setAdmRange(Integer.parseInt(createOrderVoReq.getAdmTimeRange()));
        appointmentRecordEntity.setAppointmentTime(new Date());
        appointmentRecordEntity.setAppointmentType(NOT_CURRENT_DAY_APPOINTMENT);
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
        // Overrides the display text set from TimeArrangeIdTypeEnum above with the admitTimeRange
        // returned by HIS.
        appointmentRecordEntity.setAdmTimeRange(confirmRegisterRes.getAdmitTimeRange());
        CardDetailsInfoRespVO cardDetail = getCardDetail(createOrderVoReq.getCardId());
        if(null != cardDetail) {
            appointmentRecordEntity.setPatientCardNo(cardDetail.getCardNo());
            appointmentRecordEntity.setPatientPhone(cardDetail.getTel());
            appointmentRecordEntity.setCardId(cardDetail.getCardId());
            appointmentRecordEntity.setPatientAge(IdCardUtil.getAgeByIdCard(cardDetail.getCredNo()));
            // Sex is derived from the ID number: "M" gives 1, any other value gives 2.
            appointmentRecordEntity.setPatientSex("M".equals(IdCardUtil.getGenderByIdCard(cardDetail.getCredNo()))?1:2);

        }
        appointmentRecordEntity.setPatientIdCard(createOrderVoReq.getCardId());
        appointmentRecordEntity.setPatientName(createOrderVoReq.getPatientName());
        // Total fee = registration fee + diagnosis fee from the HIS item. For example, "10.00" +
        // "2.00" = 12.00, which is stored through doubleValue as "12.0". Non-numeric fee strings
        // throw NumberFormatException.
        BigDecimal totalFee = new BigDecimal(getScheduleResItems.getRegFee()).add(new BigDecimal(getScheduleResItems.getDiagFee()));
        appointmentRecordEntity.setPayAmount(String.valueOf(totalFee.doubleValue()));
        appointmentRecordEntity.setRegFee(new BigDecimal(getScheduleResItems.getRegFee()));
        appointmentRecordEntity.setServiceFee(new BigDecimal("0"));
        appointmentRecordEntity.setScheduleHisId(createOrderVoReq.getScheduleHisId());

        appointmentRecordEntity.setSysAppointmentId(String.valueOf(sysAppointmentId));
        appointmentRecordEntity.setSysScheduleId(String.valueOf(snowflakeIdWorker.nextId()));
        appointmentRecordEntity.setSysTimeArrangeId(String.valueOf(snowflakeIdWorker.nextId()));
        // The HIS item's scheduleId replaces the request's scheduleHisId set above.
        appointmentRecordEntity.setScheduleHisId(getScheduleResItems.getScheduleId());
        appointmentRecordEntity.setUserId(createOrderVoReq.getUserId());
        appointmentRecordEntity.setRegTitleName(getScheduleResItems.getRegTitleName());
        appointmentRecordEntity.setScheduleLevelName(getScheduleResItems.getScheduleLevelName());
        appointmentRecordEntity.setHisTimeArrangeId(createOrderVoReq.getTimeArrangeId());
        appointmentRecordEntity.setRemark("预约挂号成功，待支付");
        return appointmentRecordEntity;
    }

    private AppointmentRecordEntity buildnewSuccessAppointmentRecordEntity(long sysAppointmentId
            , LockOrderRes lockOrderRes, AppointmentCreateOrderVoReq createOrderVoReq
            , GetScheduleResItems getScheduleResItems, CardDetailsInfoRespVO cardDetail) {
        // Builds the WAIT_PAY advance-booking record saved after a successful lock. appointmentId
        // and appointmentNo come from the lock response, fees and title names from the HIS
        // schedule item, and patient fields from cardDetail, which must be non-null.
        AppointmentRecordEntity appointmentRecordEntity = new AppointmentRecordEntity();
        appointmentRecordEntity.setUserId(createOrderVoReq.getUserId());
        appointmentRecordEntity.setScheduleType(createOrderVoReq.getAdmTimeRange());
        appointmentRecordEntity.setAppointmentId(lockOrderRes.getAppointId());

        appointmentRecordEntity.setAppointmentNo(lockOrderRes.getLockQueueNo());

        // The display time range is taken from the request's timeArrange before admTimeRange is
        // rewritten below.
        appointmentRecordEntity.setAdmTimeRange(createOrderVoReq.getTimeArrange());
        appointmentRecordEntity.setAdmDate(createOrderVoReq.getAdmDate());

        // Same in-place mapping as the same-day builder: 上午 → 1, 下午 → 2, anything else → 3.
        // scheduleType above keeps the original text because it was set first.
        if(createOrderVoReq.getAdmTimeRange().equals("上午")){
            createOrderVoReq.setAdmTimeRange("1");
        }else if (createOrderVoReq.getAdmTimeRange().equals("下午")){
            createOrderVoReq.setAdmTimeRange("2");
        }else{
            createOrderVoReq.setAdmTimeRange("3");
        }
        appointmentRecordEntity.setAdmRange(Integer.parseInt(createOrderVoReq.getAdmTimeRange()));
        appointmentRecordEntity.setAppointmentTime(new Date());
        appointmentRecordEntity.setAppointmentType(NOT_CURRENT_DAY_APPOINTMENT);
        appointmentRecordEntity.setAppointStatus(AppointmentStatusEnum.WAIT_PAY.getValue());
        appointmentRecordEntity.setChannelCode(createOrderVoReq.getChannelName());
        appointmentRecordEntity.setDeptCode(createOrderVoReq.getDeptCode());
        appointmentRecordEntity.setDeptName(createOrderVoReq.getLocName());
        appointmentRecordEntity.setDocCode(createOrderVoReq.getDocCode());
        appointmentRecordEntity.setDocName(createOrderVoReq.getDocName());
        appointmentRecordEntity.setHospitalCode(createOrderVoReq.getHospitalCode());
        // A blank hospital name falls back to a fixed name.
        appointmentRecordEntity.setHospitalName(StringUtils.isBlank(createOrderVoReq.getHospitalName())?"示例医疗中心":createOrderVoReq.getHospitalName());
        appointmentRecordEntity.setInnerChannelCode("医院渠道编码");
        appointmentRecordEntity.setKeepSource(new Byte("1"));
        appointmentRecordEntity.setPatientId(cardDetail.getOrganPmi());
        appointmentRecordEntity.setPatientCardNo(cardDetail.getCardNo());
        appointmentRecordEntity.setPatientPhone(cardDetail.getTel());
        appointmentRecordEntity.setCardId(cardDetail.getCardId());
        appointmentRecordEntity.setPatientIdCard(cardDetail.getCredNo());
        appointmentRecordEntity.setPatientAge(IdCardUtil.getAgeByIdCard(cardDetail.getCredNo()));
        appointmentRecordEntity.setPatientSex("M".equals(IdCardUtil.getGenderByIdCard(cardDetail.getCredNo()))?1:2);
        appointmentRecordEntity.setPatientName(createOrderVoReq.getPatientName());
        // payAmount = regFee + diagFee as in buildSuccessAppointmentRecordEntity, but serviceFee
        // here stores the diagnosis fee instead of 0. For example, 10 + 2.5 gives payAmount "12.5"
        // and serviceFee 2.5.
        BigDecimal totalFee = new BigDecimal(getScheduleResItems.getRegFee()).add(new BigDecimal(getScheduleResItems.getDiagFee()));
        appointmentRecordEntity.setPayAmount(String.valueOf(totalFee.doubleValue()));
        appointmentRecordEntity.setRegFee(new BigDecimal(getScheduleResItems.getRegFee()));
        appointmentRecordEntity.setServiceFee(new BigDecimal(getScheduleResItems.getDiagFee()));
        appointmentRecordEntity.setScheduleHisId(createOrderVoReq.getScheduleHisId());

        appointmentRecordEntity.setSysAppointmentId(String.valueOf(sysAppointmentId));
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
     * 根据系统订单id获取挂号记录
     */
    @Override
    public AppointmentRecordEntity getAppointmentRecordBySysAppointmentId(String sysAppointmentId) {
        return appointmentRecordMapper.selectBySysAppointId(sysAppointmentId);
    }

    @Override
    public void autoCancelDelayAppointment(UpdateDelayAppointmentRecordVoReq updateDelayAppointmentRecordVo) {
        // The timed-out cancellation update is done entirely by the mapper from the fields of the
        // passed request.
        appointmentRecordMapper.autoCancelDelayAppointment(updateDelayAppointmentRecordVo);
    }

    private void updatePayAppointmentRecord(UpdatePayAppointmentRecordVoReq updatePayAppointmentRecordVoReq) {
        appointmentRecordMapper.updatePayAppointmentRecord(updatePayAppointmentRecordVoReq);
    }

    private void updateDoDayRegisterRes(DoDayAppointmentDTO doDayAppointmentDTO) {
        appointmentRecordMapper.updateDoDayAppointmentRecord(doDayAppointmentDTO);
    }

    @Override
    public BaseResponse<String> dayAppointmentPay(DayAppointmentPayVoReq dayAppointmentPayVoReq) {
        // Starts payment for a same-day booking. It loads the record, looks up the merchant
        // config, and builds a signed pay request for the full payAmount with the DAY_APPOINTMENT
        // service code and the day notify URL. It returns the platform's response.
        log.info("当日挂号支付入参："+JSON.toJSONString(dayAppointmentPayVoReq));
        AppointmentRecordEntity appointmentRecordEntity = appointmentRecordMapper.selectBySysAppointId(dayAppointmentPayVoReq.getSysAppointmentId());
        if (null == appointmentRecordEntity) {
            return BaseResponse.error("此状态不能支付,请刷新查看");
        }

        ServiceMerchantConfigEntity serviceMerchantConfigEntity = serviceMerchantConfigMapper.selectByMerSeqAndSysSeq(propertiesConstant.getMchCode(), propertiesConstant.getBizSysSeqGH());
        if (null == serviceMerchantConfigEntity) {
            return BaseResponse.error("业务配置信息为空，支付失败");
        }

        PayRequestVoReq payRequestVoReq = new PayRequestVoReq();
        payRequestVoReq.setMchCode(propertiesConstant.getMchCode());
        payRequestVoReq.setOutTradeNo(appointmentRecordEntity.getSysAppointmentId());
        payRequestVoReq.setPayChannel(dayAppointmentPayVoReq.getPayChannel());
        payRequestVoReq.setPayType(dayAppointmentPayVoReq.getPayType());
        payRequestVoReq.setProductInfo("预约挂号");
        payRequestVoReq.setServiceCode(ServiceCodeEnum.DAY_APPOINTMENT.getValue());

        // Actual and total amounts are both the stored payAmount, so the platform is asked for the
        // full fee.
        payRequestVoReq.setActuallyAmount(new BigDecimal(appointmentRecordEntity.getPayAmount()));
        payRequestVoReq.setTotalAmount(new BigDecimal(appointmentRecordEntity.getPayAmount()));

        payRequestVoReq.setUserSign(dayAppointmentPayVoReq.getOpenId());
        payRequestVoReq.setNonceStr(SignUtil.getNonceStr());
        payRequestVoReq.setApplyCode(serviceMerchantConfigEntity.getMerchantSeq());
        payRequestVoReq.setPayNotifyUrl(propertiesConstant.getDayPayNotifyUrl());
        // The signature is computed over the fields set so far with the merchant applyKey, and the
        // sign field itself is set last.
        Map<String, String> map = SignUtil.getKeyAndValue(payRequestVoReq);
        String sign = SignUtil.createSign(map, serviceMerchantConfigEntity.getApplyKey());
        payRequestVoReq.setSign(sign);

        BaseResponse<String> baseResponse = payUtil.payCreateOrder(payRequestVoReq);
        log.info("当日挂号支付出参："+JSON.toJSONString(baseResponse));
        return baseResponse;
    }

    @Override
    public BaseResponse<String> nucleicAppointmentPay(DayAppointmentPayVoReq dayAppointmentPayVoReq) throws OutpatientPaymentException {
        // Same flow as dayAppointmentPay, but labelled as a nucleic-acid registration and notified
        // at the nucleic notify URL; the service code is still DAY_APPOINTMENT.
        log.info("当日挂号支付入参："+JSON.toJSONString(dayAppointmentPayVoReq));
        AppointmentRecordEntity appointmentRecordEntity = appointmentRecordMapper.selectBySysAppointId(dayAppointmentPayVoReq.getSysAppointmentId());
        if (null == appointmentRecordEntity) {
            return BaseResponse.error("此状态不能支付,请刷新查看");
        }

        ServiceMerchantConfigEntity serviceMerchantConfigEntity = serviceMerchantConfigMapper.selectByMerSeqAndSysSeq(propertiesConstant.getMchCode(), propertiesConstant.getBizSysSeqGH());
        if (null == serviceMerchantConfigEntity) {
            return BaseResponse.error("业务配置信息为空，支付失败");
        }
        PayRequestVoReq payRequestVoReq = new PayRequestVoReq();
        payRequestVoReq.setMchCode(propertiesConstant.getMchCode());
        payRequestVoReq.setOutTradeNo(appointmentRecordEntity.getSysAppointmentId());
        payRequestVoReq.setPayChannel(dayAppointmentPayVoReq.getPayChannel());
        payRequestVoReq.setPayType(dayAppointmentPayVoReq.getPayType());
        payRequestVoReq.setProductInfo("核酸挂号");
        payRequestVoReq.setServiceCode(ServiceCodeEnum.DAY_APPOINTMENT.getValue());

        payRequestVoReq.setActuallyAmount(new BigDecimal(appointmentRecordEntity.getPayAmount()));
        payRequestVoReq.setTotalAmount(new BigDecimal(appointmentRecordEntity.getPayAmount()));

        payRequestVoReq.setUserSign(dayAppointmentPayVoReq.getOpenId());
        payRequestVoReq.setNonceStr(SignUtil.getNonceStr());
        payRequestVoReq.setApplyCode(serviceMerchantConfigEntity.getMerchantSeq());
        payRequestVoReq.setPayNotifyUrl(propertiesConstant.getUncleicPayNotifyUrl());
        Map<String, String> map = SignUtil.getKeyAndValue(payRequestVoReq);
        String sign = SignUtil.createSign(map, serviceMerchantConfigEntity.getApplyKey());
        payRequestVoReq.setSign(sign);

        BaseResponse<String> baseResponse = payUtil.payCreateOrder(payRequestVoReq);
        log.info("当日挂号支付出参："+JSON.toJSONString(baseResponse));
        return baseResponse;
    }


    private GatewayRequest<PayRegistrationReq> buildNucleicRegisterParams(AppointmentRecordEntity appointmentRecordEntity){
        // Builds a paid-registration message for HIS from stored data only: accdate is the visit
        // date, the order ID is the system appointment ID, payment is the stored payAmount, and
        // the organ code is the record's hospital code.
        GatewayRequest<PayRegistrationReq> gatewayRequest = new GatewayRequest<>();
        PayRegistrationReq payRegistrationReq = new PayRegistrationReq();
        payRegistrationReq.setAppointId(appointmentRecordEntity.getAppointmentId());
        payRegistrationReq.setCardNo(appointmentRecordEntity.getPatientCardNo());
        payRegistrationReq.setPatientId(appointmentRecordEntity.getPatientId());
        payRegistrationReq.setScheduleId(appointmentRecordEntity.getScheduleHisId());
        payRegistrationReq.setAppointId(appointmentRecordEntity.getAppointmentId());
        payRegistrationReq.setAppointDate(appointmentRecordEntity.getAdmDate());
        payRegistrationReq.setPayChannel(appointmentRecordEntity.getPayChannel());

        PayRegistrationMsg payRegistrationMsg = new PayRegistrationMsg();
        payRegistrationMsg.setAccdate(appointmentRecordEntity.getAdmDate());
        payRegistrationMsg.setOrderid(appointmentRecordEntity.getSysAppointmentId());
        payRegistrationMsg.setPayment(appointmentRecordEntity.getPayAmount());
        payRegistrationMsg.setSuccess(SUCCESS);
        payRegistrationReq.setRespMsg(payRegistrationMsg);

        gatewayRequest.setBody(payRegistrationReq);
        gatewayRequest.setChannel(appointmentRecordEntity.getChannelCode());
        gatewayRequest.setOrganCode(appointmentRecordEntity.getHospitalCode());
        gatewayRequest.setKeyWord("nucleicRegister");
        gatewayRequest.setTransactionId(String.valueOf(snowflakeIdWorker.nextId()));
        return gatewayRequest;
    }

    public AppointmentPayVoReq byPayData(DayAppointmentPayVoReq dayAppointmentPayVoReq, AppointmentRecordEntity appointmentRecordEntity
            , ServiceMerchantConfigEntity serviceMerchantConfigEntity){
        // Builds and signs an AppointmentPayVoReq with the same fields as dayAppointmentPay; this
        // is the input format that payCreateOrder posts.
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

    @Override
    public BaseResponse<String> appointmentPay(DayAppointmentPayVoReq dayAppointmentPayVoReq) {

        // Advance-booking variant of dayAppointmentPay, using the APPOINTMENT service code and the
        // general pay notify URL; the request and key-value map are logged before signing.
        AppointmentRecordEntity appointmentRecordEntity = appointmentRecordMapper.selectBySysAppointId(dayAppointmentPayVoReq.getSysAppointmentId());
        if (null == appointmentRecordEntity) {
            return BaseResponse.error("此状态不能支付,请刷新查看");
        }

        ServiceMerchantConfigEntity serviceMerchantConfigEntity = serviceMerchantConfigMapper.selectByMerSeqAndSysSeq(propertiesConstant.getMchCode(), propertiesConstant.getBizSysSeqGH());
        if (null == serviceMerchantConfigEntity) {
            return BaseResponse.error("业务配置信息为空，支付失败");
        }

        PayRequestVoReq payRequestVoReq = new PayRequestVoReq();

        payRequestVoReq.setMchCode(propertiesConstant.getMchCode());
        payRequestVoReq.setOutTradeNo(appointmentRecordEntity.getSysAppointmentId());
        payRequestVoReq.setPayChannel(dayAppointmentPayVoReq.getPayChannel());
        payRequestVoReq.setPayType(dayAppointmentPayVoReq.getPayType());
        payRequestVoReq.setProductInfo("预约挂号");
        payRequestVoReq.setServiceCode(ServiceCodeEnum.APPOINTMENT.getValue());

        payRequestVoReq.setActuallyAmount(new BigDecimal(appointmentRecordEntity.getPayAmount()));
        payRequestVoReq.setTotalAmount(new BigDecimal(appointmentRecordEntity.getPayAmount()));

        payRequestVoReq.setUserSign(dayAppointmentPayVoReq.getOpenId());
        payRequestVoReq.setNonceStr(SignUtil.getNonceStr());
        payRequestVoReq.setApplyCode(serviceMerchantConfigEntity.getMerchantSeq());
        payRequestVoReq.setPayNotifyUrl(propertiesConstant.getPayNotifyUrl());
        log.info("预约支付未加密:{}", JSON.toJSONString(payRequestVoReq));
        Map<String, String> map = SignUtil.getKeyAndValue(payRequestVoReq);
        log.info("预约支付加密后:{}", JSON.toJSONString(map));
        String sign = SignUtil.createSign(map, serviceMerchantConfigEntity.getApplyKey());

        payRequestVoReq.setSign(sign);
        BaseResponse<String> baseResponse = payUtil.payCreateOrder(payRequestVoReq);
        return baseResponse;
    }

    private BaseResponse<String> payCreateOrder(AppointmentPayVoReq appointmentPayVoReq) {
        // 发起支付
        try {
            // Posts the signed pay request to the configured pay URL and returns the parsed
            // response at once. A background task extracts prepay_id and caches it in Redis under
            // sysAppointmentId for 518,400 seconds (6 days). Exceptions in that task occur on
            // another thread and are not caught by this try block.
            String body = HttpKit.jsonPost(propertiesConstant.getPayUrl(), JSON.toJSONString(appointmentPayVoReq));
            BaseResponse<String> baseResponse = JSONObject.toJavaObject(JSONObject.parseObject(body), BaseResponse.class);
            log.info("baseResponse: " + baseResponse);

            // 启用线程异步实现将prepayId存入到redis
            taskExecutor.execute(() -> {
                String data = baseResponse.getData();
                // Takes the text after "prepay_id=" (skipping its 10 characters) up to the quote
                // before paySign. For example, ..."prepay_id=wx1","paySign"... gives wx1. Data
                // lacking either marker makes substring throw inside the task.
                String prepayId = data.substring(data.indexOf("prepay_id=") + 10, data.indexOf("\",\"paySign"));
                log.info("prepayId: " + prepayId);
                String sysAppointmentId = appointmentPayVoReq.getOutTradeNo();

                // 将prepay_id存入缓存中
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
     * 创建his支付挂号传参
     *
     * @param appointmentRecordEntity
     * @param responseNotifyRestVo
     * @return
     */
    private GatewayRequest<PayRegistrationReq> buildPayRegistrationReq(AppointmentRecordEntity appointmentRecordEntity,
                                                                       ResponseNotifyRestVo responseNotifyRestVo) {
        // HIS confirmation message after payment: card number, HIS appointment ID, patient ID, the
        // platform trade number as flow number, and payAmount as regFee. The nested message
        // repeats the order ID, the amount, the success flag Y and the pay time.
        GatewayRequest<PayRegistrationReq> gatewayRequest = new GatewayRequest<>();
        PayRegistrationReq payRegistrationReq = new PayRegistrationReq();
        payRegistrationReq.setCardNo(appointmentRecordEntity.getPatientCardNo());
        payRegistrationReq.setAppointId(appointmentRecordEntity.getAppointmentId());
        // The pay channel sent to HIS is a fixed code, not taken from the notification.
        payRegistrationReq.setPayChannel("HLWYYWXZF");
        payRegistrationReq.setFlowNo(responseNotifyRestVo.getTradeNo());
        payRegistrationReq.setCardNo(appointmentRecordEntity.getPatientCardNo());
        payRegistrationReq.setPatientId(appointmentRecordEntity.getPatientId());
        payRegistrationReq.setRegFee(appointmentRecordEntity.getPayAmount());

        PayRegistrationMsg payRegistrationMsg = new PayRegistrationMsg();
        payRegistrationMsg.setOrderid(responseNotifyRestVo.getOutTradeNo());
        payRegistrationMsg.setPayment(appointmentRecordEntity.getPayAmount());
        payRegistrationMsg.setSuccess(SUCCESS);
        payRegistrationMsg.setAccdate(DateUtils.dateToString(responseNotifyRestVo.getPayTime(), "yyyy-MM-dd HH:mm:ss"));
        payRegistrationReq.setRespMsg(payRegistrationMsg);
        gatewayRequest.setBody(payRegistrationReq);
        gatewayRequest.setChannelName(ChannelEnum.getDisplay(appointmentRecordEntity.getChannelCode()));
        gatewayRequest.setChannel(appointmentRecordEntity.getChannelCode());
        gatewayRequest.setOrganCode(appointmentRecordEntity.getHospitalCode());
        gatewayRequest.setKeyWord("PayRegistrationReq");
        gatewayRequest.setTransactionId(String.valueOf(snowflakeIdWorker.nextId()));
        return gatewayRequest;
    }

    private void updateScheduleByDayAppointmentCreateOrderVoReq(DayAppointmentCreateOrderVoReq dayAppointmentCreateOrderVoReq) {
        scheduleRecordMapper.updateScheduleByDayAppointmentCreateOrderVoReq(dayAppointmentCreateOrderVoReq);
    }

    private GatewayRequest<GetScheduleReqVO> buildConfirmScheduleGetwayRequest(ConfirmAppointmentVo confirmAppointmentVo) {
        // Single-day schedule query for the confirm step; channel and channel name are both
        // USER_APPLETS whoever the caller is.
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

    private List<GetScheduleResItems> getHisDaySchedule(ConfirmAppointmentVo confirmAppointmentVo) {
        // Queries HIS on the GET_DOC_SCHEDULE_INFO route and narrows the items to the requested
        // doctor and half-day. Every failure returns an empty list, leaving the decision to the
        // caller.
        GatewayRequest<GetScheduleReqVO> gatewayRequest = buildConfirmScheduleGetwayRequest(confirmAppointmentVo);
        GatewayResponse<GetScheduleResVO> gatewayResponse = new GateWayCommonUtil<GetScheduleResVO>().
                requestHis(String.valueOf(snowflakeIdWorker.nextId()),gatewayRequest.getOrganCode(),RouteEnum.GET_DOC_SCHEDULE_INFO.getValue(), gatewayRequest, GetScheduleResVO.class);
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

        // 排班为空
        if (CollectionUtils.isEmpty(getScheduleResItemsList)) {
            log.error("挂号排班查询 getSchedule -> his无排班信息");
            return new ArrayList<>();
        }

        // 过滤出具体医生排班
        getScheduleResItemsList = getScheduleResItemsList.stream().filter(getScheduleResItems -> getScheduleResItems.getDocCode().equals(confirmAppointmentVo.getDocCode())).collect(Collectors.toList());

        // 过滤当前上午/下午排班
        getScheduleResItemsList = getScheduleResItemsList.stream().filter(getScheduleResItems -> getScheduleResItems.getAdmTimeRange().equals(confirmAppointmentVo.getAdmTimeRange())).collect(Collectors.toList());

        // The result may still hold several items; confirmAppointment uses the first.
        return getScheduleResItemsList;
    }

    private List<GetScheduleResItems> getHisSchedule(ConfirmAppointmentVo confirmAppointmentVo) {
        // Same as getHisDaySchedule but on the GET_SCHEDULE route and filtered only by half-day,
        // so items for every doctor in the response remain.
        GatewayRequest<GetScheduleReqVO> gatewayRequest = buildConfirmScheduleGetwayRequest(confirmAppointmentVo);
        GatewayResponse<GetScheduleResVO> gatewayResponse = new GateWayCommonUtil<GetScheduleResVO>().
                requestHis(String.valueOf(snowflakeIdWorker.nextId()),gatewayRequest.getOrganCode(),RouteEnum.GET_SCHEDULE.getValue(), gatewayRequest, GetScheduleResVO.class);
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

        // 排班为空
        if (CollectionUtils.isEmpty(getScheduleResItemsList)) {
            log.error("挂号排班查询 getSchedule -> his无排班信息");
            return new ArrayList<>();
        }

        // 过滤当前上午/下午排班
        getScheduleResItemsList = getScheduleResItemsList.stream()
                .filter(getScheduleResItems -> getScheduleResItems.getAdmTimeRange().equals(confirmAppointmentVo.getAdmTimeRange())).collect(Collectors.toList());

        return getScheduleResItemsList;
    }

    private ConfirmAppointmentVo buildConfirmAppointmentVo(GetScheduleResItems getScheduleResItems, ConfirmAppointmentVo confirmAppointVo) {
        // Creates a fresh VO: display fields come from the request, while regFee and diagFee come
        // from HIS. totalFee is copied from the request, not recomputed from the two HIS fees.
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
        // An empty list replaces a missing one, so the cached snapshot holds [] instead of null
        // for time slots.
        if (CollectionUtils.isEmpty(timeArrangeItemsList)) {
            confirmAppointmentVo.setTimeArrangeItems(new ArrayList<>());
        } else {
            confirmAppointmentVo.setTimeArrangeItems(timeArrangeItemsList);
        }
        return confirmAppointmentVo;
    }

    /**
     * 待his确认状态的挂号单发起退款
     *
     * @param sysAppointmentId
     * @return
     */
    @Override
    public BaseResponse<String> appointmentRefund(String sysAppointmentId) {
        // Refunds a paid booking awaiting HIS confirmation; only statuses in WAIT_CONFIRMED
        // qualify. On platform success the record becomes ADMIN_LAUNCH_REFUND_SUCCESS; on failure
        // nothing is written and an error is returned.
        AppointmentRecordEntity appointmentRecordEntity = appointmentRecordMapper.selectBySysAppointId(sysAppointmentId);
        AppointmentPayorderEntity appointmentPayorderEntity = appointmentPayOrderMapper.selectBySysAppointmentId(sysAppointmentId);
        if (null == appointmentPayorderEntity || null == appointmentRecordEntity) {
            return BaseResponse.error("当前状态不能退款！");
        }


        if (!WAIT_CONFIRMED.contains(appointmentRecordEntity.getAppointStatus().intValue())) {
            return BaseResponse.error("当前状态不能退款！");
        }

        // This lookup uses getBizSysSeq, whereas the pay methods and withdrawNumber use
        // getBizSysSeqGH.
        ServiceMerchantConfigEntity serviceMerchantConfigEntity = serviceMerchantConfigMapper.selectByMerSeqAndSysSeq(propertiesConstant.getMchCode(), propertiesConstant.getBizSysSeq());
        if (null == serviceMerchantConfigEntity) {
            return BaseResponse.error("业务配置信息为空，退款失败");
        }

        Integer appointmentType = appointmentRecordEntity.getAppointmentType();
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
        // 退款
        BaseResponse<String> baseResponse = refund(requestRefundOrderVoReq);
        if ("1".equals(baseResponse.getCode())) {
            appointmentRecordEntity.setAppointStatus(AppointmentStatusEnum.ADMIN_LAUNCH_REFUND_SUCCESS.getValue());
            appointmentRecordEntity.setRemark(AppointmentStatusEnum.ADMIN_LAUNCH_REFUND_SUCCESS.getDisplay());
            // updateByPrimaryKey writes every column of the loaded entity, not just the changed
            // status and remark.
            appointmentRecordMapper.updateByPrimaryKey(appointmentRecordEntity);
        } else {
            return BaseResponse.error("发起退款失败");
        }
        return BaseResponse.success("发起退款成功");
    }

    @Override
    public void unLock(CancelRegisterReq cancelRegisterReq) {
        // Asks HIS to release a locked slot on the CANCEL_REGISTERHT route. Failures are only
        // logged, so callers cannot tell whether the lock was released.
        log.info("执行取消锁号------>{}", cancelRegisterReq);
        GatewayRequest<CancelRegisterReq> gatewayRequest = new GatewayRequest<>();
        gatewayRequest.setBody(cancelRegisterReq);
        gatewayRequest.setKeyWord("unLockRegister");
        gatewayRequest.setChannel(ChannelEnum.USER_APPLETS.getValue());
        gatewayRequest.setChannelName(ChannelEnum.USER_APPLETS.getValue());
        gatewayRequest.setOrganCode(propertiesConstant.getOrganCode());
        gatewayRequest.setTransactionId(String.valueOf(snowflakeIdWorker.nextId()));
        log.info("【取消锁号】请求参数 gatewayRequest: "+ JSON.toJSONString(gatewayRequest));

        GatewayResponse<CancelRegisterRes> gatewayResponse = new GateWayCommonUtil<CancelRegisterRes>().
                requestHis(String.valueOf(snowflakeIdWorker.nextId()),gatewayRequest.getOrganCode(),RouteEnum.CANCEL_REGISTERHT.getValue(), gatewayRequest, CancelRegisterRes.class);

        log.info("【取消锁号】返回参数 gatewayResponse:"+ JSON.toJSONString(gatewayResponse));
        if (gatewayResponse == null) {
            log.error("取消锁号 unLockRegister -> his请求无响应");
            return;
        }
        if (!"1".equals(gatewayResponse.getCode())) {
            log.error("取消锁号 unLockRegister -> his请求失败 err_code:{},mag:{}", gatewayResponse.getErrCode(), gatewayResponse.getMsg());
        }
    }

    private CardDetailsInfoRespVO getCardDetail(String cardId){
        // Card lookup by card ID with channel "wx"; it may return null, and callers handle that
        // case by case.
        CardDetailsInfoReqVO cardDetailsInfoReqVO = new CardDetailsInfoReqVO();
        cardDetailsInfoReqVO.setCardId(cardId);
        cardDetailsInfoReqVO.setChannelCode("wx");
        CardDetailsInfoRespVO respVO = getCardInfoUtil.getCardDetail(cardDetailsInfoReqVO);
        return respVO;
    }

    /**
     * 判断就诊人的年龄是否符合挂号条件
     * @param idNo
     * @param deptCode
     * @throws AppointmentException
     */
    private void checkRegistBase(String idNo, String deptCode) throws  AppointmentException{

        // The birth date is read from the ID number as yyyyMMdd and compared with today using
        // Period, which splits the age into years, months and days.
        LocalDate birth = LocalDate.parse(IdCardUtil.getBirthByIdCard(idNo), DateTimeFormatter.ofPattern("yyyyMMdd"));
        Period period = Period.between(birth, LocalDate.now());

        // 新生儿门诊（7个月内）
        if("10248".equals(deptCode)){
            // Newborn rule: passes only when years is 0 and months ≤ 7. For example, 7 months 20
            // days passes and 8 months fails.
            if( period.getYears() == 0 && period.getMonths() <= 7){
                // 7个月内
            }else{
                throw new AppointmentException("您不符合新生儿门诊挂号条件(小于7个月)，请选择其他科室挂号。谢谢！");
            }
        }

        // 儿科（14岁以内）
        List<String> pediatricList = Arrays.asList("1015");
        if(pediatricList.contains(deptCode)){
            // The pediatric rule checks whole years only, so 14 years 11 months still passes and
            // 15 years fails.
            if( period.getYears() <= 14 ){
                // 14岁以内
            }else{
                throw new AppointmentException("您不符合儿科挂号条件(小于14岁)，请选择其他科室挂号。谢谢！");
            }
        }

        // 妇产科
        List<String> gynaecologyList = Arrays.asList("1044");
        if(gynaecologyList.contains(deptCode)){
            String gender = IdCardUtil.getGenderByIdCard(idNo);
            // The gynecology rule rejects an ID-derived gender of "M"; any other value passes.
            if("M".equals(gender)){
                throw new AppointmentException("您不符合妇产科挂号条件(仅限女性)，请选择其他科室改成选择其他就诊人！");
            }else{
                // 女性
            }
        }

    }

}
