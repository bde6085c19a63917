/*
 * Implements outpatient registration booking: same-day and advance orders, the nucleic test order,
 * payment through the signed payment platform or ICBC, HIS confirmation, cancellation, number
 * return and refunds. Every flow centres on the appointment record table, found by its generated
 * sysAppointmentId; the pay-order table holds the deal sequence and refund state, and a
 * business-result row logs each HIS request and reply. HIS is reached either through the gateway
 * utility with a route enum and a fresh snowflake id, or through AppointmentClient front requests.
 * Redis holds confirmation VOs for two hours and prepay ids for six days, and is read for cached
 * ICBC pay responses.
 */
package com.tormeria.wisdommedical.service.impl;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.convert.Convert;
import cn.hutool.core.date.DateUtil;
import cn.hutool.core.util.IdcardUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.tormeria.api.AppointmentClient;
import com.tormeria.his.pojo.vo.appoint.DayRegisterMsg;
import com.tormeria.his.pojo.vo.appoint.DayRegisterReq;
import com.tormeria.his.model.appoint.DayRegisterRes;
import com.tormeria.his.model.appoint.PayRegistrationReq;
import com.tormeria.his.model.appoint.PayRegistrationRes;
import com.tormeria.his.model.base.FrontRequest;
import com.tormeria.his.model.base.FrontResponse;
import com.tormeria.his.pojo.vo.schedule.items.GetScheduleResItems;
import com.tormeria.wisdommedical.common.constant.ProPropertiesConstant;
import com.tormeria.wisdommedical.common.enums.AppointmentStatusEnum;
import com.tormeria.wisdommedical.common.enums.BusinessTypeEnums;
import com.tormeria.wisdommedical.exception.AppointmentException;
import com.tormeria.wisdommedical.exception.ScheduleException;
import com.tormeria.wisdommedical.mapper.AppointmentPayorderMapper;
import com.tormeria.wisdommedical.mapper.AppointmentRecordMapper;
import com.tormeria.wisdommedical.mapper.BusinessResultMapper;
import com.tormeria.wisdommedical.mapper.HospitalConfigMapper;
import com.tormeria.wisdommedical.mapper.IcbcPayConfigMapper;
import com.tormeria.wisdommedical.mapper.ScheduleDetailRecordMapper;
import com.tormeria.wisdommedical.mapper.ScheduleRecordMapper;
import com.tormeria.wisdommedical.mapper.ServiceMerchantConfigMapper;
import com.tormeria.wisdommedical.model.AppointmentRecordEntity;
import com.tormeria.wisdommedical.model.BusinessResultEntity;
import com.tormeria.wisdommedical.pojo.vo.ConfirmAppointmentVo;
import com.tormeria.wisdommedical.pojo.vo.DayAppointmentCreateOrderVoReq;
import com.tormeria.wisdommedical.service.AppointmentService;
import com.tormeria.wisdommedical.service.IcbcPaySerivce;
import com.tormeria.wisdommedical.service.OutpatientPaymentService;
import com.tormeria.wisdommedical.service.PayCallBackService;
import com.tormeria.wisdommedical.service.PushService;
import com.tormeria.wisdommedical.util.DateUtils;
import com.tormeria.wisdommedical.util.GetCardInfoUtil;
import com.tormeria.wisdommedical.util.PayUtil;
import com.tormeria.wisdommedical.util.RandomUtil;
import com.tormeria.wisdommedical.util.SnowflakeIdWorker;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import lombok.extern.slf4j.Slf4j;
import org.slf4j.MDC;
import org.springframework.amqp.rabbit.core.RabbitTemplate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.core.task.TaskExecutor;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

import redis.clients.jedis.JedisCluster;
import com.tormeria.card.common.vo.CardDetailsInfoRespVO;
import com.tormeria.his.model.appoint.LockOrderReq;
import com.tormeria.his.model.appoint.LockOrderRes;
import com.tormeria.his.pojo.vo.base.GatewayRequest;
import com.tormeria.his.pojo.vo.base.GatewayResponse;
import com.tormeria.his.pojo.vo.outpatient.PayItemReq;
import com.tormeria.his.model.outpatient.PayItemRes;
import com.tormeria.his.model.outpatient.datas.PayItemResDatas;
import com.tormeria.his.model.outpatient.items.GetAdmissionItems;
import com.tormeria.his.pojo.vo.schedule.GetScheduleReqVO;
import com.tormeria.his.pojo.vo.schedule.GetScheduleResVO;
import com.tormeria.wisdommedical.exception.OutpatientPaymentException;
import com.tormeria.wisdommedical.gateway.GateWayCommonUtil;
import com.tormeria.wisdommedical.gateway.RouteEnum;
import com.tormeria.wisdommedical.pojo.vo.RabbitMqDelayedOrderVo;
import com.tormeria.wisdommedical.pojo.vo.reqvo.GetAdmissionReqVO;
import com.tormeria.wisdommedical.util.RabbitMqUtils;
import java.util.Comparator;
import java.util.Objects;
import java.util.stream.Collectors;
import cn.hutool.core.util.StrUtil;
import com.tormeria.common.pojo.vo.card.UcCardListReqVO;
import com.tormeria.framework.response.BaseResponse;
import com.tormeria.framework.utils.IdCardUtil;
import com.tormeria.his.pojo.vo.appoint.ConfirmRegisterReq;
import com.tormeria.his.pojo.vo.appoint.ConfirmRegisterRes;
import com.tormeria.wisdommedical.common.enums.AppointmentTypeEnums;
import com.tormeria.wisdommedical.pojo.vo.AppointmentRecordVo;
import com.tormeria.wisdommedical.pojo.vo.GetConfirmPayInfoVoRes;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import org.apache.commons.lang.StringUtils;
import cn.hutool.core.date.DateTime;
import com.alibaba.fastjson.JSONObject;
import com.tormeria.card.common.vo.CardDetailsInfoReqVO;
import com.tormeria.common.pojo.vo.card.UserCardListRespVO;
import com.tormeria.common.pojo.vo.card.UserPatientListRespVO;
import his.pojo.vo.appoint.CancelRegisterReq;
import com.tormeria.his.model.appoint.CancelRegisterRes;
import com.tormeria.wisdommedical.common.enums.CancelTypeEnum;
import com.tormeria.wisdommedical.model.HospitalConfigEntity;
import com.tormeria.wisdommedical.pojo.dto.RegisterationQueryParamsDTO;
import com.tormeria.wisdommedical.pojo.vo.AppointmentRecordDetailVo;
import com.tormeria.wisdommedical.pojo.vo.CancelAppointmentVoReq;
import com.tormeria.his.model.appoint.ReturnRegisterReq;
import com.tormeria.his.model.appoint.ReturnRegisterRes;
import com.tormeria.wisdommedical.common.enums.RefundChannelCodeEnum;
import com.tormeria.wisdommedical.common.enums.RefundStatusEnum;
import com.tormeria.wisdommedical.model.AppointmentPayorderEntity;
import com.tormeria.wisdommedical.model.ServiceMerchantConfigEntity;
import com.tormeria.wisdommedical.pojo.vo.RequestRefundOrderVoReq;
import com.tormeria.wisdommedical.pojo.vo.WithdrawNumberVoReq;
import com.tormeria.wisdommedical.util.HttpKit;
import com.tormeria.wisdommedical.util.SignUtil;
import com.tormeria.his.model.appoint.PayRegistrationMsg;
import com.tormeria.wisdommedical.common.enums.ChannelEnum;
import com.tormeria.wisdommedical.common.enums.PayChannelEnum;
import com.tormeria.wisdommedical.pojo.vo.AppointmentCreateOrderVoReq;
import com.tormeria.wisdommedical.pojo.vo.ResponseNotifyRestVo;
import com.tormeria.wisdommedical.pojo.vo.UpdatePayAppointmentRecordVoReq;
import com.tormeria.wisdommedical.common.enums.TimeArrangeIdTypeEnum;
import cn.hutool.core.collection.CollUtil;
import com.tormeria.wisdommedical.model.IcbcPayConfigEntity;
import com.tormeria.wisdommedical.pojo.dto.DoDayAppointmentDTO;
import com.tormeria.wisdommedical.pojo.icbc.IcbcPaymentConversion;
import com.tormeria.wisdommedical.pojo.vo.DayAppointmentPayVoReq;
import com.tormeria.wisdommedical.pojo.vo.RequestRefundOrderVo;
import com.tormeria.wisdommedical.pojo.vo.UpdateDelayAppointmentRecordVoReq;
import com.tormeria.wisdommedical.pojo.vo.WxPayParam;
import com.icbc.api.DefaultIcbcClient;
import com.icbc.api.IcbcApiException;
import com.icbc.api.request.CardbusinessAggregatepayB2cOnlineConsumepurchaseRequestV1;
import com.icbc.api.request.CardbusinessAggregatepayB2cOnlineMerrefundRequestV1;
import com.icbc.api.response.CardbusinessAggregatepayB2cOnlineConsumepurchaseResponseV1;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Random;
import com.tormeria.his.model.nucleic.nucleicAcidAppointmentReq;
import com.tormeria.his.model.nucleic.nucleicAcidAppointmentRes;
import com.tormeria.wisdommedical.pojo.dto.SyncAppointRecordDTO;
import com.icbc.api.request.CardbusinessAggregatepayB2cOnlineOrderqryRequestV1;
import com.icbc.api.request.CardbusinessAggregatepayB2cOnlineRefundqryRequestV1;
import com.icbc.api.response.CardbusinessAggregatepayB2cOnlineMerrefundResponseV1;
import com.icbc.api.response.CardbusinessAggregatepayB2cOnlineOrderqryResponseV1;
import com.icbc.api.response.CardbusinessAggregatepayB2cOnlineRefundqryResponseV1;
import com.tormeria.wisdommedical.common.enums.ServiceCodeEnum;
import com.tormeria.wisdommedical.pojo.icbc.IcbcRequestRefundOrderVo;
import com.tormeria.wisdommedical.pojo.vo.AppointmentPayVoReq;
import com.tormeria.wisdommedical.pojo.vo.reqvo.PayRequestVoReq;
import java.math.RoundingMode;
import com.tormeria.his.model.appoint.GetAppointRecordReq;
import com.tormeria.his.model.appoint.GetAppointRecords;
import com.tormeria.his.pojo.vo.schedule.items.TimeArrangeItems;
import java.time.Period;

/**
 * Handles same-day nucleic test booking by calling HIS in a fixed order: schedule check, source
 * lock, registration payment, then a lookup of the nucleic prescription; the local record is
 * stored and the delayed message queued only after all of these succeed.
 *
 * All gateway requests built here carry the organ code from properties and the current trace id.
 */
@Slf4j
@Service
public class AppointmentServiceImpl implements AppointmentService {

    /**
     * Notify URL for ICBC same-day registration payments, injected from the
     * icbc.dayRegistrationPaymentCallback property; dayAppointmentPay hands it to the pay service
     * and icbcPayBeanConvert writes it into mer_url, so both ICBC paths notify the same endpoint.
     */
    @Value("${icbc.dayRegistrationPaymentCallback}")
    private String dayPaymentCallback;

    /**
     * Half an hour in seconds, 30 × 60 = 1800, kept alongside TWO_HOURS for Redis expiry values.
     */
    public static final int HAF_HOURS = 1800;
    /**
     * Two hours in seconds, 2 × 3600 = 7200; confirmAppointment passes it to expire, so a
     * confirmation code can be read back for two hours after it is issued.
     */
    public static final int TWO_HOURS = 7200;
    /**
     * Appointment type for a booking whose admission date is today; confirmAppointment picks it
     * when admDate equals today, and every same-day record builder stores it.
     */
    public static final int CURRENT_DAY_APPOINTMENT = 2;
    /**
     * Appointment type for a booking on any other day; confirmAppointment picks it whenever
     * admDate is not today, and the advance-booking record builders always store it.
     */
    public static final int NOT_CURRENT_DAY_APPOINTMENT = 1;
    public static final String YES_TOPAY = "1";
    public static final String NOT_TOPAY = "0";
    public static final String SUCCESS = "Y";
    public static final int HAVE_TIME_ARRANGE_FLAG = 1;
    public static final String HIS_MORNING = "0";
    public static final String HIS_AFTERNOON = "1";

    /**
     * Sends the signed platform pay request built in appointmentPay.
     */
    @Autowired
    private PayUtil payUtil;

    /**
     * Source of the numeric ids used for confirmation codes, HIS request ids and the local
     * schedule and time-arrange ids.
     */
    @Autowired
    private SnowflakeIdWorker snowflakeIdWorker;

    /**
     * Used by the nucleic order to list the patient's admissions before the prescription detail is
     * fetched.
     */
    @Autowired
    private OutpatientPaymentService outpatientPaymentService;

    /**
     * Redis cluster holding the two-hour confirmation VO and the six-day prepay id, and read for a
     * cached ICBC pay response.
     */
    @Autowired
    private JedisCluster jedisCluster;
    /**
     * Carries the ICBC payment in dayAppointmentPay and the ICBC refund in dayRefundOnly, each
     * given the first ICBC config row.
     */
    @Autowired
    private IcbcPaySerivce icbcPaySerivce;
    /**
     * Prefix for the Redis key of a cached ICBC pay response; dayAppointmentPay builds the same
     * key from a literal with equal text followed by the sysAppointmentId.
     */
    private final String ICBC_PAY_KEY = "icbc_pay_response";

    /**
     * Mapper for the appointment record table, which every flow here reads and updates by
     * sysAppointmentId or by primary key.
     */
    @Autowired
    private AppointmentRecordMapper appointmentRecordMapper;
    @Autowired
    private ScheduleRecordMapper scheduleRecordMapper;
    @Autowired
    private ScheduleDetailRecordMapper scheduleDetailRecordMapper;
    /**
     * Read for the per-hospital auto-cancel minutes that set the expiry shown in the list and
     * detail views.
     */
    @Autowired
    private HospitalConfigMapper hospitalConfigMapper;
    /**
     * Template handed to RabbitMqUtils to send the delayed-order message after a nucleic order is
     * stored and after an ICBC payment is started.
     */
    @Autowired
    private RabbitTemplate rabbitTemplate;
    /**
     * his通信mapper
     */
    @Autowired
    private BusinessResultMapper businessResultMapper;
    /**
     * Mapper for pay orders; withdrawNumber and appointmentRefund read the deal sequence from it,
     * and the refund paths update its refund status.
     */
    @Autowired
    private AppointmentPayorderMapper appointmentPayOrderMapper;
    /**
     * Runs work off the request thread: the success push after an advance booking and the
     * prepay-id caching after a pay request.
     */
    @Autowired
    private TaskExecutor taskExecutor;
    /**
     * Supplies the organ code, merchant code, system sequences and the pay, refund and notify URLs
     * read throughout this class.
     */
    @Autowired
    private ProPropertiesConstant propertiesConstant;
    /**
     * Sends the success message after an advance booking; it runs on taskExecutor so a push
     * failure cannot fail the order.
     */
    @Autowired
    private PushService pushService;
    /**
     * 以下状态统一返回为等待HIS确认状态
     */
    // 允许发起退款的挂号状态
    public static final List<Integer> WAIT_CONFIRMED = Arrays.asList(new Integer[]{11, 15, 16, 17, 18});
    /**
     * Calls the card service for a user's card list and for one card's details.
     */
    @Autowired
    private GetCardInfoUtil getCardInfoUtil;
    /**
     * Looked up by merchant code and system sequence for the merchant seq and apply key used to
     * sign pay and refund requests.
     */
    @Autowired
    private ServiceMerchantConfigMapper serviceMerchantConfigMapper;
    /**
     * Front-request client for the HIS calls not made through the gateway utility: day
     * registration, confirm registration, reservation refund, day refund and record lookup.
     */
    @Autowired
    private AppointmentClient appointmentClient;
    /**
     * ICBC configuration rows; each ICBC path uses only the first row returned by selectAll.
     */
    @Autowired
    private IcbcPayConfigMapper icbcPayConfigMapper;
    private PayCallBackService payCallBackService;

    /**
     * Checks HIS for the requested date, doctor and time range, rebuilds the VO with the fees of
     * the first matching item, marks it same-day or later, and caches its JSON in Redis under a
     * new snowflake id, which is returned as the confirmation code. If HIS gives nothing usable
     * the call throws ScheduleException and nothing is cached.
     */
    @Override
    public String confirmAppointment(ConfirmAppointmentVo confirmAppointmentVo) throws ScheduleException {
        // admDate is read from the caller's VO before that variable is replaced below, and is
        // later compared with today's date.
        String admDate = confirmAppointmentVo.getAdmDate();
        List<GetScheduleResItems> getScheduleResItemsList = this.getHisDaySchedule(confirmAppointmentVo);
        if (CollectionUtils.isEmpty(getScheduleResItemsList)) {
            throw new ScheduleException("实时查询医生排班数据异常,请重试");
        }

        // getHisDaySchedule has already kept only items with the requested doctor code and time
        // range, so the first item matches both; when several match, the order HIS returned
        // decides.
        GetScheduleResItems getScheduleResItems = getScheduleResItemsList.get(0);
        // The variable now points at a fresh VO, so only the fields copied by
        // buildConfirmAppointmentVo, plus the type set next, reach Redis.
        confirmAppointmentVo = this.buildConfirmAppointmentVo(getScheduleResItems, confirmAppointmentVo);
        String confirmAppointmentId = String.valueOf(snowflakeIdWorker.nextId());
        // LocalDate.now() prints as yyyy-MM-dd, so an admDate in any other form, such as one with
        // a time or other separators, gets the later-day type.
        if (String.valueOf(LocalDate.now()).equals(admDate)) {
            confirmAppointmentVo.setAppointmentType(CURRENT_DAY_APPOINTMENT);
        } else {
            confirmAppointmentVo.setAppointmentType(NOT_CURRENT_DAY_APPOINTMENT);
        }
        String confirmAppointmentVoStr = JSON.toJSONString(confirmAppointmentVo);
        // 直接生成2小时的确认码
        jedisCluster.set(confirmAppointmentId, confirmAppointmentVoStr);
        // expire takes seconds, so TWO_HOURS gives 7200; the TTL is applied by a second call after
        // the value is written.
        jedisCluster.expire(confirmAppointmentId, TWO_HOURS);
        return confirmAppointmentId;
    }


    @Override
    public String dayAppointmentCreateOrder(DayAppointmentCreateOrderVoReq createOrderVoReq) throws Exception {

        // Creates a same-day order without calling HIS: it stores a WAIT_PAY record built only
        // from the request and, for a zero total, runs the zero-fee confirmation at once. regFee,
        // diagFee and otherFee must be numeric strings, since both the builder and the total parse
        // them with BigDecimal.
        log.info("当日挂号创建订单 入参{}", JSON.toJSONString(createOrderVoReq, SerializerFeature.WriteMapNullValue));
        // The M-prefixed id is the order's business key: it is returned, used to reload the row,
        // and later sent to ICBC as the trade number.
        String sysAppointmentIdStr = RandomUtil.kzNumber("M");

        // Null is passed for the lock result and the schedule item because this builder fills
        // every field from the request.
        AppointmentRecordEntity appointmentRecordEntity = this.buildLockSourceAppointmentRecordEntity(sysAppointmentIdStr, null, null, createOrderVoReq);
        log.info("订单信息：" + JSON.toJSONString(appointmentRecordEntity));
        // insertSelective writes only non-null fields, so columns the builder leaves unset keep
        // their database defaults.
        int i = appointmentRecordMapper.insertSelective(appointmentRecordEntity);
        log.info("当日挂号创建订单返回结果为->{}", i);

        // 判断费用是否都为0 - 0元挂号
        BigDecimal totalFee = new BigDecimal(createOrderVoReq.getRegFee()).add(new BigDecimal(createOrderVoReq.getDiagFee())).add(new BigDecimal(createOrderVoReq.getOtherFee()));
        // compareTo ignores scale, so "0.00" + "0" + "0" counts as zero, which equals would not
        // report against BigDecimal.ZERO.
        if (totalFee.compareTo(BigDecimal.ZERO) == 0) {
            // The row is reloaded so the zero-fee flow works on the stored record, including the
            // primary key its selective updates need; a zero-fee HIS failure throws out of this
            // method after the insert, leaving the record in WAIT_HIS_CONFIRM.
            AppointmentRecordEntity zeroAppointmentRecordEntity = appointmentRecordMapper.selectBySysAppointId(appointmentRecordEntity.getSysAppointmentId());
            appointmentZeroOrder(zeroAppointmentRecordEntity);
        }
        // The same id is returned whether or not the zero-fee flow ran; only the stored status
        // tells a zero-fee order apart.
        return appointmentRecordEntity.getSysAppointmentId();
    }

    /**
     * 0元挂号
     */
    private void appointmentZeroOrder(AppointmentRecordEntity appointmentRecordEntity) throws AppointmentException {
        // Confirms a zero-fee order with HIS: the record is first saved as WAIT_HIS_CONFIRM with
        // channel ZERO, then dayRegister is called with bank fields built from the local order.
        // Only a code of "1" with a body moves the record to PAY; any other outcome throws and
        // leaves it waiting.
        log.info("ZERO---0元挂号,处理订单信息-------开始");
        waitHisConfirm(appointmentRecordEntity);// 待his确认
        FrontRequest<DayRegisterReq> param = new FrontRequest<>();
        DayRegisterReq dayRegisterReq = new DayRegisterReq();
        // rbasId comes from appointmentId, which the same-day builder fills from the request's
        // appointmentNo.
        dayRegisterReq.setRbasId(appointmentRecordEntity.getAppointmentId());
        dayRegisterReq.setCardNo(appointmentRecordEntity.getPatientCardNo());
        dayRegisterReq.setPatientId(appointmentRecordEntity.getPatientCardNo());
        dayRegisterReq.setTimeArrangeId(DateUtil.now());
        dayRegisterReq.setDeptNo(appointmentRecordEntity.getDeptCode());
        dayRegisterReq.setDoctorNo(appointmentRecordEntity.getDocCode());
        // regFee and serviceFee are BigDecimal columns and toString keeps their scale, so a stored
        // 5.00 is sent as "5.00".
        dayRegisterReq.setRegFee(appointmentRecordEntity.getRegFee().toString());
        dayRegisterReq.setTreatFee(appointmentRecordEntity.getServiceFee().toString());
        // The scheduleLevelName column holds otherFee for same-day orders, because
        // buildLockSourceAppointmentRecordEntity writes getOtherFee into it as its last step.
        dayRegisterReq.setOtherFee(appointmentRecordEntity.getScheduleLevelName());
        DayRegisterMsg dayRegisterMsg = new DayRegisterMsg();
        // No bank payment exists for a zero-fee order, so the amount is the stored payAmount and
        // the sysAppointmentId fills the transaction, bank and auto numbers.
        dayRegisterMsg.setBankTranAmt(appointmentRecordEntity.getPayAmount());
        dayRegisterMsg.setBankTranNo(appointmentRecordEntity.getSysAppointmentId());
        dayRegisterMsg.setBankPNo(appointmentRecordEntity.getSysAppointmentId());
        // hutool formats today() as yyyy-MM-dd and formatTime as HH:mm:ss, both from the server
        // clock.
        dayRegisterMsg.setBankTranDate(DateUtil.today());
        dayRegisterMsg.setBankTranTime(DateUtil.formatTime(DateUtil.date()));
        dayRegisterMsg.setAutoTranNo(appointmentRecordEntity.getSysAppointmentId());
        dayRegisterReq.setRespMsg(dayRegisterMsg);
        param.setBody(dayRegisterReq);

        // 插入事务数据
        BusinessResultEntity businessResultEntity = new BusinessResultEntity();
        // The business-result row is inserted before dayRegister and updated after it, so one row
        // holds both the request and the reply even when HIS fails.
        businessResultEntity.setChannelCode(appointmentRecordEntity.getChannelCode());
        businessResultEntity.setBusinessType(new Byte(BusinessTypeEnums.PAI_CONFIRM.getValue().toString()));
        businessResultEntity.setHisRequest(JSON.toJSONString(param, SerializerFeature.WriteMapNullValue));
        businessResultMapper.insertSelective(businessResultEntity);

        log.info("ZERO---当日挂号支付请求his入参================-^.^-：" + JSON.toJSONString(param, SerializerFeature.WriteMapNullValue));
        FrontResponse<DayRegisterRes> dayRegisterResFrontResponse = appointmentClient.dayRegister(param);
        log.info("ZERO---当日挂号支付请求his出参================-^.^-：" + JSON.toJSONString(dayRegisterResFrontResponse));

        // 更新事务数据
        if (!BeanUtil.isEmpty(dayRegisterResFrontResponse)) {
            businessResultEntity.setErrorCode(dayRegisterResFrontResponse.getErrCode());
            businessResultEntity.setErrorMsg(dayRegisterResFrontResponse.getMessage());
            businessResultEntity.setTransationId(dayRegisterResFrontResponse.getTransactionId());
            businessResultEntity.setHisResponse(JSON.toJSONString(dayRegisterResFrontResponse.getBody()));
        }
        // Status 0 is written whatever the outcome; the stored error code, message and body are
        // what distinguish success from failure.
        businessResultEntity.setStatus(new Byte("0"));
        businessResultMapper.updateByPrimaryKeySelective(businessResultEntity);
        // BeanUtil.isEmpty is true for null or an all-null bean, and a code of "1" without a body
        // also fails, so the body is present in the lines below.
        if (BeanUtil.isEmpty(dayRegisterResFrontResponse) || !"1".equals(dayRegisterResFrontResponse.getCode()) || null == dayRegisterResFrontResponse.getBody()) {
            log.error("ZERO---当日挂号支付his确认失败");
            throw new AppointmentException("挂号失败，his确认失败");
        }
        // 缴费成功-his确认成功
        appointmentRecordEntity.setAppointStatus(AppointmentStatusEnum.PAY.getValue());
        // The HIS appointment id replaces the request's value and the receipt id becomes receptId,
        // which dayRefundNumber later sends to HIS; the admit address fills both address columns.
        appointmentRecordEntity.setAppointmentId(dayRegisterResFrontResponse.getBody().getAppointId());
        appointmentRecordEntity.setReceptId(dayRegisterResFrontResponse.getBody().getReceiptId());
        appointmentRecordEntity.setAdmAddress(dayRegisterResFrontResponse.getBody().getAdmitAddress());
        appointmentRecordEntity.setTakeAddress(dayRegisterResFrontResponse.getBody().getAdmitAddress());
        appointmentRecordEntity.setRemark("支付成功，his挂号确认成功");
        log.info("ZERO---当日挂号支付保存his返回receiptId订单:" + JSON.toJSONString(appointmentRecordEntity));
        // This second selective update writes the PAY state over the WAIT_HIS_CONFIRM state saved
        // by waitHisConfirm.
        appointmentRecordMapper.updateByPrimaryKeySelective(appointmentRecordEntity);

    }

    /**
     * 待his确认
     *
     * @param appointmentRecordEntity
     */
    private void waitHisConfirm(AppointmentRecordEntity appointmentRecordEntity) {
        // Marks a zero-fee record as paid but unconfirmed: pay time is the server's current time
        // as yyyy-MM-dd HH:mm:ss, channel and channel code are both ZERO, and the status display
        // text becomes the remark. The update is written immediately, so this state is stored
        // before HIS is called.
        appointmentRecordEntity.setPayAccdate(DateUtils.dateToString(new Date(), "yyyy-MM-dd HH:mm:ss"));
        appointmentRecordEntity.setPayChannel("ZERO");
        appointmentRecordEntity.setPayChannelCode("ZERO");
        appointmentRecordEntity.setAppointStatus(AppointmentStatusEnum.WAIT_HIS_CONFIRM.getValue());
        appointmentRecordEntity.setRemark(AppointmentStatusEnum.WAIT_HIS_CONFIRM.getDisplay());
        log.info("预约挂号支付成功，待his确认：" + JSON.toJSONString(appointmentRecordEntity));
        appointmentRecordMapper.updateByPrimaryKeySelective(appointmentRecordEntity);
    }


    /**
     * 挂号规则校验
     *
     * @param idNo
     * @param deptCode
     * @throws AppointmentException
     */
    private void registrationRules(String idNo, String deptCode) throws AppointmentException {
        // Rejects bookings that break fixed department rules read from the ID number: codes 200701
        // and 200706 refuse ages over 18, so exactly 18 passes and 19 fails, and code 800501
        // refuses gender "1". Departments not listed pass without checks.
        log.info("registrationRules 入参 idNo - >{}, deptCode - > {}", idNo, deptCode);

        // hutool's getGenderByIdCard returns an int, 1 for male and 0 for female; Convert.toStr
        // turns it into the string compared below.
        String gender = Convert.toStr(IdcardUtil.getGenderByIdCard(idNo));
        // The age is computed in whole years from the birth date in the ID number against today.
        int age = IdcardUtil.getAgeByIdCard(idNo);
        String[] pediatricClinic = {"200701", "200706"};
        if (Arrays.asList(pediatricClinic).contains(deptCode) && age > 18) {
            throw new AppointmentException("儿科门诊，只允许18周岁及以下挂号");
        }
        String[] gynecology = {"800501"};
        if (Arrays.asList(gynecology).contains(deptCode) && "1".equals(gender)) {
            throw new AppointmentException("妇科门诊，只允许女性挂号");
        }

    }




    private FrontRequest<DayRegisterReq> bulidDayRegisterReq(DayAppointmentCreateOrderVoReq createOrderVoReq, FrontResponse<PayRegistrationRes> payRegistrationResFrontResponse) {

        // Maps a same-day order onto a DayRegister request: the card number is sent as both card
        // and patient id, scheduleHisId fills rbasId, admDate fills timeArrangeId and diagFee
        // fills medicalFee.
        FrontRequest<DayRegisterReq> frontRequest = new FrontRequest<>();
        DayRegisterReq dayRegisterReq = new DayRegisterReq();
        dayRegisterReq.setRbasId(createOrderVoReq.getScheduleHisId());
        dayRegisterReq.setRegFee(createOrderVoReq.getRegFee());
        dayRegisterReq.setCardNo(createOrderVoReq.getPatientCardNo());
        dayRegisterReq.setDeptNo(createOrderVoReq.getDeptCode());
        dayRegisterReq.setPatientId(createOrderVoReq.getPatientCardNo());
        dayRegisterReq.setTimeArrangeId(createOrderVoReq.getAdmDate());
        dayRegisterReq.setMedicalFee(createOrderVoReq.getDiagFee());
        frontRequest.setTransactionId(MDC.get("trace_id"));
        frontRequest.setBody(dayRegisterReq);

        return frontRequest;

    }

    private FrontRequest<PayRegistrationReq> buildPayRegistrationReq(DayAppointmentCreateOrderVoReq createOrderVoReq) {
        FrontRequest<PayRegistrationReq> frontRequest = new FrontRequest<>();
        PayRegistrationReq payRegistrationReq = new PayRegistrationReq();
        payRegistrationReq.setPatientId(createOrderVoReq.getDocCode());
        payRegistrationReq.setCardNo(createOrderVoReq.getPatientCardNo());
        payRegistrationReq.setAppointId(createOrderVoReq.getDeptCode());
        frontRequest.setTransactionId(MDC.get("trace_id"));
        frontRequest.setBody(payRegistrationReq);
        return frontRequest;
    }

    private GetScheduleResItems builGetScheduleResItems(DayAppointmentCreateOrderVoReq createOrderVoReq) {
        // Builds a schedule item from a same-day order so order data can be handled in the HIS
        // item shape; admDate becomes the date followed directly by the start time, with no
        // separator.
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


    /**
     * 核酸检测预约下单创建支付
     */
    @Override
    public String nucleicAppointmentCreateOrder(DayAppointmentCreateOrderVoReq createOrderVoReq) throws AppointmentException, OutpatientPaymentException {

        // 获取患者就诊卡信息
        CardDetailsInfoRespVO cardDetail = getCardDetail(createOrderVoReq.getCardId());
        // The card lookup runs first, so a missing card fails before any HIS call is made.
        if (null == cardDetail) {
            throw new AppointmentException("获取患者就诊卡信息失败，挂号异常!");
        }

        /**
         * 查询号源是否存在
         */
        // 初始化 请求dto
        GatewayRequest<GetScheduleReqVO> gatewayRequest = buildGetScheduleGatewayReq(createOrderVoReq);

        // The schedule query covers only admDate for the order's department and doctor, so any HIS
        // slot that day for that doctor can satisfy it.
        log.info("当日挂号创建订单 查询号源是否存在 请求his入参：{}", gatewayRequest);
        // Every HIS call gets a fresh snowflake id as its transaction id, so no two requests in
        // one order share an id.
        GatewayResponse<GetScheduleResVO> gatewayResponse = new GateWayCommonUtil<GetScheduleResVO>()
                .requestHis(String.valueOf(snowflakeIdWorker.nextId()), gatewayRequest.getOrganCode(),
                        RouteEnum.GET_DOC_SCHEDULE_INFO.getValue(), gatewayRequest, GetScheduleResVO.class);
        log.info("当日挂号创建订单 查询号源是否存在 请求his出参：{}", gatewayResponse);
        // A missing response, a code other than "1" and missing data all show the user the same
        // "time slot taken" message; only the log tells them apart.
        if (gatewayResponse == null) {
            log.error("挂号排班查询 getSchedule -> his请求无响应");
            throw new AppointmentException("该时间段号源已被占用，请重新选择其他时间段");
        } else if (!"1".equals(gatewayResponse.getCode())) {
            log.error("挂号排班查询 getSchedule -> his查询失败 err_code:{},mag:{}", gatewayResponse.getErrCode(), gatewayResponse.getMsg());
            throw new AppointmentException("该时间段号源已被占用，请重新选择其他时间段");
        }else if(gatewayResponse.getData() == null){
            log.error("挂号排班查询 getSchedule -> his响应实体异常");
            throw new AppointmentException("该时间段号源已被占用，请重新选择其他时间段");
        }
        // 查到his有排班信息
        GetScheduleResVO getScheduleResVO = gatewayResponse.getData();
        if(CollectionUtils.isEmpty(getScheduleResVO.getItems())){
            log.error("挂号排班查询 getSchedule -> his无排班信息");
            throw new AppointmentException("排班不存在，请刷新重试");
        }
        List<GetScheduleResItems> scheduleResItemsList = getScheduleResVO.getItems();
        log.info("当日挂号创建订单 查询号源是否存在过滤前医生排班：{}", scheduleResItemsList);
        if (CollectionUtils.isEmpty(scheduleResItemsList)) {
            log.error("挂号排班查询 getSchedule -> his无排班信息");
            throw new AppointmentException("当前时段没有排班信息");
        }
        // With no scheduleHisId in the request, the first schedule item HIS returns is used; with
        // one, it must match an item exactly or the order fails.
        GetScheduleResItems getScheduleResItem = scheduleResItemsList.get(0);
        // 按his排班id过滤出所选排班
        if (!Objects.isNull(createOrderVoReq.getScheduleHisId())) {
            // equals is called on the requested id, so an item whose scheduleId is null simply
            // doesn't match.
            List<GetScheduleResItems> collect =
                    scheduleResItemsList.stream().filter(i -> createOrderVoReq.getScheduleHisId().equals(i.getScheduleId())).collect(Collectors.toList());

            if (CollectionUtils.isEmpty(collect)) {
                throw new AppointmentException("当前排班已被占用，刷新后重试");
            }
            getScheduleResItem = collect.get(0);
        }


        AppointmentRecordEntity appointmentRecordEntity = null;

        // 调用his锁号
        String sysAppointmentIdStr = RandomUtil.kzNumber("M");
        // The M-prefixed id is sent to HIS as the lock order id and later stored as the record's
        // sysAppointmentId, so the HIS lock and the local row share one id.
        GatewayRequest<LockOrderReq> dayGatewayRequest = buildDayConfirmRegisterReq(
                sysAppointmentIdStr, createOrderVoReq);

        log.info("当日挂号创建订单 锁号 请求his入参：{}", dayGatewayRequest);
        GatewayResponse<LockOrderRes> dayGatewayResponse = new GateWayCommonUtil<LockOrderRes>()
                .requestHis(String.valueOf(snowflakeIdWorker.nextId()), dayGatewayRequest.getOrganCode(),
                        RouteEnum.CONFIRM_REGISTER.getValue(), dayGatewayRequest, LockOrderRes.class);
        log.info("当日挂号创建订单 锁号 请求his出参：{}", dayGatewayResponse);
        // A failed lock throws before anything is stored; unlike the schedule check, a non-success
        // code tells the user to try later or go to a manual window.
        if (null == dayGatewayResponse) {
            log.error("当日挂号 锁号失败 getSchedule -> his请求无响应");
            throw new AppointmentException("锁号失败，请稍后重试！");
        } else if (!"1".equals(dayGatewayResponse.getCode())) {
            log.error("当日挂号 锁号失败 getSchedule -> his查询失败 err_code:{},mag:{}", dayGatewayResponse.getErrCode(), dayGatewayResponse.getMsg());
            throw new AppointmentException("锁号失败，请稍后重试或去人工窗口进行挂号");
        } else if (null == dayGatewayResponse.getData()) {
            log.error("当日挂号 锁号失败 getSchedule -> his响应实体异常");
            throw new AppointmentException("锁号失败，请稍后重试或去人工窗口进行挂号");
        }
        LockOrderRes dayRegisterRes = dayGatewayResponse.getData();
        // This entity carries the lock result and the chosen schedule item; the payment request,
        // the admission lookup and the stored record are all built from it.
        appointmentRecordEntity = buildLockSourceAppointmentRecordEntity(sysAppointmentIdStr,
                dayGatewayResponse.getData(), getScheduleResItem, createOrderVoReq);

        // 调用his支付
        GatewayRequest<PayRegistrationReq> dayPayGatewayRequest = buildNucleicRegisterParams(appointmentRecordEntity);
        // The record built above keeps its WAIT_PAY status through this HIS payment call and is
        // stored with that status below.
        log.info("当日挂号支付请求his入参：{}", JSON.toJSONString(dayPayGatewayRequest));
        GatewayResponse<PayRegistrationRes> dayPayGatewayResponse = new GateWayCommonUtil<PayRegistrationRes>()
                .requestHis(String.valueOf(snowflakeIdWorker.nextId()), dayPayGatewayRequest.getOrganCode(),
                        RouteEnum.REGISTERHT_PAY.getValue(), dayPayGatewayRequest, PayRegistrationRes.class);
        log.info("当日挂号支付请求his出参：{}", JSON.toJSONString(dayPayGatewayResponse));
        // Missing data counts as a failure even when the code is "1"; if a response came back, its
        // HIS message is shown to the user.
        if (null == dayPayGatewayResponse || null == dayPayGatewayResponse.getData()) {
            log.error("当日挂号支付 ========= -> his请求无响应");
            throw new AppointmentException(null == dayPayGatewayResponse ? "挂号支付失败，请稍后重试！" : dayPayGatewayResponse.getMsg());
        } else if (!"1".equals(dayPayGatewayResponse.getCode())) {
            log.error("当日挂号支付 ========= -> his查询失败 err_code:{},mag:{}", dayPayGatewayResponse.getErrCode(), dayPayGatewayResponse.getMsg());
            throw new AppointmentException(dayPayGatewayResponse.getMsg());
        }

        // 查询患者就诊记录，取核酸门诊最近一次就诊
        GetAdmissionReqVO getAdmissionReqVO = new GetAdmissionReqVO();
        // The patient id from the lock result is sent as the card number for the admission query.
        getAdmissionReqVO.setCardNo(appointmentRecordEntity.getPatientId());

        // getAdmission declares OutpatientPaymentException, which this method passes on, so a
        // failed lookup ends the order with nothing stored.
        List<GetAdmissionItems> getAdmissionItemsList = outpatientPaymentService.getAdmission(getAdmissionReqVO);

        // Only admissions whose department name matches this text exactly are kept, and the
        // returned list is changed in place, so getAdmission must return a mutable list.
        getAdmissionItemsList.removeIf(o -> !o.getDeptName().equals("核酸检测便民门诊"));
        // 按就诊日期倒序
        getAdmissionItemsList.sort(Comparator.comparing(GetAdmissionItems::getAdmDate).reversed());
        // After the descending sort by admDate the first item is the latest admission; an empty
        // list yields null and leads to the no-prescription error below.
        GetAdmissionItems getAdmissionItems = getAdmissionItemsList.isEmpty() ? null : getAdmissionItemsList.get(0);

        // 有核酸门诊就诊记录
        if (getAdmissionItemsList.size() > 0 && null != getAdmissionItems) {
            // The detail request uses that admission's id and the record's patient id as card
            // number.
            GatewayRequest<PayItemReq> detilGatewayRequest = buildNucleicOutDetialParams(appointmentRecordEntity,
                    getAdmissionItems);

            GatewayResponse<PayItemRes> detilGatewayResponse = new GateWayCommonUtil<PayItemRes>()
                    .requestHis(String.valueOf(snowflakeIdWorker.nextId()), detilGatewayRequest.getOrganCode(),
                            RouteEnum.PATIENT_PAYMENT_DETAILS.getValue(), detilGatewayRequest, PayItemRes.class);

            // Any code other than "1" throws with the HIS message, again before the local insert.
            if (!"1".equals(detilGatewayResponse.getCode())) {
                log.error("核酸缴费处方详情 ========= -> his查询失败 err_code:{},mag:{}", detilGatewayResponse.getErrCode(), detilGatewayResponse.getMsg());
                throw new AppointmentException(detilGatewayResponse.getMsg());
            }
            PayItemRes data = detilGatewayResponse.getData();
            // Only the first entry of datas is used; a missing or empty list counts the same as no
            // data and throws.
            PayItemResDatas payItemResDatas = (null == data || CollectionUtils.isEmpty(data.getDatas())) ? null : data.getDatas().get(0);

            if (null != payItemResDatas) {
                // The admission id and amount from the first prescription detail replace the
                // values taken from the lock and payment steps.
                appointmentRecordEntity.setReceptId(payItemResDatas.getAdmId());
                appointmentRecordEntity.setPayAmount(payItemResDatas.getAmount());

                log.info("订单信息：{}",JSON.toJSONString(appointmentRecordEntity));

            } else {
                log.error("核酸缴费处方详情 ========= -> his查询失败");
                throw new AppointmentException("未查询到核酸待缴费处方详情");
            }
        } else {
            log.error("核酸缴费处方列表 ========= -> his查询失败");
            throw new AppointmentException("未查询到核酸待缴费处方");
        }

        // The insert is the first local write, so any exception above leaves no appointment row.
        appointmentRecordMapper.insertSelective(appointmentRecordEntity);

        // 下单发送延时队列
        AppointmentRecordEntity recordEntity = appointmentRecordMapper.selectBySysAppointId(appointmentRecordEntity.getSysAppointmentId());
        // The delayed message carries the hospital code, the database id read from the reloaded
        // row and the sysAppointmentId; the row is reloaded because the id comes from the stored
        // record.
        RabbitMqDelayedOrderVo rabbitMqDelayedOrderVo = new RabbitMqDelayedOrderVo();
        rabbitMqDelayedOrderVo.setHospitalCode(appointmentRecordEntity.getHospitalCode());
        rabbitMqDelayedOrderVo.setOrderId(String.valueOf(recordEntity.getId()));
        rabbitMqDelayedOrderVo.setSysAppointmentId(recordEntity.getSysAppointmentId());

        // The message is sent only after the row exists, so the ids it carries point to a
        // stored record.
        RabbitMqUtils.senderDelayedOrderOutTradeNo(rabbitTemplate, JSON.toJSONString(rabbitMqDelayedOrderVo));
        // The caller receives the generated "M"-prefixed appointment id, not the database row id.
        return appointmentRecordEntity.getSysAppointmentId();

    }

    /**
     * 核酸组装缴费项目明细入参
     */
    private GatewayRequest<PayItemReq> buildNucleicOutDetialParams(AppointmentRecordEntity appointmentRecordEntity,
                                                                    GetAdmissionItems getAdmissionItems) {
        // Builds the prescription-detail request from the admission id and the record's patient
        // id; the organ code is the record's hospital code, not the configured organ code used by
        // the schedule and lock requests.
        GatewayRequest<PayItemReq> gatewayRequest = new GatewayRequest<>();
        PayItemReq payItemReq = new PayItemReq();
        payItemReq.setAdmId(getAdmissionItems.getAdmId());
        payItemReq.setCardNo(appointmentRecordEntity.getPatientId());

        gatewayRequest.setBody(payItemReq);
        gatewayRequest.setOrganCode(appointmentRecordEntity.getHospitalCode());

        return gatewayRequest;
    }

    /**
     * 构建挂号预约订单实体
     * @param sysAppointmentId 本地存档预约挂号id
     * @param getScheduleResItem 医院端查询分配项信息
     * @param createOrderVoReq 创建挂号请求信息
     * @return 挂号预约实体
     */
    private AppointmentRecordEntity buildAppointmentRecordEntity(long sysAppointmentId, GetScheduleResItems getScheduleResItem, DayAppointmentCreateOrderVoReq createOrderVoReq) {
        // Builds a WAIT_PAY same-day record from a HIS schedule item plus a card lookup. A blank
        // admission location is stored as the four-letter text null, not as a SQL null.
        AppointmentRecordEntity appointmentRecordEntity = new AppointmentRecordEntity();
        appointmentRecordEntity.setAdmAddress(StringUtils.isEmpty(getScheduleResItem.getAdmLocation())?"null":getScheduleResItem.getAdmLocation());
        appointmentRecordEntity.setAdmDate(createOrderVoReq.getAdmDate());
        // Byte.valueOf needs a numeric admTimeRange within -128 to 127; null, blank or other text
        // throws NumberFormatException.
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
        appointmentRecordEntity.setPatientCardNo(createOrderVoReq.getPatientCardNo());

        // Patient identity fields are filled only when the card service returns details; without
        // them they stay null and insertSelective leaves them out.
        CardDetailsInfoRespVO cardDetail = getCardDetail(createOrderVoReq.getCardId());

        if (null != cardDetail) {
            appointmentRecordEntity.setPatientIdCard(cardDetail.getCredNo());
            appointmentRecordEntity.setPatientName(cardDetail.getPatientName());
            appointmentRecordEntity.setPatientPhone(cardDetail.getTel());
            // Age is recomputed from the ID number on the card, not taken from the request.
            appointmentRecordEntity.setPatientAge(IdCardUtil.getAgeByIdCard(cardDetail.getCredNo()));
            appointmentRecordEntity.setPatientSex(cardDetail.getGender().shortValue());
            appointmentRecordEntity.setPatientId(cardDetail.getPatientId());
        }
        // Only regFee and diagFee are summed, so "10" and "5.5" give a payAmount of "15.5"; both
        // must be numeric strings.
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
     * 封装当日挂号appointmentRecordEntity
     * @param getScheduleResItem 医院端查询分配信息
     * @param createOrderVoReq 创建挂号订单请求参数
     * @return 挂号实体信息
     */
    private AppointmentRecordEntity buildLockSourceAppointmentRecordEntity(String sysAppointmentId,LockOrderRes dayRegisterRes,GetScheduleResItems getScheduleResItem, DayAppointmentCreateOrderVoReq createOrderVoReq) {
        // Builds a WAIT_PAY same-day record entirely from the request; the lock result and
        // schedule item are not read, which is why dayAppointmentCreateOrder may pass null for
        // both. Fee strings must be numeric for BigDecimal.
        AppointmentRecordEntity appointmentRecordEntity = new AppointmentRecordEntity();
       appointmentRecordEntity.setAppointmentId(createOrderVoReq.getAppointmentNo());
       // openId is kept as patientIndex; dayAppointmentPay sends it to ICBC as openId.
       appointmentRecordEntity.setPatientIndex(createOrderVoReq.getOpenId());
       appointmentRecordEntity.setAppointmentNo(createOrderVoReq.getScheduleHisId());
       appointmentRecordEntity.setUserId(createOrderVoReq.getUserId());
       appointmentRecordEntity.setAdmDate(createOrderVoReq.getAdmDate());
       createOrderVoReq.setAdmTimeRange(createOrderVoReq.getAdmTimeRange());
       // A blank time range stores 9; otherwise Integer.valueOf parses it and throws
       // NumberFormatException on non-numeric text.
       appointmentRecordEntity.setAdmRange(StrUtil.isBlank(createOrderVoReq.getAdmTimeRange())? 9 :Integer.valueOf(createOrderVoReq.getAdmTimeRange()));
       // appointmentTime is the parsed admission date, not the booking moment used by the other
       // builders; hutool's DateUtil.parse detects the date format itself.
       appointmentRecordEntity.setAppointmentTime(DateUtil.parse(createOrderVoReq.getAdmDate()));
       appointmentRecordEntity.setAppointmentType(CURRENT_DAY_APPOINTMENT);
       appointmentRecordEntity.setAppointStatus(AppointmentStatusEnum.WAIT_PAY.getValue());
       appointmentRecordEntity.setCardId(createOrderVoReq.getCardId());
       appointmentRecordEntity.setChannelCode(createOrderVoReq.getChannelName());
       appointmentRecordEntity.setDeptCode(createOrderVoReq.getDeptCode());
       appointmentRecordEntity.setDeptName(createOrderVoReq.getDeptName());
       appointmentRecordEntity.setDocCode(createOrderVoReq.getDocCode());
       appointmentRecordEntity.setDocName(createOrderVoReq.getDocName());
       appointmentRecordEntity.setHospitalCode(createOrderVoReq.getHospitalCode());
       // A blank hospital name falls back to a fixed display name.
       appointmentRecordEntity.setHospitalName(StringUtils.isBlank(createOrderVoReq.getHospitalName())?"样例诊疗中心":createOrderVoReq.getHospitalName());
       appointmentRecordEntity.setInnerChannelCode("医院渠道编码");
       appointmentRecordEntity.setKeepSource(new Byte("1"));
        appointmentRecordEntity.setAdmTimeRange(createOrderVoReq.getTimeArrange());
        appointmentRecordEntity.setPatientIdCard(createOrderVoReq.getPatientIdCard());
        appointmentRecordEntity.setPatientName(createOrderVoReq.getPatientName());
        appointmentRecordEntity.setPatientPhone(createOrderVoReq.getPatientPhone());
        appointmentRecordEntity.setPatientId(createOrderVoReq.getPatientId());
        appointmentRecordEntity.setPatientCardNo(createOrderVoReq.getPatientCardNo());
      // The total adds otherFee, unlike buildAppointmentRecordEntity: "10", "5" and "2.5" give
      // "17.5", and all three strings must be numeric.
      BigDecimal totalFee = new BigDecimal(createOrderVoReq.getRegFee()).add(new BigDecimal(createOrderVoReq.getDiagFee())).add(new BigDecimal(createOrderVoReq.getOtherFee()));
      appointmentRecordEntity.setPayAmount(totalFee.toString());
      appointmentRecordEntity.setRegFee(new BigDecimal(createOrderVoReq.getRegFee()));
      // diagFee is stored as the service fee, which appointmentZeroOrder sends to HIS as treatFee.
      appointmentRecordEntity.setServiceFee(new BigDecimal(createOrderVoReq.getDiagFee()));
      appointmentRecordEntity.setScheduleHisId(createOrderVoReq.getScheduleHisId());
      appointmentRecordEntity.setRegTitleName(createOrderVoReq.getRegTitleName());
      appointmentRecordEntity.setScheduleLevelName(createOrderVoReq.getScheduleLevelName());
      appointmentRecordEntity.setScheduleType(createOrderVoReq.getAdmTimeRange());
      appointmentRecordEntity.setSysAppointmentId(String.valueOf(sysAppointmentId));
      appointmentRecordEntity.setSysScheduleId(String.valueOf(snowflakeIdWorker.nextId()));
      appointmentRecordEntity.setSysTimeArrangeId(String.valueOf(snowflakeIdWorker.nextId()));
       appointmentRecordEntity.setUserId(createOrderVoReq.getUserId());
       appointmentRecordEntity.setHisTimeArrangeId(createOrderVoReq.getTimeArrangeId());
       appointmentRecordEntity.setRemark("当日挂号订单待支付中");
       // Creation and update times are set here, so the list and detail views can compute expiry
       // from createtime.
       appointmentRecordEntity.setCreatetime(DateUtil.date());
        appointmentRecordEntity.setUpdatetime(DateUtil.date());
       // This last write replaces the scheduleLevelName set above with otherFee;
       // appointmentZeroOrder reads the fee back from this column.
       appointmentRecordEntity.setScheduleLevelName(createOrderVoReq.getOtherFee());
         return appointmentRecordEntity;
    }

    @Override
    public BaseResponse<String> getConfirmAppointment(String sysAppointmentId) {
        // Confirms an already stored record with HIS through confirmRegister and, on success,
        // stores the HIS appointment id, visit number, take time and take address and marks it
        // PAY. A record for sysAppointmentId must exist.
        AppointmentRecordEntity appointmentRecordEntity = this.appointmentRecordMapper.selectBySysAppointId(sysAppointmentId);
        ConfirmRegisterReq confirmRegisterReq = new ConfirmRegisterReq();
        confirmRegisterReq.setCardNo(appointmentRecordEntity.getPatientCardNo());
        confirmRegisterReq.setRbasId(appointmentRecordEntity.getScheduleHisId());
        confirmRegisterReq.setDoctorNo(appointmentRecordEntity.getDocCode());
        // timeFlag is the numeric admRange as text, so a stored 1 is sent as "1".
        confirmRegisterReq.setTimeFlag(String.valueOf(appointmentRecordEntity.getAdmRange()));
        confirmRegisterReq.setRegFee(appointmentRecordEntity.getRegFee().toString());
        confirmRegisterReq.setMedicalFee(appointmentRecordEntity.getServiceFee().toString());
        FrontRequest<ConfirmRegisterReq> frontRequest = new FrontRequest<>();
        frontRequest.setTransactionId(MDC.get("trace_id"));
        frontRequest.setBody(confirmRegisterReq);
        FrontResponse<ConfirmRegisterRes> confirmRegisterResFrontResponse = appointmentClient.confirmRegister(frontRequest);
        // BeanUtil.isEmpty treats null or an all-null response as empty, which fails without a HIS
        // message.
        if(BeanUtil.isEmpty(confirmRegisterResFrontResponse)){
            return BaseResponse.error("预约挂号失败");
        }
        // Only code "0" fails here; any other code, null included, goes on to the body check.
        if("0".equals(confirmRegisterResFrontResponse.getCode())){
            log.error("预约挂号失败->{}",confirmRegisterResFrontResponse.getMessage());
            return BaseResponse.error("预约挂号失败"+confirmRegisterResFrontResponse.getMessage());
        }
        // A response without a body also fails, with the HIS message appended to the error.
        if(BeanUtil.isEmpty(confirmRegisterResFrontResponse.getBody())){
            return BaseResponse.error("预约挂号失败"+confirmRegisterResFrontResponse.getMessage());
        }
        // appointmentNo receives the HIS appointId and admId the HIS number, which
        // appointReturnNumber later sends back as the appointment id.
        appointmentRecordEntity.setAppointmentNo(confirmRegisterResFrontResponse.getBody().getAppointId());
        appointmentRecordEntity.setAdmId(confirmRegisterResFrontResponse.getBody().getNo());
        appointmentRecordEntity.setTakeTime(confirmRegisterResFrontResponse.getBody().getAdmitTimeRange());
        appointmentRecordEntity.setTakeAddress(confirmRegisterResFrontResponse.getBody().getTakeAddress());
        appointmentRecordEntity.setAppointStatus(AppointmentStatusEnum.PAY.getValue());
        appointmentRecordEntity.setRemark("his挂号成功");
        // The selective update writes the HIS fields just set along with the other non-null fields
        // of the loaded record.
        int i = this.appointmentRecordMapper.updateByPrimaryKeySelective(appointmentRecordEntity);
        log.info("预约挂号成功 数据库保存结果为->{}",i);
        return BaseResponse.success("预约挂号成功");
    }

    @Override
    public GetConfirmPayInfoVoRes getConfirmPayInfo(String sysAppointmentId) {
        AppointmentRecordEntity appointmentRecordEntity = this.appointmentRecordMapper.selectBySysAppointId(sysAppointmentId);
        GetConfirmPayInfoVoRes getConfirmPayInfoVoRes = new GetConfirmPayInfoVoRes();
        // An empty VO, not null, is returned when no record matches, so callers get null fields
        // instead of an error.
        if (null == appointmentRecordEntity) {
            return getConfirmPayInfoVoRes;
        }
        // payAccount carries the stored payAmount string as is.
        getConfirmPayInfoVoRes.setCreateTime(appointmentRecordEntity.getCreatetime());
        getConfirmPayInfoVoRes.setPayAccount(appointmentRecordEntity.getPayAmount());
        getConfirmPayInfoVoRes.setSysAppointmentId(sysAppointmentId);
        getConfirmPayInfoVoRes.setAppointmentType(appointmentRecordEntity.getAppointmentType());
        getConfirmPayInfoVoRes.setPatientName(appointmentRecordEntity.getPatientName());
        return getConfirmPayInfoVoRes;
    }

    @Override
    public List<AppointmentRecordVo> selectByUserIdAndStatus(Map<String, Object> queryMap,String appCode,String channelCode) throws Exception {
        //根据用户查询就诊卡信息
        UcCardListReqVO reqVo = new UcCardListReqVO();
        // userId and hospitalCode must be String values in the map, or the casts throw
        // ClassCastException.
        reqVo.setUserId((String) queryMap.get("userId"));
        reqVo.setOrganCode((String) queryMap.get("hospitalCode"));
        reqVo.setAppCode(appCode);
        reqVo.setChannelCode(channelCode);
        // The card ids limit the query to records on the user's own cards; with none, the query is
        // skipped and an empty list returned.
        List<String> cardIdList= getCardIdList(reqVo);
        List<AppointmentRecordEntity> appointmentRecordEntityList = null;
        if(cardIdList.size() < 1){
            return new ArrayList<>();
        }
        // The caller's map is changed in place by adding cardIdList before the mapper query runs.
        queryMap.put("cardIdList",cardIdList);
        appointmentRecordEntityList  = appointmentRecordMapper.selectByUserIdAndStatus(queryMap);
        return buildAppointmentRecordVo(appointmentRecordEntityList);
    }

    /**
     * 构建查询分配项请求信息
     * @param dayAppointmentCreateOrderVoReq 挂号请求信息
     * @return 分配项请求信息
     */
    private GatewayRequest<GetScheduleReqVO> buildGetScheduleGatewayReq(DayAppointmentCreateOrderVoReq dayAppointmentCreateOrderVoReq){
        // Builds a one-day schedule query, admDate to admDate, for the order's department and
        // doctor, tagged with the keyword dayAppointmentCreateOrder; channel and channel name both
        // carry the request's channel name.
        GatewayRequest<GetScheduleReqVO> getScheduleReqVOGatewayRequest = new GatewayRequest<GetScheduleReqVO>();
        GetScheduleReqVO getScheduleReqVO = new GetScheduleReqVO();
        getScheduleReqVO.setBgDate(dayAppointmentCreateOrderVoReq.getAdmDate());
        getScheduleReqVO.setEdDate(dayAppointmentCreateOrderVoReq.getAdmDate());
        getScheduleReqVO.setLocCode(dayAppointmentCreateOrderVoReq.getDeptCode());
        getScheduleReqVO.setDocCode(dayAppointmentCreateOrderVoReq.getDocCode());
        getScheduleReqVOGatewayRequest.setBody(getScheduleReqVO);
        getScheduleReqVOGatewayRequest.setChannelName(dayAppointmentCreateOrderVoReq.getChannelName());
        getScheduleReqVOGatewayRequest.setChannel(dayAppointmentCreateOrderVoReq.getChannelName());
        getScheduleReqVOGatewayRequest.setOrganCode(propertiesConstant.getOrganCode());
        getScheduleReqVOGatewayRequest.setKeyWord("dayAppointmentCreateOrder");
        getScheduleReqVOGatewayRequest.setTransactionId(MDC.get("trace_id"));
        return getScheduleReqVOGatewayRequest;
    }

    @Override
    public List<AppointmentRecordVo> getAppointRecordByCardList(String userId, String hospitalCode, String appCode,String channelCode) throws AppointmentException {
        //根据用户查询就诊卡信息
        UcCardListReqVO reqVo = new UcCardListReqVO();
        // Lists the user's paid and unpaid bookings on their own cards for hospitalCode, with
        // admission dates from today through seven days ahead, then removes unpaid same-day
        // orders.
        reqVo.setUserId(userId);
        reqVo.setOrganCode(hospitalCode);
        reqVo.setAppCode(appCode);
        reqVo.setChannelCode(channelCode);
        List<String> cardIdList= getCardIdList(reqVo);
        if(CollectionUtils.isEmpty(cardIdList)){
            return  new ArrayList<>();
        }
        List<AppointmentRecordEntity> appointmentRecordEntityList = null;
        //查询可见的预约挂号信息
        Date startDate = DateUtils.getCurrentDate();
        Map<String,Object> queryMap = new HashMap<>();
        // The window runs from today to today plus seven days as simple date strings; now is
        // passed separately with the same value as the start.
        queryMap.put("admDateStart",DateUtils.dateToSimpleString(startDate));//查询开始时间
        queryMap.put("admDateEnd",DateUtils.dateToSimpleString(DateUtils.getDateAfter(startDate,7)));//查询结束时间
        queryMap.put("userId",userId);
        List<Integer> appointStatusList = new ArrayList<>();
        appointStatusList.add(AppointmentStatusEnum.PAY.getValue());
        appointStatusList.add(AppointmentStatusEnum.WAIT_PAY.getValue());
        // Only PAY and WAIT_PAY statuses are requested, so cancelled and refunded bookings never
        // appear here.
        queryMap.put("appointStatus",appointStatusList);
        queryMap.put("now",DateUtils.dateToSimpleString(startDate));
        queryMap.put("hospitalCode",hospitalCode);
        queryMap.put("cardIdList",cardIdList);
        appointmentRecordEntityList  = appointmentRecordMapper.selectByUserIdAndStatus(queryMap);
        //过滤掉待支付的当日挂号
        appointmentRecordEntityList = appointmentRecordEntityList.stream().filter(appointmentRecordEntity -> {
            // A record is removed only when it is both a day appointment and WAIT_PAY; paid day
            // appointments and every advance booking stay.
            if(appointmentRecordEntity.getAppointmentType() == AppointmentTypeEnums.DAY_APPOINTMENT.getValue().intValue()){
                if(appointmentRecordEntity.getAppointStatus().equals(AppointmentStatusEnum.WAIT_PAY.getValue())){
                    return false;
                }
            }
            return true;
        }).collect(Collectors.toList());
        return buildAppointmentRecordVo(appointmentRecordEntityList);
    }

    /**
     * Flattens the card service's patient list into card ids: patients without cards are skipped,
     * null or empty card ids are left out, and duplicates are kept in order.
     */
    private List<String> getCardIdList(UcCardListReqVO reqVo) throws AppointmentException {
        List<String> cardIdList = new ArrayList<>();
        log.error("getCardIdList start-------reqVo:{}", reqVo);
        BaseResponse<List<UserPatientListRespVO>> resp = getCardInfoUtil.getUserCardList(reqVo);
        // The data is serialised and parsed back as UserPatientListRespVO, which turns whatever
        // type the response holds into typed objects.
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
    //我的挂号的记录
    @Override
    public List<AppointmentRecordVo> getMyRegistrationList(RegisterationQueryParamsDTO registerationQueryParamsDTO) throws Exception {
        log.info("我的挂号记录  入参：" + JSON.toJSONString(registerationQueryParamsDTO));

        // Loads the user's records with the mapper's filter, builds list VOs, then adds isTheDay
        // and the auto-cancel expiry from the hospital's config; a missing config or missing
        // minutes use the 480-second default.
        String hospitalCode = registerationQueryParamsDTO.getHospitalCode();
        // 查询 hos_appointment_record 预约记录表 中的预约记录
        List<AppointmentRecordEntity> appointmentRecordEntityList = appointmentRecordMapper.getMyRegistrationList(registerationQueryParamsDTO);
        List<AppointmentRecordVo> appointmentRecordVoList = buildAppointmentRecordVo(appointmentRecordEntityList);
        HospitalConfigEntity hospitalConfigEntity = hospitalConfigMapper.selectByHospitalCode(hospitalCode);
        for (int i = 0; i < appointmentRecordVoList.size(); i++) {
            //是否是当天就诊 //0是当天，1不是当天 -1历史
            AppointmentRecordVo appointmentRecordVo = appointmentRecordVoList.get(i);
            String admDate = appointmentRecordVo.getAdmDate();
            // isTheDay is 0 when admDate equals today's yyyy-MM-dd, otherwise 1 or -1 from
            // judgeDate, replacing the 1 or -1 that buildAppointmentRecordVo already set.
            boolean flag = DateUtils.judgeDate(String.valueOf(LocalDate.now()), appointmentRecordVo.getAdmDate());
            if (admDate.equals(String.valueOf(LocalDate.now()))) {
                appointmentRecordVo.setIsTheDay(0L);
            } else if (flag) {
                appointmentRecordVo.setIsTheDay(1L);
            } else if (!flag) {
                appointmentRecordVo.setIsTheDay(-1L);
            }
            //未配置自动取消挂号时间
            if (hospitalConfigEntity == null || hospitalConfigEntity.getAppointAutoCancelMin() == null) {
                // With no configured minutes the expiry is 480 seconds and the end time is the
                // VO's createtime, which buildAppointmentRecordVo set to creation plus 30 minutes.
                appointmentRecordVo.setExpiredtime(480L);
                appointmentRecordVo.setExpiredendtime(appointmentRecordVo.getCreatetime());

            } else {
                Integer appointAutoCancelMin = hospitalConfigEntity.getAppointAutoCancelMin();
                // Configured minutes become seconds and milliseconds: 15 gives 900 seconds and
                // adds 900000 ms to the VO's createtime, which already includes the 30-minute
                // offset.
                appointmentRecordVo.setExpiredtime(Long.valueOf(appointAutoCancelMin * 60));
                appointmentRecordVo.setExpiredendtime( appointmentRecordVo.getCreatetime()+ Long.valueOf(appointAutoCancelMin * 60*1000));
            }
        }
        return appointmentRecordVoList;
    }





    private List<AppointmentRecordVo> buildAppointmentRecordVo(List<AppointmentRecordEntity> appointmentRecordEntityList) throws AppointmentException {
        // Converts records to list VOs, skipping any record with an empty payAmount; a non-empty
        // amount is parsed with BigDecimal and must be numeric.
        if (CollectionUtils.isEmpty(appointmentRecordEntityList)) {
            return new ArrayList<>();
        }
        List<AppointmentRecordVo> appointmentRecordVoList = new ArrayList<>();
        for (int i = 0; i < appointmentRecordEntityList.size(); i++) {
            AppointmentRecordEntity appointmentRecordEntity = appointmentRecordEntityList.get(i);
            if (StringUtils.isEmpty(appointmentRecordEntity.getPayAmount())) {
            } else {
                AppointmentRecordVo appointmentRecordVo = new AppointmentRecordVo();
                appointmentRecordVo.setAdmDate(appointmentRecordEntity.getAdmDate());
                appointmentRecordVo.setAdmTimeRange(appointmentRecordEntity.getAdmTimeRange());
                Integer appointStatus = appointmentRecordEntity.getAppointStatus();
                // Statuses 11, 15, 16, 17 and 18 are all shown as WAIT_HIS_CONFIRM, so the caller
                // never sees them apart.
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
                // The VO's regFee is the full pay amount, not the stored registration fee.
                appointmentRecordVo.setRegFee(new BigDecimal(appointmentRecordEntity.getPayAmount()));
                appointmentRecordVo.setSysAppointmentId(appointmentRecordEntity.getSysAppointmentId());
                appointmentRecordVo.setAppointmentType(appointmentRecordEntity.getAppointmentType());
                //创建时间加30分钟
                if (appointmentRecordEntity.getCreatetime() != null) {
                    // createtime in the list VO is creation plus 30 minutes as epoch milliseconds;
                    // a null creation time leaves it unset.
                    DateTime dateTime = DateUtil.offsetMinute(appointmentRecordEntity.getCreatetime(), 30);
                    appointmentRecordVo.setCreatetime(dateTime.getTime());
                }
                long daysRemaining = 0L;
                try {
                    // A failed day count is logged and leaves daysRemaining at 0, so the VO is
                    // still added.
                    daysRemaining = DateUtils.getDistanceDays(String.valueOf(LocalDate.now()), appointmentRecordEntity.getAdmDate());
                } catch (Exception e) {
                    log.error("-------计算距离就诊日失败-------");
                }
                appointmentRecordVo.setDaysRemaining(daysRemaining);
                //是否是历史就诊 //1不是历史 -1历史
                boolean flag = DateUtils.judgeDate(String.valueOf(LocalDate.now()), appointmentRecordEntity.getAdmDate());
                // The list view only marks future or past; getMyRegistrationList and the detail
                // view add 0 for today.
                appointmentRecordVo.setIsTheDay(flag ? 1L : -1L);
                CardDetailsInfoReqVO cardDetailsInfoReqVO = new CardDetailsInfoReqVO();
                cardDetailsInfoReqVO.setCardId(appointmentRecordEntity.getCardId());
                cardDetailsInfoReqVO.setChannelCode("app");
                appointmentRecordVoList.add(appointmentRecordVo);

            }
        }

        return appointmentRecordVoList;

    }

    /**
     * 挂号记录详情
     *
     * @param sysAppointmentId
     * @return
     */
    @Override
    public AppointmentRecordDetailVo getMyRegistrationDetail(String sysAppointmentId) throws AppointmentException {

        // Loads one record for the detail page; no match throws an AppointmentException without a
        // message. The detail VO is filled by buildAppointmentRecordDetailVo and then gets a fixed
        // expiry end.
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
        // buildAppointmentRecordDetailVo sets patientId again from the record's patientId, so this
        // card-number value is replaced.
        appointmentRecordDetailVo.setPatientId(appointmentRecordEntity.getPatientCardNo());
        buildAppointmentRecordDetailVo(appointmentRecordDetailVo, appointmentRecordEntity, hospitalCode);

        //过期截止时间为创建时间加30分钟
        DateTime dateTime = DateUtil.offsetMinute(appointmentRecordEntity.getCreatetime(), 30);
        // This replaces the end time computed from the hospital config, so the detail always
        // reports creation plus 30 minutes.
        appointmentRecordDetailVo.setExpiredendtime(dateTime.getTime());
        return appointmentRecordDetailVo;
    }

    private void buildAppointmentRecordDetailVo(AppointmentRecordDetailVo appointmentRecordDetailVo,
                                                AppointmentRecordEntity appointmentRecordEntity, String hospitalCode) {
        // Copies the record into the detail VO, re-formats the admission date, adds the weekday
        // and computes expiry, isTheDay and days remaining; the address is hospital name and
        // department name joined with one space.
        appointmentRecordDetailVo.setRemark(appointmentRecordEntity.getRemark());
        appointmentRecordDetailVo.setId(appointmentRecordEntity.getId());
        appointmentRecordDetailVo.setPatientName(appointmentRecordEntity.getPatientName());
        appointmentRecordDetailVo.setSysAppointmentId(appointmentRecordEntity.getSysAppointmentId());
        // admDate is parsed by stringToSimpleDate and written back by dateToYMDString, so the VO's
        // date uses that helper's format.
        Date admDate = DateUtils.stringToSimpleDate(appointmentRecordEntity.getAdmDate());
        appointmentRecordDetailVo.setAdmDate(DateUtils.dateToYMDString(admDate));
        appointmentRecordDetailVo.setAdmTimeRange(appointmentRecordEntity.getAdmTimeRange());
        appointmentRecordDetailVo.setWeekday(DateUtils.getWeekZhou(appointmentRecordEntity.getAdmDate()));
        appointmentRecordDetailVo.setPatientId(appointmentRecordEntity.getPatientId());
        appointmentRecordDetailVo.setDocName(appointmentRecordEntity.getDocName());
        appointmentRecordDetailVo.setDeptName(appointmentRecordEntity.getDeptName());
        appointmentRecordDetailVo.setAdmAddress(appointmentRecordEntity.getHospitalName() + " " + appointmentRecordEntity.getDeptName());
        appointmentRecordDetailVo.setPatientCardNo(appointmentRecordEntity.getPatientCardNo());
        appointmentRecordDetailVo.setPatientIdCard(appointmentRecordEntity.getPatientIdCard());
        // createtime must be set on the record, since its epoch milliseconds seed the expiry end
        // below.
        appointmentRecordDetailVo.setCreatetime(appointmentRecordEntity.getCreatetime().getTime());
        appointmentRecordDetailVo.setPayChannel(appointmentRecordEntity.getPayChannelCode());

        //未配置自动取消挂号时间
        HospitalConfigEntity hospitalConfigEntity = hospitalConfigMapper.selectByHospitalCode(hospitalCode);
        if (hospitalConfigEntity == null || hospitalConfigEntity.getAppointAutoCancelMin() == null) {
            appointmentRecordDetailVo.setExpiredtime(480L);
            // Without config, 480 seconds is 480000 ms added to the raw creation time.
            appointmentRecordDetailVo.setExpiredendtime(appointmentRecordEntity.getCreatetime().getTime() + 480000);
        } else {
            Integer appointAutoCancelMin = hospitalConfigEntity.getAppointAutoCancelMin();
            appointmentRecordDetailVo.setExpiredtime(Long.valueOf(appointAutoCancelMin * 60));
            // Here the configured minutes are added to the raw creation time just copied into the
            // VO, unlike the list view, where createtime already carries 30 extra minutes.
            appointmentRecordDetailVo.setExpiredendtime(appointmentRecordDetailVo.getCreatetime()  + Long.valueOf(appointAutoCancelMin * 60*1000));
        }
        //挂号类型
        appointmentRecordDetailVo.setAppointmentType(appointmentRecordEntity.getAppointmentType());
        //挂号范围
        appointmentRecordDetailVo.setAdmRange(appointmentRecordEntity.getAdmRange());
        //挂号编码名称
        appointmentRecordDetailVo.setRegTitleName(appointmentRecordEntity.getRegTitleName());
        //挂号取号时间
        appointmentRecordDetailVo.setTakeTime(appointmentRecordEntity.getTakeTime());
        //挂号取号地点
        appointmentRecordDetailVo.setTakeAddress(appointmentRecordEntity.getTakeAddress());
        //排班级别名称
        appointmentRecordDetailVo.setScheduleLevelName(appointmentRecordEntity.getScheduleLevelName());
        // The regFee shown is the whole payAmount, which must be a numeric string.
        appointmentRecordDetailVo.setRegFee(new BigDecimal(appointmentRecordEntity.getPayAmount()));
        appointmentRecordDetailVo.setAppointmentNo(appointmentRecordEntity.getAppointmentNo());
        //挂号账单日期
        appointmentRecordDetailVo.setPayAccdate(appointmentRecordEntity.getPayAccdate());
        //挂号状态
        Integer appointStatus = appointmentRecordEntity.getAppointStatus();
        if (WAIT_CONFIRMED.contains(appointStatus)) {
            appointStatus = AppointmentStatusEnum.WAIT_HIS_CONFIRM.getValue();
        }

        //是否是当天就诊 //0是当天，1不是当天 -1历史
        String admDateStr = appointmentRecordEntity.getAdmDate();
        boolean flag = DateUtils.judgeDate(String.valueOf(LocalDate.now()), appointmentRecordEntity.getAdmDate());
        // Same today, future or past marking as the list view: 0 when admDate equals today's
        // yyyy-MM-dd, else 1 or -1 from judgeDate.
        if (admDateStr.equals(String.valueOf(LocalDate.now()))) {
            appointmentRecordDetailVo.setIsTheDay(0L);
        } else if (flag) {
            appointmentRecordDetailVo.setIsTheDay(1L);
        } else if (!flag) {
            appointmentRecordDetailVo.setIsTheDay(-1L);
        }
        //距离诊断日还剩下天数
        long daysRemaining;
        try {
            // If the day count throws, daysRemaining stays unset on the VO and the rest of the
            // detail is still returned.
            daysRemaining = DateUtils.getDistanceDays(String.valueOf(LocalDate.now()), appointmentRecordEntity.getAdmDate());
            appointmentRecordDetailVo.setDaysRemaining(daysRemaining);
        } catch (Exception e) {
            log.error("======计算距诊断日还剩下天数失败=====");
        }
        appointmentRecordDetailVo.setAppointStatus(appointStatus);
        // Refund amount, refund time and cancel type are copied as stored, so they are null until
        // a refund or cancel has written them.
        appointmentRecordDetailVo.setRefundMoney(appointmentRecordEntity.getReturnAmount());
        appointmentRecordDetailVo.setRefundTime(appointmentRecordEntity.getReturnAccdate());
        appointmentRecordDetailVo.setCancelType(appointmentRecordEntity.getCancleType());
    }

    @Override
    public void cancelAppointment(CancelAppointmentVoReq cancelAppointmentVoReq) throws AppointmentException {
        // Cancels a record in status 2 or 20; other statuses and a missing record get the same
        // refusal. Only APPOINT_SUCCESS calls HIS cancel first, and a HIS failure throws from
        // invokeHisCancelRegister before the local update, leaving the record unchanged.
        AppointmentRecordEntity appointmentRecordEntity = appointmentRecordMapper.selectBySysAppointId(cancelAppointmentVoReq.getSysAppointmentId());
        List<Integer> cancelAble = Arrays.asList(2, 20);
        if (null == appointmentRecordEntity || !cancelAble.contains(appointmentRecordEntity.getAppointStatus())) {
            //抛出异常
            throw new AppointmentException("此订单不可取消！");
        }
        if (AppointmentStatusEnum.APPOINT_SUCCESS.getValue().equals(appointmentRecordEntity.getAppointStatus())) {
            //组装请求数据
            GatewayRequest<CancelRegisterReq> gatewayRequest = buildCancelRegisterGatewayReq(cancelAppointmentVoReq, appointmentRecordEntity);
            //记录入库BUSINESS_RESULT
            BusinessResultEntity businessResultEntity = new BusinessResultEntity();
            businessResultEntity.setChannelCode(appointmentRecordEntity.getChannelCode());
            businessResultEntity.setBusinessType(new Byte(BusinessTypeEnums.REFUND_WRITE.getValue().toString()));
            // The request is logged before the HIS call; if that call throws, the row keeps only
            // the request.
            businessResultEntity.setHisRequest(JSON.toJSONString(gatewayRequest));
            businessResultMapper.insertSelective(businessResultEntity);
            //调用HIS取消挂号
            GatewayResponse<CancelRegisterRes> gatewayResponse = invokeHisCancelRegister(gatewayRequest, "");
            //更新报文状态码
            businessResultEntity.setErrorCode(gatewayResponse.getErrCode());
            businessResultEntity.setErrorMsg(gatewayResponse.getMsg());
            businessResultEntity.setHisResponse(JSON.toJSONString(gatewayResponse));
            businessResultEntity.setTransationId(gatewayResponse.getTransactionId());
            businessResultEntity.setStatus(new Byte("0"));
            businessResultMapper.updateByPrimaryKeySelective(businessResultEntity);
        }
        //更新状态为已取消,记录取消类型，取消时间
        appointmentRecordEntity.setAppointStatus(AppointmentStatusEnum.CANCEL.getValue());
        // The record is marked cancelled by the channel, with the user as reason and the request's
        // channel name as cancel channel.
        appointmentRecordEntity.setCancleTime(new Date());
        appointmentRecordEntity.setCancleType(CancelTypeEnum.CHANNEL_CANCEL.getValue());
        appointmentRecordEntity.setCancleReason("用户取消");
        appointmentRecordEntity.setRemark("您已取消本次预约挂号");
        appointmentRecordEntity.setCancleChannelCode(cancelAppointmentVoReq.getChannelName());
        appointmentRecordMapper.updateByPrimaryKeySelective(appointmentRecordEntity);
    }

    //退款
    //HIS退号 退款更新支付订单表同时请求支付平台
    @Override
    public BaseResponse<String> withdrawNumber(WithdrawNumberVoReq withdrawNumberVoReq) throws AppointmentException {
        // Returns a paid registration to HIS and then asks the payment platform for a full refund.
        // Checks run in order: record and status present, status PAY, judgeDate on the admission
        // date, merchant config, deal sequence. A HIS failure throws after the log row is
        // inserted, with no refund attempted.
        AppointmentRecordEntity appointmentRecordEntity = appointmentRecordMapper.selectBySysAppointId(withdrawNumberVoReq.getSysAppointmentId());
        if (appointmentRecordEntity == null || appointmentRecordEntity.getAppointStatus() == null) {
            throw new AppointmentException("当前挂号记录查询为空！");
        }
        //判断当前状态是否为已支付
        if (!appointmentRecordEntity.getAppointStatus().equals(AppointmentStatusEnum.PAY.getValue())) {
            throw new AppointmentException("当前状态不能退款！");
        }
        //判断是否过期
        boolean overdueRefundDate = DateUtils.judgeDate(String.valueOf(LocalDate.now()), appointmentRecordEntity.getAdmDate());
        if (!overdueRefundDate) {
            throw new AppointmentException("就诊当日不能退号，如需退号请至医院窗口咨询办理。");
        }
        // The merchant config is found by the configured merchant code and the registration system
        // sequence, and supplies the apply code and signing key.
        ServiceMerchantConfigEntity serviceMerchantConfigEntity = serviceMerchantConfigMapper.selectByMerSeqAndSysSeq(propertiesConstant.getMchCode(), propertiesConstant.getBizSysSeqGH());
        if (null == serviceMerchantConfigEntity) {
            return BaseResponse.error("业务配置信息为空，退款失败");
        }
        AppointmentPayorderEntity payorderEntity = appointmentPayOrderMapper.selectBySysAppointmentId(appointmentRecordEntity.getSysAppointmentId());
        // A missing or empty deal sequence stops the flow before HIS is called, since the refund
        // must name the original deal.
        if (payorderEntity == null || payorderEntity.getDealSeq() == null || "".equals(payorderEntity.getDealSeq())) {
            throw new AppointmentException("DealSeq为空！");
        }
        GatewayRequest<ReturnRegisterReq> gatewayRequest = buildWithdrawNumberGatewayReq(appointmentRecordEntity);
        BusinessResultEntity businessResultEntity = new BusinessResultEntity();
        businessResultEntity.setChannelCode(appointmentRecordEntity.getChannelCode());
        // This flow is logged as CANCEL_APPOINTMENT, while appointReturnNumber and the
        // status-based cancel log REFUND_WRITE.
        businessResultEntity.setBusinessType(new Byte(BusinessTypeEnums.CANCEL_APPOINTMENT.getValue().toString()));
        businessResultEntity.setHisRequest(JSON.toJSONString(gatewayRequest));
        businessResultMapper.insertSelective(businessResultEntity);

        String message = "取消预约 退号 withdrawNumber";
        // invokeHisReturnRegister throws on a null code or any code other than "1", so from here
        // on HIS has answered "1".
        GatewayResponse<ReturnRegisterRes> gatewayResponse = invokeHisReturnRegister(gatewayRequest, message);

        businessResultEntity.setErrorCode(gatewayResponse.getErrCode());
        businessResultEntity.setErrorMsg(gatewayResponse.getMsg());
        businessResultEntity.setHisResponse(JSON.toJSONString(gatewayResponse));
        businessResultEntity.setTransationId(appointmentRecordEntity.getPayTransationId());
        businessResultEntity.setStatus(new Byte("0"));


        //his退号和支付平台退款执行 状态 退款中 待确认退款   退款渠道：现系统退款
        //更新支付订单
        String sysAppointmentId = appointmentRecordEntity.getSysAppointmentId();
        //更新退款状态
        AppointmentPayorderEntity appointmentPayorderEntity = new AppointmentPayorderEntity();
        // A fresh entity carrying only sysAppointmentId and refund fields is used for the
        // pay-order updates, so nothing else on the pay order is written.
        appointmentPayorderEntity.setSysAppointmentId(sysAppointmentId);
        appointmentPayorderEntity.setRefundStatus((byte) RefundStatusEnum.SUCCESSFUL_APPLICATION_AWAITS_CONFIRMATION.getValue().intValue());
        appointmentPayorderEntity.setRefundChannelCode((byte) RefundChannelCodeEnum.CURRENT_SYSTEM_REFUND.getValue().intValue());
        appointmentPayOrderMapper.updateRefundStatusBySysAppointmentId(appointmentPayorderEntity);

        //更新挂号表
        appointmentRecordEntity.setAppointStatus(AppointmentStatusEnum.WAIT_REFUND_CONFIRM.getValue());//待退款确认
        // The record moves to WAIT_REFUND_CONFIRM before the refund request is sent and stays
        // there whatever the platform answers.
        appointmentRecordEntity.setCancleTime(new Date());//取消挂号时间
        appointmentRecordMapper.updateByPrimaryKeySelective(appointmentRecordEntity);

        //请求支付平台
        RequestRefundOrderVoReq requestRefundOrderVoReq = new RequestRefundOrderVoReq();
        requestRefundOrderVoReq.setPayChannel(withdrawNumberVoReq.getPayChannel());//支付渠道
        requestRefundOrderVoReq.setMchCode(propertiesConstant.getMchCode());//商家号
        requestRefundOrderVoReq.setOutTradeNo(appointmentRecordEntity.getSysAppointmentId());//商户订单号
        requestRefundOrderVoReq.setDealTradeNo(payorderEntity.getDealSeq());//交易流水号
        // Total and refund are both the stored payAmount, so the refund is always for the full
        // amount.
        requestRefundOrderVoReq.setTotalAmount(new BigDecimal(appointmentRecordEntity.getPayAmount()));//订单总金额
        requestRefundOrderVoReq.setRefundAmount(new BigDecimal(appointmentRecordEntity.getPayAmount()));//退款金额
        requestRefundOrderVoReq.setNonceStr(SignUtil.getNonceStr());//随机字符
        requestRefundOrderVoReq.setApplyCode(serviceMerchantConfigEntity.getMerchantSeq());
        requestRefundOrderVoReq.setRefundNotifyUrl(propertiesConstant.getRefundNotifyUrl());//退款结果回调通知
        Map<String, String> map = SignUtil.getKeyAndValue(requestRefundOrderVoReq);
        String sign = SignUtil.createSign(map, serviceMerchantConfigEntity.getApplyKey());
        requestRefundOrderVoReq.setSign(sign);
        log.info("refund method--------> begain");
        BaseResponse<String> baseResponse = this.refund(requestRefundOrderVoReq);
        log.info("refund请求退款返回信息：baseResponse:{}", baseResponse);
        // A non-null response with code "1" sets REFUND_AND_CONFIRMATION with a refund time; a
        // null response or any other code records the application as unknown.
        if (baseResponse != null && "1".equals(baseResponse.getCode())) {
            appointmentPayorderEntity.setRefundStatus((byte) RefundStatusEnum.REFUND_AND_CONFIRMATION.getValue().intValue());
            //退款时间
            appointmentPayorderEntity.setRefundTime(new Date());
            appointmentPayOrderMapper.updateRefundStatusBySysAppointmentId(appointmentPayorderEntity);
        } else {
            appointmentPayorderEntity.setRefundStatus((byte) RefundStatusEnum.APPLICATION_UNKNOWN.getValue().intValue());
            appointmentPayOrderMapper.updateRefundStatusBySysAppointmentId(appointmentPayorderEntity);
        }

        // The platform reply is added to the log row last, so this one update also stores the HIS
        // fields set earlier.
        businessResultEntity.setPlatformResponse(JSON.toJSONString(baseResponse));
        businessResultMapper.updateByPrimaryKeySelective(businessResultEntity);
        return baseResponse;
    }

    /**
     * 返还挂号
     *
     * @param withdrawNumberVoReq
     * @return
     */
    @Override
    public BaseResponse<String> appointReturnNumber(WithdrawNumberVoReq withdrawNumberVoReq) throws AppointmentException {
        // Returns a paid registration to HIS without sending any refund. It runs the same status
        // and date checks as withdrawNumber, but sends the record's admId through
        // returnRegGatewayReq, logs the call as REFUND_WRITE, and answers success once HIS has not
        // thrown.
        AppointmentRecordEntity appointmentRecordEntity = appointmentRecordMapper.selectBySysAppointId(withdrawNumberVoReq.getSysAppointmentId());
        if (appointmentRecordEntity == null || appointmentRecordEntity.getAppointStatus() == null) {
            throw new AppointmentException("当前挂号记录查询为空！");
        }
        //判断当前状态是否为已支付
        if (!appointmentRecordEntity.getAppointStatus().equals(AppointmentStatusEnum.PAY.getValue())) {
            throw new AppointmentException("当前状态不能退款！");
        }
        //判断是否过期
        boolean overdueRefundDate = DateUtils.judgeDate(String.valueOf(LocalDate.now()), appointmentRecordEntity.getAdmDate());
        if (!overdueRefundDate) {
            throw new AppointmentException("就诊当日不能退号，如需退号请至医院窗口咨询办理。");
        }
        GatewayRequest<ReturnRegisterReq> gatewayRequest = this.returnRegGatewayReq(withdrawNumberVoReq, appointmentRecordEntity);
        BusinessResultEntity businessResultEntity = new BusinessResultEntity();
        businessResultEntity.setChannelCode(appointmentRecordEntity.getChannelCode());
        businessResultEntity.setBusinessType(new Byte(BusinessTypeEnums.REFUND_WRITE.getValue().toString()));
        businessResultEntity.setHisRequest(JSON.toJSONString(gatewayRequest));
        businessResultMapper.insertSelective(businessResultEntity);

        GatewayResponse<ReturnRegisterRes> gatewayResponse = this.invokeHisReturnRegister(gatewayRequest, "");
        // On success the record moves to WAIT_REFUND_CONFIRM with cancel details, and the log row
        // is updated only in this branch.
        if (gatewayResponse.isSuccess()) {
            //更新挂号表
            appointmentRecordEntity.setAppointStatus(AppointmentStatusEnum.WAIT_REFUND_CONFIRM.getValue());//待退款确认
            appointmentRecordEntity.setCancleTime(new Date());//取消挂号时间
            appointmentRecordEntity.setCancleType(CancelTypeEnum.CHANNEL_CANCEL.getValue());
            appointmentRecordEntity.setCancleReason("用户取消");
            appointmentRecordEntity.setRemark("用户主动取消");
            // The cancel channel stored is the request's pay channel.
            appointmentRecordEntity.setCancleChannelCode(withdrawNumberVoReq.getPayChannel());//取消渠道
            appointmentRecordMapper.updateByPrimaryKeySelective(appointmentRecordEntity);



            //更新通信表
            businessResultEntity.setErrorCode(gatewayResponse.getErrCode());
            businessResultEntity.setErrorMsg(gatewayResponse.getMsg());
            businessResultEntity.setHisResponse(JSON.toJSONString(gatewayResponse));
            businessResultEntity.setTransationId(gatewayResponse.getTransactionId());
            businessResultEntity.setStatus(new Byte("0"));
            businessResultMapper.updateByPrimaryKeySelective(businessResultEntity);
        } else {
            // In this branch the status stays PAY; only cancel type, reason and a remark with the
            // HIS message are written.
            log.info("his退号失败：" + gatewayResponse.getMsg());
            appointmentRecordEntity.setCancleType(CancelTypeEnum.CHANNEL_CANCEL.getValue());
            appointmentRecordEntity.setCancleReason("用户取消");
            appointmentRecordEntity.setRemark("HIS退号失败:" + gatewayResponse.getMsg());
            appointmentRecordMapper.updateByPrimaryKeySelective(appointmentRecordEntity);
        }


        return BaseResponse.success();
    }

    //返还挂号请求his
    public GatewayRequest<ReturnRegisterReq> returnRegGatewayReq(WithdrawNumberVoReq withdrawNumberVoReq, AppointmentRecordEntity appointmentRecordEntity) {
        // Builds the return-register request: the body carries the record's admId, channel name is
        // the request's pay channel, channel is its channel code, and the keyword is
        // returnAppointment.
        GatewayRequest<ReturnRegisterReq> gatewayRequest = new GatewayRequest<>();
        ReturnRegisterReq returnRegisterReq = new ReturnRegisterReq();
        returnRegisterReq.setAppointId(appointmentRecordEntity.getAdmId());//预约id
        gatewayRequest.setBody(returnRegisterReq);
        // 渠道
        gatewayRequest.setChannelName(withdrawNumberVoReq.getPayChannel());
        gatewayRequest.setChannel(withdrawNumberVoReq.getChannelCode());
        gatewayRequest.setOrganCode(propertiesConstant.getOrganCode());
        //退号
        gatewayRequest.setKeyWord("returnAppointment");
        //从MDC中获取
        gatewayRequest.setTransactionId(MDC.get("trace_id"));
        return gatewayRequest;
    }

    //退款请求
    private BaseResponse<String> refund(RequestRefundOrderVoReq requestRefundOrderVoReq) {
        // Posts the signed refund JSON to the configured refund URL and maps the reply onto
        // BaseResponse; any exception becomes an error response carrying the exception message
        // instead of propagating.
        try {
            String body = HttpKit.jsonPost(propertiesConstant.getRefundUrl(), JSON.toJSONString(requestRefundOrderVoReq));
            // The raw BaseResponse class is used, so data holds whatever fastjson builds from the
            // reply.
            BaseResponse<String> rsp = JSONObject.toJavaObject(JSONObject.parseObject(body), BaseResponse.class);
            return rsp;
        } catch (Exception e) {
            log.error("退款请求失败，原因是:{}", e.getMessage());
            return BaseResponse.error(e.getMessage());
        }
    }


    /**
     * 预约挂号支付后确认
     *
     * @param appointmentRecordEntity
     * @param responseNotifyRestVo
     * @param payOrderEntity
     * @return
     * @throws AppointmentException
     */
    @Override
    public String payAppointmentPayToHis(AppointmentRecordEntity appointmentRecordEntity, ResponseNotifyRestVo responseNotifyRestVo, com.tormeria.wisdommedical.model.AppointmentPayorderEntity payOrderEntity) throws AppointmentException {
        //支付完成之后，确认his挂号
        GatewayRequest<PayRegistrationReq> gatewayRequest = buildPayRegistrationReq(appointmentRecordEntity, responseNotifyRestVo);
        //新增挂号记录To HIS结果日志
        BusinessResultEntity businessResultEntity = new BusinessResultEntity();
        // Confirms a paid advance booking with HIS. On success the record goes to PAY through
        // updatePayAppointmentRecord and the pay order is rewritten; on no response or a code
        // other than "1" the full amount is refunded and the method throws.
        businessResultEntity.setChannelCode(appointmentRecordEntity.getChannelCode());
        businessResultEntity.setBusinessType(new Byte(BusinessTypeEnums.PAI_CONFIRM.getValue().toString()));
        businessResultEntity.setHisRequest(JSON.toJSONString(gatewayRequest));
        // The log row is written before HIS is called, so the request is on record even if the
        // call throws. The same entity is updated by primary key further down, so its key must be
        // set by this insert.
        businessResultMapper.insertSelective(businessResultEntity);

        log.info("预约挂号支付请求his入参================ -^.^-：" + JSON.toJSONString(gatewayRequest));
        // Each HIS call gets a fresh snowflake id as its request id, and the organ code is taken
        // from the request that was just built.
        GatewayResponse<PayRegistrationRes> gatewayResponse = new GateWayCommonUtil<PayRegistrationRes>().requestHis(String.valueOf(snowflakeIdWorker.nextId()), gatewayRequest.getOrganCode(), RouteEnum.REGISTERHT_PAY.getValue(), gatewayRequest, PayRegistrationRes.class);
        log.info("预约挂号支付请求his出参================ -^.^-：" + JSON.toJSONString(gatewayResponse));
        businessResultEntity.setErrorCode(gatewayResponse.getErrCode());
        //  错误描述
        businessResultEntity.setErrorMsg(gatewayResponse.getMsg());
        //  his响应参数
        businessResultEntity.setHisResponse(JSON.toJSONString(gatewayResponse));
        businessResultEntity.setTransationId(gatewayResponse.getTransactionId());
        // Status 0 is written whatever the HIS outcome was. The result is told apart only by the
        // error code, message and response stored with it.
        businessResultEntity.setStatus(new Byte("0"));
        businessResultMapper.updateByPrimaryKeySelective(businessResultEntity);
        //退款请求参数设置
        RequestRefundOrderVoReq requestRefundOrderVoReq = new RequestRefundOrderVoReq();
        // The refund request is prepared before the HIS result is checked, so both failure
        // branches below send the same request.
        requestRefundOrderVoReq.setPayChannel(appointmentRecordEntity.getPayChannelCode());
        requestRefundOrderVoReq.setMchCode(propertiesConstant.getMchCode());
        requestRefundOrderVoReq.setOutTradeNo(appointmentRecordEntity.getSysAppointmentId());
        requestRefundOrderVoReq.setDealTradeNo(responseNotifyRestVo.getDealTradeNo());
        // Total and refund amount are both the full pay amount, so the refund is never partial. A
        // pay amount of 25.00 gives 25.00 for both.
        requestRefundOrderVoReq.setTotalAmount(new BigDecimal(appointmentRecordEntity.getPayAmount()));
        requestRefundOrderVoReq.setRefundAmount(new BigDecimal(appointmentRecordEntity.getPayAmount()));
        ServiceMerchantConfigEntity serviceMerchantConfigEntity = serviceMerchantConfigMapper.selectByMerSeqAndSysSeq(propertiesConstant.getMchCode(), propertiesConstant.getBizSysSeqGH());
        // The request is signed only when a merchant config exists for the configured merchant
        // code and registration system sequence. Without one it is sent unsigned, with no nonce,
        // apply code or notify URL.
        if (null != serviceMerchantConfigEntity) {
            requestRefundOrderVoReq.setNonceStr(SignUtil.getNonceStr());
            requestRefundOrderVoReq.setApplyCode(serviceMerchantConfigEntity.getMerchantSeq());
            requestRefundOrderVoReq.setRefundNotifyUrl(propertiesConstant.getRefundNotifyUrl());
            // The signature covers every field set up to this point, including the nonce. Any
            // field set after this line is not covered by it, so the sign must stay the last field
            // set.
            Map<String, String> map = SignUtil.getKeyAndValue(requestRefundOrderVoReq);
            String sign = SignUtil.createSign(map, serviceMerchantConfigEntity.getApplyKey(), new String[0]);
            requestRefundOrderVoReq.setSign(sign);
        }

        log.info("预约挂号自动退款请求参数为:{}", JSON.toJSONString(requestRefundOrderVoReq));
        if (gatewayResponse == null) {
            // 自动退款
            BaseResponse<String> baseResponse = refund(requestRefundOrderVoReq);
            // A code of "1" means the payment service accepted the refund. Any other code is
            // recorded as a failed auto refund, and the appointment still fails.
            if ("1".equals(baseResponse.getCode())) {
                appointmentRecordEntity.setAppointStatus(AppointmentStatusEnum.LAUNCH_AUTO_REFUND.getValue());
                appointmentRecordEntity.setRemark("请求his不通,退款");
            } else {
                appointmentRecordEntity.setAppointStatus(AppointmentStatusEnum.LAUNCH_AUTO_REFUND_FAIL.getValue());
                appointmentRecordEntity.setRemark("请求his不通，退款" + AppointmentStatusEnum.LAUNCH_AUTO_REFUND_FAIL.getDisplay());
            }
            appointmentRecordMapper.updateByPrimaryKeySelective(appointmentRecordEntity);
            log.error("预约挂号支付his确认 PayRegistrationRes -> his请求无响应");
            throw new AppointmentException("his请求无响应");
        }
        // Any HIS code other than "1" counts as a failed confirmation. The full amount is refunded
        // and the outcome saved on the record before the exception is thrown, so the caller sees
        // the failure only after the record has changed.
        if (!"1".equals(gatewayResponse.getCode())) {
            // 自动退款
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
        //更新挂号记录状态为已支付
        UpdatePayAppointmentRecordVoReq updatePayAppointment = new UpdatePayAppointmentRecordVoReq();
        // The pay time from the notification is stored as yyyy-MM-dd HH:mm:ss and its mchId
        // becomes payPostId.
        updatePayAppointment.setPayAccdate(DateUtils.dateToString(responseNotifyRestVo.getPayTime(), "yyyy-MM-dd HH:mm:ss"));
        updatePayAppointment.setPayPostId(responseNotifyRestVo.getMchId());
        updatePayAppointment.setPayTransationId(responseNotifyRestVo.getTradeNo());
        // The stored pay channel is the display name from PayChannelEnum, while the raw channel
        // code goes into payChannelCode below.
        updatePayAppointment.setPayChannel(PayChannelEnum.getDisplay(responseNotifyRestVo.getPayChannel()));
        // HIS may return success with no data. In that case the visit id and address are left
        // unset and the record is still marked paid.
        if (null != payRegistrationRes) {
            updatePayAppointment.setAdmId(payRegistrationRes.getAdmId());
            updatePayAppointment.setAdmAdress(payRegistrationRes.getAdmitAddress());
        }
        updatePayAppointment.setAppointStatus(AppointmentStatusEnum.PAY.getValue());
        updatePayAppointment.setSysAppointmentId(appointmentRecordEntity.getSysAppointmentId());
        updatePayAppointment.setPayChannelCode(responseNotifyRestVo.getPayChannel());
        updatePayAppointment.setRemark("支付成功，his挂号确认成功");
        // The update DTO carries sysAppointmentId to identify the record, and the mapper applies
        // the PAY state and payment fields.
        updatePayAppointmentRecord(updatePayAppointment);
        //更新支付订单
        payOrderEntity.setUserId(appointmentRecordEntity.getUserId());
        payOrderEntity.setHospitalCode(appointmentRecordEntity.getHospitalCode());
        payOrderEntity.setChannelCode(appointmentRecordEntity.getChannelCode());
        payOrderEntity.setPatientId(appointmentRecordEntity.getPatientId());
        // The payment sequence is filled with the appointment's pay channel code.
        payOrderEntity.setPaymentSeq(appointmentRecordEntity.getPayChannelCode());
        // The non-selective updateByPrimaryKey is used for the pay order, unlike the selective
        // updates used for records.
        appointmentPayOrderMapper.updateByPrimaryKey(payOrderEntity);
        return appointmentRecordEntity.getSysAppointmentId();
    }

    /**
     * This returns only a response whose code is "1" and whose data is present. A missing
     * response, any other code or missing data all throw.
     */
    private GatewayResponse<CancelRegisterRes> invokeHisCancelRegister(GatewayRequest<his.pojo.vo.appoint.CancelRegisterReq> gatewayRequest, String message) throws AppointmentException {
        //取消挂号请求
        GatewayResponse<CancelRegisterRes> gatewayResponse = new GateWayCommonUtil<CancelRegisterRes>().requestHis(String.valueOf(snowflakeIdWorker.nextId()), gatewayRequest.getOrganCode(), RouteEnum.CANCEL_REGISTERHT.getValue(), gatewayRequest, CancelRegisterRes.class);
        if (gatewayResponse == null) {
            log.error(message + "-> his请求无响应");
            throw new AppointmentException("his请求无响应");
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
     * A missing code is treated as no response. The data is not checked, so a successful response
     * may carry null data.
     */
    private GatewayResponse<ReturnRegisterRes> invokeHisReturnRegister(GatewayRequest<ReturnRegisterReq> gatewayRequest, String message) throws AppointmentException {
        //退号请求
        GatewayResponse<ReturnRegisterRes> gatewayResponse = new GateWayCommonUtil<ReturnRegisterRes>().requestHis(String.valueOf(snowflakeIdWorker.nextId()), gatewayRequest.getOrganCode(), RouteEnum.RETURN_REGISTER.getValue(), gatewayRequest, ReturnRegisterRes.class);
        if (gatewayResponse.getCode() == null) {
            log.error(message + "-> his请求无响应");
            throw new AppointmentException(gatewayResponse.getMsg());
        }
        if (!"1".equals(gatewayResponse.getCode())) {
            log.error(message + " -> his退号失败 err_code:{},mag:{}", gatewayResponse.getErrCode(), gatewayResponse.getMsg());
            throw new AppointmentException(gatewayResponse.getMsg());
        }
        return gatewayResponse;
    }

    /**
     * 取消挂号
     *
     * @param cancelAppointmentVoReq
     * @param appointmentRecordEntity
     * @return
     */
    private GatewayRequest<his.pojo.vo.appoint.CancelRegisterReq> buildCancelRegisterGatewayReq(CancelAppointmentVoReq cancelAppointmentVoReq, AppointmentRecordEntity appointmentRecordEntity) {
        // The cancel request names the HIS appointment id, scheduleHisId as schedule id and
        // appointmentNo as lock queue number, with keyword cancelAppointment.
        GatewayRequest<his.pojo.vo.appoint.CancelRegisterReq> gatewayRequest = new GatewayRequest<>();
        his.pojo.vo.appoint.CancelRegisterReq cancelRegisterReq = new his.pojo.vo.appoint.CancelRegisterReq();
        cancelRegisterReq.setAppointId(appointmentRecordEntity.getAppointmentId());
        cancelRegisterReq.setScheduleId(appointmentRecordEntity.getScheduleHisId());
        cancelRegisterReq.setLockQueueNo(appointmentRecordEntity.getAppointmentNo());
        gatewayRequest.setBody(cancelRegisterReq);
        gatewayRequest.setChannelName(cancelAppointmentVoReq.getChannelName());
        // Channel and channel name both carry the channel name from the request.
        gatewayRequest.setChannel(cancelAppointmentVoReq.getChannelName());
        gatewayRequest.setOrganCode(propertiesConstant.getOrganCode());
        gatewayRequest.setKeyWord("cancelAppointment");
        // The transaction id is the trace id in the current thread's MDC. It is null when none has
        // been set on this thread.
        gatewayRequest.setTransactionId(MDC.get("trace_id"));
        return gatewayRequest;
    }


    /**
     * 退号
     *
     * @param withdrawNumberVoReq
     * @param appointmentRecordEntity
     * @return
     */
    private GatewayRequest<PayRegistrationReq> cancelRegGatewayReq(WithdrawNumberVoReq withdrawNumberVoReq, AppointmentRecordEntity appointmentRecordEntity) {
        GatewayRequest<PayRegistrationReq> gatewayRequest = new GatewayRequest<>();
        com.tormeria.his.model.appoint.PayRegistrationReq registrationReq = new com.tormeria.his.model.appoint.PayRegistrationReq();
        PayRegistrationMsg payRegistrationMsg = new PayRegistrationMsg();
        // The appoint id sent here is the record's recept id, not its appointment id. The order id
        // is the stored payment transaction id.
        registrationReq.setAppointId(appointmentRecordEntity.getReceptId());
        registrationReq.setPatientId(appointmentRecordEntity.getPatientId());
        payRegistrationMsg.setOrderid(appointmentRecordEntity.getPayTransationId());
        registrationReq.setRespMsg(payRegistrationMsg);
        gatewayRequest.setBody(registrationReq);
        gatewayRequest.setChannelName(withdrawNumberVoReq.getPayChannel());
        gatewayRequest.setChannel(withdrawNumberVoReq.getChannelCode());
        gatewayRequest.setOrganCode(propertiesConstant.getOrganCode());
        gatewayRequest.setKeyWord("cancelAppointment");
        gatewayRequest.setTransactionId(MDC.get("trace_id"));
        return gatewayRequest;
    }

    /**
     * 退号
     *
     * @param appointmentRecordEntity
     * @return
     */
    private GatewayRequest<ReturnRegisterReq> buildWithdrawNumberGatewayReq(AppointmentRecordEntity appointmentRecordEntity) {
        // The body carries only the record's appointmentId; appointReturnNumber instead sends
        // admId through returnRegGatewayReq.
        GatewayRequest<ReturnRegisterReq> gatewayRequest = new GatewayRequest<>();
        ReturnRegisterReq returnRegisterReq = new ReturnRegisterReq();
        returnRegisterReq.setAppointId(appointmentRecordEntity.getAppointmentId());
        gatewayRequest.setBody(returnRegisterReq);
        // The channel name is looked up from the stored channel code, so it follows ChannelEnum
        // rather than the caller.
        gatewayRequest.setChannelName(ChannelEnum.getDisplay(appointmentRecordEntity.getChannelCode()));
        gatewayRequest.setChannel(appointmentRecordEntity.getChannelCode());
        gatewayRequest.setOrganCode(propertiesConstant.getOrganCode());
        gatewayRequest.setKeyWord("cancelAppointment");
        gatewayRequest.setTransactionId(MDC.get("trace_id"));
        return gatewayRequest;
    }

    /**
     * 预约挂号创建订单
     *
     * @param createOrderVoReq
     * @return
     */
    @Override
    public String appointmentCreateOrder(AppointmentCreateOrderVoReq createOrderVoReq) throws Exception {
        //请求入参
        log.info("预约挂号入参 - > {}", JSON.toJSONString(createOrderVoReq, SerializerFeature.WriteMapNullValue));
        // 挂号规则校验
        registrationRules(createOrderVoReq.getIdNo(), createOrderVoReq.getDeptCode());

        // Books an advance registration: department rules first, then confirmRegister through
        // AppointmentClient, then a local record stored straight away in PAY status and a success
        // push on another thread. buildConfirmRegisterReq throws when admDate is null, so HIS is
        // not called for such a request.
        FrontRequest<ConfirmRegisterReq> frontRequest = buildConfirmRegisterReq(createOrderVoReq);
        log.info("请求his预约挂号入参->{}", JSON.toJSONString(frontRequest, SerializerFeature.WriteMapNullValue));
        FrontResponse<ConfirmRegisterRes> confirmRegisterResFrontResponse = appointmentClient.confirmRegister(frontRequest);
        log.info("请求his预约挂号出参->{}", JSON.toJSONString(confirmRegisterResFrontResponse, SerializerFeature.WriteMapNullValue));
        // A code other than "1" throws before anything is saved, so a failed HIS registration
        // leaves no local record.
        if (null == confirmRegisterResFrontResponse || !"1".equals(confirmRegisterResFrontResponse.getCode())) {
            log.error("预约挂号失败");
            throw new AppointmentException("预约挂号失败" + (null == confirmRegisterResFrontResponse ? "" : confirmRegisterResFrontResponse.getMessage()));
        }
        //自己生成预约挂号ID 业务ID
        String sysAppointmentIdStr = RandomUtil.kzNumber("M");
        //生成本地挂号实体
        AppointmentRecordEntity appointmentRecordEntity = buildnewSuccessAppointmentRecordEntity(sysAppointmentIdStr, confirmRegisterResFrontResponse, createOrderVoReq);
        //his排班id
        appointmentRecordEntity.setSysScheduleId(frontRequest.getBody().getRbasId());
        //his排班id
        appointmentRecordEntity.setScheduleHisId(frontRequest.getBody().getRbasId());
        //存入数据库
        log.info("预约挂号创建订单存数据库：appointmentRecordEntity:{}", appointmentRecordEntity);
        // The push is queued only after the insert returns, so the record exists when it runs.
        appointmentRecordMapper.insertSelective(appointmentRecordEntity);
        log.info("预约挂号创建订单存数据库成功");
        //异步推送
        taskExecutor.execute(() -> {
            try {
                // A push failure is logged on the executor thread and never reaches the caller,
                // who already has the id.
                pushService.alipayAppointmentSuccessMsgPush(appointmentRecordEntity.getSysAppointmentId(), "1", createOrderVoReq.getAuthCode());
            } catch (Exception e) {
                log.error("推送失败", e);
            }
        });
        //返回预约挂号ID
        return appointmentRecordEntity.getSysAppointmentId();
    }

    private FrontRequest<ConfirmRegisterReq> buildConfirmRegisterReq(AppointmentCreateOrderVoReq createOrderVoReq) throws Exception {
        FrontRequest<ConfirmRegisterReq> frontRequest = new FrontRequest<>();

        ConfirmRegisterReq confirmRegisterReq = new ConfirmRegisterReq();

        // Maps the advance order onto ConfirmRegisterReq: the card number fills both card and
        // patient id, scheduleHisId fills rbasId and admNo, and the pay channel is a fixed text.
        confirmRegisterReq.setCardNo(createOrderVoReq.getPatientCardNo());
        confirmRegisterReq.setDeptNo(createOrderVoReq.getDeptCode());
        confirmRegisterReq.setPatientId(createOrderVoReq.getPatientCardNo());
        confirmRegisterReq.setDoctorNo(createOrderVoReq.getDocCode());
        confirmRegisterReq.setTimeFlag(createOrderVoReq.getAdmTimeRange());

        confirmRegisterReq.setClinicDate(createOrderVoReq.getAdmDate());

        // appointmentCreateOrder reads rbasId back from this body and stores it as both
        // sysScheduleId and scheduleHisId.
        confirmRegisterReq.setRbasId(createOrderVoReq.getScheduleHisId());
        confirmRegisterReq.setAdmNo(createOrderVoReq.getScheduleHisId());
        confirmRegisterReq.setFlowNo(createOrderVoReq.getLocName());
        confirmRegisterReq.setMedicalFee(createOrderVoReq.getStarTime());
        confirmRegisterReq.setPayChannel("支付宝平台");
        confirmRegisterReq.setRegFee(createOrderVoReq.getEndTime());
        // admDate is required, and it also fills timeArrangeId below. A null value fails here, so
        // no request is returned.
        if (null == createOrderVoReq.getAdmDate()) {
            throw new AppointmentException("预约时间不能为空admDate");
        }
        confirmRegisterReq.setTimeArrangeId(createOrderVoReq.getAdmDate());
        frontRequest.setBody(confirmRegisterReq);
        // The trace id comes from the logging MDC of the current thread and is null when no trace
        // has been set.
        frontRequest.setTransactionId(MDC.get("trace_id"));
        return frontRequest;
    }

    /**
     * Both limits count against the server's current date, not the admission date. A patient is
     * allowed one valid booking per department per day and at most two bookings per day,
     * cancellations included.
     */
    private void checkAppointmentInfo(AppointmentCreateOrderVoReq createOrderVoReq) throws AppointmentException {
        // 当日同一科室医生预约次数仅1次
        Integer appointmentCount = appointmentRecordMapper.selectPatientCurrentDateSameDeptValidAppointmentCount(createOrderVoReq.getHospitalCode(),
                createOrderVoReq.getPatientId(),
                createOrderVoReq.getDeptCode(),
                String.valueOf(LocalDate.now())
        );
        // Any existing valid booking for this patient, department and day blocks a new one.
        if (appointmentCount >= 1) {
            throw new AppointmentException("无法预约, 该就诊人同一科室医生只能预约一个");
        }
        // 当日同一就诊人最多预约2次（含取消）
        Integer totalAppointmentCount = appointmentRecordMapper.selectPatientCurrentDateValidAppointCount(createOrderVoReq.getHospitalCode(),
                createOrderVoReq.getPatientId(),
                String.valueOf(LocalDate.now())
        );
        // Two bookings today, cancelled ones included, already reach the limit.
        if (totalAppointmentCount >= 2) {
            throw new AppointmentException("无法预约, 该就诊人今日预约次数已达上限(2次包含取消)");
        }
    }


    /**
     * 判断有没有号源
     */
    private GetScheduleResItems isHasAppointmentInfo(AppointmentCreateOrderVoReq appointmentCreateOrderVoReq) throws AppointmentException {
        // This throws when the gateway gives no response, a non-success code, no data, no schedule
        // items, or no item matching scheduleHisId.
        GatewayRequest<GetScheduleReqVO> gatewayRequest = buildScheduleGetwayRequest(appointmentCreateOrderVoReq);
        log.info("预约挂号创建订单 查询号源是否存在 请求his入参：" + gatewayRequest);
        // Each gateway call gets its own snowflake id as the request id.
        GatewayResponse<GetScheduleResVO> gatewayResponse = new GateWayCommonUtil<GetScheduleResVO>()
                .requestHis(String.valueOf(snowflakeIdWorker.nextId()), gatewayRequest.getOrganCode(),
                        RouteEnum.GET_DOC_SCHEDULE_INFO.getValue(), gatewayRequest, GetScheduleResVO.class);
        log.info("预约挂号创建订单 查询号源是否存在 请求his出参：" + gatewayResponse);
        if (gatewayResponse == null) {
            log.error("挂号排班查询 getSchedule -> his请求无响应");
            throw new AppointmentException("挂号排班查询 getSchedule -> his请求无响应");
        }
        // Only code "1" counts as success; any other code fails with the gateway's message, even
        // when data is present.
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

        // 获取号源列表
        List<GetScheduleResItems> scheduleResItemsList = getScheduleResVO.getItems();
        // 只保留与传入排班ID一致的号源
        scheduleResItemsList.removeIf(o-> !o.getScheduleId().equals(appointmentCreateOrderVoReq.getScheduleHisId()));
        // The removal works on the response's own item list, so the stored items now hold only
        // matches. A null scheduleHisId matches nothing, so this always ends in the "occupied"
        // error below.
        getScheduleResVO.setItems(scheduleResItemsList);
        if (CollectionUtils.isEmpty(scheduleResItemsList)) {
            throw new AppointmentException("当前排班已被占用，刷新后重试");
        }
        // When several items share the requested scheduleId, only the first is used.
        GetScheduleResItems getScheduleResItems = scheduleResItemsList.get(0);

        // 当传入的排班ID不为空时，获取对应的号源信息
        if (!Objects.isNull(appointmentCreateOrderVoReq.getScheduleHisId())){
            List<GetScheduleResItems> collect = scheduleResItemsList.stream()
                    .filter(i -> appointmentCreateOrderVoReq.getScheduleHisId().equals(i.getScheduleId()))
                    .collect(Collectors.toList());
            if (CollectionUtils.isEmpty(collect)) {
                throw new AppointmentException("当前排班已被占用，刷新后重试");
            }
            getScheduleResItems = collect.get(0);
        }
        return getScheduleResItems;
    }

    private GatewayRequest<GetScheduleReqVO> buildScheduleGetwayRequest(AppointmentCreateOrderVoReq appointmentCreateOrderVoReq) {

        GatewayRequest<GetScheduleReqVO> gatewayReq = new GatewayRequest<>();
        GetScheduleReqVO getScheduleReqVO = new GetScheduleReqVO();
        // Begin and end dates are both admDate, so only that one day is queried.
        getScheduleReqVO.setBgDate(appointmentCreateOrderVoReq.getAdmDate());
        getScheduleReqVO.setEdDate(appointmentCreateOrderVoReq.getAdmDate());
        getScheduleReqVO.setLocCode(appointmentCreateOrderVoReq.getDeptCode());
        getScheduleReqVO.setDocCode(appointmentCreateOrderVoReq.getDocCode());
        gatewayReq.setBody(getScheduleReqVO);
        gatewayReq.setChannelName(appointmentCreateOrderVoReq.getChannelName());
        gatewayReq.setChannel(appointmentCreateOrderVoReq.getChannelName());
        gatewayReq.setOrganCode(propertiesConstant.getOrganCode());
        gatewayReq.setKeyWord("appointmentCreateOrder");
        gatewayReq.setTransactionId(MDC.get("trace_id"));
        return gatewayReq;
    }

    /**
     * This overload builds the lock-order request; the other one builds the confirm-register
     * request.
     */
    private GatewayRequest<LockOrderReq> buildConfirmRegisterReq(long sysAppointmentId, AppointmentCreateOrderVoReq appointmentCreateOrderVoReq) {

        GatewayRequest<LockOrderReq> gatewayRequest = new GatewayRequest<>();
        LockOrderReq lockOrderReq = new LockOrderReq();
        lockOrderReq.setBeginTime(appointmentCreateOrderVoReq.getStarTime());
        lockOrderReq.setEndTime(appointmentCreateOrderVoReq.getEndTime());
        lockOrderReq.setScheduleCode(appointmentCreateOrderVoReq.getScheduleHisId());
        lockOrderReq.setPatientId(appointmentCreateOrderVoReq.getPatientId());
        lockOrderReq.setOrderId(String.valueOf(sysAppointmentId));
        lockOrderReq.setTradeTime(DateUtils.getCurrentTime());
        lockOrderReq.setTradeDate(DateUtils.getCurrentDateSimpleToString());
        // With card details, patientId is replaced by the organ PMI and cardNo is set; without
        // them the request keeps the caller's patientId and sends no cardNo.
        CardDetailsInfoRespVO cardDetail = getCardDetail(appointmentCreateOrderVoReq.getCardId());
        if (null!=cardDetail){
            lockOrderReq.setPatientId(cardDetail.getOrganPmi());
            lockOrderReq.setCardNo(cardDetail.getCardId());
        }
        gatewayRequest.setBody(lockOrderReq);
        gatewayRequest.setChannelName(appointmentCreateOrderVoReq.getChannelName());
        gatewayRequest.setChannel(appointmentCreateOrderVoReq.getChannelName());
        gatewayRequest.setOrganCode(propertiesConstant.getOrganCode());
        gatewayRequest.setKeyWord("appointmentCreateOrder");
        gatewayRequest.setTransactionId(MDC.get("trace_id"));
        return gatewayRequest;
    }

    /**
     * 构建按日预约的锁号请求
     */
    private GatewayRequest<LockOrderReq> buildDayConfirmRegisterReq(String sysAppointmentId, DayAppointmentCreateOrderVoReq createOrderVoReq) {

        GatewayRequest<LockOrderReq> gatewayRequest = new GatewayRequest<>();
        LockOrderReq lockOrderReq = new LockOrderReq();
        lockOrderReq.setBeginTime(createOrderVoReq.getStarTime());
        lockOrderReq.setEndTime(createOrderVoReq.getEndTime());
        lockOrderReq.setScheduleCode(createOrderVoReq.getScheduleHisId());
        // The day variant uses the card number as patientId and does no card lookup.
        lockOrderReq.setPatientId(createOrderVoReq.getPatientCardNo());
        // The id passed in becomes the HIS lock order id, and the nucleic flow stores the same id
        // as sysAppointmentId.
        lockOrderReq.setOrderId(String.valueOf(sysAppointmentId));
        lockOrderReq.setTradeTime(DateUtils.getCurrentTime());
        lockOrderReq.setTradeDate(DateUtils.getCurrentDateSimpleToString());
        gatewayRequest.setBody(lockOrderReq);
        gatewayRequest.setChannelName(createOrderVoReq.getChannelName());
        gatewayRequest.setChannel(createOrderVoReq.getChannelName());
        gatewayRequest.setOrganCode(propertiesConstant.getOrganCode());
        // This keyword differs from "appointmentCreateOrder" used by the other builders.
        gatewayRequest.setKeyWord("dayConfirmRegister");
        gatewayRequest.setTransactionId(MDC.get("trace_id"));
        return gatewayRequest;
    }


    /**
     * This builds a record in WAIT_PAY status from the HIS confirm result, the matched schedule
     * item and the card details, if any. Service fee is always zero.
     */
    private AppointmentRecordEntity buildSuccessAppointmentRecordEntity(long sysAppointmentId, ConfirmRegisterRes confirmRegisterRes, AppointmentCreateOrderVoReq createOrderVoReq, GetScheduleResItems getScheduleResItems, String patientId) {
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
        // admTimeRange must be a numeric string; null or non-digits throw NumberFormatException
        // here.
        appointmentRecordEntity.setAdmRange(Integer.parseInt(createOrderVoReq.getAdmTimeRange()));
        appointmentRecordEntity.setAppointmentTime(new Date());
        appointmentRecordEntity.setAppointmentType(NOT_CURRENT_DAY_APPOINTMENT);
        // The record starts unpaid, which matches the remark set at the end.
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
        // This replaces the display value set from TimeArrangeIdTypeEnum above; the HIS admit
        // range is what gets stored.
        appointmentRecordEntity.setAdmTimeRange(confirmRegisterRes.getAdmitTimeRange());

        CardDetailsInfoRespVO cardDetail = getCardDetail(createOrderVoReq.getCardId());
        if (null!=cardDetail){
            appointmentRecordEntity.setPatientCardNo(cardDetail.getCardNo());
            appointmentRecordEntity.setPatientPhone(cardDetail.getTel());
            appointmentRecordEntity.setCardId(cardDetail.getCardId());
            appointmentRecordEntity.setPatientAge(IdCardUtil.getAgeByIdCard(cardDetail.getCredNo()));
            // Only "M" maps to 1; every other result from the ID number gives 2.
            appointmentRecordEntity.setPatientSex("M".equals(IdCardUtil.getGenderByIdCard(cardDetail.getCredNo()))?1:2);
        }
        appointmentRecordEntity.setPatientIdCard(createOrderVoReq.getCardId());
        appointmentRecordEntity.setPatientName(createOrderVoReq.getPatientName());

        // The payable total is regFee plus diagFee, kept exact in BigDecimal. The string is built
        // from doubleValue, so a total of 20 is stored as "20.0" and 12.50 as "12.5". Either fee
        // must be numeric or construction throws.
        BigDecimal totalFee = new BigDecimal(getScheduleResItems.getRegFee()).add(new BigDecimal(getScheduleResItems.getDiagFee()));
        appointmentRecordEntity.setPayAmount(String.valueOf(totalFee.doubleValue()));
        appointmentRecordEntity.setRegFee(new BigDecimal(getScheduleResItems.getRegFee()));
        appointmentRecordEntity.setServiceFee(new BigDecimal("0"));
        appointmentRecordEntity.setScheduleHisId(createOrderVoReq.getScheduleHisId());
        appointmentRecordEntity.setSysAppointmentId(String.valueOf(sysAppointmentId));
        // These two ids come fresh from the snowflake worker and are not linked to any HIS
        // schedule or time slot.
        appointmentRecordEntity.setSysScheduleId(String.valueOf(snowflakeIdWorker.nextId()));
        appointmentRecordEntity.setSysTimeArrangeId(String.valueOf(snowflakeIdWorker.nextId()));
        // This replaces the scheduleHisId copied from the request above with the id of the matched
        // schedule item.
        appointmentRecordEntity.setScheduleHisId(getScheduleResItems.getScheduleId());
        appointmentRecordEntity.setUserId(createOrderVoReq.getUserId());
        appointmentRecordEntity.setRegTitleName(getScheduleResItems.getRegTitleName());
        appointmentRecordEntity.setScheduleLevelName(getScheduleResItems.getScheduleLevelName());

        appointmentRecordEntity.setHisTimeArrangeId(createOrderVoReq.getTimeArrangeId());
        appointmentRecordEntity.setRemark("预约挂号成功，待支付");
        return appointmentRecordEntity;
    }

    /**
     * Builds the local record after the HIS confirm call has succeeded. It reads appointId, no and
     * admitAddress from the response body.
     */
    private AppointmentRecordEntity buildnewSuccessAppointmentRecordEntity(String sysAppointmentId, FrontResponse<ConfirmRegisterRes> confirmRegisterResFrontResponse, AppointmentCreateOrderVoReq createOrderVoReq) {
        AppointmentRecordEntity appointmentRecordEntity = new AppointmentRecordEntity();
        // The admit address from the HIS confirm response fills both the admission address and the
        // take address.
        appointmentRecordEntity.setAdmAddress(confirmRegisterResFrontResponse.getBody().getAdmitAddress());
        appointmentRecordEntity.setTakeAddress(confirmRegisterResFrontResponse.getBody().getAdmitAddress());
        appointmentRecordEntity.setUserId(createOrderVoReq.getUserId());
        appointmentRecordEntity.setScheduleType(createOrderVoReq.getAdmTimeRange());
        appointmentRecordEntity.setAppointmentId(confirmRegisterResFrontResponse.getBody().getAppointId());
        appointmentRecordEntity.setAppointmentNo(confirmRegisterResFrontResponse.getBody().getNo());
        appointmentRecordEntity.setAdmTimeRange(createOrderVoReq.getTimeArrange());
        appointmentRecordEntity.setAdmDate(createOrderVoReq.getAdmDate());
        appointmentRecordEntity.setAppointmentTime(new Date());
        // appointmentType 1 is later passed into the bank attach field by icbcPayBeanConvert.
        appointmentRecordEntity.setAppointmentType(NOT_CURRENT_DAY_APPOINTMENT);
        // A newly built record starts in the PAY status.
        appointmentRecordEntity.setAppointStatus(AppointmentStatusEnum.PAY.getValue());
        appointmentRecordEntity.setChannelCode(createOrderVoReq.getChannelName());
        appointmentRecordEntity.setDeptCode(createOrderVoReq.getDeptCode());
        appointmentRecordEntity.setDeptName(createOrderVoReq.getLocName());
        appointmentRecordEntity.setDocCode(createOrderVoReq.getDocCode());
        appointmentRecordEntity.setDocName(createOrderVoReq.getDocName());
        appointmentRecordEntity.setHospitalCode(createOrderVoReq.getHospitalCode());
        // A blank hospital name falls back to the fixed name.
        appointmentRecordEntity.setHospitalName(StringUtils.isBlank(createOrderVoReq.getHospitalName()) ? "示例医疗中心" : createOrderVoReq.getHospitalName());
        appointmentRecordEntity.setInnerChannelCode("医院渠道编码");
        appointmentRecordEntity.setKeepSource(new Byte("1"));
        appointmentRecordEntity.setPatientCardNo(createOrderVoReq.getPatientCardNo());
        appointmentRecordEntity.setPatientPhone(createOrderVoReq.getPhone());
        appointmentRecordEntity.setCardId(createOrderVoReq.getCardId());
        appointmentRecordEntity.setPatientId(createOrderVoReq.getPatientId());
        appointmentRecordEntity.setPatientIdCard(createOrderVoReq.getIdNo());
        appointmentRecordEntity.setPatientName(createOrderVoReq.getPatientName());
        // The total is regFee plus diagFee in BigDecimal, stored as the text of its double. For
        // example, "10.00" and "2.50" give 12.50, stored as "12.5". Both fees must be numeric
        // strings, or the BigDecimal constructor throws.
        BigDecimal totalFee = new BigDecimal(createOrderVoReq.getRegFee()).add(new BigDecimal(createOrderVoReq.getDiagFee()));
        appointmentRecordEntity.setPayAmount(String.valueOf(totalFee.doubleValue()));
        appointmentRecordEntity.setRegFee(new BigDecimal(createOrderVoReq.getRegFee()));
        // diagFee is stored as the service fee.
        appointmentRecordEntity.setServiceFee(new BigDecimal(createOrderVoReq.getDiagFee()));
        // The schedule and time-arrange ids are new snowflake ids for each record. The HIS
        // time-arrange id is kept separately in hisTimeArrangeId.
        appointmentRecordEntity.setSysAppointmentId(String.valueOf(sysAppointmentId));
        appointmentRecordEntity.setSysScheduleId(String.valueOf(snowflakeIdWorker.nextId()));
        appointmentRecordEntity.setSysTimeArrangeId(String.valueOf(snowflakeIdWorker.nextId()));
        appointmentRecordEntity.setUserId(createOrderVoReq.getUserId());
        appointmentRecordEntity.setRegTitleName(createOrderVoReq.getRegTitleName());
        appointmentRecordEntity.setScheduleLevelName(createOrderVoReq.getScheduleLevelName());
        appointmentRecordEntity.setHisTimeArrangeId(createOrderVoReq.getTimeArrangeId());
        appointmentRecordEntity.setRemark("预约挂号成功");
        appointmentRecordEntity.setCreatetime(DateUtil.date());
        appointmentRecordEntity.setUpdatetime(DateUtil.date());
        // This last write replaces the scheduleLevelName copied from the request above with "1".
        appointmentRecordEntity.setScheduleLevelName("1");
        return appointmentRecordEntity;
    }

    @Override
    public AppointmentRecordEntity getAppointmentRecordBySysAppointmentId(String sysAppointmentId) {
        return appointmentRecordMapper.selectBySysAppointId(sysAppointmentId);
    }

    @Override
    public void autoCancelDelayAppointment(UpdateDelayAppointmentRecordVoReq updateDelayAppointmentRecordVo) {
        // The VO goes to the mapper unchanged; this method adds no status checks of its own.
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

        // Starts an ICBC payment for a stored order: a cached response for this order is returned
        // first, otherwise the first ICBC config row is used, the payment is requested and a
        // delayed message is queued. Nothing in this method writes the cache key it reads.
        log.info("当日挂号支付入参：" + JSON.toJSONString(dayAppointmentPayVoReq));
        //已有缓存的支付结果时直接返回
        String s = jedisCluster.get("icbc_pay_response" + dayAppointmentPayVoReq.getSysAppointmentId());
        if (StrUtil.isNotBlank(s)) {
            BaseResponse baseResponse = JSON.parseObject(s, BaseResponse.class);
            return baseResponse;
        }

        // The record supplies payAmount and patientIndex for the bank request, so a record with
        // this sysAppointmentId must exist.
        AppointmentRecordEntity appointmentRecordEntity = appointmentRecordMapper.selectBySysAppointId(dayAppointmentPayVoReq.getSysAppointmentId());
        if (null == appointmentRecordEntity) {
            return BaseResponse.error("此状态不能支付,请刷新查看");
        }
        List<IcbcPayConfigEntity> icbcPayConfigEntities = icbcPayConfigMapper.selectAll();
        if (CollUtil.isEmpty(icbcPayConfigEntities)) {
            return BaseResponse.error("工行支付配置为空");
        }
        // Only the first configuration row is used. With several rows, the order returned by
        // selectAll decides which one.
        IcbcPayConfigEntity icbcPayConfigEntity = icbcPayConfigEntities.get(0);
        // BeanUtil.isEmpty is true for null or when every field is null. Such a row is rejected
        // the same way as an empty table.
        if (BeanUtil.isEmpty(icbcPayConfigEntity)) {
            return BaseResponse.error("工行支付配置为空");
        }
        IcbcPaymentConversion icbcPaymentConversion = new IcbcPaymentConversion();
        // sysAppointmentId serves as the bank trade number. The same id keys the cached response
        // and the delayed message, so all three stay linked.
        icbcPaymentConversion.setOutTradeNo(dayAppointmentPayVoReq.getSysAppointmentId());
        icbcPaymentConversion.setPayAmount(appointmentRecordEntity.getPayAmount());
        icbcPaymentConversion.setOpenId(appointmentRecordEntity.getPatientIndex());
        icbcPaymentConversion.setBody("示例医疗中心-当日挂号");
        icbcPaymentConversion.setIcbcPaymentCallback(dayPaymentCallback);
        icbcPaymentConversion.setServiceCode("1");
        // The delayed message is sent after the payment call whatever that call returned. It
        // carries only sysAppointmentId as JSON.
        BaseResponse<String> stringBaseResponse = icbcPaySerivce.icbcGeneralPayment(icbcPaymentConversion, icbcPayConfigEntity);
        RabbitMqDelayedOrderVo rabbitMqDelayedOrderVo = new RabbitMqDelayedOrderVo();
        rabbitMqDelayedOrderVo.setSysAppointmentId(dayAppointmentPayVoReq.getSysAppointmentId());
        RabbitMqUtils.senderDelayedOrderOutTradeNo(rabbitTemplate, JSON.toJSONString(rabbitMqDelayedOrderVo));
        if ("0".equals(stringBaseResponse)) {
            return stringBaseResponse;
        }
        return stringBaseResponse;
    }

    /**
     * Creates a new RSA2-signing client for each call, using the app id and key pair of the given
     * configuration row. The result is either the reshaped wallet parameters or the bank's
     * returnMsg as an error.
     */
    private BaseResponse<String> sendPayment(CardbusinessAggregatepayB2cOnlineConsumepurchaseRequestV1.CardbusinessAggregatepayB2cOnlineConsumepurchaseRequestV1Biz req,
                                             AppointmentRecordEntity appointmentRecordEntity,
                                             String orderViewId,
                                             IcbcPayConfigEntity icbcPayConfigEntity) {
        //1.初始化client, 参数为appid,签名算法类型,商户私钥,ICBC公钥
        DefaultIcbcClient client = new DefaultIcbcClient(icbcPayConfigEntity.getIcbcAppid(), "RSA2",
                icbcPayConfigEntity.getIcbcPrivateKey(), icbcPayConfigEntity.getIcbcPublicKey());
        //2.初始化request
        CardbusinessAggregatepayB2cOnlineConsumepurchaseRequestV1 request = new CardbusinessAggregatepayB2cOnlineConsumepurchaseRequestV1();
        //3.业务参数放入request请求
        request.setServiceUrl(icbcPayConfigEntity.getIcbcPayUrl());
        request.setBizContent(req);

        //4.执行http请求并获取response
        CardbusinessAggregatepayB2cOnlineConsumepurchaseResponseV1 response = null;
        try {
            log.info("icbc payment request:{}", JSONObject.toJSONString(request));
            // The current epoch milliseconds, as a string, are passed as the message id of this
            // request.
            response = client.execute(request, System.currentTimeMillis() + "");
            String result = JSON.toJSONString(response);
            log.info("icbc payment response:{}", result);
            if (response.isSuccess()) {
                // On success, wx_data_package must be a JSON object string. Its lower-case keys
                // package, sign, timestamp and noncestr are copied to packageValue, paySign,
                // timeStamp and nonceStr. The originals are then removed, so each value appears
                // once under its new name.
                String wx_data_package = response.getWx_data_package();
                JSONObject jsonObject = JSONObject.parseObject(wx_data_package);
                jsonObject.put("packageValue", jsonObject.getString("package"));
                jsonObject.put("paySign", jsonObject.getString("sign"));
                // outTradeNo carries sysAppointmentId, the same value sent to the bank as
                // out_trade_no. dealTradeNo is the caller's orderViewId.
                jsonObject.put("outTradeNo", appointmentRecordEntity.getSysAppointmentId());
                jsonObject.put("dealTradeNo", orderViewId);
                jsonObject.put("timeStamp", jsonObject.getString("timestamp"));
                jsonObject.put("nonceStr", jsonObject.getString("noncestr"));
                jsonObject.remove("package");
                jsonObject.remove("sign");
                jsonObject.remove("timestamp");
                jsonObject.remove("noncestr");

                return BaseResponse.success(jsonObject.toJSONString());
            } else {
                String returnMsg = response.getReturnMsg();
                log.error("icbc payment error ReturnMsg:{}", returnMsg);
                return BaseResponse.error(returnMsg);
            }
        } catch (IcbcApiException e) {
            log.error("调用工行下单接口失败:{}", e.getMessage());
            return BaseResponse.error("下单失败");
        }
    }

    /**
     * Returns epoch milliseconds followed by three random digits. For example, 1700000000000 and
     * 042 give "1700000000000042". Two ids made in the same millisecond differ only through those
     * 1000 possible suffixes.
     */
    public static String generateViewId() {
        Long timestamp = System.currentTimeMillis();
        StringBuilder result = new StringBuilder();
        Random _random = new Random();
        for (int i = 0; i < 3; i++) {
            result.append(_random.nextInt(10));
        }
        return String.valueOf(timestamp) + result.toString();
    }


    private CardbusinessAggregatepayB2cOnlineConsumepurchaseRequestV1.CardbusinessAggregatepayB2cOnlineConsumepurchaseRequestV1Biz icbcPayBeanConvert(AppointmentRecordEntity appointmentRecordEntity, IcbcPayConfigEntity icbcPayConfigEntity) {
        CardbusinessAggregatepayB2cOnlineConsumepurchaseRequestV1.CardbusinessAggregatepayB2cOnlineConsumepurchaseRequestV1Biz param = new CardbusinessAggregatepayB2cOnlineConsumepurchaseRequestV1.CardbusinessAggregatepayB2cOnlineConsumepurchaseRequestV1Biz();
        // Builds the ICBC consume-purchase content from the record and one config row: merchant,
        // pay mode, access type, protocol number and both app ids come from the config, while
        // trade number, amount, open id and attach come from the record.
        param.setMer_id(icbcPayConfigEntity.getIcbcMerId());
        param.setOut_trade_no(appointmentRecordEntity.getSysAppointmentId());
        param.setPay_mode(icbcPayConfigEntity.getPayMode());
        param.setAccess_type(icbcPayConfigEntity.getAccessType());
        param.setMer_prtcl_no(icbcPayConfigEntity.getMerPrtclNo());
        // The time is formatted without a zone or offset, so it reflects the JVM default time
        // zone.
        param.setOrig_date_time(LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss")));
        param.setDecive_info("013467007045764");
        param.setBody("示例医疗中心");
        param.setFee_type("001");
        param.setSpbill_create_ip("127.0.0.1");
        // payAmount is the decimal string written when the record was built, for example "12.5".
        // It must parse as a BigDecimal.
        param.setTotal_fee(yuan2penny(new BigDecimal(appointmentRecordEntity.getPayAmount())));
        // The notify URL is the same icbc.dayRegistrationPaymentCallback property that
        // dayAppointmentPay passes to the payment service.
        param.setMer_url(dayPaymentCallback);
        log.info("本次支付回调地址为->{}", JSON.toJSONString(dayPaymentCallback));
        param.setPay_limit("no_credit");
        log.info("icbc payment notify url:{}", param.getMer_url());
        param.setShop_appid(icbcPayConfigEntity.getShopAppid());
        param.setIcbc_appid(icbcPayConfigEntity.getIcbcAppid());
        // open_id uses patientIndex, the same field dayAppointmentPay sends as openId.
        param.setOpen_id(appointmentRecordEntity.getPatientIndex());
        // attach combines a fixed service code with the stored appointment type through
        // mapInitAndToJsonString.
        param.setAttach(mapInitAndToJsonString("130268", String.valueOf(appointmentRecordEntity.getAppointmentType())));
        param.setNotify_type("HS");
        param.setResult_type("0");

        return param;
    }

    /**
     * Builds the refund business content. refundNo becomes the bank's refund serial and outTradeNo
     * names the original order. The merchant id, app id and protocol number are read from
     * mchAccount, subAppId and secret of WxPayParam.
     */
    private static CardbusinessAggregatepayB2cOnlineMerrefundRequestV1.CardbusinessAggregatepayB2cOnlineMerrefundRequestV1Biz icbcRefundBeanConvert(RequestRefundOrderVo req, String refundNo, WxPayParam wxPayParam, String outTradeNo) {
        CardbusinessAggregatepayB2cOnlineMerrefundRequestV1.CardbusinessAggregatepayB2cOnlineMerrefundRequestV1Biz param = new CardbusinessAggregatepayB2cOnlineMerrefundRequestV1.CardbusinessAggregatepayB2cOnlineMerrefundRequestV1Biz();
        param.setMer_id(wxPayParam.getMchAccount());
        param.setOuttrx_serial_no(refundNo);
        param.setOut_trade_no(outTradeNo);
        // The refund amount is converted to fen with yuan2penny, so 25.00 yuan gives "2500".
        param.setRet_total_amt(yuan2penny(req.getRefundAmount()));
        param.setTrnsc_ccy("001");
        param.setIcbc_appid(wxPayParam.getSubAppId());
        param.setMer_prtcl_no(wxPayParam.getSecret());
        return param;
    }

    /**
     * Builds a fixed order query and prints the outcome to standard output. An IcbcApiException is
     * printed and swallowed, so nothing is returned or thrown to the caller.
     */
    private static void icbcOrderQry(){
        //必须
        String APP_ID = "YOUR_APP_ID";
        String MY_PRIVATE_KEY = "YOUR_PRIVATE_KEY";
        String APIGW_PUBLIC_KEY = "YOUR_APIGW_PUBLIC_KEY";
        DefaultIcbcClient client = new DefaultIcbcClient(APP_ID, "RSA2", MY_PRIVATE_KEY, APIGW_PUBLIC_KEY);
        CardbusinessAggregatepayB2cOnlineOrderqryRequestV1 request = new CardbusinessAggregatepayB2cOnlineOrderqryRequestV1();
        request.setServiceUrl("https://apipcs3.dccnet.com.cn/api/cardbusiness/aggregatepay/b2c/online/orderqry/V1");
        CardbusinessAggregatepayB2cOnlineOrderqryRequestV1.CardbusinessAggregatepayB2cOnlineOrderqryRequestV1Biz bizContent = new CardbusinessAggregatepayB2cOnlineOrderqryRequestV1.CardbusinessAggregatepayB2cOnlineOrderqryRequestV1Biz();
        request.setBizContent(bizContent);
        bizContent.setMer_id("YOUR_MER_ID");
        bizContent.setOut_trade_no("589917352011759616");
        bizContent.setOrder_id("300251010108000522306260002132");
        bizContent.setDeal_flag("0");
        bizContent.setIcbc_appid(APP_ID);


        try {
            log.info("icbc icbcOrderQry request->{}",JSON.toJSONString(request));
            CardbusinessAggregatepayB2cOnlineOrderqryResponseV1 response = client.execute(request, System.currentTimeMillis() + "");
            // A return code of 0 is the gateway's success. Any other code prints the return
            // message as well.
            if(response.getReturnCode() == 0) {
                System.out.println("ReturnCode:" + response.getReturnCode());
                System.out.println("response:" + JSON.toJSONString(response));

            } else {
                System.out.println("response:" + JSON.toJSONString(response));
                System.out.println("ReturnCode:" + response.getReturnCode());
                System.out.println("ReturnMsg:" + response.getReturnMsg());
            }
        }catch (IcbcApiException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true only when the gateway reports success. A rejected refund and an
     * IcbcApiException both come back as false, and only the logs tell them apart. Runtime
     * exceptions are not caught and reach the caller.
     */
    private static boolean sendRefund(CardbusinessAggregatepayB2cOnlineMerrefundRequestV1.CardbusinessAggregatepayB2cOnlineMerrefundRequestV1Biz  req,IcbcPayConfigEntity icbcPayConfigEntity){
        //必须
        DefaultIcbcClient client = new DefaultIcbcClient(icbcPayConfigEntity.getIcbcAppid(),
                "RSA2",icbcPayConfigEntity.getIcbcPrivateKey(), icbcPayConfigEntity.getIcbcPublicKey());
        CardbusinessAggregatepayB2cOnlineMerrefundRequestV1 request = new CardbusinessAggregatepayB2cOnlineMerrefundRequestV1();
        request.setServiceUrl(icbcPayConfigEntity.getIcbcRefundUrl());
        request.setBizContent(req);

        try {
            log.info("icbc refund request:{}",JSONObject.toJSONString(request));
            // The second argument is built from the current time in milliseconds, so two calls in
            // the same millisecond pass the same value.
            CardbusinessAggregatepayB2cOnlineMerrefundResponseV1 response = client.execute(request, System.currentTimeMillis() + "");
            String result = JSON.toJSONString(response);
            log.info("icbc refund  response:{}",result);
            if(response.isSuccess()){
                return true;
            }
            String returnMsg = response.getReturnMsg();
            log.error("icbc refund error ReturnMsg:{}",returnMsg);
        }catch (IcbcApiException e) {
            log.error("调用工行退款接口失败:{}",e.getMessage());
        }
        return false;
    }

    /**
     * Builds a fixed refund query with the same fixed merchant and order values as the order
     * query. Results go only to standard output, and exceptions are printed and swallowed.
     */
    private static void icbcRefundQuery(){
        //必须
        String APP_ID = "YOUR_APP_ID";
        String MY_PRIVATE_KEY = "YOUR_PRIVATE_KEY";
        String APIGW_PUBLIC_KEY = "YOUR_APIGW_PUBLIC_KEY";
        DefaultIcbcClient client = new DefaultIcbcClient(APP_ID, "RSA2", MY_PRIVATE_KEY, APIGW_PUBLIC_KEY);
        CardbusinessAggregatepayB2cOnlineRefundqryRequestV1 request = new CardbusinessAggregatepayB2cOnlineRefundqryRequestV1();
        request.setServiceUrl("https://apipcs3.dccnet.com.cn/api/cardbusiness/aggregatepay/b2c/online/refundqry/V1");
        CardbusinessAggregatepayB2cOnlineRefundqryRequestV1.CardbusinessAggregatepayB2cOnlineRefundqryRequestV1Biz  bizContent = new CardbusinessAggregatepayB2cOnlineRefundqryRequestV1.CardbusinessAggregatepayB2cOnlineRefundqryRequestV1Biz();
        request.setBizContent(bizContent);
        //请求业务参数：
        bizContent.setMer_id("YOUR_MER_ID");
        bizContent.setOut_trade_no("589917352011759616");
        //退款外部交易流水号
        bizContent.setOuttrx_serial_no("aa623574asdaa65s4d1445");
        bizContent.setOrder_id("300251010108000522306260002132");
        bizContent.setMer_prtcl_no("YOUR_MER_PRTCL_NO");


        try {
            log.info("icbc icbcRefundQuery request:{}",JSON.toJSONString(request));
            CardbusinessAggregatepayB2cOnlineRefundqryResponseV1 response = client.execute(request, System.currentTimeMillis() + "");
            // As in the order query, a return code of 0 is success. Any other code also prints the
            // return message.
            if(response.getReturnCode() == 0) {
                System.out.println("ReturnCode:" + response.getReturnCode());
                System.out.println("response:" + JSON.toJSONString(response));

            } else {
                System.out.println("response:" + JSON.toJSONString(response));
                System.out.println("ReturnCode:" + response.getReturnCode());
                System.out.println("ReturnMsg:" + response.getReturnMsg());
            }
        }catch (IcbcApiException e) {
            e.printStackTrace();
        }
    }

    /**
     * 支付预留字段map转换为Json字符串
     * @param serviceCode 服务编码
     * @param payType 支付方式编码
     * @return Json字符串
     */
    public static String mapInitAndToJsonString(String serviceCode,String payType){
        // fastjson leaves out null map values by default, so a null payType drops the "m" key. For
        // example, ("A1","02") gives {"s":"A1","m":"02"}.
        HashMap<String, String> map = new HashMap<>(2);
        map.put("s", serviceCode);
        //支付方式编码

        map.put("m",payType);
        String jsonString = JSONObject.toJSONString(map);
        log.info("支付预留字段map转换Json字符串结果为:{}",jsonString);
        return jsonString;
    }

    /**
     * 工行支付单位为分 元转分
     * @param yuan 金额(元)
     * @return 金额(分)
     */
    public static String yuan2penny(BigDecimal yuan) {
        // Rounds to whole fen with HALF_UP, e.g. 12.345 yuan gives 1234.5 and then "1235". HALF_UP
        // rounds away from zero, so -0.005 gives "-1". A null amount throws NullPointerException.
        return yuan.multiply(new BigDecimal(100)).setScale(0, BigDecimal.ROUND_HALF_UP).toString();
    }

    /**
     * 当日退号
     * @param sysAppointmentId 预约id
     * @return 退号结果
     * @throws Exception
     */
    @Override
    public BaseResponse<String> dayRefundNumber(String sysAppointmentId) throws Exception {
        //先查询工行支付配置表
        List<IcbcPayConfigEntity> icbcPayConfigEntities = icbcPayConfigMapper.selectAll();
        // The ICBC config is checked first, so a missing config stops the flow before HIS is
        // called; this method itself sends no bank request, and a HIS reply other than code "0"
        // marks the record ALREADY_REFUND_CONFIRM.
        if(CollUtil.isEmpty(icbcPayConfigEntities)){
            return BaseResponse.error("工行支付配置为空 无法退号 退款");
        }
        // Only the first row from selectAll() is used. With several rows, which one applies
        // depends on the order the mapper returns.
        IcbcPayConfigEntity icbcPayConfigEntity = icbcPayConfigEntities.get(0);
        if(BeanUtil.isEmpty(icbcPayConfigEntity)){
            return BaseResponse.error("工行支付配置为空 无法退号 退款");
        }
        //查询预约记录后调用his退号接口
        AppointmentRecordEntity appointmentRecordEntity = appointmentRecordMapper.selectBySysAppointId(sysAppointmentId);
        if(BeanUtil.isEmpty(appointmentRecordEntity)){
            return BaseResponse.error("退号失败!没有查询到当前订单");
        }
        nucleicAcidAppointmentReq  nucleicAcidAppointmentReq = new nucleicAcidAppointmentReq();
        // HIS identifies the registration by the record's receptId, which the order flows fill
        // from a HIS reply.
        nucleicAcidAppointmentReq.setTradeId(appointmentRecordEntity.getReceptId());
        //卡号
        nucleicAcidAppointmentReq.setCardNO(appointmentRecordEntity.getPatientCardNo());
        // WriteMapNullValue keeps null fields in the log, so an unset trade id or card number
        // shows up as null instead of being left out.
        log.info("请求his当日退号入参->{}",JSON.toJSONString(nucleicAcidAppointmentReq, SerializerFeature.WriteMapNullValue));
        FrontResponse<nucleicAcidAppointmentRes> nucleicAcidAppointmentResFrontResponse = appointmentClient.dayRefundNumber(nucleicAcidAppointmentReq);
        log.info("请求his当日退号出参->{}",JSON.toJSONString(nucleicAcidAppointmentResFrontResponse, SerializerFeature.WriteMapNullValue));
        // A null response from the HIS client ends here before its code is read.
        if(BeanUtil.isEmpty(nucleicAcidAppointmentResFrontResponse)){
            return BaseResponse.error("HIS退号失败");
        }
        // Only a response code equal to "0" stops here, and the HIS message is returned as the
        // error. Any other code, null included, falls through and the record is updated.
        if("0".equals(nucleicAcidAppointmentResFrontResponse.getCode())){
            return BaseResponse.error(nucleicAcidAppointmentResFrontResponse.getMessage());
        }
        //更新预约表记录为 已退款
        SyncAppointRecordDTO syncAppointRecordDTO = new SyncAppointRecordDTO();
        // The update is keyed by the system appointment id passed in, not the HIS trade id sent
        // above.
        syncAppointRecordDTO.setAppointmentId(sysAppointmentId);
        syncAppointRecordDTO.setAppointStatus(AppointmentStatusEnum.ALREADY_REFUND_CONFIRM.getValue().byteValue());
        syncAppointRecordDTO.setUpdatetime(new Date());
        syncAppointRecordDTO.setRemark("his退号成功 工商银行退款成功");
        appointmentRecordMapper.updateBySysAppointId(syncAppointRecordDTO);
        return BaseResponse.success("退号成功");
    }

    /**
     * Issues a refund through the ICBC pay service for one appointment. It returns an error when
     * no pay configuration exists or when the refund call reports false.
     */
    @Override
    public BaseResponse<String> dayRefundOnly(String sysAppointmentId, String refundAmount) throws Exception {
        List<IcbcPayConfigEntity> icbcPayConfigEntities = icbcPayConfigMapper.selectAll();
        if(CollUtil.isEmpty(icbcPayConfigEntities)){
            return BaseResponse.error("工行支付配置为空 无法退号 退款");
        }
        // Only the first configuration row is used, even if several are stored.
        IcbcPayConfigEntity icbcPayConfigEntity = icbcPayConfigEntities.get(0);
        if(BeanUtil.isEmpty(icbcPayConfigEntity)){
            return BaseResponse.error("工行支付配置为空 无法退号 退款");
        }
        IcbcRequestRefundOrderVo icbcRequestRefundOrderVo = new IcbcRequestRefundOrderVo();
        // refundAmount is passed through as given; it is not compared with the stored pay amount.
        icbcRequestRefundOrderVo.setRefundAmount(refundAmount);
        // The refund serial is derived only from the appointment id, so repeated refund attempts
        // for one appointment send the same serial number.
        icbcRequestRefundOrderVo.setOutTrxSerialNo("tuikuan" +sysAppointmentId);
        icbcRequestRefundOrderVo.setOutTradeNo(sysAppointmentId);

        // The ICBC pay service decides success; any false result becomes one generic
        // refund-failure message.
        boolean b = icbcPaySerivce.icbcSendRefund(icbcRequestRefundOrderVo, icbcPayConfigEntity);
        if (b){
            return BaseResponse.success();
        }
        return BaseResponse.error("退款失败");
    }

    public static String convertToFen(String yuanAmountStr) {
        BigDecimal yuanAmount = new BigDecimal(yuanAmountStr);
        // Scales yuan to whole fen, rounding half up. For example, "12.345" becomes 1234.5 and
        // then "1235", and "12.3" becomes "1230". A non-numeric string makes the BigDecimal
        // constructor throw NumberFormatException.
        BigDecimal fenAmount = yuanAmount.multiply(new BigDecimal("100")).setScale(0, RoundingMode.HALF_UP);
        return fenAmount.toString();
    }

    private GetAdmissionReqVO buildGetAdmissionReqVO(DayAppointmentCreateOrderVoReq createOrderVoReq) {
        GetAdmissionReqVO getAdmissionReqVO = new GetAdmissionReqVO();
        // Builds a one-day admission query for today, with literal organ and channel codes rather
        // than values from properties.
        getAdmissionReqVO.setCardId(createOrderVoReq.getCardId());
        getAdmissionReqVO.setCardNo(createOrderVoReq.getPatientCardNo());
        getAdmissionReqVO.setPatientID(createOrderVoReq.getPatientId());
        getAdmissionReqVO.setOrganCode("130268");
        getAdmissionReqVO.setChannelCode("PATIENT_ALIPAY");
        // Begin and end are both today's date, so only today's admissions are requested.
        getAdmissionReqVO.setBgDate(DateUtil.today());
        getAdmissionReqVO.setEdDate(DateUtil.today());
        return getAdmissionReqVO;
    }

    /**
     * Builds the "nucleicRegister" gateway request. It marks the payment as successful and uses
     * the admission date as the accounting date.
     */
    private GatewayRequest<PayRegistrationReq> buildNucleicRegisterParams(AppointmentRecordEntity appointmentRecordEntity) {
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
        payRegistrationMsg.setSuccess("Y");
        payRegistrationReq.setRespMsg(payRegistrationMsg);
        gatewayRequest.setBody(payRegistrationReq);
        gatewayRequest.setChannel(appointmentRecordEntity.getChannelCode());
        gatewayRequest.setOrganCode(appointmentRecordEntity.getHospitalCode());
        gatewayRequest.setKeyWord("nucleicRegister");
        // MDC.get returns null when no trace_id is bound on the current thread, so the transaction
        // id can be null.
        gatewayRequest.setTransactionId(MDC.get("trace_id"));
        return gatewayRequest;
    }


    /**
     * Builds a signed pay request for a day appointment. It uses the DAY_APPOINTMENT service code
     * and the day notify URL, while appointmentPay uses APPOINTMENT and the general notify URL.
     */
    public AppointmentPayVoReq byPayData(DayAppointmentPayVoReq dayAppointmentPayVoReq, AppointmentRecordEntity appointmentRecordEntity,ServiceMerchantConfigEntity serviceMerchantConfigEntity) {
        AppointmentPayVoReq appointmentPayVoReq = new AppointmentPayVoReq();
        appointmentPayVoReq.setMchCode(propertiesConstant.getMchCode());
        appointmentPayVoReq.setOutTradeNo(appointmentRecordEntity.getSysAppointmentId());
        appointmentPayVoReq.setPayChannel(dayAppointmentPayVoReq.getPayChannel());
        appointmentPayVoReq.setPayType(dayAppointmentPayVoReq.getPayType());
        appointmentPayVoReq.setProductInfo("预约挂号");
        appointmentPayVoReq.setServiceCode(ServiceCodeEnum.DAY_APPOINTMENT.getValue());
        // The stored pay amount must be a numeric string, or BigDecimal throws. The actual and
        // total amounts are always equal here.
        appointmentPayVoReq.setActuallyAmount(new BigDecimal(appointmentRecordEntity.getPayAmount()));
        appointmentPayVoReq.setTotalAmount(new BigDecimal(appointmentRecordEntity.getPayAmount()));
        appointmentPayVoReq.setUserSign(dayAppointmentPayVoReq.getOpenId());
        appointmentPayVoReq.setNonceStr(SignUtil.getNonceStr());
        appointmentPayVoReq.setApplyCode(serviceMerchantConfigEntity.getMerchantSeq());
        appointmentPayVoReq.setPayNotifyUrl(propertiesConstant.getDayPayNotifyUrl());
        // Every field must be set before the key/value map is built, because the signature is
        // computed from that map and attached afterwards.
        Map<String, String> map = SignUtil.getKeyAndValue(appointmentPayVoReq);
        String sign = SignUtil.createSign(map, serviceMerchantConfigEntity.getApplyKey());
        appointmentPayVoReq.setSign(sign);
        return appointmentPayVoReq;
    }

    @Override
    public BaseResponse<String> appointmentPay(DayAppointmentPayVoReq dayAppointmentPayVoReq) {
        // Builds and signs a platform pay request for a stored record with the APPOINTMENT service
        // code and the general notify URL, then sends it through PayUtil.payCreateOrder; unlike
        // dayAppointmentPay it reads no cache and queues no delayed message.
        AppointmentRecordEntity appointmentRecordEntity = appointmentRecordMapper.selectBySysAppointId(dayAppointmentPayVoReq.getSysAppointmentId());
        if (null == appointmentRecordEntity) {
            return BaseResponse.error("此状态不能支付,请刷新查看");
        }
        // The merchant config uses the registration system sequence, as withdrawNumber does;
        // without it no request is built.
        ServiceMerchantConfigEntity serviceMerchantConfigEntity = serviceMerchantConfigMapper.selectByMerSeqAndSysSeq(propertiesConstant.getMchCode(), propertiesConstant.getBizSysSeqGH());
        if(null == serviceMerchantConfigEntity){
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
        // The signature is created after logging the map, and it is set last so it covers every
        // field set above.
        Map<String, String> map = SignUtil.getKeyAndValue(payRequestVoReq);
        log.info("预约支付加密后:{}", JSON.toJSONString(map));
        String sign = SignUtil.createSign(map, serviceMerchantConfigEntity.getApplyKey());
        payRequestVoReq.setSign(sign);
        BaseResponse<String> baseResponse = payUtil.payCreateOrder(payRequestVoReq);
        return baseResponse;
    }

    private BaseResponse<String> payCreateOrder(AppointmentPayVoReq appointmentPayVoReq) {
        try {
            // Posts to the configured pay URL and returns the parsed reply; the prepay-id caching
            // runs later on the executor, so its failure cannot change the response returned.
            String body = HttpKit.jsonPost(propertiesConstant.getPayUrl(), JSON.toJSONString(appointmentPayVoReq));
            BaseResponse<String> baseResponse = JSONObject.toJavaObject(JSONObject.parseObject(body), BaseResponse.class);
            log.info("baseResponse: " + baseResponse);

            // cache the prepay id for the order asynchronously
            taskExecutor.execute(() -> {
                String data = baseResponse.getData();
                // The response data must contain "prepay_id=" followed later by "\",\"paySign";
                // the +10 skips the 10 characters of "prepay_id=" so only the id itself is kept.
                String prepayId = data.substring(data.indexOf("prepay_id=") + 10,
                        data.indexOf("\",\"paySign"));
                log.info("prepayId: " + prepayId);
                String sysAppointmentId = appointmentPayVoReq.getOutTradeNo();
                // The cache key is the bare system appointment id, so a second payment call for
                // the same order overwrites the earlier prepay id.
                jedisCluster.set(sysAppointmentId,prepayId);
                // 518400 seconds is 6 days (6 × 86400), after which the cached prepay id for this
                // order expires.
                jedisCluster.expire(sysAppointmentId, 518400);
            });
            return baseResponse;
        }catch (Exception e){
            log.error("发起支付失败" + e.getMessage());
            return BaseResponse.error("支付失败，请稍后重试！");
        }
    }

    /**
     * Builds the "PayRegistrationReq" gateway request that reports a completed payment to HIS,
     * using data from the stored record and from the pay notification.
     */
    private GatewayRequest<PayRegistrationReq> buildPayRegistrationReq(AppointmentRecordEntity appointmentRecordEntity, ResponseNotifyRestVo responseNotifyRestVo) {
        GatewayRequest<PayRegistrationReq> gatewayRequest = new GatewayRequest<>();

        PayRegistrationReq payRegistrationReq = new PayRegistrationReq();
        payRegistrationReq.setCardNo(appointmentRecordEntity.getPatientCardNo());
        payRegistrationReq.setAppointId(appointmentRecordEntity.getAppointmentId());
        payRegistrationReq.setPayChannel("HLWYYWXZF");
        // The flow number is the trade number from the pay notification, while the order id below
        // is the notification's own out trade number.
        payRegistrationReq.setFlowNo(responseNotifyRestVo.getTradeNo());
        payRegistrationReq.setCardNo(appointmentRecordEntity.getPatientCardNo());
        payRegistrationReq.setPatientId(appointmentRecordEntity.getPatientId());
        payRegistrationReq.setRegFee(appointmentRecordEntity.getPayAmount());
        PayRegistrationMsg payRegistrationMsg = new PayRegistrationMsg();
        payRegistrationMsg.setOrderid(responseNotifyRestVo.getOutTradeNo());
        payRegistrationMsg.setPayment(appointmentRecordEntity.getPayAmount());
        payRegistrationMsg.setSuccess("Y");
        // The pay time is sent in "yyyy-MM-dd HH:mm:ss" form, for example 2000-01-01 08:30:00.
        payRegistrationMsg.setAccdate(DateUtils.dateToString(responseNotifyRestVo.getPayTime(), "yyyy-MM-dd HH:mm:ss"));
        payRegistrationReq.setRespMsg(payRegistrationMsg);
        gatewayRequest.setBody(payRegistrationReq);
        // The channel name is looked up from the record's channel code, and the raw code is sent
        // alongside it.
        gatewayRequest.setChannelName(ChannelEnum.getDisplay(appointmentRecordEntity.getChannelCode()));
        gatewayRequest.setChannel(appointmentRecordEntity.getChannelCode());
        gatewayRequest.setOrganCode(appointmentRecordEntity.getHospitalCode());
        gatewayRequest.setKeyWord("PayRegistrationReq");
        gatewayRequest.setTransactionId(MDC.get("trace_id"));
        return gatewayRequest;
    }

    private void updateScheduleByDayAppointmentCreateOrderVoReq(DayAppointmentCreateOrderVoReq dayAppointmentCreateOrderVoReq) {
        scheduleRecordMapper.updateScheduleByDayAppointmentCreateOrderVoReq(dayAppointmentCreateOrderVoReq);
    }

    /**
     * 构建获取排班信息请求
     */
    private GatewayRequest<GetScheduleReqVO> buildConfirmScheduleGetwayRequest(ConfirmAppointmentVo confirmAppointmentVo) {
        GatewayRequest<GetScheduleReqVO> gatewayReq = new GatewayRequest<>();

        GetScheduleReqVO getScheduleReqVO = new GetScheduleReqVO();
        // Begin and end dates are both the admission date, so the query covers a single day.
        getScheduleReqVO.setBgDate(confirmAppointmentVo.getAdmDate());
        getScheduleReqVO.setEdDate(confirmAppointmentVo.getAdmDate());
        getScheduleReqVO.setLocCode(confirmAppointmentVo.getLocCode());
        getScheduleReqVO.setDocCode(confirmAppointmentVo.getDocCode());
        gatewayReq.setBody(getScheduleReqVO);
        // Channel name and channel both take the USER_APPLETS value.
        gatewayReq.setChannelName(ChannelEnum.USER_APPLETS.getValue());
        gatewayReq.setChannel(ChannelEnum.USER_APPLETS.getValue());
        gatewayReq.setOrganCode(propertiesConstant.getOrganCode());
        gatewayReq.setKeyWord("confirmAppointmentVo");
        gatewayReq.setTransactionId(MDC.get("trace_id"));
        return gatewayReq;
    }

    /**
     * 从HIS 获取日级挂号排班信息
     */
    private List<GetScheduleResItems> getHisDaySchedule(ConfirmAppointmentVo confirmAppointmentVo) {
        // Returns an empty list for every failure, so confirmAppointment cannot tell a HIS outage
        // from a day without matching slots.
        GatewayRequest<GetScheduleReqVO> gatewayRequest = buildConfirmScheduleGetwayRequest(confirmAppointmentVo);

        // Each call uses a new snowflake id as its request id.
        GatewayResponse<GetScheduleResVO> gatewayResponse = new GateWayCommonUtil<GetScheduleResVO>()
                .requestHis(String.valueOf(snowflakeIdWorker.nextId()),
                        gatewayRequest.getOrganCode(),
                        RouteEnum.GET_DOC_SCHEDULE_INFO.getValue(), gatewayRequest,
                        GetScheduleResVO.class);
        //his请求无响应
        if (gatewayResponse == null) {
            log.error("挂号排班查询 getSchedule -> his请求无响应");
            return new ArrayList<>();
        }
        //his 请求  查询失败
        if (!"1".equals(gatewayResponse.getCode())) {
            log.error("挂号排班查询 getSchedule -> his查询失败 err_code:{},mag:{}", gatewayResponse.getErrCode(), gatewayResponse.getMsg());
            return new ArrayList<>();
        }
        //his响应实体异常
        if (gatewayResponse.getData() == null) {
            log.error("挂号排班查询 getSchedule -> his响应实体异常");
            return new ArrayList<>();
        }
        //his响应实体中list异常
        List<GetScheduleResItems> getScheduleResItemsList = gatewayResponse.getData().getItems();
        if (CollectionUtils.isEmpty(getScheduleResItemsList)) {
            log.error("挂号排班查询 getSchedule -> his无排班信息");
            return new ArrayList<>();
        }

        //过滤医生和时段
        getScheduleResItemsList = getScheduleResItemsList.stream()
                .filter(getScheduleResItems -> getScheduleResItems.getDocCode().equals(confirmAppointmentVo.getDocCode())).collect(Collectors.toList());
        // Both filters use exact string equality, doctor code first and then admission time range;
        // a request for doctor D1 in range 0 keeps only items with exactly those values.
        getScheduleResItemsList = getScheduleResItemsList.stream().filter(getScheduleResItems -> getScheduleResItems.getAdmTimeRange().equals(confirmAppointmentVo.getAdmTimeRange())).collect(Collectors.toList());
        return getScheduleResItemsList;
    }

    private List<GetScheduleResItems> getHisSchedule(ConfirmAppointmentVo confirmAppointmentVo) {
        // Differs from getHisDaySchedule in the route, GET_SCHEDULE instead of
        // GET_DOC_SCHEDULE_INFO, and in filtering by time range only.
        GatewayRequest<GetScheduleReqVO> gatewayRequest = buildConfirmScheduleGetwayRequest(confirmAppointmentVo);
        // Each HIS call gets a fresh snowflake id as its request id.
        GatewayResponse<GetScheduleResVO> gatewayResponse =
                new GateWayCommonUtil().requestHis(String.valueOf(snowflakeIdWorker.nextId()), gatewayRequest.getOrganCode(), RouteEnum.GET_SCHEDULE.getValue(), gatewayRequest, GetScheduleResVO.class);
        if (gatewayResponse == null) {
            log.error("挂号排班查询 getSchedule -> his请求无响应");
            return new ArrayList<>();
        }
        // The HIS gateway signals success with code "1". Every failure path returns an empty list
        // rather than null, so callers can iterate without a null check.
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
        // Keeps only schedule items whose time range equals the requested one; the result may be
        // empty.
        getScheduleResItemsList = getScheduleResItemsList.stream().filter(getScheduleResItems -> getScheduleResItems.getAdmTimeRange().equals(confirmAppointmentVo.getAdmTimeRange())).collect(Collectors.toList());
        return getScheduleResItemsList;
    }

    /**
     * Builds a new VO in which regFee and diagFee come from the HIS schedule item, while
     * everything else, totalFee included, is copied from the request.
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
        // A missing time-arrange list becomes an empty list, so the cached VO never holds null
        // there.
        if (CollectionUtils.isEmpty(timeArrangeItemsList)) {
            timeArrangeItemsList = new ArrayList<>();
        }
        confirmAppointmentVo.setTimeArrangeItems(timeArrangeItemsList);
        return confirmAppointmentVo;
    }

    @Override
    public BaseResponse<String> appointmentRefund(String sysAppointmentId) {
        // Starts a full platform refund for an order in one of the WAIT_CONFIRMED statuses;
        // success moves the record to ADMIN_LAUNCH_REFUND_SUCCESS, and any other result returns an
        // error with nothing changed.
        AppointmentRecordEntity appointmentRecordEntity
                = appointmentRecordMapper.selectBySysAppointId(sysAppointmentId);
        AppointmentPayorderEntity appointmentPayorderEntity
                = appointmentPayOrderMapper.selectBySysAppointmentId(sysAppointmentId);
        // Both the record and its pay order must exist; a missing one gives the same error as a
        // disallowed status.
        if (null == appointmentPayorderEntity || null == appointmentRecordEntity) {
            return BaseResponse.error("当前状态不能退款！");
        }
        // WAIT_CONFIRMED lists the appointment statuses that may start a refund.
        if (!WAIT_CONFIRMED.contains(appointmentRecordEntity.getAppointStatus().intValue())) {
            //状态异常
            return BaseResponse.error("当前状态不能退款！");
        }
        //获取业务配置信息

        ServiceMerchantConfigEntity serviceMerchantConfigEntity = serviceMerchantConfigMapper.selectByMerSeqAndSysSeq(propertiesConstant.getMchCode(), propertiesConstant.getBizSysSeq());

        // This lookup uses getBizSysSeq, not the registration sequence getBizSysSeqGH used by
        // withdrawNumber and appointmentPay.
        if (null == serviceMerchantConfigEntity) {
            return BaseResponse.error("业务配置信息为空，退款失败");
        }

        RequestRefundOrderVoReq requestRefundOrderVoReq = new RequestRefundOrderVoReq();
        appointmentRecordEntity.getAppointmentType();
        requestRefundOrderVoReq.setPayChannel(appointmentRecordEntity.getPayChannelCode());
        requestRefundOrderVoReq.setMchCode(propertiesConstant.getMchCode());
        requestRefundOrderVoReq.setOutTradeNo(appointmentRecordEntity.getSysAppointmentId());
        requestRefundOrderVoReq.setDealTradeNo(appointmentPayorderEntity.getDealSeq());
        // Total and refund amount are both the full paid amount, so this always asks for a full
        // refund.
        requestRefundOrderVoReq.setTotalAmount(new BigDecimal(appointmentRecordEntity.getPayAmount()));
        requestRefundOrderVoReq.setRefundAmount(new BigDecimal(appointmentRecordEntity.getPayAmount()));
        requestRefundOrderVoReq.setNonceStr(SignUtil.getNonceStr());
        requestRefundOrderVoReq.setApplyCode(serviceMerchantConfigEntity.getMerchantSeq());
        requestRefundOrderVoReq.setRefundNotifyUrl(propertiesConstant.getRefundNotifyUrl());
        // The sign is built from the fields set above, so every field must be set before this line
        // and only the sign after it. Changing a field later would no longer match the signature.
        Map<String, String> map = SignUtil.getKeyAndValue(requestRefundOrderVoReq);
        String sign = SignUtil.createSign(map, serviceMerchantConfigEntity.getApplyKey());
        requestRefundOrderVoReq.setSign(sign);
        BaseResponse<String> baseResponse = refund(requestRefundOrderVoReq);
        // Only code "1" counts as success. The local status changes only then, and any other code
        // leaves the record untouched.
        if ("1".equals(baseResponse.getCode())) {
            appointmentRecordEntity.setAppointStatus(AppointmentStatusEnum.ADMIN_LAUNCH_REFUND_SUCCESS.getValue());
            appointmentRecordEntity.setRemark(AppointmentStatusEnum.ADMIN_LAUNCH_REFUND_SUCCESS.getDisplay());
            // The full updateByPrimaryKey is used with the loaded record, so the record as loaded
            // is written back with the new status and remark.
            appointmentRecordMapper.updateByPrimaryKey(appointmentRecordEntity);
        } else {
            return BaseResponse.error("发起退款失败");
        }
        return BaseResponse.success("发起退款成功");
    }

    /**
     * 取消挂号解锁号源
     *
     * @param cancelRegisterReq
     */
    @Override
    public void unLock(CancelRegisterReq cancelRegisterReq) {
        // Sends the caller's CancelRegisterReq unchanged as the body of a cancel-register request
        // to release a held slot, with channel fixed to USER_APPLETS and organ code from
        // properties.
        log.info("执行取消锁号------>{}", cancelRegisterReq);
        GatewayRequest<CancelRegisterReq> gatewayRequest = new GatewayRequest<>();
        gatewayRequest.setBody(cancelRegisterReq);
        gatewayRequest.setKeyWord("unLockRegister");
        gatewayRequest.setChannel(ChannelEnum.USER_APPLETS.getValue());
        gatewayRequest.setChannelName(ChannelEnum.USER_APPLETS.getValue());
        gatewayRequest.setOrganCode(propertiesConstant.getOrganCode());
        // The transaction id comes from the logging MDC "trace_id", so it is null when the current
        // thread has none set.
        gatewayRequest.setTransactionId(MDC.get("trace_id"));
        log.info("【取消锁号】请求参数 gatewayRequest: " + JSON.toJSONString(gatewayRequest));
        GatewayResponse<CancelRegisterRes> gatewayResponse =
                new GateWayCommonUtil().requestHis(String.valueOf(snowflakeIdWorker.nextId()), gatewayRequest.getOrganCode(),
                        RouteEnum.CANCEL_REGISTERHT.getValue(), gatewayRequest, CancelRegisterRes.class);
        log.info("【取消锁号】返回参数 gatewayResponse:" + JSON.toJSONString(gatewayResponse));
        if (gatewayResponse == null) {
            log.error("取消锁号 unLockRegister -> his请求无响应");
            return;
        }
        // A failure is only logged. The method returns normally either way, so callers cannot tell
        // whether the unlock succeeded.
        if (!"1".equals(gatewayResponse.getCode())) {
            log.error("取消锁号 unLockRegister -> his请求失败 err_code:{},mag:{}", gatewayResponse.getErrCode(), gatewayResponse.getMsg());
        }
    }

    /**
     * 透传HIS查询挂号记录，HIS无响应时返回null
     *
     * @param getAppointRecordReq
     */
    @Override
    public GetAppointRecords appointmentRecord(GetAppointRecordReq getAppointRecordReq) {
        // Passes the request to HIS through AppointmentClient using raw FrontRequest types; an
        // empty response gives null, otherwise the body is returned, which may itself be null.
        FrontRequest gatewayRequest = new FrontRequest();
        gatewayRequest.setOrganCode(propertiesConstant.getOrganCode());
        gatewayRequest.setBody(getAppointRecordReq);
        gatewayRequest.setTransactionId(MDC.get("trace_id"));
        FrontResponse<GetAppointRecords> frontResponse = appointmentClient.getAppointRecord(gatewayRequest);
        return BeanUtil.isEmpty(frontResponse) ? null : frontResponse.getBody();
    }

    @Override
    public BaseResponse<String> cancelAppointment(String sysAppointmentId) throws Exception {
        // Cancels by status: WAIT_PAY is cancelled locally through updateBySysAppointId without
        // calling HIS; PAY calls HIS reservationRefund first and marks the record cancelled only
        // if HIS does not answer "0"; any other status is refused with a message to use the
        // window.
        AppointmentRecordEntity appointmentRecord = appointmentRecordMapper.selectBySysAppointId(sysAppointmentId);
        if (null == appointmentRecord) {
            return BaseResponse.error("没有当前挂号订单取消失败");
        }
        log.info("取消订单appointmentRecordEntity->{}", JSON.toJSONString(appointmentRecord));
        //待支付订单直接取消，不请求医院
        if (appointmentRecord.getAppointStatus().equals(AppointmentStatusEnum.WAIT_PAY.getValue())) {
            SyncAppointRecordDTO syncAppointRecordDTO = new SyncAppointRecordDTO();
            syncAppointRecordDTO.setAppointmentId(sysAppointmentId);
            syncAppointRecordDTO.setAppointStatus(AppointmentStatusEnum.CANCEL.getValue().byteValue());
            syncAppointRecordDTO.setUpdatetime(new DateTime());
            syncAppointRecordDTO.setRemark("患者主动取消");
            //修改当前为 已取消
            appointmentRecordMapper.updateBySysAppointId(syncAppointRecordDTO);
            return BaseResponse.success();
        } else if (appointmentRecord.getAppointStatus().equals(AppointmentStatusEnum.PAY.getValue())) {
            FrontRequest<CancelRegisterReq> param = new FrontRequest<>();
            CancelRegisterReq cancelRegisterReq = new CancelRegisterReq();
            // The card number is sent as both card number and patient id, and scheduleHisId as
            // lock queue number.
            cancelRegisterReq.setCardNo(appointmentRecord.getPatientCardNo());
            cancelRegisterReq.setPatientId(appointmentRecord.getPatientCardNo());
            cancelRegisterReq.setAppointId(appointmentRecord.getAppointmentId());
            cancelRegisterReq.setLockQueueNo(appointmentRecord.getScheduleHisId());
            param.setBody(cancelRegisterReq);
            log.info("请求his取消预约入参->{}", JSON.toJSONString(param));
            FrontResponse<CancelRegisterRes> cancelRegisterResFrontResponse = appointmentClient.reservationRefund(param);
            log.info("请求his取消预约出参->{}", JSON.toJSONString(cancelRegisterResFrontResponse));
            if (BeanUtil.isEmpty(cancelRegisterResFrontResponse)) {
                return BaseResponse.error("HIS退号失败");
            }
            // Here "0" means failure, unlike the gateway calls, where "1" means success.
            if (cancelRegisterResFrontResponse.getCode().equals("0")) {
                return BaseResponse.error("HIS退号失败:" + cancelRegisterResFrontResponse.getMessage());
            }

            //更新数据
            appointmentRecord.setAppointStatus(AppointmentStatusEnum.CANCEL.getValue());
            // scheduleLevelName is set to "8" on this cancel; other paths write "1" or otherFee
            // into the same column.
            appointmentRecord.setScheduleLevelName("8");
            appointmentRecord.setUpdatetime(DateUtil.date());
            // A selective update writes only the non-null fields of the loaded record.
            appointmentRecordMapper.updateByPrimaryKeySelective(appointmentRecord);
            return BaseResponse.success();
        } else {
            return BaseResponse.error("当前订单状态不可取消 请联系窗口进行取消");
        }
    }

    private CardDetailsInfoRespVO getCardDetail(String cardId) {
        CardDetailsInfoReqVO cardDetailsInfoReqVO = new CardDetailsInfoReqVO();
        cardDetailsInfoReqVO.setCardId(cardId);
        // The channel code is fixed to "app" for card lookups.
        cardDetailsInfoReqVO.setChannelCode("app");
        // The result may be null; every caller in this class checks for null before reading
        // fields.
        CardDetailsInfoRespVO respVO = getCardInfoUtil.getCardDetail(cardDetailsInfoReqVO);
        return respVO;
    }

    /**
     * 挂号基本信息校验
     */
    private void checkRegistBase(String idNo, String deptCode) throws AppointmentException {
        // Age is the calendar Period from the birth date in the ID number to today. For example,
        // born 20240115 and checked on 20240820 gives 0 years, 7 months, 5 days. A birth string
        // not in yyyyMMdd form makes LocalDate.parse throw.
        Period period = Period.between(LocalDate.parse(IdCardUtil.getBirthByIdCard(idNo), DateTimeFormatter.ofPattern("yyyyMMdd")), LocalDate.now());
        // Department codes are compared as strings; a department in none of these lists skips
        // every check.
        if ("10248".equals(deptCode)) { //新生儿(小于7个月)
            // Only years and months are compared, so 0 years 7 months 29 days still passes and 1
            // year 0 months fails.
            if (!(period.getYears() == 0 && period.getMonths() <= 7)) {
                throw new AppointmentException("您不符合新生儿门诊挂号条件(小于7个月)，请选择其他科室挂号。谢谢！");
            }
        } else {//非新生儿科室 校验
            List<String> pediatricList = Arrays.asList("1015");
            if (pediatricList.contains(deptCode)) {
                // Only whole years count: 14 years 11 months passes, 15 years fails.
                if (period.getYears() > 14) {
                    throw new AppointmentException("您不符合儿科挂号条件(小于14岁)，请选择其他科室挂号。谢谢！");
                }
            } else {
                List<String> gynaecologyList = Arrays.asList("1044");
                if (gynaecologyList.contains(deptCode)) {
                    String gender = IdCardUtil.getGenderByIdCard(idNo);
                    // Only an explicit "M" from the ID number is rejected; any other gender value
                    // passes.
                    if ("M".equals(gender)) {
                        throw new AppointmentException("您不符合妇产科挂号条件(仅限女性)，请选择其他科室改成选择其他就诊人！");
                    }
                }
            }
        }
    }
}
