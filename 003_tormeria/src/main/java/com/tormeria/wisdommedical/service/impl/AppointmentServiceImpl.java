/*
 * Spring service for outpatient registration against the hospital information system (HIS). It
 * reads live schedules, locks slots, writes local appointment records, starts payments, confirms
 * paid orders with HIS, and handles cancellation, withdrawal and refunds. Create-order paths check
 * the patient's ID-derived age and gender and any earlier records, query the HIS schedule, take a
 * Redis lock, insert a WAIT_PAY row and queue a delayed RabbitMQ message. The system appointment
 * id then ties the payment cache (HBBD-ZFCS-), the JedisCluster auth-code keys, the HIS
 * confirmation and the refund calls together. Amounts are held in yuan and multiplied by 100 into
 * integer cents for HIS payment calls.
 */
package com.tormeria.wisdommedical.service.impl;
import cn.hutool.core.date.DateUtil;
import cn.hutool.core.util.StrUtil;

import com.alibaba.fastjson.JSON;
import com.tormeria.his.api.AppointApi;
import com.tormeria.his.api.ScheduleApi;
import com.tormeria.his.pojo.vo.base.GatewayRequest;
import com.tormeria.his.pojo.vo.base.GatewayResponse;
import com.tormeria.his.pojo.vo.schedule.GetScheduleReqVO;
import com.tormeria.his.pojo.vo.schedule.GetScheduleResVO;
import com.tormeria.his.pojo.vo.schedule.items.GetScheduleResItems;
import com.tormeria.his.pojo.vo.schedule.items.TimeArrangeItems;
import com.tormeria.wisdommedical.common.constant.ProPropertiesConstant;
import com.tormeria.wisdommedical.exception.AppointmentException;
import com.tormeria.wisdommedical.exception.ScheduleException;
import com.tormeria.wisdommedical.mapper.AppointmentPayorderMapper;
import com.tormeria.wisdommedical.mapper.AppointmentRecordMapper;
import com.tormeria.wisdommedical.mapper.BusinessResultMapper;
import com.tormeria.wisdommedical.mapper.ExamineMapper;
import com.tormeria.wisdommedical.mapper.HospitalConfigMapper;
import com.tormeria.wisdommedical.mapper.InpatientDepositDetailEntityMapper;
import com.tormeria.wisdommedical.mapper.InpatientPayorderEntityMapper;
import com.tormeria.wisdommedical.mapper.OpBusinessOrderEntityMapper;
import com.tormeria.wisdommedical.mapper.ScheduleDetailRecordMapper;
import com.tormeria.wisdommedical.mapper.ScheduleRecordMapper;
import com.tormeria.wisdommedical.mapper.ServiceMerchantConfigMapper;
import com.tormeria.wisdommedical.mapper.ServicePayBillMapper;
import com.tormeria.wisdommedical.model.AppointmentRecordEntity;
import com.tormeria.wisdommedical.pojo.vo.ConfirmAppointmentVo;
import com.tormeria.wisdommedical.pojo.vo.DayAppointmentCreateOrderVoReq;
import com.tormeria.wisdommedical.service.AppointmentService;
import com.tormeria.wisdommedical.service.ICardService;
import com.tormeria.wisdommedical.service.PayCallBackService;
import com.tormeria.wisdommedical.service.PushService;
import com.tormeria.wisdommedical.util.EncryptUtils;
import com.tormeria.wisdommedical.util.GetCardInfoUtil;
import com.tormeria.wisdommedical.util.IdCardUtils;
import com.tormeria.wisdommedical.util.PayUtil;
import com.tormeria.wisdommedical.util.SnowflakeIdWorker;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.amqp.rabbit.core.RabbitTemplate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.core.task.TaskExecutor;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

import redis.clients.jedis.JedisCluster;
import cn.hutool.core.convert.Convert;
import com.tormeria.card.common.vo.CardDetailsInfoRespVO;
import com.tormeria.framework.utils.IdCardUtil;
import com.tormeria.his.pojo.vo.appoint.ConfirmRegisterRes;
import com.tormeria.his.pojo.vo.appoint.DayRegisterRes;
import com.tormeria.wisdommedical.common.enums.AppointmentStatusEnum;
import com.tormeria.wisdommedical.pojo.vo.AppointmentCreateOrderVoReq;
import com.tormeria.wisdommedical.pojo.vo.GetConfirmPayInfoVoRes;
import com.tormeria.wisdommedical.pojo.vo.RabbitMqDelayedOrderVo;
import com.tormeria.wisdommedical.util.DateUtils;
import com.tormeria.wisdommedical.util.RabbitMqUtils;
import java.math.BigDecimal;
import java.util.Comparator;
import java.util.Date;
import java.util.concurrent.TimeUnit;
import org.apache.commons.lang.StringUtils;
import com.alibaba.fastjson.JSONObject;
import com.tormeria.card.common.vo.CardDetailsInfoReqVO;
import com.tormeria.common.pojo.vo.card.UcCardListReqVO;
import com.tormeria.common.pojo.vo.card.UserCardListRespVO;
import com.tormeria.common.pojo.vo.card.UserPatientListRespVO;
import com.tormeria.framework.response.BaseResponse;
import com.tormeria.wisdommedical.common.enums.AppointmentTypeEnums;
import com.tormeria.wisdommedical.model.HospitalConfigEntity;
import com.tormeria.wisdommedical.pojo.dto.RegisterationQueryParamsDTO;
import com.tormeria.wisdommedical.pojo.vo.AppointmentRecordDetailVo;
import com.tormeria.wisdommedical.pojo.vo.AppointmentRecordVo;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.tormeria.his.pojo.vo.appoint.CancelRegisterReq;
import com.tormeria.his.pojo.vo.appoint.CancelRegisterRes;
import com.tormeria.wisdommedical.common.enums.BusinessTypeEnums;
import com.tormeria.wisdommedical.common.enums.CancelTypeEnum;
import com.tormeria.wisdommedical.common.enums.RefundChannelCodeEnum;
import com.tormeria.wisdommedical.common.enums.RefundStatusEnum;
import com.tormeria.wisdommedical.model.AppointmentPayorderEntity;
import com.tormeria.wisdommedical.model.BusinessResultEntity;
import com.tormeria.wisdommedical.model.ServiceMerchantConfigEntity;
import com.tormeria.wisdommedical.model.ServicePayBillEntity;
import com.tormeria.wisdommedical.pojo.vo.CancelAppointmentVoReq;
import com.tormeria.wisdommedical.pojo.vo.RequestRefundOrderVoReq;
import com.tormeria.wisdommedical.pojo.vo.WithdrawNumberVoReq;
import com.tormeria.wisdommedical.util.HttpKit;
import com.tormeria.wisdommedical.util.SignUtil;
import com.tormeria.his.pojo.vo.appoint.ConfirmRegisterReq;
import com.tormeria.wisdommedical.common.enums.ChannelEnum;
import com.tormeria.wisdommedical.common.enums.PayChannelEnum;
import com.tormeria.wisdommedical.model.HisPayRes;
import com.tormeria.wisdommedical.model.RefundReq;
import com.tormeria.wisdommedical.pojo.vo.ResponseNotifyRestVo;
import com.tormeria.wisdommedical.pojo.vo.UpdatePayAppointmentRecordVoReq;
import com.tormeria.his.pojo.vo.appoint.DayRegisterReq;
import com.tormeria.wisdommedical.common.enums.AdmTimeRangeEnum;
import org.springframework.transaction.annotation.Transactional;
import com.tormeria.his.pojo.vo.appoint.PayRegistrationRes;
import com.tormeria.his.pojo.vo.card.QueryAccountInfoResVo;
import com.tormeria.wisdommedical.exception.InHospitalException;
import com.tormeria.wisdommedical.pojo.dto.DoDayAppointmentDTO;
import com.tormeria.wisdommedical.pojo.vo.AppointmentPayVoReq;
import com.tormeria.wisdommedical.pojo.vo.DayAppointmentPayVoReq;
import com.tormeria.wisdommedical.pojo.vo.HealthRegisteredResVo;
import com.tormeria.wisdommedical.pojo.vo.RechargeCardToHosReqVo;
import com.tormeria.wisdommedical.pojo.vo.UpdateDelayAppointmentRecordVoReq;
import com.tormeria.wisdommedical.pojo.vo.UpdateStatusVoReq;
import javax.servlet.http.HttpServletRequest;
import cn.hutool.http.HttpUtil;
import com.tormeria.his.pojo.vo.base.FrontRequest;
import com.tormeria.wisdommedical.common.enums.NumberTimeEnum;
import com.tormeria.wisdommedical.common.enums.ServiceCodeEnum;
import com.tormeria.wisdommedical.model.PayOrder;
import com.tormeria.wisdommedical.model.PolymerizationReq;
import com.tormeria.wisdommedical.model.PolymerizationRes;
import com.tormeria.wisdommedical.pojo.vo.repsvo.ReservationLockNumberRes;
import com.tormeria.wisdommedical.pojo.vo.reqvo.PayRequestVoReq;
import com.tormeria.wisdommedical.pojo.vo.reqvo.ReservationLockNumberReq;
import com.tormeria.wisdommedical.util.OrderMqUtils;
import com.tormeria.his.pojo.vo.appoint.PayRegistrationMsg;
import com.tormeria.wisdommedical.pojo.dto.UpdateScheduleDetailDTO;
import cn.hutool.core.date.DateTime;
import cn.hutool.core.util.IdcardUtil;
import com.alibaba.fastjson.TypeReference;
import com.tormeria.his.pojo.vo.appoint.PayRegistrationReq;
import com.tormeria.his.pojo.vo.base.FrontResponse;
import com.tormeria.wisdommedical.common.enums.ExamineEnum;
import com.tormeria.wisdommedical.model.Examine;
import com.tormeria.wisdommedical.model.InpatientDepositDetailEntity;
import com.tormeria.wisdommedical.model.InpatientPayorderEntity;
import com.tormeria.wisdommedical.model.OpBusinessOrderEntity;
import com.tormeria.wisdommedical.model.Refund;

/**
 * Registration service. Confirmation caches the adjusted request in Redis under a fresh id.
 * Same-day ordering checks the patient, earlier orders and the live HIS schedule before handing
 * the slot to dayLock.
 *
 * Books appointment slots. Pending same-day records are built here, stored under a Redis key that
 * serialises concurrent bookings, and handed to a delayed RabbitMQ message keyed by the system
 * appointment id.
 *
 * Cancels or withdraws registrations. Each HIS call is first logged as a business-result row, and
 * the row is filled with the HIS reply afterwards.
 *
 * Builds the hospital gateway requests for appointment and same-day registration, and creates
 * appointment orders from a schedule lookup, a slot lock and a local record.
 */
@Service
public class AppointmentServiceImpl implements AppointmentService {

    private static final Logger log = LoggerFactory.getLogger(AppointmentServiceImpl.class);

    /**
     * redis存储his挂号信息存活时间（单位：s）
     */
    public static final int TWO_HOURS = 120 * 60;
    /**
     * Appointment-type value written on same-day records by the lock-source builders. It is passed
     * as the string "2" to selectByTime for same-day duplicate checks, and withdrawNumber refuses
     * records of this type with an error response instead of running the advance withdrawal flow.
     */
    public final static int CURRENT_DAY_APPOINTMENT = 2;
    /**
     * Appointment-type value written on advance records. It is used as the selectByTime filter
     * (string "1") in appointmentCreateOrder and appointmentPay, so an advance booking only blocks
     * further advance bookings for the same card, department and date.
     */
    public final static int NOT_CURRENT_DAY_APPOINTMENT = 1;
    /**
     * Written into the cached confirmation by confirmAppointment just before serialisation, so
     * every payload stored under a confirmation id carries this flag.
     */
    public final static String YES_TOPAY = "1";
    public final static String NOT_TOPAY = "0";
    public final static String SUCCESS = "Y";
    /**
     * confirmAppointment drops already-started time slots only when the confirmation's
     * isTimeArrange equals this value. Because the comparison uses Objects.equals, a null or any
     * other flag keeps every slot.
     */
    public final static int HAVE_TIME_ARRANGE_FLAG = 1;

    /**
     * These match the timeFlag literals written by buildConfirmRegisterReq: "0" for the MORNING
     * range and "1" for the AFTERNOON range.
     */
    public final static String HIS_MORNING = "0";
    public final static String HIS_AFTERNOON = "1";

    /**
     * Looked up by buildRefundReq to turn a system appointment id into the deal trade number
     * needed by the platform refund request.
     */
    @Autowired
    ServicePayBillMapper servicePayBillMapper;
    /**
     * Source of system appointment ids, most gateway transaction ids, Redis lock values and refund
     * trace numbers in this class. Each nextId call yields a new value, so retries never reuse a
     * transaction id.
     */
    @Autowired
    private SnowflakeIdWorker snowflakeIdWorker;
    /**
     * Cluster client used for confirmation payloads (keyed by the confirmation id), the
     * "_authCode" and "_time" entries keyed by system appointment id, and cached prepay ids. The
     * lock and pay-URL keys go through redisTemplate instead.
     */
    @Autowired
    private JedisCluster jedisCluster;
    /**
     * HIS schedule endpoint used by confirmAppointment (through getHisDaySchedule) and by both
     * create-order flows to check that the requested slot still exists.
     */
    @Autowired
    private ScheduleApi scheduleApi;
    /**
     * 门诊预约api
     */
    @Autowired
    private AppointApi appointApi;
    /**
     * Central table for this service. Create-order paths insert rows here, payment and
     * cancellation update them, and the list and detail views read them back by system appointment
     * id or card ids.
     */
    @Autowired
    private AppointmentRecordMapper appointmentRecordMapper;
    /**
     * Used only by updateScheduleByDayAppointmentCreateOrderVoReq, which passes the same-day
     * request straight to the mapper.
     */
    @Autowired
    private ScheduleRecordMapper scheduleRecordMapper;

    private static final String REFUND_FAIL = "退款失败，退款请求body为空！";
    private static final String REFUND_ORDER_ERROR = "退款失败，查询订单信息为空！";
    private static final String NO_REFUND = "当前状态不能退款！";
    private static final String BASERESPONSE_NULL = "refundforHis->发起退款失败，返回参数baseResponse为空";
    private static final String NETWORK_EXCEPTION = "订单异常，发起退款失败！";
    private static final String ERROR_INFO = "refundforHis->发起退款失败，错误信息为：{}";
    private static final String REQ_ERROR_FAIL = "发起退款失败";
    private static final int HIS = 1;
    private static final String HIS_ERROR_FAIL = "his方发起退款申请";
    private static final String REFUND_AMOUNT_NULL = "RefundServiceImpl.checkParams->退费金额为空";
    private static final String REFUND_AMOUNTS = "退款失败，退费金额为空！";
    private static final String REFUND_AMOUNTS_FAIL = "退款失败，退费金额大于缴费金额！";
    private static final String PAY_CHANNL_NULL = "RefundServiceImpl.checkParams->支付渠道为空";
    private static final String PAY_CHANNL = "退款失败，支付渠道为空！";
    private static final String PAY_CHANNL_MISMATCH = "退款失败，支付渠道不匹配！";
    private static final String NOT_CONFIG = "业务配置信息为空，退款失败";

    /**
     * Creates the platform pay order in the ALIPAY branch of appointmentPay from a signed
     * PayRequestVoReq.
     */
    @Autowired
    PayUtil payUtil;
    /**
     * Receives the pre-quoted time-arrange id list built by updateScheduleSourceNo.
     */
    @Autowired
    private ScheduleDetailRecordMapper scheduleDetailRecordMapper;
    /**
     * Supplies appointAutoCancelMin, the per-hospital minutes used to compute expiredtime and
     * expiredendtime in the list and detail views. A missing config falls back to fixed defaults
     * that differ between those two views.
     */
    @Autowired
    private HospitalConfigMapper hospitalConfigMapper;
    /**
     * Carries the delayed order messages sent through RabbitMqUtils after a record insert and
     * through OrderMqUtils after an aggregated payment starts.
     */
    @Autowired
    private RabbitTemplate rabbitTemplate;
    /**
     * Audit table for HIS calls. Each flow inserts a row holding the serialised request before
     * calling HIS, then updates the same object with the reply. This relies on insertSelective
     * filling in the row id on the entity.
     */
    @Autowired
    private BusinessResultMapper businessResultMapper;
    /**
     * Pay-order rows keyed by system appointment id. Withdrawal reads DealSeq from them and
     * updates their refund status and channel.
     */
    @Autowired
    private AppointmentPayorderMapper appointmentPayOrderMapper;
    /**
     * Runs notification pushes and prepay-id caching off the request thread. Failures there are
     * logged, or thrown on the executor thread, and never reach the caller's response.
     */
    @Autowired
    private TaskExecutor taskExecutor;
    /**
     * Configuration holder for the organ code sent to HIS, the merchant and business-system codes,
     * and the refund, pay, notify and aggregated-pay endpoints.
     */
    @Autowired
    private ProPropertiesConstant propertiesConstant;
    /**
     * Sends the success notices fired asynchronously after same-day payment and HIS same-day
     * registration.
     */
    @Autowired
    private PushService pushService;
    /**
     * Raw-typed template holding the same-day lock (prefix "DRGH_XDBC_ "), the advance slot lock
     * (prefix "HBBD-YYGH-SH-") and the cached pay result (prefix "HBBD-ZFCS-"). All keys are plain
     * strings built by concatenation.
     */
    @Autowired
    private RedisTemplate redisTemplate;

    /**
     * Raw appointment statuses shown to users as WAIT_HIS_CONFIRM. buildAppointmentRecordVo and
     * buildAppointmentRecordDetailVo collapse any of these five values before setting
     * appointStatus on the view object.
     */
    public final static List<Integer> WAIT_CONFIRMED = Arrays.asList(11, 15, 16, 17, 18);

    /**
     * Card-service client used for a user's card list (getCardIdList) and for card details, which
     * always go out with channel "app".
     */
    @Autowired
    private GetCardInfoUtil getCardInfoUtil;
    /**
     * Merchant configuration giving the merchant sequence (applyCode) and the apply key used by
     * SignUtil to sign pay and refund requests.
     */
    @Autowired
    private ServiceMerchantConfigMapper serviceMerchantConfigMapper;
    /**
     * Outpatient orders looked up by outpatient id when an admin refund of type "2" is requested.
     */
    @Autowired
    private OpBusinessOrderEntityMapper opBusinessOrderEntityMapper;
    /**
     * Inpatient deposit rows looked up by order sequence for admin refunds of type "3". Their
     * status is set to ALREADY_REFUND_CONFIRM on success.
     */
    @Autowired
    private InpatientDepositDetailEntityMapper inpatientDepositDetailEntityMapper;
    /**
     * Stores every examine result, whether it passed or not.
     */
    @Autowired
    private ExamineMapper examineMapper;
    /**
     * Sends encrypted requests to HIS payment services. This class calls it with code "001" for
     * aggregated payment and "004" for refunds, each with its own configured endpoint.
     */
    @Autowired
    EncryptUtils encryptUtils;
    /**
     * queryCardAccount gives the card balance that dayAppointmentPay compares against the
     * registration fee.
     */
    @Autowired
    private ICardService iCardService;
    /**
     * Its updateStatus is called by dayAppointmentPay once the card balance covers the fee. An
     * AppointmentException from it becomes an error response.
     */
    @Autowired
    private PayCallBackService payCallBackService;
    /**
     * Gives the inpatient pay order whose DealSeq becomes the out trade number for a type "3"
     * admin refund.
     */
    @Autowired
    private InpatientPayorderEntityMapper inpatientPayorderEntityMapper;

    /**
     * Prefix of the advance slot lock key. reservationRegistrationLock, appointmentLockNumber,
     * makeAppointmentCancelLockNumber, cancelAppointment and withdrawNumber write the same text
     * inline as prefix + patientCardNo + "-" + deptCode + "-" + docCode + admDate, with no
     * separator before the date.
     */
    private final String REDIS_PAY_LOCK = "HBBD-YYGH-SH-";
    /**
     * Prefix of the pay-result cache keyed by system appointment id. appointmentPay and
     * appointmentRegistrationToBePaid write the same text inline, and entries live 310 seconds.
     */
    private final String REDIS_PAYMENT_PARAMETERS = "HBBD-ZFCS-";

    /**
     * Base address of the HIS front service. Endpoint paths are appended by plain string
     * concatenation, so the stored value and each appended path must agree on the joining slash.
     */
    @Value("${hisFontUrl}")
    private String hisFontUrl;

    /**
     * Builds the confirmation page data. It queries the doctor's live HIS schedule for the date,
     * rebuilds the view from the first match, removes slots that have already started when the
     * date is today, and caches the result as JSON in the cluster under a new snowflake id for
     * TWO_HOURS (7200 s). getConfirmAppointment reads it back with the returned id. HIS errors and
     * empty schedules both surface as one ScheduleException, because getHisDaySchedule answers
     * every failure with an empty list.
     */
    @Override
    public String confirmAppointment(ConfirmAppointmentVo confirmAppointmentVo) throws ScheduleException {
        //1. 实时查询医生排班
        String admDate = confirmAppointmentVo.getAdmDate();
        // Already filtered to the requested doctor and admTimeRange, so an empty list here means
        // HIS failed or the slot no longer exists.
        List<GetScheduleResItems> getScheduleResItemsList = getHisDaySchedule(confirmAppointmentVo);
        if (CollectionUtils.isEmpty(getScheduleResItemsList)) {
            throw new ScheduleException("实时查询医生排班数据异常,请重试");
        }
        // Only the first matching schedule item is used. Its timeArrangeItems become the slot list
        // offered to the user.
        GetScheduleResItems getScheduleResItems = getScheduleResItemsList.get(0);

        // Replaces the caller's object with a fresh one that copies the display fields and takes
        // its slots from HIS. admDate was read from the caller's object beforehand and holds the
        // same date.
        confirmAppointmentVo = buildConfirmAppointmentVo(getScheduleResItems, confirmAppointmentVo);

        // String.valueOf(LocalDate.now()) yields ISO yyyy-MM-dd, so admDate must use that form to
        // be recognised as today. For any other date or format, no slot is removed.
        if (Objects.equals(String.valueOf(LocalDate.now()), admDate) && Objects.equals(confirmAppointmentVo.getIsTimeArrange(), HAVE_TIME_ARRANGE_FLAG)) {
            List<TimeArrangeItems> timeArrangeItems = confirmAppointmentVo.getTimeArrangeItems();
            if (!CollectionUtils.isEmpty(timeArrangeItems)) {
                // Both the slot start and the current time are rendered and parsed at minute
                // precision. The comparison therefore works on whole minutes, and seconds never
                // decide whether a slot stays.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                // Keeps a slot only if it starts strictly after the current minute. Example: at
                // 09:30 a slot starting 09:30 compares equal and is removed, while 09:31 is kept.
                confirmAppointmentVo.setTimeArrangeItems(timeArrangeItems.stream().filter(timeArrangeItem -> {
                    LocalDateTime localDateTime = LocalDateTime.now();
                    String admDteTimeStr = admDate + " " + timeArrangeItem.getStartTime();
                    String nowDateTimeStr = localDateTime.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"));
                    try {
                        Long admDteTime = sdf.parse(admDteTimeStr).getTime();
                        Long nowDateTime = sdf.parse(nowDateTimeStr).getTime();
                        return admDteTime > nowDateTime;
                    } catch (Exception e) {
                        log.error("转换日期异常:" + e);
                        return false;
                    }
                }).collect(Collectors.toList()));
            }

        }
        //2.存入redis
        String confirmAppointmentId = String.valueOf(snowflakeIdWorker.nextId());
        // Set before serialisation so that every cached confirmation carries YES_TOPAY.
        confirmAppointmentVo.setWhetherToPay(YES_TOPAY);
        String confirmAppointmentVoStr = JSON.toJSONString(confirmAppointmentVo);
        // The key is the bare snowflake id with no prefix. After TWO_HOURS seconds it disappears
        // and getConfirmAppointment returns null for it.
        jedisCluster.set(confirmAppointmentId, confirmAppointmentVoStr);
        jedisCluster.expire(confirmAppointmentId, TWO_HOURS);

        return confirmAppointmentId;
    }

    /*
     *  当日挂号创建订单
     */
    @Override
    public String dayAppointmentCreateOrder(DayAppointmentCreateOrderVoReq createOrderVoReq) throws AppointmentException, NoSuchMethodException {
        //获取就诊人性别，年龄
        String idNo = createOrderVoReq.getIdNo();
        // Gender and age are derived from the ID number in the request, not from the card record.
        // The department rules below return a message instead of throwing, so the String result is
        // a rejection text, null (no schedule) or the system appointment id.
        String gender = IdCardUtils.judgeGender(idNo);
        int age = IdCardUtils.countAge(idNo);
        // Department 1014 rejects patients older than 18. An age of exactly 18 passes because the
        // test is strictly greater than.
        if ("1014".equals(createOrderVoReq.getDeptCode())) {
            if (age > 18) {
                return "儿科门诊，只允许18周岁及以下挂号";
            }
        }
        // Department 9023 rejects gender value "2" as returned by IdCardUtils.judgeGender.
        if ("9023".equals(createOrderVoReq.getDeptCode())) {
            if ("2".equals(gender)) {
                return "男科门诊（不孕不育专科），只允许男性挂号";
            }
        }
        // Department 1013 rejects gender value "1". The three rules check independent department
        // codes, so at most one of them applies.
        if ("1013".equals(createOrderVoReq.getDeptCode())) {
            if ("1".equals(gender)) {
                return "妇（产）科门诊，只允许女性挂号 ";
            }
        }

        //查询挂号数据库，查看是否存在挂号数据，存在返回存在也提示
        List<AppointmentRecordEntity> recordEntity = appointmentRecordMapper.selectByTime(createOrderVoReq.getAdmDate(),createOrderVoReq.getCardId(), createOrderVoReq.getDeptCode(),String.valueOf(CURRENT_DAY_APPOINTMENT));
        if (recordEntity.size() > 0) {
            return "挂号失败，该就诊人已有本科室挂号单,请选择其他日期或其他科室";
        }


        // 校验号源是否存在
        GatewayRequest<GetScheduleReqVO> gatewayRequest = buildGetScheduleGatewayReq(createOrderVoReq);
        log.info("当日挂号创建订单 查询号源是否存在 请求his入参：" + gatewayRequest);
        GatewayResponse<GetScheduleResVO> gatewayResponse = scheduleApi.getSchedule(gatewayRequest);
        log.info("当日挂号创建订单 查询号源是否存在 请求his出参：{}",JSON.toJSONString(gatewayResponse));
        // A missing reply, a code other than "1" and a null data body all reach the user as the
        // same "slot taken" message. The log keeps the distinct cause.
        if (gatewayResponse == null) {
            log.error("挂号排班查询 getSchedule -> his请求无响应");
            throw new AppointmentException("该时间段号源已被占用，请重新选择其他时间段");
        }
        if (!"1".equals(gatewayResponse.getCode())) {
            log.error("挂号排班查询 getSchedule -> his查询失败 err_code:{},mag:{}", gatewayResponse.getErrCode(), gatewayResponse.getMsg());
            throw new AppointmentException("该时间段号源已被占用，请重新选择其他时间段");
        }
        if (gatewayResponse.getData() == null) {
            log.error("挂号排班查询 getSchedule -> his响应实体异常");
            throw new AppointmentException("该时间段号源已被占用，请重新选择其他时间段");
        }
        GetScheduleResVO getScheduleResVO = gatewayResponse.getData();
        // An empty item list is reported differently ("schedule missing, refresh"), which tells
        // the user to reload instead of picking another slot.
        if (CollectionUtils.isEmpty(getScheduleResVO.getItems())) {
            log.error("挂号排班查询 getSchedule -> his无排班信息");
            throw new AppointmentException("排班不存在，请刷新重试");
        }

        List<GetScheduleResItems> scheduleResItemsList = getScheduleResVO.getItems();
        log.info("当日挂号创建订单 查询号源是否存在过滤前医生排班：" + scheduleResItemsList);
        // Narrows by exact docCode, then by exact admTimeRange string. Both filters compare the
        // HIS value against the request.
        scheduleResItemsList = scheduleResItemsList.stream().filter(obj -> obj.getDocCode().equals(createOrderVoReq.getDocCode())).collect(Collectors.toList());
        log.info("当日挂号创建订单 查询号源是否存在根据医生code过滤出该医生排班：" + scheduleResItemsList);
        scheduleResItemsList = scheduleResItemsList.stream().filter(obj -> obj.getAdmTimeRange().equals(createOrderVoReq.getAdmTimeRange())).collect(Collectors.toList());
        log.info("当日挂号创建订单 查询号源是否存在根据午别过滤出该医生排班：" + scheduleResItemsList);

        // Unlike the failures above, no matching item returns null without throwing, and no lock
        // or record is created.
        if (CollectionUtils.isEmpty(scheduleResItemsList)) {
            log.error("挂号排班查询 getSchedule -> his无排班信息");
            return null;
        }
        // The first remaining item supplies fees, names, schedule ids and the level code for the
        // new record.
        GetScheduleResItems getScheduleResItem = scheduleResItemsList.get(0);
        AppointmentRecordEntity appointmentRecordEntity = null;

        // The id is made before dayLock so that the same value is passed to the lock.
        long sysAppointmentId = snowflakeIdWorker.nextId();

            // The Redis keys below and the string returned to the caller are both built from what
            // dayLock returns, so the caller's id comes from dayLock and not straight from the
            // generator.
            String returnSysAppointmentId = dayLock(sysAppointmentId, createOrderVoReq, gatewayResponse, getScheduleResItem);

        log.info("AuthCode == ->{}",createOrderVoReq.getAuthCode());
        // Both cache writes use NX with EX 43200 s (12 hours), so a key that already exists for
        // this id keeps its old value and expiry. That can happen when dayLock reused an existing
        // pending record and its id. The "_time" value is now plus 30 minutes, formatted
        // yyyy-MM-dd HH:mm:ss.
        if (!StrUtil.isBlank(createOrderVoReq.getAuthCode())) {
            // 当日挂号免密支付，key为挂号订单ID_authCode，value是authCode
            jedisCluster.set(returnSysAppointmentId + "_authCode", createOrderVoReq.getAuthCode(), "NX", "EX", 3600 * 12);
        }
        //存储挂号支付超时时间（当前时间后30分钟）
        jedisCluster.set(returnSysAppointmentId + "_time", DateUtil.format(DateUtil.offsetMinute(DateUtil.date(), 30), "yyyy-MM-dd HH:mm:ss"), "NX", "EX", 3600 * 12);

        return String.valueOf(returnSysAppointmentId);
    }

    /**
     * Serialises same-day ordering per card, department and date with a 600-second setIfAbsent
     * lock. A concurrent caller gets "order in progress" instead of creating a second row. When a
     * pending same-day row already exists, that row is overwritten and keeps its own
     * sysAppointmentId. Otherwise the newly built row is inserted. The returned id is always the
     * one stored on the row.
     */
    public String dayLock(long sysAppointmentId, DayAppointmentCreateOrderVoReq createOrderVoReq, GatewayResponse<GetScheduleResVO> gatewayResponse, GetScheduleResItems getScheduleResItem) throws AppointmentException {
        AppointmentRecordEntity appointmentRecordEntity = null;
        DayRegisterRes dayRegisterRes =new DayRegisterRes();
        // Built before locking with the caller's new id. It is rebuilt with the pending row's id
        // if selectDzfByTime finds one.
        appointmentRecordEntity = this.buildLockSourceAppointmentRecordEntity(sysAppointmentId, dayRegisterRes,getScheduleResItem,createOrderVoReq);
        // Example: card C1 and department D1 give "DRGH_XDBC_ C1_D1_" followed by admDate. The
        // literal keeps a space after the prefix, so anything else that reads or deletes this key
        // must include it.
        String key = "DRGH_XDBC_ "+createOrderVoReq.getCardId()+"_"+createOrderVoReq.getDeptCode()+"_"+createOrderVoReq.getAdmDate();
        // The value is the key plus a fresh id. The 600-second TTL limits how long an interrupted
        // request keeps the patient blocked, because only the success path deletes the key.
        boolean locked = redisTemplate.opsForValue().setIfAbsent(key, key+"_"+snowflakeIdWorker.nextId(), 600L, TimeUnit.SECONDS);
        if (!locked) {
            throw new AppointmentException("挂号订单正在处理中，请稍后重试");
        }
        // The lookup's result also decides further down whether a delayed message is sent.
        List<AppointmentRecordEntity> dzfRecordEntity = appointmentRecordMapper.selectDzfByTime(createOrderVoReq.getAdmDate(), createOrderVoReq.getCardId(), createOrderVoReq.getDeptCode(), "2");
        if(locked){
            // No pending row: the fresh entity is inserted. Otherwise the entity is rebuilt with
            // the pending row's sysAppointmentId and primary key, so updateByPrimaryKeySelective
            // refreshes that row with current schedule data and leaves null fields as stored.
            if (CollectionUtils.isEmpty(dzfRecordEntity)) {

                appointmentRecordMapper.insertSelective(appointmentRecordEntity);//保存预约记录状态
            }else{
                appointmentRecordEntity = this.buildLockSourceAppointmentRecordEntity(Long.valueOf(dzfRecordEntity.get(0).getSysAppointmentId()), dayRegisterRes,getScheduleResItem,createOrderVoReq);
                appointmentRecordEntity.setId(dzfRecordEntity.get(0).getId());
                appointmentRecordMapper.updateByPrimaryKeySelective(appointmentRecordEntity);
            }
        }
        // The message carries only the hospital code and system appointment id. It is sent only
        // after a fresh insert, so repeated orders that reuse one pending row queue a single
        // timeout message.
        RabbitMqDelayedOrderVo rabbitMqDelayedOrderVo = new RabbitMqDelayedOrderVo();
        rabbitMqDelayedOrderVo.setHospitalCode(appointmentRecordEntity.getHospitalCode());
        rabbitMqDelayedOrderVo.setSysAppointmentId(appointmentRecordEntity.getSysAppointmentId());
        if (CollectionUtils.isEmpty(dzfRecordEntity)) {
            RabbitMqUtils.senderDelayedOrderOutTradeNo(rabbitTemplate, JSON.toJSONString(rabbitMqDelayedOrderVo));
        }
        // Deleted through getOperations(), which returns the same template. An exception from the
        // mapper or the sender skips this line and leaves the lock to expire after 600 seconds.
        redisTemplate.opsForValue().getOperations().delete(key);
        //返回系统预约ID
        return appointmentRecordEntity.getSysAppointmentId();
    }

    /**
     * 构建预约员工号源状态记录实体类
     */
    public AppointmentRecordEntity buildSuccessNoPayAppointmentRecordEntity(long sysAppointmentId, ConfirmRegisterRes confirmRegisterRes, AppointmentCreateOrderVoReq createOrderVoReq, GetScheduleResItems getScheduleResItems) {
        // Maps an HIS confirm-register reply, the advance request and the schedule item into an
        // APPOINT_SUCCESS advance record (type 1). appointmentId and appointmentNo both take the
        // reply's appointId. takeTime has every '/' replaced by '-', so "a/b/c" becomes "a-b-c".
        AppointmentRecordEntity appointmentRecordEntity = new AppointmentRecordEntity();
        appointmentRecordEntity.setScheduleType(createOrderVoReq.getAdmTimeRange());
        appointmentRecordEntity.setAppointmentId(confirmRegisterRes.getAppointId());
        appointmentRecordEntity.setAdmAddress(getScheduleResItems.getAdmLocation());
        appointmentRecordEntity.setTakeAddress(getScheduleResItems.getAdmLocation());
        appointmentRecordEntity.setTakeTime(confirmRegisterRes.getTakeTime().replace("/","-"));
        appointmentRecordEntity.setAdmTimeRange(createOrderVoReq.getTimeArrange());
        // Without an admDate the column falls back to "startTime-endTime". Two null times give
        // "null-null".
        if(Objects.nonNull(createOrderVoReq.getAdmDate())) {
            appointmentRecordEntity.setAdmDate(createOrderVoReq.getAdmDate());
        }else{
            appointmentRecordEntity.setAdmDate(createOrderVoReq.getStartTime()+"-"+createOrderVoReq.getEndTime());
        }
        appointmentRecordEntity.setAppointmentNo(confirmRegisterRes.getAppointId());
        // parseInt throws NumberFormatException when admTimeRange is null or not numeric, which
        // aborts building the record.
        appointmentRecordEntity.setAdmRange(Integer.parseInt(createOrderVoReq.getAdmTimeRange()));
        appointmentRecordEntity.setAppointmentTime(new Date());
        appointmentRecordEntity.setAppointmentType(NOT_CURRENT_DAY_APPOINTMENT);
        appointmentRecordEntity.setAppointStatus(AppointmentStatusEnum.APPOINT_SUCCESS.getValue());
        appointmentRecordEntity.setCardId(createOrderVoReq.getCardId());
        appointmentRecordEntity.setChannelCode(createOrderVoReq.getChannelName());
        appointmentRecordEntity.setDeptCode(createOrderVoReq.getDeptCode());
        appointmentRecordEntity.setDeptName(createOrderVoReq.getLocName());
        appointmentRecordEntity.setDocCode(createOrderVoReq.getDocCode());
        appointmentRecordEntity.setDocName(createOrderVoReq.getDocName());
        appointmentRecordEntity.setHospitalCode(createOrderVoReq.getHospitalCode());
        appointmentRecordEntity.setHospitalName(createOrderVoReq.getHospitalName());
        appointmentRecordEntity.setInnerChannelCode("医院渠道编码");

        // keepSource is fixed at 1 on all four record builders in this class.
        appointmentRecordEntity.setKeepSource(new Byte("1"));
        appointmentRecordEntity.setPatientCardNo(createOrderVoReq.getPatientCardNo());

        // Card details fill the patient's ID number, name, phone, age, sex and HIS id. When the
        // card service returns null, these columns stay unset.
        CardDetailsInfoRespVO cardDetail = getCardDetail(createOrderVoReq.getCardId());
        if(null != cardDetail) {
            appointmentRecordEntity.setPatientIdCard(cardDetail.getCredNo());
            appointmentRecordEntity.setPatientName(cardDetail.getPatientName());
            appointmentRecordEntity.setPatientPhone(cardDetail.getTel());
            appointmentRecordEntity.setPatientAge(IdCardUtil.getAgeByIdCard(cardDetail.getCredNo()));
            appointmentRecordEntity.setPatientSex(cardDetail.getGender().shortValue());
            appointmentRecordEntity.setPatientId(cardDetail.getOrganPmi());
        }

        // Total is regFee plus diagFee, both HIS strings that must parse as BigDecimal. Example:
        // "10.00" + "5.00" = 15.00, stored as String.valueOf(15.00 doubleValue) = "15.0". regFee
        // keeps 10.00 on its own.
        BigDecimal totalFee = new BigDecimal(getScheduleResItems.getRegFee()).add(new BigDecimal(getScheduleResItems.getDiagFee()));

        appointmentRecordEntity.setPayAmount(String.valueOf(totalFee.doubleValue()));
        appointmentRecordEntity.setRegFee(new BigDecimal(getScheduleResItems.getRegFee()));
        appointmentRecordEntity.setServiceFee(new BigDecimal("0"));
        appointmentRecordEntity.setScheduleHisId(createOrderVoReq.getScheduleHisId());
        appointmentRecordEntity.setSysAppointmentId(String.valueOf(sysAppointmentId));
        // Fresh ids generated for this record, not looked up from stored schedule rows.
        appointmentRecordEntity.setSysScheduleId(String.valueOf(snowflakeIdWorker.nextId()));
        appointmentRecordEntity.setSysTimeArrangeId(String.valueOf(snowflakeIdWorker.nextId()));
        appointmentRecordEntity.setUserId(createOrderVoReq.getUserId());
        appointmentRecordEntity.setRegTitleName(getScheduleResItems.getRegTitleName());
        appointmentRecordEntity.setScheduleLevelName(getScheduleResItems.getScheduleLevelName());
        appointmentRecordEntity.setHisTimeArrangeId(createOrderVoReq.getTimeArrangeId());
        appointmentRecordEntity.setRemark("预约成功");
        return appointmentRecordEntity;
    }


    /**
     * 构建预约员工号源状态记录实体类
     */
    public AppointmentRecordEntity buildLockSourceAppointmentRecordEntity(long sysAppointmentId, DayRegisterRes dayRegisterRes, GetScheduleResItems getScheduleResItem, DayAppointmentCreateOrderVoReq createOrderVoReq) throws AppointmentException {
        // Builds the WAIT_PAY same-day record (type 2) mostly from the HIS schedule item:
        // department name, doctor, hospital area name, fees, schedule id, level and type. Card,
        // channel, hospital code and time-arrange id come from the request.
        AppointmentRecordEntity appointmentRecordEntity = new AppointmentRecordEntity();
        // appointmentId takes the HIS regTitleCode at this stage. The same-day flow has no HIS
        // booking number yet.
        appointmentRecordEntity.setAppointmentId(getScheduleResItem.getRegTitleCode());
        appointmentRecordEntity.setAdmAddress(getScheduleResItem.getAdmLocation());
        if(Objects.nonNull(createOrderVoReq.getAdmDate())) {
            appointmentRecordEntity.setAdmDate(createOrderVoReq.getAdmDate());
        }else{
            appointmentRecordEntity.setAdmDate(createOrderVoReq.getStartTime()+"-"+createOrderVoReq.getEndTime());
        }
        // Byte.valueOf must succeed on the request's admTimeRange even though admRange is
        // overwritten further down with the HIS item's value. A non-numeric request value
        // therefore still aborts the build.
        appointmentRecordEntity.setAdmRange(Byte.valueOf(createOrderVoReq.getAdmTimeRange()));
        appointmentRecordEntity.setHospitalAreaCode(createOrderVoReq.getHospitalAreaCode());
        // appointmentTime is the HIS admDate parsed to a Date, not the moment of ordering.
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
        // Always "start-end" from the request. Missing times give "null-null", which
        // buildAppointmentRecordVo shows as an empty range.
        appointmentRecordEntity.setAdmTimeRange(createOrderVoReq.getStartTime()+"-"+createOrderVoReq.getEndTime());
        BigDecimal totalFee = new BigDecimal(getScheduleResItem.getRegFee()).add(new BigDecimal(getScheduleResItem.getDiagFee()));
        // toString keeps the BigDecimal scale, so "10.00" + "5.00" is stored as "15.00". The
        // advance builders store "15.0" for the same fees.
        appointmentRecordEntity.setPayAmount(totalFee.toString());
        appointmentRecordEntity.setRegFee(new BigDecimal(getScheduleResItem.getRegFee()));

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
        // patientIndex holds the HIS schedule level code. It is copied to scheduleLevelCode below
        // and later sent as regLeve by NewBuildPayRegistrationReq.
        appointmentRecordEntity.setPatientIndex(getScheduleResItem.getScheduleLevelCode());
        appointmentRecordEntity.setServiceFee(new BigDecimal("0"));
        appointmentRecordEntity.setScheduleHisId(getScheduleResItem.getScheduleId());
        appointmentRecordEntity.setRegTitleName(getScheduleResItem.getRegTitleName());
        appointmentRecordEntity.setScheduleLevelName(getScheduleResItem.getScheduleLevelName());
        appointmentRecordEntity.setScheduleLevelCode(appointmentRecordEntity.getPatientIndex());
        // The HIS scheduleType object must be non-null for toString.
        appointmentRecordEntity.setScheduleType(getScheduleResItem.getScheduleType().toString());
        appointmentRecordEntity.setSysAppointmentId(String.valueOf(sysAppointmentId));
        appointmentRecordEntity.setSysScheduleId(String.valueOf(snowflakeIdWorker.nextId()));
        appointmentRecordEntity.setSysTimeArrangeId(String.valueOf(snowflakeIdWorker.nextId()));
        appointmentRecordEntity.setUserId(createOrderVoReq.getUserId());
        appointmentRecordEntity.setHisTimeArrangeId(createOrderVoReq.getTimeArrangeId());
        log.info("当前订单是时段入参 - > {}",getScheduleResItem.getAdmTimeRange());
        // The final admRange is the HIS item's admTimeRange converted with hutool Convert.toInt,
        // which yields null when the text is not an integer.
        appointmentRecordEntity.setAdmRange(Convert.toInt(getScheduleResItem.getAdmTimeRange()));
        log.info("当前订单是时段出参 - > {}",JSON.toJSONString(appointmentRecordEntity.getAdmRange()));
        appointmentRecordEntity.setRemark("预约成功，未支付");
        return appointmentRecordEntity;
    }

    /**
     * Another same-day WAIT_PAY builder. It stores the literal "null" when HIS gives no location,
     * uses the creation instant as appointmentTime, and takes patientId from the card's patientId
     * rather than organPmi. It sets no remark, time range or level code.
     */
    public AppointmentRecordEntity buildAppointmentRecordEntity(long sysAppointmentId, GetScheduleResItems getScheduleResItem, DayAppointmentCreateOrderVoReq createOrderVoReq) {
        AppointmentRecordEntity appointmentRecordEntity = new AppointmentRecordEntity();
        appointmentRecordEntity.setAdmAddress(StringUtils.isEmpty(getScheduleResItem.getAdmLocation())?"null":getScheduleResItem.getAdmLocation());
        appointmentRecordEntity.setAdmDate(createOrderVoReq.getAdmDate());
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

        CardDetailsInfoRespVO cardDetail = getCardDetail(createOrderVoReq.getCardId());
        if (null != cardDetail) {
            appointmentRecordEntity.setPatientIdCard(cardDetail.getCredNo());
            appointmentRecordEntity.setPatientName(cardDetail.getPatientName());
            appointmentRecordEntity.setPatientPhone(cardDetail.getTel());
            appointmentRecordEntity.setPatientAge(IdCardUtil.getAgeByIdCard(cardDetail.getCredNo()));
            appointmentRecordEntity.setPatientSex(cardDetail.getGender().shortValue());
            appointmentRecordEntity.setPatientId(cardDetail.getPatientId());
        }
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
     * Reads the payload stored by confirmAppointment. fastjson parses a missing key to null, so an
     * unknown or expired id returns null.
     */
    @Override
    public ConfirmAppointmentVo getConfirmAppointment(String confirmAppointmentId) {
        String confirmAppointmentVoStr = jedisCluster.get(confirmAppointmentId);
        ConfirmAppointmentVo confirmAppointmentVo= JSON.parseObject(confirmAppointmentVoStr, ConfirmAppointmentVo.class);
        List<TimeArrangeItems> timeArrangeItemsList = null;
        // Slots are sorted in place by startTime as strings. This matches clock order for
        // zero-padded HH:mm values such as "09:00" before "10:30".
        if (null != confirmAppointmentVo && !CollectionUtils.isEmpty(confirmAppointmentVo.getTimeArrangeItems())) {
            timeArrangeItemsList = confirmAppointmentVo.getTimeArrangeItems();
            timeArrangeItemsList.sort(Comparator.comparing(TimeArrangeItems::getStartTime));
        }
        // timeArrangeItemsList stays null unless slots existed, so an empty slot list comes back
        // as null rather than empty.
        if (null != confirmAppointmentVo) {
            confirmAppointmentVo.setTimeArrangeItems(timeArrangeItemsList);
        }
        return confirmAppointmentVo;
    }
    /**
     * Summary for the pay page. An unknown id yields an empty object, not null, and not even the
     * id is set on it.
     */
    @Override
    public GetConfirmPayInfoVoRes getConfirmPayInfo(String sysAppointmentId) {
            //调用查询接口根据预约Id查询病人信息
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

	/**
	 * Resolves the user's card ids through the card service for the hospital, app and channel,
	 * then puts them into the caller's queryMap under "cardIdList", which changes the caller's
	 * map. With no cards, it returns an empty list without querying the database.
	 */
	@Override
	public List<AppointmentRecordVo> selectByUserIdAndStatus(Map<String, Object> queryMap,String appCode,String channelCode) throws AppointmentException {
		UcCardListReqVO reqVo = new UcCardListReqVO();
		reqVo.setUserId((String)queryMap.get("userId"));
		reqVo.setOrganCode((String)queryMap.get("hospitalCode"));
		reqVo.setAppCode(appCode);
		reqVo.setChannelCode(channelCode);
		List<String> cardIdList = getCardIdList(reqVo);
		List<AppointmentRecordEntity> appointmentRecordEntityList = null;
		if (cardIdList.size() < 1) {
			return new ArrayList<>();
		}
		queryMap.put("cardIdList",cardIdList);

		log.info("queryMap------>{}",queryMap);

		appointmentRecordEntityList = appointmentRecordMapper.selectByUserIdAndStatus(queryMap);




		return buildAppointmentRecordVo(appointmentRecordEntityList);
	}


	/**
	 * Single-day HIS schedule query (begin and end both admDate) for one department and doctor,
	 * with channel fields from the request.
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
		// 设置为平台的organCode
		gatewayRequest.setOrganCode(propertiesConstant.getOrganCode());
		// The keyword names the calling flow. organCode comes from configuration above, and the
		// transaction id is new on every build.
		gatewayRequest.setKeyWord("dayAppointmentCreateOrder");
		// 获取唯一流水号
		gatewayRequest.setTransactionId(String.valueOf(snowflakeIdWorker.nextId()));
		return gatewayRequest;
	}


	/**
	 * Lists appointments across all the user's cards from today to seven days later, with status
	 * PAY or WAIT_PAY, as passed to the mapper. The bounds' inclusiveness is decided in SQL. A
	 * mapper failure becomes "query failed" and an empty card list short-circuits.
	 */
	@Override
	public List<AppointmentRecordVo> getAppointRecordByCardList(String userId, String hospitalCode,String appCode,String channelCode) throws AppointmentException {
		UcCardListReqVO reqVo = new UcCardListReqVO();
		reqVo.setUserId(userId);
		reqVo.setOrganCode(hospitalCode);
		reqVo.setAppCode(appCode);
		reqVo.setChannelCode(channelCode);
		List<String> cardIdList = getCardIdList(reqVo);
		if (CollectionUtils.isEmpty(cardIdList))
		{
			return new ArrayList<>();
		}

		List<AppointmentRecordEntity> appointmentRecordEntityList = null;
		// 获取预约时间
		Date startDate = DateUtils.getCurrentDate();

		// Raw map passed straight to the mapper. Its keys must match the parameter names used in
		// the selectByUserIdAndStatus SQL.
		Map queryMap = new HashMap();
		queryMap.put("admDateStart",DateUtils.dateToSimpleString(startDate));
		queryMap.put("admDateEnd",DateUtils.dateToSimpleString(DateUtils.getDateAfter(startDate,7)));
		queryMap.put("userId",userId);
		List<Integer> appointStatusList = new ArrayList<>();
		appointStatusList.add(AppointmentStatusEnum.PAY.getValue());
		appointStatusList.add(AppointmentStatusEnum.WAIT_PAY.getValue());
		queryMap.put("appointStatus",appointStatusList);
		queryMap.put("now",DateUtils.dateToSimpleString(startDate));
		queryMap.put("hospitalCode",hospitalCode);
		queryMap.put("cardIdList",cardIdList);
		try {
			appointmentRecordEntityList = appointmentRecordMapper.selectByUserIdAndStatus(queryMap);
		}catch (Exception e)
		{
			log.error("查询挂号记录异常", e);
			throw new AppointmentException("查询挂号记录失败");
		}

		// Drops day appointments still waiting for payment. Example: DAY_APPOINTMENT with PAY is
		// kept, DAY_APPOINTMENT with WAIT_PAY is removed, and any other type is kept regardless of
		// status.
		appointmentRecordEntityList = appointmentRecordEntityList.stream().filter(appointmentRecordEntity -> (appointmentRecordEntity.getAppointmentType() != AppointmentTypeEnums.DAY_APPOINTMENT.getValue().intValue() || !appointmentRecordEntity.getAppointStatus().equals(AppointmentStatusEnum.WAIT_PAY.getValue()))).collect(Collectors.toList());
		return buildAppointmentRecordVo(appointmentRecordEntityList);
	}

	/**
	 * Flattens patients and their cards into a list of non-empty card ids. Patients without cards
	 * and null or empty card ids are skipped, and a card shared by two patients appears twice.
	 */
	private List<String> getCardIdList(UcCardListReqVO reqVo) throws AppointmentException {
		ArrayList<String> cardIdList = new ArrayList<>();
		log.error("getCardIdList start-------reqVo:{}",reqVo);
		BaseResponse<List<UserPatientListRespVO>> resp = getCardInfoUtil.getUserCardList(reqVo);
		// resp.getData() is round-tripped through JSON to obtain a typed list of
		// UserPatientListRespVO.
		List<UserPatientListRespVO> userPatientListRespVOList = JSONObject.parseArray(JSONObject.toJSONString(resp.getData()),UserPatientListRespVO.class);
		for (UserPatientListRespVO userPatientListRespVO : userPatientListRespVOList)
		{
			List<UserCardListRespVO> userCardListRespVOList = userPatientListRespVO.getUserCardListRespVOS();
			if (userCardListRespVOList == null || userCardListRespVOList.size() <= 0 ) {
				continue;
			}
			for (UserCardListRespVO userCardListRespVO : userCardListRespVOList ) {
				if (userCardListRespVO != null) {
					if (userCardListRespVO.getCardId() != null && !"".equals(userCardListRespVO.getCardId())) {
						cardIdList.add(userCardListRespVO.getCardId());
					}
				}
			}
		}
		return cardIdList;
	}

	/**
	 * Queries records matching the DTO, filters and maps them through buildAppointmentRecordVo,
	 * then adds an expiry to each: expiredtime in seconds and expiredendtime as createtime in
	 * milliseconds plus that expiry.
	 */
	@Override
	public List<AppointmentRecordVo> getMyRegistrationList(RegisterationQueryParamsDTO registerationQueryParamsDTO) throws Exception {
		log.info("我的挂号记录  入参："+ JSON.toJSONString(registerationQueryParamsDTO));
		String hospitalCode = registerationQueryParamsDTO.getHospitalCode();
		List<AppointmentRecordEntity> appointmentRecordEntityList = appointmentRecordMapper.getMyRegistrationList(registerationQueryParamsDTO);

		List<AppointmentRecordVo> appointmentRecordVoList = buildAppointmentRecordVo(appointmentRecordEntityList);

		// Loaded once for the whole list, since every record in the list belongs to the DTO's
		// hospital code.
		HospitalConfigEntity hospitalConfigEntity = hospitalConfigMapper.selectByHospitalCode(hospitalCode);

		for (int i = 0; i < appointmentRecordVoList.size(); i++) {
			AppointmentRecordVo appointmentRecordVo = appointmentRecordVoList.get(i);
			// Default without configuration: 300 s. Example: createtime T gives expiredendtime T +
			// 300000.
			if ( hospitalConfigEntity == null || hospitalConfigEntity.getAppointAutoCancelMin() == null) {
				appointmentRecordVo.setExpiredtime(5 * 60L);
				appointmentRecordVo.setExpiredendtime(appointmentRecordVo.getCreatetime() + appointmentRecordVo.getExpiredtime() * 1000L);

			} else {
				hospitalConfigEntity.getAppointAutoCancelMin().intValue();

				// Configured minutes: 15 gives 900 s and T + 900000. The millisecond product is
				// int arithmetic and stays correct up to 35791 minutes.
				appointmentRecordVo.setExpiredtime(hospitalConfigEntity.getAppointAutoCancelMin().intValue() * 60);
				appointmentRecordVo.setExpiredendtime(appointmentRecordVo.getCreatetime() + hospitalConfigEntity.getAppointAutoCancelMin().intValue() * 60 * 1000);
			}

		}

		return appointmentRecordVoList;
	}

	/**
	 * 过滤后返回预约记录VO
	 * 过滤条件：
	 * 		1、支付金额不为空 2、预约类型不为2、3，或预约状态不是待支付
	 * @param appointmentRecordEntityList
	 * @return
	 */
	private List<AppointmentRecordVo> buildAppointmentRecordVo(List<AppointmentRecordEntity> appointmentRecordEntityList) {
		// Null or empty input gives a new empty list.
		if (CollectionUtils.isEmpty(appointmentRecordEntityList)) {
			return new ArrayList<>();
		}

		List<AppointmentRecordVo> appointmentRecordVoList = new ArrayList<>();
		for (int i = 0; i < appointmentRecordEntityList.size(); i++) {
			AppointmentRecordEntity appointmentRecordEntity = appointmentRecordEntityList.get(i);

			// Records without payAmount are skipped, because regFee is parsed from payAmount
			// below.
			if ( StringUtils.isEmpty(appointmentRecordEntity.getPayAmount())) {
				continue;
			}

			
			// 预约类型不为2、3，或预约状态不是待支付
			if (appointmentRecordEntity.getAppointmentType() != 2 && appointmentRecordEntity.getAppointmentType() != 3 
					|| !appointmentRecordEntity.getAppointStatus().equals(AppointmentStatusEnum.WAIT_PAY.getValue())) {
				// Read as (type not 2 and not 3) or status not WAIT_PAY. Example: type 1 with
				// WAIT_PAY is kept, type 2 with WAIT_PAY is dropped, and type 3 with PAY is kept.
				AppointmentRecordVo appointmentRecordVo = new AppointmentRecordVo();
				appointmentRecordVo.setAdmDate(appointmentRecordEntity.getAdmDate());
				// "null-null" is what the builders store when both start and end times were
				// missing. It is shown as an empty range.
				appointmentRecordVo.setAdmTimeRange(appointmentRecordEntity.getAdmTimeRange().equals("null-null") ? "" : appointmentRecordEntity.getAdmTimeRange());

				Integer appointStatus = appointmentRecordEntity.getAppointStatus();
				if (WAIT_CONFIRMED.contains(appointStatus)) {
					appointStatus = AppointmentStatusEnum.WAIT_HIS_CONFIRM.getValue();
				}

				appointmentRecordVo.setDeptCode(appointmentRecordEntity.getDeptCode());
				appointmentRecordVo.setAppointStatus(appointStatus);
				appointmentRecordVo.setDeptName(appointmentRecordEntity.getDeptName());
				appointmentRecordVo.setDocName(appointmentRecordEntity.getDocName());
				// The view's patientIdCard is filled with the card id, not the patient's ID
				// number.
				appointmentRecordVo.setPatientIdCard(appointmentRecordEntity.getCardId());
				appointmentRecordVo.setUserId(appointmentRecordEntity.getUserId());
				appointmentRecordVo.setPatientName(appointmentRecordEntity.getPatientName());
				appointmentRecordVo.setAdmRange(appointmentRecordEntity.getAdmRange());
				// The fee shown is the stored total (registration plus diagnosis), not the
				// registration fee column.
				appointmentRecordVo.setRegFee(new BigDecimal(appointmentRecordEntity.getPayAmount()));
				appointmentRecordVo.setSysAppointmentId(appointmentRecordEntity.getSysAppointmentId());
				appointmentRecordVo.setAppointmentType(appointmentRecordEntity.getAppointmentType());
				appointmentRecordVo.setClinicNumber(appointmentRecordEntity.getPatientId());
				if (appointmentRecordEntity.getCreatetime() != null) {
					long createtime = appointmentRecordEntity.getCreatetime().getTime();
					appointmentRecordVo.setCreatetime(createtime);
				}

				// Stays 0 when the dates cannot be compared. Arguments are today, then admDate.
				long daysRemaining = 0L;
				try {
					daysRemaining = DateUtils.getDistanceDays(String.valueOf(LocalDate.now()),appointmentRecordEntity.getAdmDate());
				} catch (Exception e) {
					log.error("-------计算距离就诊日失败-------");
				}
				appointmentRecordVo.setDaysRemaining(daysRemaining);
				// 1 when DateUtils.judgeDate(admDate, today) holds, otherwise 2.
				boolean flag = DateUtils.judgeDate(appointmentRecordEntity.getAdmDate(), String.valueOf(LocalDate.now()));
				appointmentRecordVo.setIsTheDay(flag ? 1L : 2L);

				


				appointmentRecordVoList.add(appointmentRecordVo);

			}

		}
		return appointmentRecordVoList;

	}


	/**
	 * An unknown id throws AppointmentException with no message. Age and sex come from the card
	 * service and are filled only when it returns a card type name. An unparsable birth date
	 * aborts the whole request.
	 */
	@Override
	public AppointmentRecordDetailVo getMyRegistrationDetail(String sysAppointmentId) throws AppointmentException {

		log.info("AppointmentServiceImpl.getMyRegistrationDetail->请求参数sysAppointmentId:{}", sysAppointmentId);


		AppointmentRecordEntity appointmentRecordEntity = appointmentRecordMapper.selectBySysAppointId(sysAppointmentId);
		if (null == appointmentRecordEntity) {
			log.error("AppointmentServiceImpl.getMyRegistrationDetail->查询结果为空，查询请求参数sysAppointmentId为:{}", sysAppointmentId);
			throw new AppointmentException();
		}

		String hospitalCode = appointmentRecordEntity.getHospitalCode();

		// 获取人卡信息 卡信息
		CardDetailsInfoReqVO cardDetailsInfoReqVO = new CardDetailsInfoReqVO();
		cardDetailsInfoReqVO.setCardId(appointmentRecordEntity.getCardId());
		cardDetailsInfoReqVO.setChannelCode("app");

		AppointmentRecordDetailVo appointmentRecordDetailVo = new AppointmentRecordDetailVo();
		// Same request as getCardDetail builds: card id plus channel "app".
		CardDetailsInfoRespVO cardDetailsInfoRespVO = getCardInfoUtil.getCardDetail(cardDetailsInfoReqVO);
		if (cardDetailsInfoRespVO!=null && cardDetailsInfoRespVO.getCardTypeName() != null) {
			appointmentRecordDetailVo.setPatientCardName(cardDetailsInfoRespVO.getCardTypeName());
			int age=0;
			try {
				age = DateUtils.getAgeByBirth(DateUtils.stringToSimpleDate(cardDetailsInfoRespVO.getBirth()));
			} catch (ParseException e) {
				throw new AppointmentException("年龄转化异常！");
			}
			appointmentRecordDetailVo.setPatientAge(age);
			appointmentRecordDetailVo.setPatientSex(cardDetailsInfoRespVO.getGender().intValue());
		}
		//设置预约院区
		appointmentRecordDetailVo.setHospitalAreaCode(appointmentRecordEntity.getHospitalAreaCode());

		buildAppointmentRecordDetailVo(appointmentRecordDetailVo, appointmentRecordEntity, hospitalCode);

	
		return appointmentRecordDetailVo;

	}

	/**
	 * Copies record fields onto the detail view and derives the weekday, expiry, days remaining
	 * and displayed status. admAddress here is hospitalName, a space and deptName, not the stored
	 * admAddress.
	 */
	private void buildAppointmentRecordDetailVo(AppointmentRecordDetailVo appointmentRecordDetailVo, AppointmentRecordEntity appointmentRecordEntity, String hospitalCode) {
		appointmentRecordDetailVo.setId(appointmentRecordEntity.getId());
		appointmentRecordDetailVo.setPatientName(appointmentRecordEntity.getPatientName());
		appointmentRecordDetailVo.setSysAppointmentId(appointmentRecordEntity.getSysAppointmentId());
		// admDate must parse, since it is reformatted here and also drives the weekday and day
		// counts.
		Date admDate = DateUtils.stringToSimpleDate(appointmentRecordEntity.getAdmDate());
		appointmentRecordDetailVo.setAdmDate(DateUtils.dateToYMDString(admDate));
		appointmentRecordDetailVo.setAdmTimeRange(appointmentRecordEntity.getAdmTimeRange());
		appointmentRecordDetailVo.setWeekday(DateUtils.getWeekZhou(appointmentRecordEntity.getAdmDate()));
		appointmentRecordDetailVo.setEleStr(appointmentRecordEntity.getEleStr());
		if (StringUtils.isNotBlank(appointmentRecordEntity.getAdmId())) {
			appointmentRecordDetailVo.setAdmId(appointmentRecordEntity.getAdmId());
		}
		appointmentRecordDetailVo.setDeptCode(appointmentRecordEntity.getDeptCode());
		appointmentRecordDetailVo.setDocName(appointmentRecordEntity.getDocName());

		appointmentRecordDetailVo.setDeptName(appointmentRecordEntity.getDeptName());
		appointmentRecordDetailVo.setAdmAddress(appointmentRecordEntity.getHospitalName() + " " + appointmentRecordEntity.getDeptName());
		appointmentRecordDetailVo.setPatientCardNo(appointmentRecordEntity.getPatientCardNo());
		// createtime must be present, because the expiry below is computed from it.
		appointmentRecordDetailVo.setCreatetime(appointmentRecordEntity.getCreatetime().getTime());

		appointmentRecordDetailVo.setPayChannel(appointmentRecordEntity.getPayChannelCode());

		HospitalConfigEntity hospitalConfigEntity = hospitalConfigMapper.selectByHospitalCode(hospitalCode);

		// Default differs from the list view: 1800 s with end = createtime + 29 minutes. Example:
		// T gives T + 1740000.
		if ( hospitalConfigEntity == null || hospitalConfigEntity.getAppointAutoCancelMin() == null) {
			appointmentRecordDetailVo.setExpiredtime(30 * 60L);
			appointmentRecordDetailVo.setExpiredendtime(appointmentRecordDetailVo.getCreatetime() + 1000L * 29 * 60);

		} else {
			appointmentRecordDetailVo.setExpiredtime(hospitalConfigEntity.getAppointAutoCancelMin().intValue() * 60);
			appointmentRecordDetailVo.setExpiredendtime(appointmentRecordDetailVo.getCreatetime() + hospitalConfigEntity.getAppointAutoCancelMin().intValue() * 60 * 1000);
		}
		appointmentRecordDetailVo.setAppointmentType(appointmentRecordEntity.getAppointmentType());
		appointmentRecordDetailVo.setAdmRange(appointmentRecordEntity.getAdmRange());
		appointmentRecordDetailVo.setRegTitleName(appointmentRecordEntity.getRegTitleName());
		appointmentRecordDetailVo.setTakeTime(appointmentRecordEntity.getTakeTime());
		appointmentRecordDetailVo.setTakeAddress(appointmentRecordEntity.getTakeAddress());

		appointmentRecordDetailVo.setScheduleLevelName(appointmentRecordEntity.getScheduleLevelName());
		// payAmount must parse as a number. The list view skips records without it, but the detail
		// view has no such guard.
		appointmentRecordDetailVo.setRegFee(new BigDecimal(appointmentRecordEntity.getPayAmount()));
		appointmentRecordDetailVo.setAppointmentNo(appointmentRecordEntity.getAppointmentNo());
		appointmentRecordDetailVo.setPayAccdate(appointmentRecordEntity.getPayAccdate());
		Integer appointStatus = appointmentRecordEntity.getAppointStatus();
		// Same collapsing as the list view, applied before the status is set near the end.
		if (WAIT_CONFIRMED.contains(appointStatus)) {
			appointStatus = AppointmentStatusEnum.WAIT_HIS_CONFIRM.getValue();
		}
		boolean flag = DateUtils.judgeDate(appointmentRecordEntity.getAdmDate(), String.valueOf(LocalDate.now()));
		appointmentRecordDetailVo.setIsTheDay(flag ? 1L : 2L);

		// On failure daysRemaining keeps the view's default and the detail is still returned.
		try {
			long daysRemaining = DateUtils.getDistanceDays(String.valueOf(LocalDate.now()),appointmentRecordEntity.getAdmDate());
			appointmentRecordDetailVo.setDaysRemaining(daysRemaining);
		} catch (Exception e) {
			log.error("======计算距诊断日还剩下天数失败=====");
		}

		appointmentRecordDetailVo.setPatientIdCard(appointmentRecordEntity.getPatientIdCard());

		appointmentRecordDetailVo.setAppointStatus(appointStatus);

		// 退号金额
		appointmentRecordDetailVo.setRefundMoney(appointmentRecordEntity.getReturnAmount());

		appointmentRecordDetailVo.setRefundTime(appointmentRecordEntity.getReturnAccdate());
		// 取消类型
		appointmentRecordDetailVo.setCancelType(appointmentRecordEntity.getCancleType());
		// clinicNumber is the HIS patient id stored on the record.
		appointmentRecordDetailVo.setClinicNumber(appointmentRecordEntity.getPatientId());


	
	}


    /**
     * <p>Title: cancelAppointment</p>
     * <p>Description:取消预约挂号，更改业务相关表的状态</p>
     *
     * @param cancelAppointmentVoReq request
     */
    @Override
    public void cancelAppointment(CancelAppointmentVoReq cancelAppointmentVoReq) throws AppointmentException {
        // Only statuses 2 and 20 may be cancelled. An unknown id gets the same refusal message.
        AppointmentRecordEntity appointmentRecordEntity = appointmentRecordMapper
                .selectBySysAppointId(cancelAppointmentVoReq.getSysAppointmentId());
        log.info("取消预约挂号-------------:{}", appointmentRecordEntity);
        // 可取消的预约状态
        List<Integer> cancelAble = Arrays.asList(2, 20);

        if (null == appointmentRecordEntity || !cancelAble.contains(appointmentRecordEntity.getAppointStatus())) {
            throw new AppointmentException("此订单不可取消！");
        }
        // Only APPOINT_SUCCESS or WAIT_PAY records go through HIS. Other allowed statuses skip to
        // the local CANCEL update below.
        if (AppointmentStatusEnum.APPOINT_SUCCESS.getValue().equals(appointmentRecordEntity.getAppointStatus())
                || AppointmentStatusEnum.WAIT_PAY.getValue().equals(appointmentRecordEntity.getAppointStatus())) {

            // appointId comes from the record's receptId and bookingNo from seeNo. Begin and end
            // times come from the request.
            GatewayRequest<CancelRegisterReq> gatewayRequest =
                    buildCancelRegisterGatewayReq(cancelAppointmentVoReq,appointmentRecordEntity);
            // 获取参数信息
            BusinessResultEntity businessResultEntity = new BusinessResultEntity();
            // Inserted before the HIS call so the request is stored even when the call throws. The
            // update below relies on insertSelective having set this object's id.
            businessResultEntity.setChannelCode(appointmentRecordEntity.getChannelCode());
            businessResultEntity.setBusinessType(new Byte(BusinessTypeEnums.REFUND_WRITE.getValue().toString()));
            businessResultEntity.setHisRequest(JSON.toJSONString(gatewayRequest));
            businessResultMapper.insertSelective(businessResultEntity);
            // 调用his接口，
            log.info("取消预约IN:{}", gatewayRequest);
            // Throws on a null reply, a code other than "1" or missing data. The audit row then
            // keeps only the request, and no local cancel happens.
            GatewayResponse<CancelRegisterRes> gatewayResponse =
                    this.invokeHisCancelRegister(gatewayRequest, "");
            log.info("取消预约Out:{}", gatewayResponse);

            // Error fields, the full reply and the HIS transaction id are copied onto the audit
            // row with status 0.
            businessResultEntity.setErrorCode(gatewayResponse.getErrCode());
            businessResultEntity.setErrorMsg(gatewayResponse.getMsg());
            businessResultEntity.setHisResponse(JSON.toJSONString(gatewayResponse));
            businessResultEntity.setTransationId(gatewayResponse.getTransactionId());
            businessResultEntity.setStatus(new Byte("0"));
            businessResultMapper.updateByPrimaryKeySelective(businessResultEntity);
            // HIS取消预约，锁号源

            this.makeAppointmentCancelLockNumber(appointmentRecordEntity);
            //清理掉当前key redis

            log.info("redis解锁key为{}","HBBD-YYGH-SH-"+appointmentRecordEntity.getPatientCardNo()+"-"+
                            appointmentRecordEntity.getDeptCode()+"-"+appointmentRecordEntity.getDocCode()
                            +appointmentRecordEntity.getAdmDate());
            // makeAppointmentCancelLockNumber has already deleted this key, so this delete usually
            // finds nothing. If that method throws, it has already marked the record CANCEL and
            // this point is never reached.
            Boolean delete = redisTemplate.delete("HBBD-YYGH-SH-"+appointmentRecordEntity.getPatientCardNo()+"-"+
                    appointmentRecordEntity.getDeptCode()+"-"+appointmentRecordEntity.getDocCode()
                    +appointmentRecordEntity.getAdmDate());
            log.info("号源解锁后 需要同步删除redis key 当前删除redis key结果 - > {}",delete);

        }
        // 修改预约记录表的预约状态和取消类型等等
        appointmentRecordEntity.setAppointStatus(AppointmentStatusEnum.CANCEL.getValue());
        // The whole loaded entity is passed to updateByPrimaryKeySelective, so every non-null
        // field is written back together with the cancel fields.
        log.info("取消预约挂号************:{}", appointmentRecordEntity);
        appointmentRecordEntity.setCancleTime(new Date());
        appointmentRecordEntity.setCancleType(CancelTypeEnum.CHANNEL_CANCEL.getValue());
        appointmentRecordEntity.setCancleReason("用户取消");
        appointmentRecordEntity.setRemark("用户主动取消");
        appointmentRecordEntity.setCancleChannelCode(cancelAppointmentVoReq.getChannelName());
        // The row count is only logged. A count of 0 does not raise an error.
        int i = appointmentRecordMapper.updateByPrimaryKeySelective(appointmentRecordEntity);
        log.info("修改系统表中的状态************:{}", i + "");
    }

    /**
     * <p>Title: withdrawNumber</p>
     * <p>Description: 预约取消退号接口</p>
     *
     * @param withdrawNumberVoReq request
     */
    @Override
    public BaseResponse<String> withdrawNumber(WithdrawNumberVoReq withdrawNumberVoReq) throws Exception {

        // 交易查询
        AppointmentRecordEntity appointmentRecordEntity =
                appointmentRecordMapper.selectBySysAppointId(withdrawNumberVoReq.getSysAppointmentId());
        // Without a record there is no key to build, so this check must precede the lock release.
        if (appointmentRecordEntity == null) {
            throw new AppointmentException("当前挂号记录查询为空！");
        }

        log.info("redis解锁key为{}","HBBD-YYGH-SH-"+appointmentRecordEntity.getPatientCardNo()+"-"+
                appointmentRecordEntity.getDeptCode()+"-"+appointmentRecordEntity.getDocCode()
                +appointmentRecordEntity.getAdmDate());
        // The slot lock is released before any status checks, so it is cleared even for same-day
        // records or withdrawals refused further down.
        Boolean delete = redisTemplate.delete("HBBD-YYGH-SH-"+appointmentRecordEntity.getPatientCardNo()+"-"+
                appointmentRecordEntity.getDeptCode()+"-"+appointmentRecordEntity.getDocCode()
                +appointmentRecordEntity.getAdmDate());
        log.info("号源解锁后 需要同步删除redis key 当前删除redis key结果 - > {}",delete);

        // 判断业务状态
        if (appointmentRecordEntity == null || appointmentRecordEntity.getAppointStatus() == null) {
            // A record with a null status is refused the same way as a missing record.
            throw new AppointmentException("当前挂号记录查询为空！");
        }
        //如果是当日的单子
        if (appointmentRecordEntity.getAppointmentType() == CURRENT_DAY_APPOINTMENT) {
            // Same-day records get an error response rather than an exception.
            log.info("医保退号的订单为预约号");
            return BaseResponse.error("该挂号为当日号,不可进行预约号退号流程");
        }

        log.info("当前退款支付方式为->{}", withdrawNumberVoReq.getPayChannel());

        //如果是支付宝退款,  则调用服务平台退款接口
        if (null != withdrawNumberVoReq.getPayChannel() && withdrawNumberVoReq.getPayChannel().equals("ALIPAY")) {

            //查询商户配置
            ServiceMerchantConfigEntity serviceMerchantConfigEntity = serviceMerchantConfigMapper.selectByMerSeqAndSysSeq(
                    propertiesConstant.getMchCode(), propertiesConstant.getBizSysSeq());
            // 查询支付订单信息
            AppointmentPayorderEntity appointmentPayorderEntity = appointmentPayOrderMapper
                    .selectBySysAppointmentId(appointmentRecordEntity.getSysAppointmentId());
            // ALIPAY path: both the pay order and its DealSeq are required before anything is sent
            // to HIS.
            log.info("查询到挂号支付订单记录：" + JSON.toJSONString(appointmentPayorderEntity));

            // A missing pay order throws before the HIS return-register call, so nothing changes
            // in HIS or locally.
            if (null == appointmentPayorderEntity) {
                log.error("refundforHis->查询账单信息失败，查询订单号为:{}", appointmentRecordEntity
                        .getSysAppointmentId());
                throw new AppointmentException("退款失败，查询账F单信息为空！");
            }

            // An empty DealSeq is refused in this path regardless of amount. The other path allows
            // it for zero-fee orders.
            if (StringUtils.isEmpty(appointmentPayorderEntity.getDealSeq())) {
                throw new AppointmentException("DealSeq为空！退款失败");
            }

            // 构建His平台退款参数
            GatewayRequest<CancelRegisterReq> gatewayRequest = buildWithdrawNumberGatewayReq(appointmentRecordEntity);
            // 获取参数信息
            BusinessResultEntity businessResultEntity = new BusinessResultEntity();
            businessResultEntity.setChannelCode(appointmentRecordEntity.getChannelCode());
            businessResultEntity.setBusinessType(new Byte(BusinessTypeEnums.REFUND_WRITE.getValue().toString()));
            businessResultEntity.setHisRequest(JSON.toJSONString(gatewayRequest));
            // Audit row for the HIS withdrawal. In this path it is never updated with the reply.
            businessResultMapper.insertSelective(businessResultEntity);
            // 调用his接口，
            GatewayResponse<CancelRegisterRes> gatewayResponse = this.invokeHisReturnRegister(gatewayRequest, null);
            // invokeHisReturnRegister throws on a null reply or a code other than "1", so those
            // failures leave as exceptions and reach the caller.
            if (Objects.isNull(gatewayResponse)) {
                return BaseResponse.error("his预约退号请求异常");
            }
            if (!"1".equals(gatewayResponse.getCode())) {
                return BaseResponse.error(gatewayResponse.getMsg());
            }

            // buildRefundReq returns an empty request when no service pay bill exists for the id,
            // and that empty request is still posted.
            BaseResponse<String> baseResponse = refund(buildRefundReq(appointmentRecordEntity, appointmentPayorderEntity, serviceMerchantConfigEntity));
            if (Objects.isNull(baseResponse)) {
                log.error("refundforHis->发起退款失败，返回参数baseResponse为空");
                return BaseResponse.error("订单异常，发起退款失败！");
            }
            // Any unsuccessful platform response turns into the generic "refund failed" error. The
            // platform message is only logged.
            if (!baseResponse.isSuccess()) {
                log.error("refundforHis->发起退款失败，错误信息为：{}", baseResponse.getMsg());
                return BaseResponse.error("发起退款失败");
            }

            // Record and pay order are updated only after both HIS and the platform accept the
            // refund.
            appointmentRecordEntity.setAppointStatus(AppointmentStatusEnum.WAIT_REFUND_CONFIRM.getValue());
            appointmentRecordEntity.setCancleTime(new Date());
            appointmentRecordEntity.setRemark("用户发起退款");
            appointmentRecordMapper.updateByPrimaryKeySelective(appointmentRecordEntity);

            // Updated by sysAppointmentId with refund channel code 1 and status
            // SUCCESSFUL_APPLICATION_AWAITS_CONFIRMATION.
            appointmentPayorderEntity.setSysAppointmentId(appointmentRecordEntity.getSysAppointmentId());
            appointmentPayorderEntity.setRefundStatus((byte) RefundStatusEnum.SUCCESSFUL_APPLICATION_AWAITS_CONFIRMATION.getValue().intValue());
            appointmentPayorderEntity.setRefundChannelCode((byte) 1);
            appointmentPayorderEntity.setRefundRemrak("用户发起退款");
            appointmentPayOrderMapper.updateRefundStatusBySysAppointmentId(appointmentPayorderEntity);

            return baseResponse;
        } else {
            // 查询数据库账单信息
            AppointmentPayorderEntity payorderEntity = appointmentPayOrderMapper
                    .selectBySysAppointmentId(appointmentRecordEntity.getSysAppointmentId());
            // A missing pay order or empty DealSeq is tolerated only when the fee is zero.
            // Example: payAmount "0.00" passes, "15.0" throws.
            if ((payorderEntity == null || payorderEntity.getDealSeq() == null || "".equals(payorderEntity.getDealSeq())) && !isZeroAmount(appointmentRecordEntity.getPayAmount())) {
                throw new AppointmentException("DealSeq为空！");
            }
            // 构建His平台退款参数
            GatewayRequest<CancelRegisterReq> gatewayRequest = buildWithdrawNumberGatewayReq(appointmentRecordEntity);
            // 获取参数信息
            BusinessResultEntity businessResultEntity = new BusinessResultEntity();
            // Audit row inserted before the HIS call. It is updated only in the refund branches
            // below.
            businessResultEntity.setChannelCode(appointmentRecordEntity.getChannelCode());
            businessResultEntity.setBusinessType(new Byte(BusinessTypeEnums.REFUND_WRITE.getValue().toString()));
            businessResultEntity.setHisRequest(JSON.toJSONString(gatewayRequest));
            businessResultMapper.insertSelective(businessResultEntity);
            // 调用his接口，
            String message = "取消预约 退号 withdrawNumber";
            // Throws on a null reply or a failing code, so the checks that follow see only
            // successful replies.
            GatewayResponse<CancelRegisterRes> gatewayResponse = this.invokeHisReturnRegister(gatewayRequest, message);

            if (Objects.isNull(gatewayResponse)) {
                return BaseResponse.error("his预约退号请求异常");
            }
            if (!"1".equals(gatewayResponse.getCode())) {
                return BaseResponse.error(gatewayResponse.getMsg());
            }
            // Copied onto the entity but persisted only when a refund result is also written
            // below.
            businessResultEntity.setErrorCode(gatewayResponse.getErrCode());
            businessResultEntity.setErrorMsg(gatewayResponse.getMsg());
            businessResultEntity.setHisResponse(JSON.toJSONString(gatewayResponse));
            businessResultEntity.setTransationId(gatewayResponse.getTransactionId());
            businessResultEntity.setStatus(new Byte("0"));
            // A fresh pay-order entity carries only the id, refund status and channel, so the
            // keyed update touches just those columns.
            String sysAppointmentId = appointmentRecordEntity.getSysAppointmentId();
            // 修改业务状态为退款待退款确认
            AppointmentPayorderEntity appointmentPayorderEntity = new AppointmentPayorderEntity();
            appointmentPayorderEntity.setSysAppointmentId(sysAppointmentId);
            appointmentPayorderEntity.setRefundStatus((byte) RefundStatusEnum.SUCCESSFUL_APPLICATION_AWAITS_CONFIRMATION.getValue().intValue());
            appointmentPayorderEntity.setRefundChannelCode((byte) RefundChannelCodeEnum.CURRENT_SYSTEM_REFUND.getValue().intValue());
            // Marks the pay order as awaiting confirmation with the current-system refund channel,
            // before the refund is attempted.
            appointmentPayOrderMapper.updateRefundStatusBySysAppointmentId(appointmentPayorderEntity);
            // 修改当前业务的状态---> 退款待退款确认
            appointmentRecordEntity.setAppointStatus(AppointmentStatusEnum.WAIT_REFUND_CONFIRM.getValue());
            //费用为0时直接置为已退款确认
            if (isZeroAmount(appointmentRecordEntity.getPayAmount())) {
                // Zero-fee orders skip the refund wait and are marked ALREADY_REFUND_CONFIRM
                // immediately.
                appointmentRecordEntity.setAppointStatus(AppointmentStatusEnum.ALREADY_REFUND_CONFIRM.getValue());
            }
            appointmentRecordEntity.setCancleTime(new Date());
            appointmentRecordMapper.updateByPrimaryKeySelective(appointmentRecordEntity);
            // && binds tighter than ||, so this reads (pay order with a non-empty DealSeq) or
            // (a zero amount). A zero-fee order with no pay order passes here, fails the inner check
            // and returns null.
            if (payorderEntity != null && payorderEntity.getDealSeq() != null && !"".equals(payorderEntity.getDealSeq()) || isZeroAmount(appointmentRecordEntity.getPayAmount())) {
                // Refund goes through the HIS payment service for regFee in cents against the
                // record's payTransationId.
                if (payorderEntity != null) {
                    BaseResponse<String> baseResponse = appointRefund(appointmentRecordEntity);
                    log.info("refund method--------> begain");
                    log.info("refund请求退款返回信息：baseResponse:{}", baseResponse);
                    // Failure sets the pay order to APPLICATION_UNKNOWN and stores the platform
                    // response on the audit row. The error response is returned as is.
                    if (!baseResponse.isSuccess()) {
                        appointmentPayorderEntity.setRefundStatus((byte) RefundStatusEnum.APPLICATION_UNKNOWN.getValue().intValue());
                        appointmentPayOrderMapper.updateRefundStatusBySysAppointmentId(appointmentPayorderEntity);
                        businessResultEntity.setPlatformResponse(JSON.toJSONString(baseResponse));
                        businessResultMapper.updateByPrimaryKeySelective(businessResultEntity);
                        return baseResponse;
                    }
                    // 修改支付订单的退款状态---> 退款待退款确认
                    appointmentPayorderEntity.setRefundStatus((byte) RefundStatusEnum.REFUNDS_AWAITING_CONFIRMATION.getValue().intValue());
                    appointmentPayOrderMapper.updateRefundStatusBySysAppointmentId(appointmentPayorderEntity);
                    businessResultEntity.setPlatformResponse(JSON.toJSONString(baseResponse));
                    businessResultMapper.updateByPrimaryKeySelective(businessResultEntity);
                    return baseResponse;
                }
            }
            return null;
        }
    }


    /**
     * Full refund: total and refund amount both equal payAmount, so "15.0" becomes 15.0 for both.
     * The out trade number is the system appointment id and the deal trade number comes from the
     * service pay bill.
     */
    private RequestRefundOrderVoReq buildRefundReq(AppointmentRecordEntity appointmentRecordEntity,
                                                   AppointmentPayorderEntity appointmentPayorderEntity,
                                                   ServiceMerchantConfigEntity serviceMerchantConfigEntity) {
        ServicePayBillEntity servicePayBillEntity = servicePayBillMapper.queryDealNoByOutNo(appointmentRecordEntity
                .getSysAppointmentId());
        // No bill gives an empty, unsigned request object.
        if (null == servicePayBillEntity) {
            return new RequestRefundOrderVoReq();
        }
        // 退款请求参数
        RequestRefundOrderVoReq requestRefundOrderVoReq = new RequestRefundOrderVoReq();
        requestRefundOrderVoReq.setPayChannel(appointmentRecordEntity.getPayChannel());
        requestRefundOrderVoReq.setMchCode(propertiesConstant.getMchCode());
        requestRefundOrderVoReq.setOutTradeNo(appointmentRecordEntity.getSysAppointmentId());
        requestRefundOrderVoReq.setDealTradeNo(servicePayBillEntity.getDealTradeNo());
        requestRefundOrderVoReq.setTotalAmount(new BigDecimal(appointmentRecordEntity.getPayAmount()));
        requestRefundOrderVoReq.setRefundAmount(new BigDecimal(appointmentRecordEntity.getPayAmount()));
        requestRefundOrderVoReq.setNonceStr(SignUtil.getNonceStr());
        requestRefundOrderVoReq.setApplyCode(serviceMerchantConfigEntity.getMerchantSeq());
        requestRefundOrderVoReq.setRefundNotifyUrl(propertiesConstant.getRefundNotifyUrl());
        // The signature covers every field collected before sign is set, so sign is not part of
        // its own input. A field set after this point would not be signed.
        Map<String, String> map = SignUtil.getKeyAndValue(requestRefundOrderVoReq);
        String sign = SignUtil.createSign(map, serviceMerchantConfigEntity.getApplyKey(), new String[0]);
        requestRefundOrderVoReq.setSign(sign);
        return requestRefundOrderVoReq;
    }

    /**
     * Posts JSON to refundUrl and maps the body onto BaseResponse. Any exception becomes an error
     * response carrying the exception message.
     */
    private BaseResponse<String> refund(RequestRefundOrderVoReq requestRefundOrderVoReq) {
        try {
            log.info("预约退号退款请求地址为->{},入参为->{}", propertiesConstant.getRefundUrl(),
                    JSON.toJSONString(requestRefundOrderVoReq, SerializerFeature.WriteMapNullValue));
            String body = HttpKit.jsonPost(propertiesConstant.getRefundUrl(),
                    JSON.toJSONString(requestRefundOrderVoReq));
            log.info("预约退号退款出参为->{}", JSON.toJSONString(body, SerializerFeature.WriteMapNullValue));
            BaseResponse<String> response = JSONObject
                    .toJavaObject(JSONObject.parseObject(body), BaseResponse.class);
            return response;
        } catch (Exception e) {
            log.error("退款请求失败，原因是:{}", e.getMessage());
            return BaseResponse.error(e.getMessage());
        }

    }


    /**
     * Runs after a payment notification. It confirms the registration with HIS and audits the call
     * as PAI_CONFIRM. On success it marks the record PAY with HIS address and numbers and updates
     * the pay order. No reply, or a "充值失败" failure, triggers an automatic refund and a status
     * change before it throws. Other failures just throw.
     */
    @Override
    public String payAppointmentPayToHis(AppointmentRecordEntity appointmentRecordEntity, ResponseNotifyRestVo responseNotifyRestVo, AppointmentPayorderEntity payOrderEntity) throws AppointmentException {
        log.info("挂号确认==============");

        // The request body depends on the notification's pay channel. admTimeRange must be
        // "start-end" for the split inside.
        GatewayRequest<ConfirmRegisterReq> gatewayRequest = buildPayRegistrationReq(appointmentRecordEntity, responseNotifyRestVo);
        log.info("gatewayRequest=============={}", gatewayRequest);

        //处理历史记录
        BusinessResultEntity businessResultEntity = new BusinessResultEntity();
        businessResultEntity.setChannelCode(appointmentRecordEntity.getChannelCode());
        businessResultEntity.setBusinessType(new Byte(BusinessTypeEnums.PAI_CONFIRM.getValue() + ""));
        businessResultEntity.setHisRequest(JSON.toJSONString(gatewayRequest));

        businessResultMapper.insertSelective(businessResultEntity);

        log.info("预约挂号支付his确认 入参 PayRegistrationReq{}", gatewayRequest.getBody());
        GatewayResponse<ConfirmRegisterRes> gatewayResponse = appointApi.confirmRegister(gatewayRequest);
        if (gatewayResponse != null) {
            businessResultEntity.setErrorCode(gatewayResponse.getErrCode());
            businessResultEntity.setErrorMsg(gatewayResponse.getMsg());
            businessResultEntity.setHisResponse(JSON.toJSONString(gatewayResponse));
            businessResultEntity.setTransationId(gatewayResponse.getTransactionId());
        }
        // Status 0 is written whether or not HIS replied. With no reply only the request remains
        // on the row.
        businessResultEntity.setStatus(new Byte("0"));
        businessResultMapper.updateByPrimaryKeySelective(businessResultEntity);
        log.info("预约挂号支付his确认 出参 PayRegistrationRes{}", JSON.toJSONString(gatewayResponse));
        serviceMerchantConfigMapper.selectByMerSeqAndSysSeq(propertiesConstant.getMchCode(), propertiesConstant.getBizSysSeq());
        // No reply: the fee is refunded through HIS. The record becomes LAUNCH_AUTO_REFUND when
        // the refund response code is "1", otherwise LAUNCH_AUTO_REFUND_FAIL, and the method
        // always throws afterwards.
        if (gatewayResponse == null) {
            // his无响应时退还挂号费用
            BaseResponse<String> baseResponse = this.appointRefund(appointmentRecordEntity);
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

        // Failure codes refund only when the message contains "充值失败". Every failure code ends in
        // an exception carrying the HIS message.
        if (!"1".equals(gatewayResponse.getCode())) {
            if (gatewayResponse.getMsg().contains("充值失败")) {
                BaseResponse<String> baseResponse = this.appointRefund(appointmentRecordEntity);
                if ("1".equals(baseResponse.getCode())) {
                    appointmentRecordEntity.setAppointStatus(AppointmentStatusEnum.LAUNCH_AUTO_REFUND.getValue());
                    appointmentRecordEntity.setRemark(gatewayResponse.getMsg());

                } else {
                    appointmentRecordEntity.setAppointStatus(AppointmentStatusEnum.LAUNCH_AUTO_REFUND_FAIL.getValue());
                    appointmentRecordEntity.setRemark(baseResponse.getMsg() + AppointmentStatusEnum.LAUNCH_AUTO_REFUND_FAIL.getDisplay());

                }
                appointmentRecordMapper.updateByPrimaryKeySelective(appointmentRecordEntity);

                log.error("预约挂号支付his确认 PayRegistrationRes -> his查询失败 err_code:{},mag:{}", gatewayResponse.getErrCode(), gatewayResponse.getMsg());

            }
            throw new AppointmentException(gatewayResponse.getMsg());
        }
        //公共逻辑处理 更新(预约表)
        ConfirmRegisterRes payRegistrationRes = gatewayResponse.getData();
        // Update object for the success path. It is applied by sysAppointmentId through
        // updatePayAppointmentRecord.
        UpdatePayAppointmentRecordVoReq updatePayAppointment = new UpdatePayAppointmentRecordVoReq();
        //微信订单号
        updatePayAppointment.setPayPostId(appointmentRecordEntity.getPayTransationId());
        updatePayAppointment.setPayTransationId(appointmentRecordEntity.getPayTransationId());
        // Any pay channel other than ALIPAY, including null, is recorded as WECHAT.
        updatePayAppointment.setPayChannel(PayChannelEnum.getDisplay(null != responseNotifyRestVo.getPayChannel() && responseNotifyRestVo.getPayChannel().equals("ALIPAY") ? "ALIPAY" : "WECHAT"));
        // Without reply data the record still becomes PAY, just without address and HIS numbers.
        if (null != payRegistrationRes) {
            updatePayAppointment.setAdmAdress(payRegistrationRes.getAdmitAddress());
            updatePayAppointment.setAppointNo(payRegistrationRes.getBookingNo());
            updatePayAppointment.setReceptId(payRegistrationRes.getAppointId());
        }

        updatePayAppointment.setAppointStatus(AppointmentStatusEnum.PAY.getValue());
        updatePayAppointment.setSysAppointmentId(appointmentRecordEntity.getSysAppointmentId());
        updatePayAppointment.setRemark("支付成功，his挂号确认成功");
        updatePayAppointmentRecord(updatePayAppointment);
        //更新订单数据
        payOrderEntity.setUserId(appointmentRecordEntity.getUserId());
        // Identifying fields are copied onto the caller's pay order before it is saved by primary
        // key.
        payOrderEntity.setHospitalCode(appointmentRecordEntity.getHospitalCode());
        payOrderEntity.setChannelCode(appointmentRecordEntity.getChannelCode());
        payOrderEntity.setPatientId(appointmentRecordEntity.getPatientId());
        payOrderEntity.setPaymentSeq(appointmentRecordEntity.getPayChannelCode());
        appointmentPayOrderMapper.updateByPrimaryKey(payOrderEntity);
        return appointmentRecordEntity.getSysAppointmentId();
    }


    /**
     * Refunds through the HIS payment service (code "004"). The amount is regFee, not payAmount,
     * converted to cents, with a fresh snowflake trace and the record's payTransationId as out
     * trade number. resultCode "0" is success, and any other code returns an error with the HIS
     * message.
     */
    private BaseResponse<String> appointRefund(AppointmentRecordEntity appointmentRecordEntity) {
        RequestRefundOrderVoReq requestRefundOrderVoReq = new RequestRefundOrderVoReq();
        RefundReq refundReq = new RefundReq();
        refundReq.setMachineNo("wechat");
        refundReq.setTrace(String.valueOf(snowflakeIdWorker.nextId()));
        refundReq.setCardNo(appointmentRecordEntity.getPatientCardNo());
        // 金额由元换算为分
        BigDecimal bigDecimal = new BigDecimal("100");
        // intValue truncates the fraction. Example: 15.00 gives 1500 cents, 12.345 gives 1234.
        String totalfee = String.valueOf(appointmentRecordEntity.getRegFee().multiply(bigDecimal).intValue());
        refundReq.setTotalFee(totalfee);
        refundReq.setOutTradeNo(appointmentRecordEntity.getPayTransationId());
        log.info("退款请求参数为:{}", JSON.toJSONString(refundReq));
        HashMap<String, Object> map = new HashMap<>();
        map.put("refundReq",refundReq);
        HisPayRes hisPayRes = encryptUtils.encrypt("004", map, propertiesConstant.getRefund(), HisPayRes.class);
        log.info("退款返回参数为hisPayRes:{}", JSON.toJSONString(hisPayRes));
        if (Objects.equals(hisPayRes.getResultCode(), "0")) {
            return BaseResponse.success();
        }
        return BaseResponse.error(hisPayRes.getResultMsg());
    }

    /**
     * 专门用于管理员端退款使用
     */
    private BaseResponse<String> newAppointRefund(String id, String cardNo, BigDecimal regFee, String outTradeNo) {
        // Same conversion and call as appointRefund with values passed in. Example: 20.5 gives
        // 2050 cents.
        RequestRefundOrderVoReq requestRefundOrderVoReq = new RequestRefundOrderVoReq();
        RefundReq refundReq = new RefundReq();
        refundReq.setMachineNo("wechat");
        refundReq.setTrace(String.valueOf(snowflakeIdWorker.nextId()));
        refundReq.setCardNo(cardNo);
        BigDecimal bigDecimal = new BigDecimal("100");
        String totalfee = String.valueOf(regFee.multiply(bigDecimal).intValue());
        refundReq.setTotalFee(totalfee);
        refundReq.setOutTradeNo(outTradeNo);
        log.info("管理员退款请求参数为:{}", JSON.toJSONString(refundReq));
        HashMap<String, Object> map = new HashMap<>();
        map.put("refundReq",refundReq);
        HisPayRes hisPayRes = encryptUtils.encrypt("004", map, propertiesConstant.getRefund(), HisPayRes.class);
        log.info("管理员退款返回参数为hisPayRes:{}", JSON.toJSONString(hisPayRes));
        if (Objects.equals(hisPayRes.getResultCode(), "0")) {
            return BaseResponse.success();
        }
        return BaseResponse.error(hisPayRes.getResultMsg());
    }

    /**
     * Returns only a reply whose code is "1" and whose data is present. Every other case throws,
     * prefixing the log text with message.
     */
    private GatewayResponse<CancelRegisterRes> invokeHisCancelRegister(GatewayRequest<CancelRegisterReq> gatewayRequest, String message) throws AppointmentException {
        GatewayResponse<CancelRegisterRes> gatewayResponse = appointApi.cancelRegister(gatewayRequest);
        if (gatewayResponse == null) {
            log.error(message + "-> his请求无响应");
            throw new AppointmentException(message + "-> his请求无响应");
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
     * Looser than invokeHisCancelRegister: a reply with code "1" is accepted even without data.
     * Request and reply are logged with nulls included.
     */
    private GatewayResponse<CancelRegisterRes> invokeHisReturnRegister(GatewayRequest<CancelRegisterReq> gatewayRequest, String message) throws AppointmentException {
        log.info("请求his预约退号入参->{}",
                JSON.toJSONString(gatewayRequest, SerializerFeature.WriteMapNullValue));
        GatewayResponse<CancelRegisterRes> gatewayResponse = appointApi.cancelRegister(gatewayRequest);
        log.info("请求his预约退号出参->{}",
                JSON.toJSONString(gatewayResponse, SerializerFeature.WriteMapNullValue));
        if (gatewayResponse == null) {
            log.error("his请求预约退号无响应");
            throw new AppointmentException("his请求预约退号无响应");
        }
        if (!"1".equals(gatewayResponse.getCode())) {
            log.error(" -> his退号失败 err_code:{},mag:{}", gatewayResponse.getErrCode(), gatewayResponse.getMsg());
            throw new AppointmentException(gatewayResponse.getMsg());
        }
        return gatewayResponse;
    }

    /**
     * 取消当前预约
     */
    private GatewayRequest<CancelRegisterReq> buildCancelRegisterGatewayReq(CancelAppointmentVoReq cancelAppointmentVoReq, AppointmentRecordEntity appointmentRecordEntity) {
        // Uses the record's receptId as appointId and seeNo as bookingNo, with begin and end times
        // from the caller's request.
        GatewayRequest<CancelRegisterReq> gatewayRequest = new GatewayRequest<>();
        CancelRegisterReq cancelRegisterReq = new CancelRegisterReq();
        cancelRegisterReq.setCardNo(appointmentRecordEntity.getPatientCardNo());
        //预约时拿到的his预约就诊的唯一标识
        cancelRegisterReq.setAppointId(appointmentRecordEntity.getReceptId());
        //挂号单号
        cancelRegisterReq.setBookingNo(appointmentRecordEntity.getSeeNo());

        cancelRegisterReq.setBeginTime(cancelAppointmentVoReq.getBeginTime());
        cancelRegisterReq.setEndTime(cancelAppointmentVoReq.getEndTime());

        gatewayRequest.setBody(cancelRegisterReq);
        gatewayRequest.setChannelName(cancelAppointmentVoReq.getChannelName());
        gatewayRequest.setChannel(cancelAppointmentVoReq.getChannelName());
        gatewayRequest.setOrganCode(propertiesConstant.getOrganCode());

        gatewayRequest.setKeyWord("cancelAppointment");

        gatewayRequest.setTransactionId(String.valueOf(snowflakeIdWorker.nextId()));
        return gatewayRequest;
    }

    /**
     * 退号
     *
     * @param appointmentRecordEntity 预约记录实体
     * @return 返回
     */
    private GatewayRequest<CancelRegisterReq> buildWithdrawNumberGatewayReq(
            AppointmentRecordEntity appointmentRecordEntity) {
        // Withdrawal request: bookingNo is the record's payChannelCode, and begin and end come
        // from admTimeRange split on '-'. Example: "08:00-08:30" gives "08:00" and "08:30". A
        // value without '-' has no second element and throws.
        GatewayRequest<CancelRegisterReq> gatewayRequest = new GatewayRequest<>();
        CancelRegisterReq returnRegisterReq = new CancelRegisterReq();
        //封装请求体
        returnRegisterReq.setCardNo(appointmentRecordEntity.getPatientCardNo());
        returnRegisterReq.setBookingNo(appointmentRecordEntity.getPayChannelCode());
        String[] split = appointmentRecordEntity.getAdmTimeRange().split("-");
        returnRegisterReq.setBeginTime(split[0]);
        returnRegisterReq.setEndTime(split[1]);
        returnRegisterReq.setAppointId(appointmentRecordEntity.getAppointmentId());
        gatewayRequest.setBody(returnRegisterReq);
        // channelName is the display text for the stored channel code. channel is the raw code.
        gatewayRequest.setChannelName(ChannelEnum.getDisplay(appointmentRecordEntity.getChannelCode()));
        gatewayRequest.setChannel(appointmentRecordEntity.getChannelCode());
        gatewayRequest.setOrganCode(propertiesConstant.getOrganCode());
        gatewayRequest.setKeyWord("cancelAppointment");
        gatewayRequest.setTransactionId(String.valueOf(snowflakeIdWorker.nextId()));

        return gatewayRequest;
    }
    //预约挂号创建订单
    @Override
    @Transactional(rollbackFor = Exception.class)
    public String appointmentCreateOrder(AppointmentCreateOrderVoReq createOrderVoReq) throws AppointmentException {
        //1.判断患者是否可以挂号

        String idNo = createOrderVoReq.getIdNo();

        // Advance booking inside a database transaction. A later exception rolls back only the
        // insert, not the Redis lock, the HIS lock or a message that was already sent.
        String gender = IdCardUtils.judgeGender(idNo);
        int age = IdCardUtils.countAge(idNo);
        // Same department rules as the same-day flow, written as an else-if chain, so only the
        // first matching department is tested.
        if ("1014".equals(createOrderVoReq.getDeptCode()) && age > 18){
            return "儿科门诊，只允许18周岁及以下挂号";
        }else if ("9023".equals(createOrderVoReq.getDeptCode()) && "2".equals(gender)){
            return "男科门诊（不孕不育专科），只允许男性挂号";
        }else if ("1013".equals(createOrderVoReq.getDeptCode()) && "1".equals(gender)){
            return "妇（产）科门诊，只允许女性挂号 ";
        }

        // Only advance records (type "1") for this card, department and date block a new advance
        // order.
        List<AppointmentRecordEntity> recordEntity = appointmentRecordMapper.selectByTime(createOrderVoReq.getAdmDate(),createOrderVoReq.getCardId(),createOrderVoReq.getDeptCode(), String.valueOf(NOT_CURRENT_DAY_APPOINTMENT));
        if (recordEntity.size() > 0){
            return "挂号失败，该就诊人已有本科室挂号单,请选择其他日期或其他科室";
        }

        //2.生成订单号
        long sysAppointmnetId = snowflakeIdWorker.nextId();
        //3.查询此时间段 号源是否存在
        GetScheduleResItems getScheduleResItems = isHasAppointmentInfo(createOrderVoReq);
        // null means HIS returned items but none matched the requested admTimeRange. HIS errors
        // throw inside isHasAppointmentInfo.
        if (null == getScheduleResItems){
            throw new AppointmentException("此号段已被占用，请重新选用可用号段！");
        }
        AppointmentRecordEntity appointmentRecordEntity = null;
        //4.组装锁号所需的预约信息
        AppointmentRecordEntity appointmentRecordEntitysh = new AppointmentRecordEntity();
        // A probe entity carries only what the lock needs. admTimeRange holds just startTime here
        // and is sent to HIS as timePoint.
        appointmentRecordEntitysh.setPatientCardNo(createOrderVoReq.getPatientCardNo());
        appointmentRecordEntitysh.setDeptCode(createOrderVoReq.getDeptCode());//科室
        appointmentRecordEntitysh.setDocCode(createOrderVoReq.getDocCode());//医生工号
        appointmentRecordEntitysh.setAdmRange(Convert.toInt(createOrderVoReq.getAdmTimeRange()));
        appointmentRecordEntitysh.setAdmDate(createOrderVoReq.getAdmDate());//就诊时间
        appointmentRecordEntitysh.setAdmTimeRange(createOrderVoReq.getStartTime());//开始时间
        appointmentRecordEntitysh.setScheduleHisId(createOrderVoReq.getScheduleHisId());
            String seeNo;
               //5.锁号 获取就诊序号
                seeNo = reservationRegistrationLock(appointmentRecordEntitysh);
                // appointmentLockNumber already throws when mark is null, so this is a last guard
                // before the record is built.
                if (null == seeNo) {
                    throw new AppointmentException("锁号失败 无法获取就诊序号");
                }
            //生成预约记录 成功
            appointmentRecordEntity = newBuildSuccessAppointmentRecordEntity(sysAppointmnetId,null,createOrderVoReq,getScheduleResItems,seeNo);
        //6.保存预约记录
        appointmentRecordMapper.insertSelective(appointmentRecordEntity);
        //发送延迟订单消息
        RabbitMqDelayedOrderVo rabbitMqDelayedOrderVo = new RabbitMqDelayedOrderVo();
        // Queued after the insert, inside the transaction but not bound to it.
        rabbitMqDelayedOrderVo.setHospitalCode(appointmentRecordEntity.getHospitalCode());
        rabbitMqDelayedOrderVo.setSysAppointmentId(appointmentRecordEntity.getSysAppointmentId());
        RabbitMqUtils.senderDelayedOrderOutTradeNo(rabbitTemplate, JSON.toJSONString(rabbitMqDelayedOrderVo));

        //7.缓存该笔交易授权码
        if (!StrUtil.isBlank(createOrderVoReq.getAuthCode())) {
            // 43200 s is 12 hours. NX keeps any value already stored for this id.
            jedisCluster.set(appointmentRecordEntity.getSysAppointmentId()+"_authCode", createOrderVoReq.getAuthCode(), "NX", "EX", 43200L);//带过期时间
        }
        return appointmentRecordEntity.getSysAppointmentId();
    }

    /**
     * Records the confirm-register request as an APPOINTMENT audit row and logs it. It returns
     * null.
     */
    public ConfirmRegisterRes appointmentCreateOrderLock(AppointmentCreateOrderVoReq createOrderVoReq,GatewayRequest<ConfirmRegisterReq> gatewayRequest)throws AppointmentException{
        BusinessResultEntity businessResultEntity = new BusinessResultEntity();
        businessResultEntity.setChannelCode(createOrderVoReq.getChannelName());
        businessResultEntity.setBusinessType(BusinessTypeEnums.APPOINTMENT.getValue().byteValue());
        businessResultEntity.setHisRequest(JSON.toJSONString(gatewayRequest));
        businessResultMapper.insertSelective(businessResultEntity);
        log.info("预约挂号锁号 请求his入参：gatewayRequest:{}",gatewayRequest);
        return null;
    }

    /**
     * Throws on a null reply, a failing code, null data or empty items. Otherwise it filters on
     * admTimeRange only, since the query already named the doctor, and returns the first match or
     * null.
     */
    private GetScheduleResItems isHasAppointmentInfo(AppointmentCreateOrderVoReq appointmentCreateOrderVoReq) throws AppointmentException {
        GatewayRequest<GetScheduleReqVO> gatewayRequest =buildScheduleGetwayRequest(appointmentCreateOrderVoReq);
        log.info("预约挂号创建订单 查询号源是否存在 请求his出参："+gatewayRequest);
        GatewayResponse<GetScheduleResVO> gatewayResponse = scheduleApi.getSchedule(gatewayRequest);
        log.info("预约挂号创建订单 查询号源是否存在 请求his出参："+gatewayResponse);
        if (gatewayResponse == null) {
            log.error("挂号排班查询 getSchedule -> his请求无响应");
            throw new AppointmentException("挂号排班查询 his请求无响应");
        }else if (!"1".equals(gatewayResponse.getCode())) {
            log.error("挂号排班查询 getSchedule -> his查询失败 err_code:{},mag:{}",gatewayResponse.getErrCode(),gatewayResponse.getMsg());
            throw new AppointmentException(gatewayResponse.getMsg());
        } else if (gatewayResponse.getData() == null) {
            log.error("挂号排班查询 getSchedule -> his响应实体异常");
            throw new AppointmentException(gatewayResponse.getMsg());
        }else{
            GetScheduleResVO getScheduleResVO = gatewayResponse.getData();
            if(getScheduleResVO.getItems()==null || getScheduleResVO.getItems().isEmpty()){
                log.error("挂号排班查询 getSchedule -> his无排班信息");
                throw new AppointmentException("暂无排班信息");
            }

            List<GetScheduleResItems> scheduleResItemsList = getScheduleResVO.getItems();
            log.info("预约挂号创建订单 查询号源是否存在过滤前医生排班："+scheduleResItemsList);
            scheduleResItemsList = scheduleResItemsList.stream().filter(getScheduleResItems -> getScheduleResItems.getAdmTimeRange().equals(appointmentCreateOrderVoReq.getAdmTimeRange())).collect(Collectors.toList());
            log.info("预约挂号创建订单 查询号源是否存在根据午别过滤出该医生排班："+scheduleResItemsList);
            if(CollectionUtils.isEmpty(scheduleResItemsList)){
                return null;
            }else{
                return scheduleResItemsList.get(0);
            }
        }
    }

    /**
     * Single-day schedule query for the advance flow, with keyword "appointmentCreateOrder".
     */
    private GatewayRequest<GetScheduleReqVO> buildScheduleGetwayRequest(AppointmentCreateOrderVoReq appointmentCreateOrderVoReq){
        GatewayRequest<GetScheduleReqVO> gatewayReq = new GatewayRequest<GetScheduleReqVO>();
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
     * Confirm-register request for an advance booking. schemaId and rbasId both take
     * scheduleHisId. flowNo is the system appointment id, so the HIS reply can be matched to the
     * local record.
     */
    private GatewayRequest<ConfirmRegisterReq> buildConfirmRegisterReq(long sysAppointmentId,AppointmentCreateOrderVoReq appointmentCreateOrderVoReq){
        GatewayRequest<ConfirmRegisterReq> gatewayRequest = new GatewayRequest<>();
        ConfirmRegisterReq confirmRegisterReq = new ConfirmRegisterReq();
        confirmRegisterReq.setCardNo(appointmentCreateOrderVoReq.getPatientCardNo());
        confirmRegisterReq.setSchemaId(appointmentCreateOrderVoReq.getScheduleHisId());
        confirmRegisterReq.setIdNo(appointmentCreateOrderVoReq.getIdNo());
        confirmRegisterReq.setPatientName(appointmentCreateOrderVoReq.getPatientName());
        confirmRegisterReq.setOrderNumber(appointmentCreateOrderVoReq.getOrderNumber());
        confirmRegisterReq.setBeginTime(appointmentCreateOrderVoReq.getStartTime());
        confirmRegisterReq.setEndTime(appointmentCreateOrderVoReq.getEndTime());
        confirmRegisterReq.setIsFirst(appointmentCreateOrderVoReq.getIsFirst());
        //预约金额
        confirmRegisterReq.setRealCost(appointmentCreateOrderVoReq.getRealCost());

        confirmRegisterReq.setRbasId(appointmentCreateOrderVoReq.getScheduleHisId());//这里直接给排班id  直接赋值给【RBAS_ID】

        confirmRegisterReq.setClinicDate(appointmentCreateOrderVoReq.getAdmDate());//出诊日期
        confirmRegisterReq.setClinicTime(appointmentCreateOrderVoReq.getTimeArrange());//出诊时间
        confirmRegisterReq.setTimeArrangeId(appointmentCreateOrderVoReq.getTimeArrangeId());//排班时间段Id
        // Only the MORNING and AFTERNOON ranges set timeFlag. Any other range leaves it unset.
        if (appointmentCreateOrderVoReq.getAdmTimeRange().equals(AdmTimeRangeEnum.MORNING.getValue())){
            confirmRegisterReq.setTimeFlag("0");//0-上午
        }else if (appointmentCreateOrderVoReq.getAdmTimeRange().equals(AdmTimeRangeEnum.AFTERNOON.getValue())){
            confirmRegisterReq.setTimeFlag("1");//1-下午
        }
        confirmRegisterReq.setFlowNo(String.valueOf(sysAppointmentId));
        gatewayRequest.setBody(confirmRegisterReq);
        gatewayRequest.setChannelName(appointmentCreateOrderVoReq.getChannelName());
        gatewayRequest.setChannel(appointmentCreateOrderVoReq.getChannelName());
        gatewayRequest.setOrganCode(propertiesConstant.getOrganCode());
        gatewayRequest.setKeyWord("appointmentCreateOrder");
        gatewayRequest.setTransactionId(String.valueOf(snowflakeIdWorker.nextId()));
        return gatewayRequest;
    }


    /**
     * Same-day confirm request carrying only card, schedule, date, clinic time and time-arrange
     * id.
     */
    private GatewayRequest<ConfirmRegisterReq> buildDayConfirmRegisterReq(long sysAppointmentId,DayAppointmentCreateOrderVoReq createOrderVoReq){
        GatewayRequest<ConfirmRegisterReq> gatewayRequest = new GatewayRequest<>();
        ConfirmRegisterReq dayRegisterReq = new ConfirmRegisterReq();

        dayRegisterReq.setCardNo(createOrderVoReq.getPatientCardNo());
        dayRegisterReq.setRbasId(createOrderVoReq.getScheduleHisId());
        dayRegisterReq.setClinicDate(createOrderVoReq.getAdmDate());//出诊日期

        dayRegisterReq.setClinicTime(createOrderVoReq.getTimeArrange());//出诊时间
        dayRegisterReq.setTimeArrangeId(createOrderVoReq.getTimeArrangeId());//排班时间段Id

        gatewayRequest.setBody(dayRegisterReq);
        gatewayRequest.setChannelName(createOrderVoReq.getChannelName());
        gatewayRequest.setChannel(createOrderVoReq.getChannelName());
        gatewayRequest.setOrganCode(propertiesConstant.getOrganCode());
        gatewayRequest.setKeyWord("dayConfirmRegister");
        gatewayRequest.setTransactionId(String.valueOf(snowflakeIdWorker.nextId()));
        return gatewayRequest;
    }

    private GatewayRequest<DayRegisterReq> buildNewDayConfirmRegisterReq(long sysAppointmentId, DayAppointmentCreateOrderVoReq createOrderVoReq){
        GatewayRequest<DayRegisterReq> gatewayRequest = new GatewayRequest<>();

        DayRegisterReq dayRegisterReq = new DayRegisterReq();
        dayRegisterReq.setCardNo(createOrderVoReq.getPatientCardNo());
        dayRegisterReq.setName(createOrderVoReq.getPatientName());
        dayRegisterReq.setSex(createOrderVoReq.getSex());
        // The contract code is fixed at "01" in this builder.
        dayRegisterReq.setPactCode("01");
        dayRegisterReq.setDeptNo(createOrderVoReq.getDeptCode());
        dayRegisterReq.setDeptName(createOrderVoReq.getLocName());
        dayRegisterReq.setDoctName(createOrderVoReq.getDocName());
        dayRegisterReq.setDoctorNo(createOrderVoReq.getDocCode());
        dayRegisterReq.setRegLeveName(createOrderVoReq.getRegLeveName());
        dayRegisterReq.setRegLeve(createOrderVoReq.getRegLeve());
        dayRegisterReq.setRbasId(createOrderVoReq.getScheduleHisId());
        dayRegisterReq.setNoonID(createOrderVoReq.getNoonID());
        dayRegisterReq.setTimeArrangeId(createOrderVoReq.getTimeArrangeId());//排班时间段Id


        gatewayRequest.setBody(dayRegisterReq);
        gatewayRequest.setChannelName(createOrderVoReq.getChannelName());
        gatewayRequest.setChannel(createOrderVoReq.getChannelName());
        gatewayRequest.setOrganCode(propertiesConstant.getOrganCode());
        gatewayRequest.setKeyWord("dayConfirmRegister");
        gatewayRequest.setTransactionId(String.valueOf(snowflakeIdWorker.nextId()));
        return gatewayRequest;
    }

    /**
     * 根据his预约入参参数{@link AppointmentCreateOrderVoReq} 、
     * his预约服务返回数据{@link PayRegistrationRes}
     * 获取预约挂号订单实体
     *
     * @param sysAppointmentId   系统预约id
     * @param payRegistrationRes his预约服务返回数据{@link PayRegistrationRes}
     * @param createOrderVo      his预约入参参数{@link AppointmentCreateOrderVoReq}
     * @return {@link AppointmentRecordEntity}
     * @throws AppointmentException 自定义异常
     */
    public AppointmentRecordEntity buildSuccessAppointmentRecordEntity(long sysAppointmentId,
                                                                       PayRegistrationRes payRegistrationRes,
                                                                       AppointmentCreateOrderVoReq createOrderVo,
                                                                       GetScheduleResItems getScheduleResItems)
            throws AppointmentException {

        AppointmentRecordEntity appointmentRecordEntity = new AppointmentRecordEntity();

        // Advance WAIT_PAY record built from an HIS pay-registration reply. appointmentId and
        // appointmentNo take the reply's no and receptId takes receiptId, so the reply must be
        // non-null.
        appointmentRecordEntity.setScheduleType(createOrderVo.getAdmTimeRange());
        //预约his记录id
        appointmentRecordEntity.setAppointmentId(payRegistrationRes.getNo());
        //出诊地点
        appointmentRecordEntity.setAdmAddress(getScheduleResItems.getAdmLocation());
        //取号地点
        appointmentRecordEntity.setTakeAddress("");
        //取号时间
        appointmentRecordEntity.setTakeTime("");
        //出诊时间安排段
        appointmentRecordEntity.setAdmTimeRange(createOrderVo.getTimeArrange());
        //医院挂号票据号
        appointmentRecordEntity.setReceptId(payRegistrationRes.getReceiptId());
        //医院挂号流水号
        appointmentRecordEntity.setAppointmentNo(payRegistrationRes.getNo());
        //排班时间范围
        appointmentRecordEntity.setAdmRange(Integer.valueOf(createOrderVo.getAdmTimeRange()));
        //预约就诊日期
        appointmentRecordEntity.setAppointmentTime(DateUtils.stringToSimpleDate(getScheduleResItems.getAdmDate()));
        //预约类型
        appointmentRecordEntity.setAppointmentType(NOT_CURRENT_DAY_APPOINTMENT);
        //挂号日期
        if (Objects.nonNull(createOrderVo.getAdmDate())) {
            // Missing admDate falls back to "start-end", the same rule as the other builders.
            appointmentRecordEntity.setAdmDate(createOrderVo.getAdmDate());
        } else {
            appointmentRecordEntity.setAdmDate(createOrderVo.getStartTime() + "-" + createOrderVo.getEndTime());
        }
        //预约状态
        appointmentRecordEntity.setAppointStatus(AppointmentStatusEnum.WAIT_PAY.getValue());
        //诊疗卡Card号码
        appointmentRecordEntity.setCardId(createOrderVo.getCardId());
        //渠道编码
        appointmentRecordEntity.setChannelCode(createOrderVo.getChannelName());
        //科室code
        appointmentRecordEntity.setDeptCode(createOrderVo.getDeptCode());
        //科室名字
        appointmentRecordEntity.setDeptName(createOrderVo.getLocName());
        //医生code
        appointmentRecordEntity.setDocCode(createOrderVo.getDocCode());
        //医生姓名
        appointmentRecordEntity.setDocName(createOrderVo.getDocName());
        //医院编码
        appointmentRecordEntity.setHospitalCode(createOrderVo.getHospitalCode());
        //医院名字
        appointmentRecordEntity.setHospitalName(createOrderVo.getHospitalName());
        //院内渠道编码
        appointmentRecordEntity.setInnerChannelCode("医院渠道编码");
        appointmentRecordEntity.setKeepSource(new Byte("1"));
        //患者patientCard号码
        appointmentRecordEntity.setPatientCardNo(createOrderVo.getPatientCardNo());
        //备注
        appointmentRecordEntity.setRemark("预约成功,待支付");
        //挂号总金额
        BigDecimal totalFee = new BigDecimal(getScheduleResItems.getRegFee()).add(new BigDecimal(getScheduleResItems.getDiagFee()));
        // doubleValue turns "10.00" + "5.00" into "15.0".
        appointmentRecordEntity.setPayAmount(String.valueOf(totalFee.doubleValue()));
        appointmentRecordEntity.setRegFee(new BigDecimal(getScheduleResItems.getRegFee()));
        //查询卡信息
        CardDetailsInfoRespVO cardDetailsInfoRespVO = this.getCardDetail(createOrderVo.getCardId());
        if (null != cardDetailsInfoRespVO) {
            //患者证件号码
            appointmentRecordEntity.setPatientIdCard(cardDetailsInfoRespVO.getCredNo());
            //患者姓名
            appointmentRecordEntity.setPatientName(cardDetailsInfoRespVO.getPatientName());
            //患者电话
            appointmentRecordEntity.setPatientPhone(cardDetailsInfoRespVO.getTel());
            //患者年龄
            appointmentRecordEntity.setPatientAge(IdCardUtil.getAgeByIdCard(cardDetailsInfoRespVO.getCredNo()));
            //患者性别
            appointmentRecordEntity.setPatientSex(cardDetailsInfoRespVO.getGender().shortValue());
            //his患者id
            appointmentRecordEntity.setPatientId(cardDetailsInfoRespVO.getOrganPmi());
        }
        //服务费
        appointmentRecordEntity.setServiceFee(new BigDecimal("0"));
        //his排班Id
        appointmentRecordEntity.setScheduleHisId(createOrderVo.getScheduleHisId());
        appointmentRecordEntity.setSysAppointmentId(String.valueOf(sysAppointmentId));
        //出诊表主键
        appointmentRecordEntity.setSysScheduleId(String.valueOf(snowflakeIdWorker.nextId()));
        //时间安排表主键
        appointmentRecordEntity.setSysTimeArrangeId(String.valueOf(snowflakeIdWorker.nextId()));
        //userId
        appointmentRecordEntity.setUserId(createOrderVo.getUserId());
        //医生级别及职称
        appointmentRecordEntity.setRegTitleName(getScheduleResItems.getRegTitleName());
        //号别
        appointmentRecordEntity.setScheduleLevelName(getScheduleResItems.getScheduleLevelName());
        appointmentRecordEntity.setHisTimeArrangeId(createOrderVo.getTimeArrangeId());
        return appointmentRecordEntity;
    }

    /**
     * 根据his预约入参参数{@link AppointmentCreateOrderVoReq} 及排班信息获取预约挂号订单实体，并记录就诊序号
     *
     * @param sysAppointmentId      系统预约id
     * @param confirmRegisterResult his确认挂号返回数据{@link ConfirmRegisterRes}
     * @param createOrderVo         his预约入参参数{@link AppointmentCreateOrderVoReq}
     * @param seeNo                 就诊序号
     * @return {@link AppointmentRecordEntity}
     * @throws AppointmentException 自定义异常
     */
    public AppointmentRecordEntity newBuildSuccessAppointmentRecordEntity(long sysAppointmentId,
                                                                          ConfirmRegisterRes confirmRegisterResult,
                                                                          AppointmentCreateOrderVoReq createOrderVo,
                                                                          GetScheduleResItems getScheduleResItems,
                                                                          String seeNo)
            throws AppointmentException {

        // Advance WAIT_PAY record used by appointmentCreateOrder. It reads no HIS reply fields, so
        // null is accepted for confirmRegisterResult. admTimeRange is "start-end" here, the form
        // later split by the withdrawal and confirmation builders.
        AppointmentRecordEntity appointmentRecordEntity = new AppointmentRecordEntity();

        appointmentRecordEntity.setScheduleType(createOrderVo.getAdmTimeRange());
        //院区编码
        appointmentRecordEntity.setHospitalAreaCode(createOrderVo.getHospitalAreaCode());
        //出诊地点
        appointmentRecordEntity.setAdmAddress(getScheduleResItems.getAdmLocation());
        //取号地点
        appointmentRecordEntity.setTakeAddress("");
        //出诊时间安排段
        appointmentRecordEntity.setAdmTimeRange(createOrderVo.getStartTime() + "-" + createOrderVo.getEndTime());
        //排班时间范围
        appointmentRecordEntity.setAdmRange(Integer.parseInt(createOrderVo.getAdmTimeRange()));
        //预约就诊日期
        appointmentRecordEntity.setAppointmentTime(DateUtils.stringToSimpleDate(getScheduleResItems.getAdmDate()));
        //预约类型
        appointmentRecordEntity.setAppointmentType(NOT_CURRENT_DAY_APPOINTMENT);
        //挂号日期
        if (Objects.nonNull(createOrderVo.getAdmDate())) {
            appointmentRecordEntity.setAdmDate(createOrderVo.getAdmDate());
        } else {
            appointmentRecordEntity.setAdmDate(createOrderVo.getStartTime() + "-" + createOrderVo.getEndTime());
        }
        //预约状态
        appointmentRecordEntity.setAppointStatus(AppointmentStatusEnum.WAIT_PAY.getValue());
        //诊疗卡Card号码
        appointmentRecordEntity.setCardId(createOrderVo.getCardId());
        //渠道编码
        appointmentRecordEntity.setChannelCode(createOrderVo.getChannelName());
        //科室code
        appointmentRecordEntity.setDeptCode(createOrderVo.getDeptCode());
        //科室名字
        appointmentRecordEntity.setDeptName(createOrderVo.getLocName());
        //医生code
        appointmentRecordEntity.setDocCode(createOrderVo.getDocCode());
        //医生姓名
        appointmentRecordEntity.setDocName(createOrderVo.getDocName());
        //医院编码
        appointmentRecordEntity.setHospitalCode(createOrderVo.getHospitalCode());
        //医院名字
        appointmentRecordEntity.setHospitalName(createOrderVo.getHospitalName());
        //院内渠道编码
        appointmentRecordEntity.setInnerChannelCode("医院渠道编码");
        // Fee handling as in buildSuccessAppointmentRecordEntity: total stored via doubleValue,
        // regFee kept separately.
        appointmentRecordEntity.setKeepSource(new Byte("1"));
        //患者patientCard号码
        appointmentRecordEntity.setPatientCardNo(createOrderVo.getPatientCardNo());
        //备注
        appointmentRecordEntity.setRemark("预约成功,待支付");
        //挂号总金额
        BigDecimal totalFee = new BigDecimal(getScheduleResItems.getRegFee()).add(new BigDecimal(getScheduleResItems.getDiagFee()));
        appointmentRecordEntity.setPayAmount(String.valueOf(totalFee.doubleValue()));
        appointmentRecordEntity.setRegFee(new BigDecimal(getScheduleResItems.getRegFee()));
        //查询卡信息
        CardDetailsInfoRespVO cardDetailsInfoRespVO = this.getCardDetail(createOrderVo.getCardId());
        if (null != cardDetailsInfoRespVO) {
            //患者证件号码
            appointmentRecordEntity.setPatientIdCard(cardDetailsInfoRespVO.getCredNo());
            //患者姓名
            appointmentRecordEntity.setPatientName(cardDetailsInfoRespVO.getPatientName());
            //患者电话
            appointmentRecordEntity.setPatientPhone(cardDetailsInfoRespVO.getTel());
            //患者年龄
            appointmentRecordEntity.setPatientAge(IdCardUtil.getAgeByIdCard(cardDetailsInfoRespVO.getCredNo()));
            //患者性别
            appointmentRecordEntity.setPatientSex(cardDetailsInfoRespVO.getGender().shortValue());
            //his患者id
            appointmentRecordEntity.setPatientId(cardDetailsInfoRespVO.getOrganPmi());
        }
        //服务费
        appointmentRecordEntity.setServiceFee(new BigDecimal("0"));
        //his排班Id
        appointmentRecordEntity.setScheduleHisId(createOrderVo.getScheduleHisId());
        // The record's key id is the one appointmentCreateOrder generated before the lock.
        appointmentRecordEntity.setSysAppointmentId(String.valueOf(sysAppointmentId));
        //出诊表主键
        appointmentRecordEntity.setSysScheduleId(String.valueOf(snowflakeIdWorker.nextId()));
        //时间安排表主键
        appointmentRecordEntity.setSysTimeArrangeId(String.valueOf(snowflakeIdWorker.nextId()));
        //userId
        appointmentRecordEntity.setUserId(createOrderVo.getUserId());
        //医生级别及职称
        appointmentRecordEntity.setRegTitleName(getScheduleResItems.getRegTitleName());
        //号别
        appointmentRecordEntity.setScheduleLevelName(getScheduleResItems.getScheduleLevelName());
        appointmentRecordEntity.setHisTimeArrangeId(createOrderVo.getTimeArrangeId());
        //就诊序号
        appointmentRecordEntity.setSeeNo(seeNo);
        // seeNo is the visit number from the HIS lock. makeAppointmentCancelLockNumber sends it
        // back to release the slot.
        return appointmentRecordEntity;
    }

    @Override
    public AppointmentRecordEntity getAppointmentRecordBySysAppointmentId(String sysAppointmentId) {
        return appointmentRecordMapper.selectBySysAppointId(sysAppointmentId);
    }

    /**
     * Delegates to the mapper, which decides which rows the delayed cancel touches.
     */
    @Override
    public void autoCancelDelayAppointment(UpdateDelayAppointmentRecordVoReq updateDelayAppointmentRecordVo){
        appointmentRecordMapper.autoCancelDelayAppointment(updateDelayAppointmentRecordVo);
    }

    private void updatePayAppointmentRecord(UpdatePayAppointmentRecordVoReq updatePayAppointmentRecordVo) {
        appointmentRecordMapper.updatePayAppointmentRecord(updatePayAppointmentRecordVo);
    }

    private void updateDoDayRegisterRes(DoDayAppointmentDTO dodayAppointmentDto) {
        appointmentRecordMapper.updateDoDayAppointmentRecord(dodayAppointmentDto);
    }

    /**
     * Pays a same-day order from the hospital card balance. It refuses when a same-day record
     * already exists for the card, department and date. It compares balance and fee in cents,
     * reports a shortfall, and otherwise calls payCallBackService.updateStatus and pushes a notice
     * asynchronously.
     */
    @Override
    public BaseResponse dayAppointmentPay(DayAppointmentPayVoReq payDto, HttpServletRequest request)
            throws InHospitalException {
        List<AppointmentRecordEntity> recordRes = appointmentRecordMapper
                .selectByTime(payDto.getAdmDate(), payDto.getCardId(), payDto.getDeptCode(), String.valueOf(CURRENT_DAY_APPOINTMENT));
        if (recordRes.size() > 0) {
            return BaseResponse.error("挂号失败，该就诊人已有本科室挂号单,请选择其他日期或其他科室");
        }

        AppointmentRecordEntity appointmentRecordEntity = appointmentRecordMapper.selectBySysAppointId(payDto.getSysAppointmentId());
        AppointmentPayVoReq his = new AppointmentPayVoReq();
        his.setOutTradeNo(appointmentRecordEntity.getSysAppointmentId());
        String openId = payDto.getOpenId();
        BigDecimal centfee = new BigDecimal("100");
        // Fee in cents from regFee. Example: 12.00 gives 1200.
        String totalfee = String.valueOf(appointmentRecordEntity.getRegFee().multiply(centfee).intValue());

        RechargeCardToHosReqVo rechargeCardToHosReqVo = new RechargeCardToHosReqVo();
        rechargeCardToHosReqVo.setCardNo(appointmentRecordEntity.getPatientCardNo());
        rechargeCardToHosReqVo.setChannelCode(payDto.getChannelCode());
        rechargeCardToHosReqVo.setHosCode(appointmentRecordEntity.getHospitalCode());
        BaseResponse<QueryAccountInfoResVo> accountResponse = iCardService.queryCardAccount(rechargeCardToHosReqVo);
        // A code other than "1" from the card service is returned with its message.
        if (!"1".equals(accountResponse.getCode())) {
            return BaseResponse.error(accountResponse.getMsg());
        } else {
            QueryAccountInfoResVo queryAccountInfoResVo = accountResponse.getData();
            // Balance converted to cents. Example: "8.5" gives 850, which is below 1200.
            BigDecimal vacancy = new BigDecimal(queryAccountInfoResVo.getVacancy()).multiply(centfee);
            int yue= vacancy.compareTo(new BigDecimal(totalfee));
            if (yue < 0) {
                // Shortfall in cents back to yuan: 1200 − 850 = 350, and 350 / 100 = 3.5. Division
                // by 100 always has an exact result, so divide needs no rounding mode.
                BigDecimal subtract = new BigDecimal(totalfee).subtract(vacancy);
                String amountDue = subtract.divide(centfee).toString();
                HealthRegisteredResVo healthRegisteredResVo = new HealthRegisteredResVo();
                healthRegisteredResVo.setMessage("余额不足,请充值!卡余额:"+queryAccountInfoResVo.getVacancy().toString()+",应补缴:"+amountDue);
                healthRegisteredResVo.setSumMoney(amountDue);
                // A shortfall is returned as a success response whose data holds the message and
                // amount, so callers must inspect the data.
                return BaseResponse.success(healthRegisteredResVo);
            }
        }


        //卡余额充足，更新预约状态
        UpdateStatusVoReq updateStatusVoReq = new UpdateStatusVoReq();
        updateStatusVoReq.setSysAppointmentId(payDto.getSysAppointmentId());
        try {
            // updateStatus failures are returned as an error response. The notice is not sent.
            payCallBackService.updateStatus(updateStatusVoReq);
        } catch (AppointmentException e) {
            return BaseResponse.error(e.getMessage());
        }


        // Written by dayAppointmentCreateOrder under "<id>_authCode". It is null when no auth code
        // was given or the 12 hours have passed.
        String authCode = jedisCluster.get(payDto.getSysAppointmentId() + "_authCode");

        //异步推送支付宝
        taskExecutor.execute(() -> {
            // Push errors are logged only. The caller has already received success.
            try {
                //模板推送
                pushService.alipayAppointmentSuccessMsgPush(String.valueOf(payDto.getSysAppointmentId()), "1", authCode);
            } catch (Exception e) {
                log.error("推送失败", e);
            }
        });
        return BaseResponse.success();
    }


    /**
     * Returns the text between the last '[' and the first ']'. Example: "a[b]c" gives "b". Without
     * '[' the start is index 0, and "[a][b]" throws because the first ']' comes before the last
     * '['.
     */
    public static String handle(String string) {
        String substring = string.substring(string.lastIndexOf("[") + 1, string.indexOf("]"));
        return substring;
    }

    /**
     * Starts payment for a pending order. A cached pay result under HBBD-ZFCS-<id> is returned
     * unchanged for 310 seconds, so repeated clicks reuse it. ALIPAY pays payAmount through
     * payUtil. Every other channel pays regFee in cents through aggregated pay and queues a
     * timeout message.
     */
    @Override
    public BaseResponse appointmentPay(DayAppointmentPayVoReq dayAppointmentPayVoReq, HttpServletRequest request) throws InHospitalException, AppointmentException {
        log.info("*******************getAdmDate:{}----getUserId:{}--------getDeptCode:{}",
                dayAppointmentPayVoReq.getAdmDate(), dayAppointmentPayVoReq.getCardId(), dayAppointmentPayVoReq.getDeptCode());
        // 当人当天、当科室只能有1单有效订单 所以需要查询同科室是否有有效订单
        List<AppointmentRecordEntity> recordEntity = appointmentRecordMapper.selectByTime(dayAppointmentPayVoReq.getAdmDate(), dayAppointmentPayVoReq.getCardId(), dayAppointmentPayVoReq.getDeptCode(), String.valueOf(NOT_CURRENT_DAY_APPOINTMENT));
        // Only advance records (type "1") are checked here, for the same card, department and
        // date.
        if (recordEntity.size() > 0) {
           return BaseResponse.error("挂号失败，该就诊人已有本科室挂号单,请选择其他日期或其他科室");
        }
        // 支付url
        Object payStr = redisTemplate.opsForValue().get("HBBD-ZFCS-" + dayAppointmentPayVoReq.getSysAppointmentId());
        if (null != payStr) {
            return BaseResponse.success(payStr.toString());
        }
        // 查询出预约挂号单信息
        AppointmentRecordEntity appointmentRecordEntity = appointmentRecordMapper.selectBySysAppointId(dayAppointmentPayVoReq.getSysAppointmentId());
        if (null == appointmentRecordEntity) {
            return BaseResponse.error("此状态不能支付,请刷新查看");
        }

        // 通过业务编码 查看回调地址和申请人key
        ServiceMerchantConfigEntity serviceMerchantConfigEntity = serviceMerchantConfigMapper.selectByMerSeqAndSysSeq(propertiesConstant.getMchCode(), propertiesConstant.getBizSysSeqGH());
        if(null == serviceMerchantConfigEntity){
            return BaseResponse.error("业务配置信息为空，支付失败");
        }
        AppointmentPayVoReq appointmentPayVoReq = new AppointmentPayVoReq();
        appointmentPayVoReq.setOutTradeNo(appointmentRecordEntity.getSysAppointmentId());
        String openId = dayAppointmentPayVoReq.getOpenId();

        log.info("当前支付方式为->{}", dayAppointmentPayVoReq.getPayChannel());
        if (null != dayAppointmentPayVoReq.getPayChannel() && dayAppointmentPayVoReq.getPayChannel().equals("ALIPAY")) {
            // 支付宝调用支付接口
            PayRequestVoReq payRequestVoReq = new PayRequestVoReq();
            payRequestVoReq.setMchCode(propertiesConstant.getMchCode());
            payRequestVoReq.setOutTradeNo(appointmentRecordEntity.getSysAppointmentId());
            payRequestVoReq.setPayChannel(dayAppointmentPayVoReq.getPayChannel());
            payRequestVoReq.setPayType(dayAppointmentPayVoReq.getPayType());
            payRequestVoReq.setProductInfo(appointmentRecordEntity.getPatientName() + "HLWYY_预约挂号缴费");
            payRequestVoReq.setServiceCode(ServiceCodeEnum.DAY_APPOINTMENT.getValue());
            payRequestVoReq.setActuallyAmount(new BigDecimal(appointmentRecordEntity.getPayAmount()));
            payRequestVoReq.setTotalAmount(new BigDecimal(appointmentRecordEntity.getPayAmount()));
            payRequestVoReq.setUserSign(dayAppointmentPayVoReq.getOpenId());
            payRequestVoReq.setNonceStr(SignUtil.getNonceStr());
            payRequestVoReq.setApplyCode(serviceMerchantConfigEntity.getMerchantSeq());//业务编码 当日挂号
            payRequestVoReq.setPayNotifyUrl(propertiesConstant.getPayNotifyUrl());

            // The signature covers all fields set above, and sign is set afterwards.
            Map<String, String> map = SignUtil.getKeyAndValue(payRequestVoReq);
            //签名回传
            String sign = SignUtil.createSign(map, serviceMerchantConfigEntity.getApplyKey());
            payRequestVoReq.setSign(sign);
            BaseResponse<String> baseResponse = payUtil.payCreateOrder(payRequestVoReq);
            // Only code "0" counts as failure. Any other code caches the data and returns the
            // response.
            if (baseResponse.getCode().equals("0")) {
                return BaseResponse.error("拉起支付失败");
            }
            // Caches the pay data for 310 seconds under the same key that
            // appointmentRegistrationToBePaid reads.
            redisTemplate.opsForValue().set("HBBD-ZFCS-" + appointmentRecordEntity.getSysAppointmentId(), baseResponse.getData(), 310, TimeUnit.SECONDS);
            log.info("当日挂号支付出参：" + JSON.toJSONString(baseResponse));
            return baseResponse;
        } else {
            // 聚合支付
            HashMap<String, Object> map = new HashMap<>();
            PolymerizationReq polymerizationReq = new PolymerizationReq();
            polymerizationReq.setBody(appointmentRecordEntity.getPatientName() + "HLWYY_预约挂号缴费");
            polymerizationReq.setCardNo(appointmentRecordEntity.getPatientCardNo());
            polymerizationReq.setMachineNo("wechat");
            polymerizationReq.setMethod("8");
            polymerizationReq.setType("2");
            polymerizationReq.setShowUrl("showUrl");
            polymerizationReq.setSubAppid(propertiesConstant.getSubAppid());
            BigDecimal bigDecimal = new BigDecimal("100");
            // Aggregated pay charges regFee converted to cents, for example 12.00 as 1200, while
            // the ALIPAY branch charges the total payAmount.
            String totalfee = String.valueOf(appointmentRecordEntity.getRegFee().multiply(bigDecimal).intValue());
            polymerizationReq.setTotalFee(totalfee);
            polymerizationReq.setSubject(appointmentRecordEntity.getPatientName() + "HLWYY_预约挂号缴费");
            polymerizationReq.setReturnUrl("ReturnUrl");
            polymerizationReq.setOpenid(dayAppointmentPayVoReq.getOpenId());
            polymerizationReq.setPatientName(appointmentRecordEntity.getPatientName());
            map.put("polymerizationReq", polymerizationReq);
            // Code "001" selects aggregated payment. The reply supplies resultCode, payUrl and
            // outTradeNo.
            PolymerizationRes encrypt = encryptUtils.encrypt("001", map, propertiesConstant.getPolymerization(), PolymerizationRes.class);
            String resultCode = encrypt.getResultCode();
            BaseResponse baseResponse = new BaseResponse();
            if (Objects.equals(encrypt.getResultCode(), "0")) {
                // 获取到支付链接
                String payUrl = encrypt.getPayUrl();
                // outTradeNo is stored as the record's payTransationId, which later serves as the
                // refund out trade number and the confirmation flow number.
                String outTradeNo = encrypt.getOutTradeNo();
                // 更新订单渠道订单号
                appointmentRecordMapper.updatePayTransationIdBysysId(appointmentRecordEntity.getSysAppointmentId(), outTradeNo);
                // 发送延迟消息
                // 发布消息 订单超时 ---- 预约挂号待支付
                PayOrder payOrder = new PayOrder();
                // The message delay is whatever NumberTimeEnum maps number 1 to. Type 2 is carried
                // in the payload for the consumer.
                payOrder.setNumber(1);
                payOrder.setType(2);
                payOrder.setId(appointmentRecordEntity.getSysAppointmentId());
                OrderMqUtils.senderDelayedOrderOutTradeNo(rabbitTemplate, JSON.toJSONString(payOrder), NumberTimeEnum.getDisplay(payOrder.getNumber()));
                // Here the cached value is the pay URL. The ALIPAY branch caches the platform data
                // under the same key.
                redisTemplate.opsForValue().set("HBBD-ZFCS-" + appointmentRecordEntity.getSysAppointmentId(), payUrl, 310, TimeUnit.SECONDS);
                return BaseResponse.success(payUrl);
            } else {
                return BaseResponse.error("支付失败，请稍后重试！");
            }

        }


    }

    /**
     * Returns the cached pay URL while its 310-second entry lives. After that, it asks the user to
     * book again.
     */
    @Override
    public BaseResponse<String> appointmentRegistrationToBePaid(String sysAppointmentId) {
        //查询redis中是否有效
        log.info("预约挂号待支付入参 - >{}", sysAppointmentId);
        Object objectPayUrl = redisTemplate.opsForValue().get("HBBD-ZFCS-" + sysAppointmentId);
        String payUrl = Convert.toStr(objectPayUrl);
        log.info("redis出参 - >{}", payUrl);
        if ((null != objectPayUrl) && (null != payUrl)) {
            return BaseResponse.success(payUrl);
        }
        return BaseResponse.error("该订单已过期 请重新预约");
    }


    /**
     * Takes the advance slot lock for 300 s, then asks HIS to lock the slot and returns the visit
     * number (mark). Example: card P1, department D1, doctor K1 give "HBBD-YYGH-SH-P1-D1-K1"
     * followed directly by admDate. A held lock means a pending order exists.
     */
    public String reservationRegistrationLock(AppointmentRecordEntity appointmentRecordEntitysh) throws AppointmentException {

        log.info("redis锁号key为{}", "HBBD-YYGH-SH-" + appointmentRecordEntitysh.getPatientCardNo() + "-" + appointmentRecordEntitysh.getDeptCode() + "-" + appointmentRecordEntitysh.getDocCode() + appointmentRecordEntitysh.getAdmDate());
        Boolean locked = redisTemplate.opsForValue().setIfAbsent("HBBD-YYGH-SH-" + appointmentRecordEntitysh.getPatientCardNo() + "-" + appointmentRecordEntitysh.getDeptCode() + "-" + appointmentRecordEntitysh.getDocCode() + appointmentRecordEntitysh.getAdmDate(), Convert.toStr(snowflakeIdWorker.nextId()), 300, TimeUnit.SECONDS);
        if (!locked) {
            throw new AppointmentException("请检查是否有待支付订单");
        }
        // On HIS failure appointmentLockNumber deletes the key itself. On success the key stays
        // until cancel, withdrawal or the 300-second expiry.
        ReservationLockNumberRes reservationLockNumberRes = appointmentLockNumber(appointmentRecordEntitysh);
        return reservationLockNumberRes.getMark();
    }


    /**
     * Sends a type "1" lock request to the HIS front service. Every failure deletes the Redis key
     * and ends in one AppointmentException prefixed "锁号异常", because the catch also wraps the
     * method's own throws.
     */
    private ReservationLockNumberRes appointmentLockNumber(AppointmentRecordEntity appointmentRecordEntity) throws AppointmentException {

        try {
            log.info("his锁号方法入参 AppointmentLockNumber - > {}", JSON.toJSONString(appointmentRecordEntity));
            // 第二步 向HIS发送锁号接口
            ReservationLockNumberReq reservationLockNumberReq = new ReservationLockNumberReq();
            reservationLockNumberReq.setDeptCode(appointmentRecordEntity.getDeptCode());
            reservationLockNumberReq.setDoctCode(appointmentRecordEntity.getDocCode());
            // noonId is admRange as text, and timePoint is admTimeRange, which holds only the
            // start time in appointmentCreateOrder.
            reservationLockNumberReq.setNoonId(Convert.toStr(appointmentRecordEntity.getAdmRange()));
            reservationLockNumberReq.setDate(appointmentRecordEntity.getAdmDate());
            reservationLockNumberReq.setTimePoint(appointmentRecordEntity.getAdmTimeRange());
            reservationLockNumberReq.setScheamID(appointmentRecordEntity.getScheduleHisId());
            reservationLockNumberReq.setType("1");
            // 创建前置参数
            FrontRequest<ReservationLockNumberReq> frontRequest = new FrontRequest();
            frontRequest.setTransactionId(Convert.toStr(snowflakeIdWorker.nextId()));
            frontRequest.setBody(reservationLockNumberReq);
            frontRequest.setChannelName("appointmentRegistrationLock");
            log.info("请求his锁号接口入参 - > {} 请求地址 - >{}", JSON.toJSON(frontRequest), hisFontUrl + "/appoint/appointmentRegistrationLock");
            String post = HttpUtil.post(hisFontUrl + "/appoint/appointmentRegistrationLock", JSON.toJSONString(frontRequest));
            log.info("请求his锁号出参 - > {}", JSON.toJSONString(post));
            ReservationLockNumberRes reservationLockNumberRes = JSON.parseObject(post, ReservationLockNumberRes.class);
            log.info("请求his锁号出参转对象后 - > {}", JSON.toJSONString(reservationLockNumberRes));
            // A reply that fails to parse, and a null result field, also reach the catch below,
            // which deletes the key.
            if (null == reservationLockNumberRes) {
                redisTemplate.delete("HBBD-YYGH-SH-" + appointmentRecordEntity.getPatientCardNo() + "-" + appointmentRecordEntity.getDeptCode() + "-" + appointmentRecordEntity.getDocCode() + appointmentRecordEntity.getAdmDate());
                throw new AppointmentException("锁号失败 请返回重试");
            } else if (reservationLockNumberRes.getResult().equals("-1")) {
                redisTemplate.delete("HBBD-YYGH-SH-" + appointmentRecordEntity.getPatientCardNo() + "-" + appointmentRecordEntity.getDeptCode() + "-" + appointmentRecordEntity.getDocCode() + appointmentRecordEntity.getAdmDate());
                throw new AppointmentException(reservationLockNumberRes.getErr());
            } else if (null == reservationLockNumberRes.getMark()) {
                // Explicit failures delete the key here and again in the catch.
                redisTemplate.delete("HBBD-YYGH-SH-" + appointmentRecordEntity.getPatientCardNo() + "-" + appointmentRecordEntity.getDeptCode() + "-" + appointmentRecordEntity.getDocCode() + appointmentRecordEntity.getAdmDate());
                throw new AppointmentException("锁号失败 请返回重试 信息信息:" + reservationLockNumberRes.getErr());
            }
            return reservationLockNumberRes;
        } catch (Exception e) {
            log.info("锁号出现异常{}", e.getMessage());
            redisTemplate.delete("HBBD-YYGH-SH-" + appointmentRecordEntity.getPatientCardNo() + "-" + appointmentRecordEntity.getDeptCode() + "-" + appointmentRecordEntity.getDocCode() + appointmentRecordEntity.getAdmDate());
            throw new AppointmentException("锁号异常" + e.getMessage());
        }
    }

    /**
     * 取消锁号方法
     */
    @Override
    public ReservationLockNumberRes makeAppointmentCancelLockNumber(AppointmentRecordEntity appointmentRecordEntity) throws AppointmentException {

        // 向HIS发送取消锁号接口
        ReservationLockNumberReq reservationLockNumberReq = new ReservationLockNumberReq();
        // Release request: type "2", timePoint is the part of admTimeRange before '-', and seeNo
        // is the visit number from the lock. An HTTP failure throws before the Redis key is
        // touched. After any reply the key is deleted.
        reservationLockNumberReq.setDeptCode(appointmentRecordEntity.getDeptCode());
        reservationLockNumberReq.setDoctCode(appointmentRecordEntity.getDocCode());
        reservationLockNumberReq.setNoonId(Convert.toStr(appointmentRecordEntity.getAdmRange()));
        reservationLockNumberReq.setDate(appointmentRecordEntity.getAdmDate());
        reservationLockNumberReq.setTimePoint(dealWithadmTimeRange(appointmentRecordEntity.getAdmTimeRange()));
        reservationLockNumberReq.setScheamID(appointmentRecordEntity.getScheduleHisId());
        reservationLockNumberReq.setType("2");
        reservationLockNumberReq.setSeeNo(appointmentRecordEntity.getSeeNo());
        // 创建前置参数
        FrontRequest<ReservationLockNumberReq> frontRequest = new FrontRequest();
        frontRequest.setTransactionId(Convert.toStr(snowflakeIdWorker.nextId()));
        frontRequest.setBody(reservationLockNumberReq);
        frontRequest.setChannelName("appointmentRegistrationLock");
        log.info("请求his取消锁号接口入参 - > {}", JSON.toJSON(frontRequest));
        String post = null;
        try {
            post = HttpUtil.post(hisFontUrl + "/appoint/appointmentRegistrationLock", JSON.toJSONString(frontRequest));
        } catch (Exception e) {
            log.info("取消锁号出现异常{}", e.getMessage());
            throw new AppointmentException("取消锁号异常 请返回重试 详细信息:" + e.getMessage());
        }
        log.info("请求his取消锁号出参 - > {}", JSON.toJSONString(post));
        ReservationLockNumberRes reservationLockNumberRes = JSON.parseObject(post, ReservationLockNumberRes.class);
        // Deleted before the reply is checked, so the local lock is released even when HIS refuses
        // the release.
        Boolean delete = redisTemplate.delete("HBBD-YYGH-SH-" + appointmentRecordEntity.getPatientCardNo() + "-" + appointmentRecordEntity.getDeptCode() + "-" + appointmentRecordEntity.getDocCode() + appointmentRecordEntity.getAdmDate());
        log.info("号源解锁后 需要同步删除redis key 当前删除redis key结果 - > {}", delete);


        // A null reply or result "-1" marks the record CANCEL through updateCancelPayStatus, with
        // the HIS error as remark for "-1", and then throws.
        if (null == reservationLockNumberRes) {
            appointmentRecordMapper.updateCancelPayStatus(appointmentRecordEntity.getSysAppointmentId(), Convert.toStr(AppointmentStatusEnum.CANCEL.getValue()), null);
            throw new AppointmentException("取消锁号失败 请返回重试");
        } else if (reservationLockNumberRes.getResult().equals("-1")) {
            appointmentRecordMapper.updateCancelPayStatus(appointmentRecordEntity.getSysAppointmentId(), Convert.toStr(AppointmentStatusEnum.CANCEL.getValue()), reservationLockNumberRes.getErr());
            throw new AppointmentException("取消锁号失败 请返回重试 详细信息:" + reservationLockNumberRes.getErr());
        }
        return reservationLockNumberRes;
    }

    /**
     * Returns the text before the first '-'. Example: "08:00-08:30" gives "08:00". Without '-' the
     * whole string is returned. Null, or a string made only of '-', becomes "请选择就诊时段".
     */
    private String dealWithadmTimeRange(String admTimeRange) throws AppointmentException {
        try {
            String[] split = admTimeRange.split("-");
            if (split.length == 0) {
                throw new AppointmentException("请选择就诊时段");
            }
            return split[0];
        } catch (Exception e) {
            throw new AppointmentException("请选择就诊时段");
        }
    }

    /**
     * Posts the pay request to payUrl and returns the parsed response. A background task extracts
     * the prepay id from the data and caches it in the cluster under the out trade number for
     * 518400 s (six days).
     */
    private BaseResponse<String> payCreateOrder(AppointmentPayVoReq appointmentPayVoReq) {
        try {
            String body = HttpKit.jsonPost(propertiesConstant.getPayUrl(), JSON.toJSONString(appointmentPayVoReq));
            BaseResponse<String> baseResponse = JSONObject.toJavaObject(JSONObject.parseObject(body), BaseResponse.class);
            log.info("baseResponse: " + baseResponse);
            taskExecutor.execute(() -> {
                String data = baseResponse.getData();
                // 10 is the length of "prepay_id=". Example: data containing
                // prepay_id=wx1","paySign yields "wx1". Failures here happen on the executor
                // thread and do not affect the returned response.
                String prepayId = data.substring(data.indexOf("prepay_id=") + 10, data.indexOf("\",\"paySign"));
                log.info("prepayId: " + prepayId);
                // Use out_trade_no as redis's key
                String sysAppointmentId = appointmentPayVoReq.getOutTradeNo();
                jedisCluster.set(sysAppointmentId, prepayId);
                jedisCluster.expire(sysAppointmentId, 6 * 24  * 60 * 60);
            });
            return baseResponse;
        } catch (Exception e) {
            log.error("发起支付失败" + e.getMessage());
            return BaseResponse.error("支付失败，请稍后重试！");
        }
    }

    /**
     * 构建预约挂号确认订单
     *
     * @param appointmentRecordEntity
     * @param responseNotifyRestVo
     */
    private GatewayRequest<ConfirmRegisterReq> buildPayRegistrationReq(AppointmentRecordEntity appointmentRecordEntity,ResponseNotifyRestVo responseNotifyRestVo) {
        // Confirmation request after payment. ALIPAY uses the notification's trade number for
        // flowNo and transNo and its out trade number for orderNumber. Other channels use the
        // record's payTransationId for payChannel and flowNo and the notification's orderNo for
        // the rest.
        GatewayRequest<ConfirmRegisterReq> gatewayRequest = new GatewayRequest<>();
        ConfirmRegisterReq payRegistrationReq = new ConfirmRegisterReq();
        PayRegistrationMsg payRegistrationMsg = new PayRegistrationMsg();

        payRegistrationReq.setCardNo(appointmentRecordEntity.getPatientCardNo());
        log.info("当前支付方式为->{}",responseNotifyRestVo.getPayChannel());
        //支付宝流水号
        if (null!=responseNotifyRestVo.getPayChannel() && responseNotifyRestVo.getPayChannel().equals("ALIPAY")){
            payRegistrationReq.setPayChannel(responseNotifyRestVo.getPayChannel());
            payRegistrationReq.setFlowNo(responseNotifyRestVo.getTradeNo());
            payRegistrationReq.setOrderNumber(responseNotifyRestVo.getOutTradeNo());
            payRegistrationReq.setTransNo(responseNotifyRestVo.getTradeNo());
            payRegistrationMsg.setOrderid(responseNotifyRestVo.getTradeNo());
        }else {
            payRegistrationReq.setPayChannel(appointmentRecordEntity.getPayTransationId());
            payRegistrationReq.setFlowNo(appointmentRecordEntity.getPayTransationId());
            payRegistrationReq.setOrderNumber(responseNotifyRestVo.getOrderNo());
            payRegistrationReq.setTransNo(responseNotifyRestVo.getOrderNo());
            payRegistrationMsg.setOrderid(responseNotifyRestVo.getOrderNo());

        }
        payRegistrationReq.setPatientName(appointmentRecordEntity.getPatientName());
        payRegistrationReq.setRegFee(appointmentRecordEntity.getRegFee().toString());
        payRegistrationReq.setRelaPhone(appointmentRecordEntity.getPatientPhone());
        payRegistrationReq.setIdNo(appointmentRecordEntity.getPatientIdCard());
        payRegistrationReq.setSchemaId(appointmentRecordEntity.getScheduleHisId());
        // sortId takes the record's takeTime. isFirst is fixed at "1".
        payRegistrationReq.setSortId(appointmentRecordEntity.getTakeTime());
        payRegistrationReq.setIsFirst("1");
        String admTimeRange = appointmentRecordEntity.getAdmTimeRange();
        // admTimeRange must be "start-end". Example: "14:00-14:30" gives begin "14:00" and end
        // "14:30".
        String[] split = admTimeRange.split("-");
        payRegistrationReq.setBeginTime(split[0]);
        payRegistrationReq.setEndTime(split[1]);
        payRegistrationMsg.setPayment(appointmentRecordEntity.getPayAmount());
        payRegistrationMsg.setSuccess("Y");

        gatewayRequest.setBody(payRegistrationReq);
        gatewayRequest.setChannelName(ChannelEnum.getDisplay(appointmentRecordEntity.getChannelCode()));
        gatewayRequest.setChannel(appointmentRecordEntity.getChannelCode());
        // organCode is the record's hospital code, whereas the other gateway builders use the
        // configured organ code.
        gatewayRequest.setOrganCode(appointmentRecordEntity.getHospitalCode());
        gatewayRequest.setKeyWord("PayRegistrationReq");
        // The transaction id is a millisecond timestamp rather than a snowflake id.
        gatewayRequest.setTransactionId(String.valueOf(System.currentTimeMillis()));
        return gatewayRequest;
    }

    /**
     * Marks schedule detail rows for every time-arrange id of the schedule item. The mapper
     * receives the ids as one pre-quoted string.
     */
    private void updateScheduleSourceNo(GetScheduleResItems getScheduleResItems, AppointmentCreateOrderVoReq appointmentCreateOrderVoReq) {
        UpdateScheduleDetailDTO updateScheduleDetailDTO = new UpdateScheduleDetailDTO();
        List<String> timeArrangeIdList = new ArrayList<>();
        updateScheduleDetailDTO.setHospitalCode(appointmentCreateOrderVoReq.getHospitalCode());
        updateScheduleDetailDTO.setScheduleId(getScheduleResItems.getScheduleId());
        for (TimeArrangeItems timeArrangeItems : getScheduleResItems.getTimeArrangeItems()) {
            timeArrangeIdList.add(timeArrangeItems.getTimeArrangeId());
        }
        // Example: ids a and b give "'a','b'". An empty list gives "''".
        String timeArrangeId = "'" + StringUtils.join(timeArrangeIdList, "','") + "'";
        updateScheduleDetailDTO.setTimeArrangeId(timeArrangeId);
        scheduleDetailRecordMapper.updateByGetScheduleResItems(updateScheduleDetailDTO);
    }

    private void updateScheduleByDayAppointmentCreateOrderVoReq(DayAppointmentCreateOrderVoReq dayAppointmentCreateOrderVoReq) {
        scheduleRecordMapper.updateScheduleByDayAppointmentCreateOrderVoReq(dayAppointmentCreateOrderVoReq);
    }

    /**
     * 预约确认时构建获取his排班网关请求
     *
     * @param confirmAppointmentVo
     */
    private GatewayRequest<GetScheduleReqVO> buildConfirmScheduleGetwayRequest(ConfirmAppointmentVo confirmAppointmentVo) {
        // Confirmation-time schedule query with channel fixed to USER_APPLETS and keyword
        // "confirmAppointmentVo".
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
     * 根据预约确认的请求，调用his接口，获取该医生在该时段的排班信息
     */
    private List<GetScheduleResItems> getHisDaySchedule(ConfirmAppointmentVo confirmAppointmentVo) {
        // Every failure returns an empty list instead of throwing, so confirmAppointment raises a
        // single ScheduleException for all of them.
        GatewayRequest<GetScheduleReqVO> gatewayRequest = buildConfirmScheduleGetwayRequest(confirmAppointmentVo);
        GatewayResponse<GetScheduleResVO> gatewayResponse = scheduleApi.getSchedule(gatewayRequest);
        // 如果返回空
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

        // Exact matches on docCode, then on admTimeRange.
        getScheduleResItemsList = getScheduleResItemsList.stream().filter(getScheduleResItems -> getScheduleResItems.getDocCode().equals(confirmAppointmentVo.getDocCode())).collect(Collectors.toList());
        getScheduleResItemsList = getScheduleResItemsList.stream().filter(getScheduleResItems -> getScheduleResItems.getAdmTimeRange().equals(confirmAppointmentVo.getAdmTimeRange())).collect(Collectors.toList());
        return getScheduleResItemsList;
    }

    /**
     * 根据预约确认的请求，调用his接口，获取该时段的排班信息
     */
    private List<GetScheduleResItems> getHisSchedule(ConfirmAppointmentVo confirmAppointmentVo) {
        // Same as getHisDaySchedule but without the doctor filter. Only admTimeRange narrows the
        // items.
        GatewayRequest<GetScheduleReqVO> gatewayRequest = buildConfirmScheduleGetwayRequest(confirmAppointmentVo);
        GatewayResponse<GetScheduleResVO> gatewayResponse = scheduleApi.getSchedule(gatewayRequest);
        // 如果返回空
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
     * 预约确认订单封装返回实体
     *
     * @param getScheduleResItems his排班信息
     * @param confirmAppointVo    预约确认请求
     */
    private ConfirmAppointmentVo buildConfirmAppointmentVo(GetScheduleResItems getScheduleResItems, ConfirmAppointmentVo confirmAppointVo) {
        // Copies only the listed display fields into a new object, so any field not copied here is
        // dropped. Slots come from HIS, and a missing list becomes empty.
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
        confirmAppointmentVo.setAppointmentType(confirmAppointVo.getAppointmentType());

        List<TimeArrangeItems> timeArrangeItemsList = getScheduleResItems.getTimeArrangeItems();
        if (CollectionUtils.isEmpty(timeArrangeItemsList)) {
            confirmAppointmentVo.setTimeArrangeItems(new ArrayList<>());
        } else {
            confirmAppointmentVo.setTimeArrangeItems(timeArrangeItemsList);
        }
        return confirmAppointmentVo;
    }

    /**
     * Admin refund dispatched on type. "1" refunds an appointment through appointRefund. "2"
     * refunds an outpatient order by money and receiptId. "3" refunds an inpatient deposit, which
     * also needs its pay order for DealSeq. Success sets ALREADY_REFUND_CONFIRM, and an unknown
     * type gets "请求参数有误".
     */
    @Override
    public BaseResponse<String> appointmentRefund(Refund refund){
        log.info("管理端退费请求入参refund:{}", JSON.toJSONString(refund));
        String type = refund.getType();
        String id = refund.getId();
        //1挂号 2门诊缴费 3住院预交金
        if(Objects.equals("1",type)){
            AppointmentRecordEntity appointmentRecordEntity = appointmentRecordMapper.selectBySysAppointId(id);
            log.info("管理员退款挂号订单appointmentRecordEntity:{}",JSON.toJSONString(appointmentRecordEntity));
            if (Objects.isNull(appointmentRecordEntity)) {
                return BaseResponse.error("订单不存在");
            }
            // A status of 7 is rejected before any refund call is made.
            if (Objects.equals(appointmentRecordEntity.getAppointStatus(), AppointmentStatusEnum.PAY.getValue())) {
                return BaseResponse.error("订单正常，无法退费");
            }
            // Any status other than PAY reaches the refund, including states where a refund was
            // already made.
            BaseResponse<String> baseResponse = appointRefund(appointmentRecordEntity);
            if("1".equals(baseResponse.getCode())){
                // A minimal entity carrying only id, status and remark, so the selective update
                // leaves every other column as stored.
                AppointmentRecordEntity newAppointmentRecordEntity = new AppointmentRecordEntity();
                newAppointmentRecordEntity.setAppointStatus(AppointmentStatusEnum.ALREADY_REFUND_CONFIRM.getValue());
                newAppointmentRecordEntity.setRemark(AppointmentStatusEnum.ALREADY_REFUND_CONFIRM.getDisplay());
                newAppointmentRecordEntity.setId(appointmentRecordEntity.getId());
                appointmentRecordMapper.updateByPrimaryKeySelective(newAppointmentRecordEntity);
                return BaseResponse.success();
            }
            return BaseResponse.error(baseResponse.getMsg());
        }
        if(Objects.equals("2",type)){
            OpBusinessOrderEntity orderEntity = opBusinessOrderEntityMapper.selectByOutPatientId(id);
            log.info("管理员退款门诊订单orderEntityy:{}",JSON.toJSONString(orderEntity));
            if (Objects.isNull(orderEntity)) {
                return BaseResponse.error("订单不存在");
            }
            // An order status of 2 is rejected before any refund call is made.
            if (Objects.equals(orderEntity.getStatus(), 2)) {
                return BaseResponse.error("订单正常，无法退费");
            }
            // Amount is the order's money in yuan, converted to cents inside newAppointRefund,
            // with the receipt id as out trade number.
            BaseResponse<String> baseResponse = newAppointRefund(orderEntity.getOutPatientId(),orderEntity.getCardNo(),orderEntity.getMoney(),orderEntity.getReceiptId());
            if("1".equals(baseResponse.getCode())){
                OpBusinessOrderEntity opBusinessOrderEntity = new OpBusinessOrderEntity();
                opBusinessOrderEntity.setStatus(AppointmentStatusEnum.ALREADY_REFUND_CONFIRM.getValue());
                opBusinessOrderEntity.setRemark(AppointmentStatusEnum.ALREADY_REFUND_CONFIRM.getDisplay());
                opBusinessOrderEntity.setId(orderEntity.getId());
                opBusinessOrderEntityMapper.updateByPrimaryKeySelective(opBusinessOrderEntity);
                return BaseResponse.success();
            }
            return BaseResponse.error(baseResponse.getMsg());
        }
        if(Objects.equals("3",type)){
            // The pay order is looked up only when the deposit exists, and the logs record both
            // lookups before the null checks.
            InpatientDepositDetailEntity inpatientDepositDetailEntity =inpatientDepositDetailEntityMapper.selectByOrderSeq(id);
            InpatientPayorderEntity inpatientPayorderEntity = Objects.isNull(inpatientDepositDetailEntity) ? null
                    : inpatientPayorderEntityMapper.selectByInpatientDepositId(inpatientDepositDetailEntity.getId());
            log.info("管理员退款住院订单orderEntityy:{}",JSON.toJSONString(inpatientDepositDetailEntity));
            log.info("管理员退款住院订单orderPayEntityy:{}",JSON.toJSONString(inpatientPayorderEntity));
            if (Objects.isNull(inpatientDepositDetailEntity)) {
                return BaseResponse.error("订单不存在");
            }
            if (Objects.isNull(inpatientPayorderEntity)) {
                return BaseResponse.error("支付订单不存在");
            }
            // The deposit amount and the pay order's DealSeq drive the refund.
            BaseResponse<String> baseResponse = newAppointRefund(inpatientDepositDetailEntity.getOrderSeq(),inpatientDepositDetailEntity.getCardNo(),inpatientDepositDetailEntity.getMoney(),inpatientPayorderEntity.getDealSeq());
            if("1".equals(baseResponse.getCode())){
                InpatientDepositDetailEntity newInpatientDepositDetailEntity = new InpatientDepositDetailEntity();
                newInpatientDepositDetailEntity.setId(inpatientDepositDetailEntity.getId());
                // The status value is narrowed to a byte for the deposit table.
                newInpatientDepositDetailEntity.setStatus((byte)AppointmentStatusEnum.ALREADY_REFUND_CONFIRM.getValue().intValue());
                newInpatientDepositDetailEntity.setRemark(AppointmentStatusEnum.ALREADY_REFUND_CONFIRM.getDisplay());
                inpatientDepositDetailEntityMapper.updateByPrimaryKeySelective(newInpatientDepositDetailEntity);
                return BaseResponse.success();
            }
            return BaseResponse.error(baseResponse.getMsg());
        }


        return BaseResponse.error("请求参数有误");
    }

    /**
     * 解锁号
     * @param confirmRegisterReq
     */
    @Override
    public void unLock(ConfirmRegisterReq confirmRegisterReq){
        // Wraps the given request with keyword unLockRegister, the USER_APPLETS channel, the
        // configured organ code and a fresh transaction id, then logs it as JSON.
        GatewayRequest<ConfirmRegisterReq> gatewayRequest = new GatewayRequest<>();
        gatewayRequest.setBody(confirmRegisterReq);
        gatewayRequest.setKeyWord("unLockRegister");
        gatewayRequest.setChannel(ChannelEnum.USER_APPLETS.getValue());
        gatewayRequest.setChannelName(ChannelEnum.USER_APPLETS.getValue());
        gatewayRequest.setOrganCode(propertiesConstant.getOrganCode());
        gatewayRequest.setTransactionId(String.valueOf(snowflakeIdWorker.nextId()));
        log.info("【取消锁号】请求参数 gatewayRequest: " + JSON.toJSONString(gatewayRequest));
    }

    /**
     * Each character of the examine string is one check, and any character other than '1' fails
     * it. Example: "101" gives type 0 and reason "-" plus the display text for position "2". An
     * empty or all-'1' string gives type 1 and an empty reason.
     */
    @Override
    public BaseResponse<String> examine(Examine examine){
        String newExamine = examine.getExamine();
        int length = newExamine.length();
        int type = 1;
        String reason = "";
        for(int i =0; i<length;i++){
            String s = String.valueOf(newExamine.charAt(i));
            if(!s.equals("1")){
                type = 0;
                String newReason =  ExamineEnum.getDisplay(String.valueOf(i+1));
                reason = reason +"-"+newReason;
            }
        }
        examine.setReason(reason);
        examine.setType(type);
        // The row is inserted whether the examination passed or failed. Failure returns an error
        // with an empty message.
        examineMapper.insert(examine);
        if(type ==1){
            return BaseResponse.success();
        }
        return BaseResponse.error("");
    }

    /**
     * Puts an existing record back to WAIT_PAY with the matching remark. An unknown id does
     * nothing, and exceptions are logged without detail.
     */
    @Override
    public void withdrawPay(String appointmentId) {
        try {
            AppointmentRecordEntity appointmentRecord = appointmentRecordMapper.selectBySysAppointId(appointmentId);
            if (Objects.nonNull(appointmentRecord)) {
                appointmentRecord.setAppointStatus(AppointmentStatusEnum.WAIT_PAY.getValue());
                appointmentRecord.setRemark(AppointmentStatusEnum.WAIT_PAY.getDisplay());
                appointmentRecordMapper.updateByPrimaryKeySelective(appointmentRecord);
            }
        } catch (Exception e) {
            log.error("预约挂号取消支付");
        }
    }




    /**
     * Same-day registration with HIS through the front service. The request is built with type
     * "0", so the contract code is "01". Transport failures, code "0" and a missing body all
     * throw. A missing body also cancels the local record first. Success pushes a notice
     * asynchronously.
     */
    @Override
    public PayRegistrationRes hisSameDayRegistration(AppointmentRecordEntity appointmentRecordEntity,String type) throws Exception {
        log.info("his当日挂号方法入参 - > {}", JSON.toJSONString(appointmentRecordEntity));
        //封装请求参数
        PayRegistrationReq payRegistrationReq = NewBuildPayRegistrationReq(appointmentRecordEntity,"0");
        FrontResponse<PayRegistrationRes> payRegistrationResFrontResponse = null;
        FrontRequest<PayRegistrationReq> frontRequest = new FrontRequest<>();
        frontRequest.setTransactionId(Convert.toStr(snowflakeIdWorker.nextId()));
        frontRequest.setBody(payRegistrationReq);
        try {
            //请求his
            log.info("请求his当日挂号入参 - > {}", JSON.toJSONString(frontRequest, SerializerFeature.WriteMapNullValue));
            // Unlike the lock endpoints, this path has no leading slash, so hisFontUrl must end
            // with one for this call.
            String post = HttpUtil.post(hisFontUrl + "appoint/pay/dayRegistration", JSON.toJSONString(frontRequest));
            log.info("请求his当日挂号出参 - > {}", JSON.toJSONString(post, SerializerFeature.WriteMapNullValue));
            payRegistrationResFrontResponse = JSON.parseObject(post, new TypeReference<FrontResponse<PayRegistrationRes>>(PayRegistrationRes.class) {});
            log.info("当日挂号his出参转实体后打印 - >{}", JSON.toJSONString(payRegistrationResFrontResponse));

        }catch (Exception e){
            log.error("请求his当日挂号出现异常 异常信息为 - >{}",e.getMessage());
            throw new AppointmentException("请求his挂号失败,请稍后重试");
        }

        if(payRegistrationResFrontResponse.getCode().equals("0")){
            log.error("订单号为 - > {} 的患者挂号失败,失败原因 - > {}",appointmentRecordEntity.getSysAppointmentId(),payRegistrationResFrontResponse.getMessage());
            throw new AppointmentException("挂号失败" +payRegistrationResFrontResponse.getMessage());
        }

        // The local record is marked CANCEL with a remark saying the card was topped up. The
        // exception is then thrown to the caller.
        if(null == payRegistrationResFrontResponse.getBody()){
            //his挂号失败更新本地订单状态 修改本地订单
            log.error("订单号为 - > {} 的患者挂号失败,失败原因 - > {}",appointmentRecordEntity.getSysAppointmentId(),payRegistrationResFrontResponse.getMessage());
            //更新挂号记录为已取消
            cancelRegisteredOrder(appointmentRecordEntity.getSysAppointmentId(),"就诊卡已充值到账户，请您再次挂号");
            throw new AppointmentException("挂号失败" +payRegistrationResFrontResponse.getMessage());
        }

        /**
         * 推送信息
         */
        taskExecutor.execute(() -> {

            // The record is read again inside the task, so the notice reflects any updates made
            // after this method returned.
            AppointmentRecordEntity latestAppointmentRecordEntity = appointmentRecordMapper.selectBySysAppointId(appointmentRecordEntity.getSysAppointmentId());
            pushService.appointmentSuccessMsgPush(latestAppointmentRecordEntity);
        });
        return payRegistrationResFrontResponse.getBody();
    }
    /**
     * Sets CANCEL with the remark through updateCancelPayStatus. Errors are logged, not thrown, so
     * the caller's own exception still follows.
     */
    public void cancelRegisteredOrder(String sysAppointmentId,String remark){
        try {
            AppointmentRecordEntity appointmentRecordEntity = new AppointmentRecordEntity();
            appointmentRecordEntity.setAppointStatus(AppointmentStatusEnum.CANCEL.getValue());
            appointmentRecordEntity.setRemark(remark);
            appointmentRecordEntity.setSysAppointmentId(sysAppointmentId);
            appointmentRecordMapper.updateCancelPayStatus(sysAppointmentId,String.valueOf(appointmentRecordEntity.getAppointStatus()),remark);
        }catch (Exception e){
            log.error("取消订单出现异常 当前订单号为 - > {},取消订单原因为 - > {},异常信息为 - > {}",sysAppointmentId,remark,e);
        }
    }
    /**
     * Birth date and sex are derived from the stored ID number with hutool IdcardUtil: gender 1
     * gives "M", anything else "F", and the birth date is formatted yyyy/MM/dd. Type "1" selects
     * contract code "02", any other "01". Any failure, including a bad ID number, becomes one
     * AppointmentException.
     */
    public PayRegistrationReq NewBuildPayRegistrationReq(AppointmentRecordEntity appointmentRecordEntity,String type) throws Exception {
        try {
            log.info("当日挂号构建his参数方法入参 appointmentRecordEntity- > {},type - >{}", JSON.toJSONString(appointmentRecordEntity, SerializerFeature.WriteMapNullValue),type);
            PayRegistrationReq payRegistrationReq = new PayRegistrationReq();
            //患者信息
            payRegistrationReq.setCardNo(appointmentRecordEntity.getPatientCardNo());
            payRegistrationReq.setName(appointmentRecordEntity.getPatientName());
            //出生日期
            DateTime birthDate = IdcardUtil.getBirthDate(appointmentRecordEntity.getPatientIdCard());
            payRegistrationReq.setBirthDay(DateUtil.format(birthDate, "yyyy/MM/dd"));
            //性别 F（女性） M（男性）
            payRegistrationReq.setSex(IdcardUtil.getGenderByIdCard(appointmentRecordEntity.getPatientIdCard()) == 1 ? "M" : "F");
            //身份证号
            payRegistrationReq.setIdNo(appointmentRecordEntity.getPatientIdCard());

            //费别编码
            if(type.equals("1")){
                payRegistrationReq.setPactCode("02");
            }else {
                payRegistrationReq.setPactCode("01");
            }

            //挂号级别
            payRegistrationReq.setRegLeve(appointmentRecordEntity.getPatientIndex());
            //科室代码
            payRegistrationReq.setDeptCode(appointmentRecordEntity.getDeptCode());
            //科室名称
            payRegistrationReq.setDeptName(appointmentRecordEntity.getDeptName());
            //医生代码
            payRegistrationReq.setDoctCode(appointmentRecordEntity.getDocCode());
            //医生名称
            payRegistrationReq.setDoctName(appointmentRecordEntity.getDocName());
            //挂号级别名称
            payRegistrationReq.setRegLeveName(appointmentRecordEntity.getScheduleLevelName());
            //排班ID（His排班）
            payRegistrationReq.setSchemaID(appointmentRecordEntity.getScheduleHisId());
            // schemaID and scheduleId both carry the HIS schedule id. regLeve above is the level
            // code kept in patientIndex.
            payRegistrationReq.setScheduleId(appointmentRecordEntity.getScheduleHisId());
            //排班时段
            payRegistrationReq.setNoonID(Convert.toStr(appointmentRecordEntity.getAdmRange()));
            //预约类型
            payRegistrationReq.setRegType("0");

            // Pay channel taken from the record as stored.
            payRegistrationReq.setPayChannel(appointmentRecordEntity.getPayChannel());

            log.info("构建his当日预约参数出参  -> {}",JSON.toJSONString(payRegistrationReq,SerializerFeature.WriteMapNullValue));
            return payRegistrationReq;
        }catch (Exception e){
            log.info("构建his当日挂号 自费支付出现异常 当前患者订单号 - > {}",appointmentRecordEntity.getSysAppointmentId());
            throw new AppointmentException("构建his当日挂号(自费支付)出现异常");
        }
    }
    /**
     * True only for a parsable zero after trimming: "0", "0.00" and " 0 " are true, while null,
     * "", "abc" and "0.01" are false.
     */
    private boolean isZeroAmount(String amount) {
        try {
            return amount != null && new BigDecimal(amount.trim()).signum() == 0;
        } catch (NumberFormatException e) {
            return false;
        }
    }
    /**
     * Card lookup always sent with channel "app". The record builders treat a null reply as
     * leaving the patient fields empty.
     */
    private CardDetailsInfoRespVO getCardDetail(String cardId){
        CardDetailsInfoReqVO cardDetailsInfoReqVO = new CardDetailsInfoReqVO();
        cardDetailsInfoReqVO.setCardId(cardId);
        cardDetailsInfoReqVO.setChannelCode("app");
        CardDetailsInfoRespVO respVO = getCardInfoUtil.getCardDetail(cardDetailsInfoReqVO);
        return respVO;
    }

}
