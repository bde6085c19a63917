/*
 * Registers same-day, scheduled and nucleic-acid bookings against HIS, the pay center and the card
 * service, and keeps one row per booking keyed by a snowflake sysAppointmentId. That id then links
 * the other steps: it is the pay outTradeNo, the payload of the delayed order message and part of
 * several Redis keys. Redis holds the state shared between calls: the confirm payload that
 * getConfirmAppointment reads back, pay bodies cached for a repeat pay request, auth codes and
 * prepay ids. HIS payment confirmation goes through payAppointmentPayToHis with the payment notify
 * data, and the withdraw, cancel and refund methods act on the stored status afterward. Each HIS
 * call in the cancel, withdraw and pay-confirm paths writes a business result row before the call
 * and updates it after.
 */
package com.tormeria.wisdommedical.service.impl;
import cn.hutool.core.date.DateUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.tormeria.api.AppointmentClient;
import com.tormeria.api.BillClient;
import com.tormeria.api.NucleicAcidBillingClient;
import com.tormeria.api.ScheduleClient;
import com.tormeria.card.common.vo.CardDetailsInfoRespVO;
import com.tormeria.framework.response.BaseResponse;
import com.tormeria.framework.utils.IdCardUtil;
import com.tormeria.wisdommedical.common.constant.ProPropertiesConstant;
import com.tormeria.wisdommedical.common.enums.AppointmentStatusEnum;
import com.tormeria.wisdommedical.common.enums.ServiceCodeEnum;
import com.tormeria.wisdommedical.exception.AppointmentException;
import com.tormeria.wisdommedical.exception.ScheduleException;
import com.tormeria.wisdommedical.mapper.AppointmentPayorderMapper;
import com.tormeria.wisdommedical.mapper.AppointmentRecordMapper;
import com.tormeria.wisdommedical.mapper.BusinessResultMapper;
import com.tormeria.wisdommedical.mapper.HospitalConfigMapper;
import com.tormeria.wisdommedical.mapper.OpBusinessOrderEntityMapper;
import com.tormeria.wisdommedical.mapper.OpRechargePaymentOrderEntityMapper;
import com.tormeria.wisdommedical.mapper.ScheduleDetailRecordMapper;
import com.tormeria.wisdommedical.mapper.ScheduleRecordMapper;
import com.tormeria.wisdommedical.mapper.ServiceMerchantConfigMapper;
import com.tormeria.wisdommedical.mapper.ServicePayBillMapper;
import com.tormeria.wisdommedical.model.AppointmentRecordEntity;
import com.tormeria.wisdommedical.model.ServiceMerchantConfigEntity;
import com.tormeria.wisdommedical.pojo.vo.ConfirmAppointmentVo;
import com.tormeria.wisdommedical.pojo.vo.DayAppointmentPayVoReq;
import com.tormeria.wisdommedical.pojo.vo.NucleicAcidBillingVoReq;
import com.tormeria.wisdommedical.pojo.vo.RabbitMqDelayedOrderVo;
import com.tormeria.wisdommedical.pojo.vo.reqvo.PayRequestVoReq;
import com.tormeria.wisdommedical.service.AppointmentService;
import com.tormeria.wisdommedical.service.OutpatientPaymentService;
import com.tormeria.wisdommedical.service.PushService;
import com.tormeria.wisdommedical.util.GetCardInfoUtil;
import com.tormeria.wisdommedical.util.PayUtil;
import com.tormeria.wisdommedical.util.RabbitMqUtils;
import com.tormeria.wisdommedical.util.SignUtil;
import com.tormeria.wisdommedical.util.SnowflakeIdWorker;
import his.pojo.vo.base.FrontRequest;
import his.pojo.vo.base.FrontResponse;
import his.pojo.vo.dto.NucleicAcidResDTO;
import his.pojo.vo.nucleicAcid.NucleicAcidReq;
import his.pojo.vo.schedule.items.GetScheduleResItems;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.amqp.rabbit.core.RabbitTemplate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.task.TaskExecutor;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

import redis.clients.jedis.JedisCluster;
import cn.hutool.core.convert.Convert;
import cn.hutool.core.util.IdcardUtil;
import com.tormeria.common.pojo.vo.card.UcCardListReqVO;
import com.tormeria.wisdommedical.pojo.vo.AppointmentRecordVo;
import com.tormeria.wisdommedical.pojo.vo.DayAppointmentCreateOrderVoReq;
import com.tormeria.wisdommedical.pojo.vo.GetConfirmPayInfoVoRes;
import his.pojo.vo.appoint.LockOrderReq;
import his.pojo.vo.appoint.LockOrderRes;
import his.pojo.vo.schedule.items.TimeArrangeItems;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import org.apache.commons.lang.StringUtils;
import com.alibaba.fastjson.JSONObject;
import com.tormeria.card.common.vo.CardDetailsInfoReqVO;
import com.tormeria.common.pojo.vo.card.UserCardListRespVO;
import com.tormeria.common.pojo.vo.card.UserPatientListRespVO;
import com.tormeria.wisdommedical.common.enums.AppointmentTypeEnums;
import com.tormeria.wisdommedical.model.HospitalConfigEntity;
import com.tormeria.wisdommedical.pojo.dto.RegisterationQueryParamsDTO;
import com.tormeria.wisdommedical.pojo.vo.AppointmentRecordDetailVo;
import com.tormeria.wisdommedical.util.DateUtils;
import his.pojo.vo.base.GatewayRequest;
import his.pojo.vo.schedule.GetScheduleReqVO;
import java.text.ParseException;
import java.util.HashMap;
import java.util.stream.Collectors;
import com.tormeria.wisdommedical.common.enums.BusinessTypeEnums;
import com.tormeria.wisdommedical.common.enums.CancelTypeEnum;
import com.tormeria.wisdommedical.common.enums.RefundChannelCodeEnum;
import com.tormeria.wisdommedical.common.enums.RefundStatusEnum;
import com.tormeria.wisdommedical.model.AppointmentPayorderEntity;
import com.tormeria.wisdommedical.model.BusinessResultEntity;
import com.tormeria.wisdommedical.pojo.vo.CancelAppointmentVoReq;
import com.tormeria.wisdommedical.pojo.vo.RequestRefundOrderVoReq;
import com.tormeria.wisdommedical.pojo.vo.WithdrawNumberVoReq;
import com.tormeria.wisdommedical.util.HttpKit;
import his.pojo.vo.appoint.CancelRegisterReq;
import his.pojo.vo.appoint.CancelRegisterRes;
import his.pojo.vo.appoint.ReturnRegisterReq;
import his.pojo.vo.appoint.ReturnRegisterRes;
import com.tormeria.wisdommedical.common.enums.ChannelEnum;
import com.tormeria.wisdommedical.common.enums.PayChannelEnum;
import com.tormeria.wisdommedical.gateway.GateWayCommonUtil;
import com.tormeria.wisdommedical.gateway.RouteEnum;
import com.tormeria.wisdommedical.pojo.vo.AppointmentCreateOrderVoReq;
import com.tormeria.wisdommedical.pojo.vo.ResponseNotifyRestVo;
import com.tormeria.wisdommedical.pojo.vo.UpdatePayAppointmentRecordVoReq;
import his.pojo.vo.appoint.PayRegistrationMsg;
import his.pojo.vo.appoint.PayRegistrationReq;
import his.pojo.vo.appoint.PayRegistrationRes;
import his.pojo.vo.appoint.ReturnRegisterMsg;
import his.pojo.vo.base.GatewayResponse;
import java.text.SimpleDateFormat;
import com.tormeria.wisdommedical.common.enums.TimeArrangeIdTypeEnum;
import his.pojo.vo.appoint.ConfirmRegisterReq;
import his.pojo.vo.appoint.ConfirmRegisterRes;
import his.pojo.vo.schedule.GetScheduleResVO;
import java.util.Objects;
import com.tormeria.wisdommedical.pojo.dto.DoDayAppointmentDTO;
import com.tormeria.wisdommedical.pojo.vo.AppointmentPayVoReq;
import com.tormeria.wisdommedical.pojo.vo.UpdateDelayAppointmentRecordVoReq;
import com.tormeria.wisdommedical.pojo.vo.reqvo.GetAdmissionReqVO;
import com.tormeria.push.pojo.miniapp.AlibabaMedicalPushReqVO;
import com.tormeria.push.pojo.miniapp.RegistrationPushReqVo;
import com.tormeria.wisdommedical.model.OpBusinessOrderEntity;
import com.tormeria.wisdommedical.model.OpRechargePaymentOrderEntity;
import com.tormeria.wisdommedical.pojo.vo.LimitationRefundReqVo;
import his.pojo.vo.bill.req.QueryOrderReqVo;
import his.pojo.vo.bill.res.HisQueryOrderRes;
import his.pojo.vo.bill.res.QueryOrderResVo;
import java.time.Period;
import java.time.format.DateTimeFormatter;

/**
 * 分诊预约挂号service创建实现
 *
 * Handles the HIS side of appointment registration: payment confirmation with automatic refund on
 * failure, cancel and withdraw requests, and order creation.
 *
 * Creates appointment records and builds, signs and sends pay-order requests for scheduled and
 * same-day registration.
 */
@Service
public class AppointmentServiceImpl implements AppointmentService {

    private static final Logger log = LoggerFactory.getLogger(AppointmentServiceImpl.class);

    public final static int HAF_HOURS = 1800;
    /**
     * Lifetime in seconds of the confirm payload cached by confirmAppointment. Jedis expire takes
     * seconds, so 7200 keeps the entry for two hours. After that, getConfirmAppointment finds no
     * key and returns null.
     */
    public final static int TWO_HOURS = 7200;
    /**
     * Written as appointmentType by buildNucleicAcidBillingEntity. Nucleic-acid records get this
     * type in place of 1 or 2.
     */
    public final static int HS_DAY_APPOINTMENT = 3;// 核酸当日挂号

    /**
     * confirmAppointment chooses this type when the admission date text equals today's date, and
     * buildAppointmentRecordEntity stamps it on the records it builds. getAppointRecordByCardList
     * filters same-day records through AppointmentTypeEnums rather than this constant.
     */
    public final static int CURRENT_DAY_APPOINTMENT = 2;//当日挂号

    /**
     * Chosen by confirmAppointment for any date text other than today's. It is also the type set
     * by buildSuccessAppointmentRecordEntity and buildnewSuccessAppointmentRecordEntity for
     * scheduled bookings.
     */
    public final static int NOT_CURRENT_DAY_APPOINTMENT = 1;//不是当日挂号

    public final static String YES_TOPAY = "1";

    public final static String NO_DAY_APPOINTMENT = "1";

    public final static String NOT_TOPAY = "0";

    public final static String SUCCESS = "Y";

    public final static int HAVE_TIME_ARRANGE_FLAG = 1;

    public final static String HIS_MORNING = "0";
    public final static String HIS_AFTERNOON = "1";

    /**
     * Live HIS schedule client. getHisDaySchedule and getHisSchedule call it with a request built
     * by buildConfirmScheduleGetwayRequest.
     */
    @Autowired
    private ScheduleClient scheduleApi;

    /**
     * Read by buildWithdrawNumberGatewayReq to find the pay trade number stored for an
     * appointment's out trade number.
     */
    @Autowired
    private ServicePayBillMapper servicePayBillMapper;

    /**
     * Redis lifetime in seconds of the pay body that nucleicAcidBillingPay caches under the
     * repay_hs key: 2400 seconds is forty minutes. dayAppointmentPay uses the same number as a
     * literal for its repay key.
     */
    public final static int HALF_HOURS = 2400;

    /**
     * Sends the signed pay-order request for nucleicAcidBillingPay, dayAppointmentPay and
     * appointmentPay. Its result is a BaseResponse whose data is the pay body string.
     */
    @Autowired
    private PayUtil payUtil;

    /**
     * Source of every generated id in this class: sysAppointmentIds, schedule and time-arrange ids
     * on records, confirm cache keys and gateway transaction ids. Each nextId call gives a new
     * value, so two ids drawn for one record differ.
     */
    @Autowired
    private SnowflakeIdWorker snowflakeIdWorker;

    @Autowired
    private OutpatientPaymentService outpatientPaymentService;

    /**
     * Shared Redis state used across requests. It holds confirm payloads under a snowflake id, pay
     * bodies under "repay" and "repay_hs" plus the appointment id, auth codes under the id plus
     * "_authCode", and prepay ids under the bare out trade number.
     */
    @Autowired
    private JedisCluster jedisCluster;

    /**
     * Used by limitationRefund to ask HIS for the bill state of a pay bill number before any
     * refund is attempted.
     */
    @Autowired
    private BillClient billApi;

    /**
     * Together with the recharge payment mapper below, it backs the order type "2" branch of
     * limitationRefund. That branch reads the business order and inserts and updates a refund
     * payment row.
     */
    @Autowired
    private OpBusinessOrderEntityMapper opBusinessOrderEntityMapper;

    @Autowired
    private OpRechargePaymentOrderEntityMapper opRechargePaymentOrderEntityMapper;

    public final static String SUCCESS_FLAG = "1";

    /**
     * Registration table, looked up by sysAppointmentId in nearly every method. Each create method
     * here inserts with insertSelective, so fields left null fall back to the column defaults.
     */
    @Autowired
    private AppointmentRecordMapper appointmentRecordMapper;

    /**
     * HIS billing client for nucleic-acid test items. nucleicAcidBilling calls it once per
     * request, before anything is stored.
     */
    @Autowired
    private NucleicAcidBillingClient nucleicAcidBillingApi;

    /**
     * Used by updateScheduleByDayAppointmentCreateOrderVoReq to update schedule rows from a
     * same-day request.
     */
    @Autowired
    private ScheduleRecordMapper scheduleRecordMapper;

    @Autowired
    private ScheduleDetailRecordMapper scheduleDetailRecordMapper;

    /**
     * Supplies appointAutoCancelMin per hospital code. That value sets the expiry figures in both
     * the list view and the detail view.
     */
    @Autowired
    private HospitalConfigMapper hospitalConfigMapper;

    /**
     * Publishes the delayed order message after nucleicAcidBilling and dayAppointmentCreateOrder
     * insert their record. The message names the hospital code and the sysAppointmentId.
     */
    @Autowired
    private RabbitTemplate rabbitTemplate;

    /**
     * Audit rows for HIS calls. The cancel, withdraw and pay-confirm paths insert a row holding
     * the request before calling HIS and update the same row with the response afterward.
     */
    @Autowired
    private BusinessResultMapper businessResultMapper;

    /**
     * Pay order rows keyed by sysAppointmentId. Refund flows read dealSeq from them, and the
     * withdraw and limitation refund flows write refundStatus on them.
     */
    @Autowired
    private AppointmentPayorderMapper appointmentPayOrderMapper;

    /**
     * Runs work off the request thread: the success push in appointmentCreateOrder and the prepay
     * id storage in payCreateOrder. Exceptions in these tasks do not reach the caller.
     */
    @Autowired
    private TaskExecutor taskExecutor;

    /**
     * Configuration for the merchant code, the two business system sequences, the organ code, and
     * the pay, refund and notify URLs used in the signed requests.
     */
    @Autowired
    private ProPropertiesConstant propertiesConstant;

    /**
     * Booking message push. appointmentCreateOrder calls it on the task executor, while
     * cancelAppointment(String, String) calls it on the request thread.
     */
    @Autowired
    private PushService pushService;

    /**
     * 等待确认支付的状态
     * Appointment status codes that appointmentRefund accepts. Any other status is rejected.
     */
    public final static List<Integer> WAIT_CONFIRMED = Arrays.asList(11, 15, 16, 17, 18);



    /**
     * Card service access. getCardDetail fetches a single card, and getCardIdList reads the card
     * list of a user.
     */
    @Autowired
    private GetCardInfoUtil getCardInfoUtil;

    /**
     * Merchant configuration holding the merchant sequence sent as applyCode and the apply key
     * used for signing. It is looked up by merchant code plus either the GH business sequence or
     * the plain one.
     */
    @Autowired
    private ServiceMerchantConfigMapper serviceMerchantConfigMapper;

    /**
     * HIS appointment client used to lock a slot, cancel or unlock a registration, and return a
     * paid number.
     */
    @Autowired
    private AppointmentClient appointmentClient;


    /**
     * 确认挂号
     *
     * @param confirmAppointmentVo 前端入参
     * @throws ScheduleException
     */
    @Override
    public String confirmAppointment(ConfirmAppointmentVo confirmAppointmentVo) throws ScheduleException {
        // Queries HIS live for the chosen doctor and time range, rebuilds the VO with the HIS
        // fees, tags it as same-day or not, and caches it as JSON in Redis under a new snowflake
        // id. The returned id is what getConfirmAppointment reads back. admDate is read from the
        // request before the reference is replaced by the rebuilt VO.
        String admDate = confirmAppointmentVo.getAdmDate();
        //查询排班信息
        List<GetScheduleResItems> getScheduleResItemsList = getHisDaySchedule(confirmAppointmentVo);
        // An empty list covers every HIS failure inside getHisDaySchedule as well as the case
        // where no item matches doctor and time range. All of them surface as this one
        // ScheduleException asking the user to retry.
        if (CollectionUtils.isEmpty(getScheduleResItemsList)) {
            throw new ScheduleException("实时查询医生排班数据异常,请重试");
        }
        getScheduleResItemsList.get(0).getTimeArrangeItems();
        // Only the first matching item is used. Its registration and diagnosis fees and its
        // time-arrange items are copied into the cached VO by buildConfirmAppointmentVo.
        GetScheduleResItems getScheduleResItems = getScheduleResItemsList.get(0);
        //参数整合
        confirmAppointmentVo = buildConfirmAppointmentVo(getScheduleResItems, confirmAppointmentVo);
        // Each confirm call draws a new key, so repeating a confirm creates a separate cache entry
        // and never overwrites an earlier one.
        String confirmAppointmentId = String.valueOf(snowflakeIdWorker.nextId());
        //标识当日挂号 1 不是 2 同天

        if (String.valueOf(LocalDate.now()).equals(admDate)) {

            // Reached only when admDate matches today's date printed by LocalDate as yyyy-MM-dd. A
            // date in any other text form, such as one with slashes, takes the else branch and is
            // typed as not same-day.
            confirmAppointmentVo.setAppointmentType(CURRENT_DAY_APPOINTMENT);
        }
        else {
            confirmAppointmentVo.setAppointmentType(NOT_CURRENT_DAY_APPOINTMENT);
        }

        String confirmAppointmentVoStr = JSON.toJSONString(confirmAppointmentVo);
        // The payload is stored first and given its lifetime by the separate expire call that
        // follows. TWO_HOURS makes the entry last 7200 seconds.
        jedisCluster.set(confirmAppointmentId, confirmAppointmentVoStr);
        //设置key失效时间
        jedisCluster.expire(confirmAppointmentId, TWO_HOURS);
        // Callers hand this id to getConfirmAppointment. Once the two hours have passed, the key
        // is gone and that lookup yields null.
        return confirmAppointmentId;
    }

    /**
     * Creates a same-day nucleic-acid order. It checks that the card exists, asks HIS to bill the
     * test item, saves a WAIT_PAY record built from the HIS result and publishes the delayed order
     * message. Any HIS failure throws AppointmentException before anything is saved. The returned
     * sysAppointmentId is the value nucleicAcidBillingPay later takes.
     */
    @Override
    public String nucleicAcidBilling(NucleicAcidBillingVoReq nucleicAcidBillingVoReq) throws AppointmentException {
        //步骤1:参数校验
        log.info("当日挂核酸号创建订单 入参{}",
                JSON.toJSONString(nucleicAcidBillingVoReq, SerializerFeature.WriteMapNullValue));

        // This lookup only checks that the card exists. buildNucleicAcidBillingEntity fetches the
        // card again to fill the patient fields.
        CardDetailsInfoRespVO cardDetail = getCardDetail(nucleicAcidBillingVoReq.getCardId());


        if (null == cardDetail) {
            throw new AppointmentException("获取患者就诊卡信息失败，挂号异常!");
        }
        // The HIS request carries only the patient card number, clinic date and item code. No
        // channel, organ code or transaction id is set on this FrontRequest.
        FrontRequest<NucleicAcidReq> nucleicAcidReqFrontRequest = new FrontRequest<>();
        NucleicAcidReq nucleicAcidReq = new NucleicAcidReq();
        //就诊卡号
        nucleicAcidReq.setPatientId(nucleicAcidBillingVoReq.getPatientCardNo());
        nucleicAcidReq.setClinicDate(nucleicAcidBillingVoReq.getAdmDate());
        // 项目id
        nucleicAcidReq.setItemCode(nucleicAcidBillingVoReq.getItemCode());
        nucleicAcidReqFrontRequest.setBody(nucleicAcidReq);
        //步骤4:请求HIS进行创建订单接口
        FrontResponse<NucleicAcidResDTO> nucleicAcidResFrontResponse = nucleicAcidBillingApi.nucleicAcidBillingNew(nucleicAcidReqFrontRequest);
        // Three separate failure cases are checked: no response, a code other than "1", and a
        // success code with no body. Each one throws, so the record insert below happens only
        // after a complete HIS answer.
        if (nucleicAcidResFrontResponse == null) {
            log.error("当日挂核酸号创建订单失败 -> his请求无响应");
            throw new AppointmentException("当日挂核酸号创建订单异常");
        }

        // HIS marks success with the string code "1". For any other code, the HIS message becomes
        // the exception text shown to the caller.
        if (!"1".equals(nucleicAcidResFrontResponse.getCode())) {
            log.error("当日挂核酸号创建订单失败-> his查询失败 err_code:{},mag:{}", nucleicAcidResFrontResponse.getErrCode(), nucleicAcidResFrontResponse.getMessage());
            throw new AppointmentException(nucleicAcidResFrontResponse.getMessage());
        }
        if (nucleicAcidResFrontResponse.getBody() == null) {
            log.error("当日挂核酸号创建订单失败 -> his响应实体异常");
            throw new AppointmentException(nucleicAcidResFrontResponse.getMessage());
        }
        // 返回正常
        NucleicAcidResDTO acidResFrontResponseBody = nucleicAcidResFrontResponse.getBody();
        //步骤5:构建订单信息
        long sysAppointmentId = snowflakeIdWorker.nextId();
        // The entity takes the lab order and prescription numbers from the HIS data, a fresh
        // snowflake id, and patient details from a second card lookup.
        AppointmentRecordEntity appointmentRecordEntity = buildNucleicAcidBillingEntity(sysAppointmentId, nucleicAcidBillingVoReq, acidResFrontResponseBody);
        log.info("订单信息：" + JSON.toJSONString(appointmentRecordEntity));
        // The record is stored only after HIS has billed the item. If the insert fails, the HIS
        // side already has an order and this method keeps no local record of it.
        appointmentRecordMapper.insertSelective(appointmentRecordEntity);
        //步骤6:发送延时队列判断是否已经进行支付
        RabbitMqDelayedOrderVo rabbitMqDelayedOrderVo = new RabbitMqDelayedOrderVo();
        // The delayed message carries the hospital code and sysAppointmentId so that a consumer
        // can later check whether the order was paid. It is sent after the insert, so the row
        // already exists when the message is read.
        rabbitMqDelayedOrderVo.setHospitalCode(appointmentRecordEntity.getHospitalCode());
        rabbitMqDelayedOrderVo.setSysAppointmentId(appointmentRecordEntity.getSysAppointmentId());
        RabbitMqUtils.senderDelayedOrderOutTradeNo(rabbitTemplate, JSON.toJSONString(rabbitMqDelayedOrderVo));
        // The value returned is the string form of the snowflake id drawn above. It is also the
        // outTradeNo used by nucleicAcidBillingPay.
        return appointmentRecordEntity.getSysAppointmentId();

    }

    /**
     * Maps the HIS billing result onto a new record. The lab order number becomes appointmentId
     * and the prescription number becomes appointmentNo, while department, doctor, hospital and
     * time range are fixed texts. The HIS order amount string is kept as payAmount and parsed
     * again for regFee, and the service fee is zero.
     */
    private AppointmentRecordEntity buildNucleicAcidBillingEntity(long sysAppointmentId, NucleicAcidBillingVoReq createOrderVoReq, NucleicAcidResDTO acidResFrontResponseBody) {
        AppointmentRecordEntity appointmentRecordEntity = new AppointmentRecordEntity();
        appointmentRecordEntity.setAppointmentId(acidResFrontResponseBody.getData().getLabOrderNo());
        appointmentRecordEntity.setAppointmentNo(acidResFrontResponseBody.getData().getPrescNo());
        appointmentRecordEntity.setUserId(createOrderVoReq.getUserId());
        appointmentRecordEntity.setAdmAddress("核酸门诊");
        appointmentRecordEntity.setAdmDate(createOrderVoReq.getAdmDate());
        // Admission range is the fixed value 4 for these records, the same as the scheduleType "4"
        // set further down.
        appointmentRecordEntity.setAdmRange(Byte.valueOf("4"));
        // Hutool DateUtil.parse turns the admission date text into a Date. The appointment time on
        // this record is therefore the visit date rather than the moment of booking.
        appointmentRecordEntity.setAppointmentTime(DateUtil.parse(createOrderVoReq.getAdmDate()));
        appointmentRecordEntity.setAppointmentType(HS_DAY_APPOINTMENT);
        appointmentRecordEntity.setAppointStatus(AppointmentStatusEnum.WAIT_PAY.getValue());
        appointmentRecordEntity.setCardId(createOrderVoReq.getCardId());
        appointmentRecordEntity.setChannelCode(createOrderVoReq.getChannelName());
        appointmentRecordEntity.setDeptCode("核酸门诊");
        appointmentRecordEntity.setDeptName("采样点");
        appointmentRecordEntity.setDocCode("HSDOCZNK");
        appointmentRecordEntity.setDocName("核酸门诊");
        appointmentRecordEntity.setHospitalCode(createOrderVoReq.getHospitalCode());
        appointmentRecordEntity.setHospitalName("肿瘤医院");
        appointmentRecordEntity.setInnerChannelCode("医院渠道编码");
        appointmentRecordEntity.setKeepSource(new Byte("1"));
        appointmentRecordEntity.setAdmTimeRange("6:00-18.30");
        // This is the second card lookup for the same id. When it returns null, every patient
        // field in the block below stays unset on the record.
        CardDetailsInfoRespVO cardDetail = getCardDetail(createOrderVoReq.getCardId());
        if (null != cardDetail) {
            appointmentRecordEntity.setPatientIdCard(cardDetail.getCredNo());
            appointmentRecordEntity.setPatientName(cardDetail.getPatientName());
            appointmentRecordEntity.setPatientPhone(cardDetail.getTel());
            // Age comes from the credential number through IdCardUtil. Sex comes from the card's
            // gender, so a card with a null gender throws NullPointerException at shortValue.
            appointmentRecordEntity.setPatientAge(IdCardUtil.getAgeByIdCard(cardDetail.getCredNo()));
            appointmentRecordEntity.setPatientSex(cardDetail.getGender().shortValue());
            //获取就诊卡号
            appointmentRecordEntity.setPatientId(cardDetail.getCardNo());
            //获取HisPmi
            appointmentRecordEntity.setPatientCardNo(cardDetail.getOrganPmi());
        }
        // payAmount keeps the HIS amount text unchanged. regFee parses the same text, so a
        // non-numeric amount throws NumberFormatException here, after HIS has already created its
        // order.
        appointmentRecordEntity.setPayAmount(acidResFrontResponseBody.getData().getOrderAmount());
        appointmentRecordEntity.setRegFee(new BigDecimal(acidResFrontResponseBody.getData().getOrderAmount()));
        appointmentRecordEntity.setServiceFee(new BigDecimal("0.00"));
        // The HIS schedule id and HIS time-arrange id are both the fixed text "1", since a
        // nucleic-acid order has no HIS schedule.
        appointmentRecordEntity.setScheduleHisId("1");
        appointmentRecordEntity.setRegTitleName("核酸检测");
        appointmentRecordEntity.setScheduleLevelName("核酸检测");
        appointmentRecordEntity.setScheduleType("4");
        appointmentRecordEntity.setSysAppointmentId(String.valueOf( sysAppointmentId));
        // Schedule and time-arrange ids are two separate nextId calls, so they differ from each
        // other and from the sysAppointmentId.
        appointmentRecordEntity.setSysScheduleId(String.valueOf( snowflakeIdWorker.nextId()) );
        appointmentRecordEntity.setSysTimeArrangeId(String.valueOf(snowflakeIdWorker.nextId()) );
        appointmentRecordEntity.setUserId(createOrderVoReq.getUserId());
        appointmentRecordEntity.setHisTimeArrangeId("1");
        appointmentRecordEntity.setRemark("当日挂核酸成功");
        appointmentRecordEntity.setCreatetime(DateUtil.date());
        appointmentRecordEntity.setUpdatetime(DateUtil.date());
        // takeTime is the empty string rather than null, so the selective insert writes it as
        // empty text instead of using the column default.
        appointmentRecordEntity.setTakeTime("");
        return appointmentRecordEntity;
    }

    /**
     * Starts payment for a nucleic-acid order. A pay body cached under "repay_hs" plus the
     * appointment id is returned as is, so repeated requests within forty minutes reuse the first
     * pay order. Otherwise a signed request goes to the pay center with the nucleic-acid notify
     * URL, and a non-null body is cached under that key.
     */
    @Override
    public BaseResponse<String> nucleicAcidBillingPay(DayAppointmentPayVoReq dayAppointmentPayVoReq) {
        log.info("当日挂核酸支付入参：" + JSON.toJSONString(dayAppointmentPayVoReq));
        // The record is found by the sysAppointmentId that nucleicAcidBilling returned. An unknown
        // id ends the call with an error response rather than an exception.
        AppointmentRecordEntity appointmentRecordEntity = appointmentRecordMapper.selectBySysAppointId(dayAppointmentPayVoReq.getSysAppointmentId());
        log.info("appointmentRecordEntity：" + JSON.toJSONString(appointmentRecordEntity));
        if (null == appointmentRecordEntity) {
            return BaseResponse.error("挂号记录不存在，支付失败");
        }
        // The merchant config is keyed by the merchant code and the GH business sequence. It
        // provides the applyCode and the apply key that signs the request, so without it no pay
        // order can be made.
        ServiceMerchantConfigEntity serviceMerchantConfigEntity = serviceMerchantConfigMapper.selectByMerSeqAndSysSeq(propertiesConstant.getMchCode(), propertiesConstant.getBizSysSeqGH());
        if(null == serviceMerchantConfigEntity){
            return BaseResponse.error("业务配置信息为空，支付失败");
        }
        BaseResponse<String> baseResponseTwo = new BaseResponse<>();
        // Cache key example: for sysAppointmentId 123 the key is "repay_hs123". The same key is
        // used for the write further down.
        String getDateValue = jedisCluster.get("repay_hs" + dayAppointmentPayVoReq.getSysAppointmentId());
        log.info("当日挂核酸支付二次拉起预备订单号：" + JSON.toJSONString("repay_hs" + dayAppointmentPayVoReq.getSysAppointmentId()));
        log.info("redis中是否存在该支付信息：" + getDateValue);
        // On a cache hit, a new success response with code "1" wraps the cached body. The pay
        // center is not contacted.
        if (getDateValue != null) {
            baseResponseTwo.setMsg("操作成功");
            baseResponseTwo.setCode("1");
            baseResponseTwo.setData(getDateValue);
            log.info("当日挂核酸支付二次支付出参：" + JSON.toJSONString(baseResponseTwo));
            return baseResponseTwo;
        }
        // 调用支付中心
        PayRequestVoReq payRequestVoReq = new PayRequestVoReq();
        payRequestVoReq.setMchCode(propertiesConstant.getMchCode());
        // outTradeNo is the sysAppointmentId, which ties the payment notify back to this record.
        payRequestVoReq.setOutTradeNo(appointmentRecordEntity.getSysAppointmentId());
        payRequestVoReq.setPayChannel(dayAppointmentPayVoReq.getPayChannel());
        payRequestVoReq.setPayType(dayAppointmentPayVoReq.getPayType());
        payRequestVoReq.setProductInfo("预约挂号");
        // The service code is DAY_APPOINTMENT, the same one dayAppointmentPay uses. Only the
        // notify URL differs between the two flows.
        payRequestVoReq.setServiceCode(ServiceCodeEnum.DAY_APPOINTMENT.getValue());
        // Actual and total amounts are both parsed from the stored payAmount, so the order is
        // always for the full amount. Non-numeric text throws NumberFormatException.
        payRequestVoReq.setActuallyAmount(new BigDecimal(appointmentRecordEntity.getPayAmount()));
        payRequestVoReq.setTotalAmount(new BigDecimal(appointmentRecordEntity.getPayAmount()));
        payRequestVoReq.setUserSign(dayAppointmentPayVoReq.getOpenId());
        payRequestVoReq.setNonceStr(SignUtil.getNonceStr());
        payRequestVoReq.setApplyCode(serviceMerchantConfigEntity.getMerchantSeq());
        // The nucleic-acid notify URL routes the payment callback to the handler for this flow
        // rather than the same-day or scheduled one.
        payRequestVoReq.setPayNotifyUrl(propertiesConstant.getUncleicPayNotifyUrl());
        // 参数签名
        Map<String, String> map = SignUtil.getKeyAndValue(payRequestVoReq);
        // The key-value map is built before sign is set, so the signature covers every field
        // except sign. A field assigned after the map is built would not be signed.
        String sign = SignUtil.createSign(map, serviceMerchantConfigEntity.getApplyKey());
        payRequestVoReq.setSign(sign);
        // This is the injected PayUtil call, not the private payCreateOrder of this class. The
        // private method takes AppointmentPayVoReq and also stores a prepay id.
        BaseResponse<String> baseResponse = payUtil.payCreateOrder(payRequestVoReq);
        log.info("当日挂核酸支付出参：" + JSON.toJSONString(baseResponse));
        String payBody = baseResponse.getData();
        log.info("首次拉起回调信息存redis：" + payBody);
        // The cache key repeats the read key built above. For id 123 both are "repay_hs123".
        String keyValue = "repay_hs" + dayAppointmentPayVoReq.getSysAppointmentId();
        // A null body means the pay center returned no pay data. The response is passed back
        // unchanged and nothing is cached, so the next request tries a fresh order. A non-null
        // body is stored and then given a HALF_HOURS (2400-second) lifetime.
        if (payBody == null) {
            return baseResponse;
        }
        // 存值
        String set = jedisCluster.set(keyValue, payBody);
        // 有效期
        jedisCluster.expire(keyValue, HALF_HOURS);
        log.info("redis中存一次支付参数是否成功：" + JSON.toJSONString(set));
        return baseResponse;
    }

    /**
     * 当日挂号创建订单
     *
     * @param createOrderVoReq
     * @return
     */
    @Override
    public String dayAppointmentCreateOrder(DayAppointmentCreateOrderVoReq createOrderVoReq) throws AppointmentException {
        // Same-day registration. It checks the card, applies the department age and gender rules,
        // asks HIS to lock the slot, stores the record built from the request and the lock result,
        // publishes the delayed order message and caches the auth code for twelve hours. The new
        // sysAppointmentId is returned.
        log.info("当日挂号创建订单 入参{}", JSON.toJSONString(createOrderVoReq, SerializerFeature.WriteMapNullValue));

        // The card must exist before any HIS call. The record builder looks the card up again to
        // fill the patient fields.
        CardDetailsInfoRespVO detailsInfoRespVO = getCardDetail(createOrderVoReq.getCardId());
        if (null == detailsInfoRespVO) {
            throw new AppointmentException("获取患者就诊卡信息失败，挂号异常!");
        }

        // The rules use the ID number sent in the request, not the credential number on the card
        // looked up above.
        registrationRules(createOrderVoReq.getIdNo(), createOrderVoReq.getDeptCode());

        // The id is drawn before the HIS call because it travels in the lock request as the order
        // id, so HIS and the local record share it.
        long sysAppointmentId = snowflakeIdWorker.nextId();

        //请求his锁号
        FrontRequest<LockOrderReq> dayGatewayRequest = buildDayConfirmRegisterReq(sysAppointmentId, createOrderVoReq);
        log.info("当日挂号创建订单 锁号 请求his入参：" + dayGatewayRequest);
        // The lock goes through the appointment client with the FrontRequest built from the
        // request. Both sides of the call are logged through their toString form.
        FrontResponse<LockOrderRes> dayGatewayResponse = appointmentClient.lockOrder(dayGatewayRequest);
        log.info("当日挂号创建订单 锁号 请求his出参：" + dayGatewayResponse);

        // No response means nothing is known to be locked. The user gets a retry message, and no
        // record or message is created.
        if (null == dayGatewayResponse) {
            log.error("当日挂号 锁号失败 getSchedule -> his请求无响应");
            throw new AppointmentException("挂号失败，请稍后重试！");
        }
        // Any code other than "1" fails. The HIS error code and message are logged, but the user
        // sees a generic text that also points to the counter.
        if (!"1".equals(dayGatewayResponse.getCode())) {
            log.error("当日挂号 锁号失败 getSchedule -> his查询失败 err_code:{},mag:{}", dayGatewayResponse.getErrCode(), dayGatewayResponse.getMessage());
            throw new AppointmentException("挂号失败，请稍后重试或去人工窗口进行挂号");
        }
        if (null == dayGatewayResponse.getBody()) {
            log.error("当日挂号 锁号失败 getSchedule -> his响应实体异常");
            throw new AppointmentException("挂号失败，请稍后重试或去人工窗口进行挂号");
        }
        LockOrderRes lockOrderRes = dayGatewayResponse.getBody();

        // The schedule is not queried from HIS here. builGetScheduleResItems copies the request's
        // fields into a schedule item so that the record builder can read fees and names from it.
        GetScheduleResItems getScheduleResItem = builGetScheduleResItems(createOrderVoReq);
        // The lock result supplies only the HIS appointment id. Everything else comes from the
        // request, the card and the copied item.
        AppointmentRecordEntity appointmentRecordEntity = buildLockSourceAppointmentRecordEntity(sysAppointmentId, getScheduleResItem, createOrderVoReq, lockOrderRes);
        log.info("订单信息：" + JSON.toJSONString(appointmentRecordEntity));
        // The record is inserted only after HIS has locked the slot. A failure here leaves the HIS
        // lock without a local row.
        appointmentRecordMapper.insertSelective(appointmentRecordEntity);

        //发送延迟队列消息
        RabbitMqDelayedOrderVo rabbitMqDelayedOrderVo = new RabbitMqDelayedOrderVo();
        rabbitMqDelayedOrderVo.setHospitalCode(appointmentRecordEntity.getHospitalCode());
        rabbitMqDelayedOrderVo.setSysAppointmentId(appointmentRecordEntity.getSysAppointmentId());
        // Sent only after the insert, so the consumer that checks payment later finds the row.
        RabbitMqUtils.senderDelayedOrderOutTradeNo(rabbitTemplate, JSON.toJSONString(rabbitMqDelayedOrderVo));

        // SET with NX and EX stores the auth code for 12*60*60 = 43200 seconds, but only if no key
        // exists yet for this appointment. A newly drawn id normally has none.
        jedisCluster.set(appointmentRecordEntity.getSysAppointmentId() + "_authCode", createOrderVoReq.getAuthCode(), "NX", "EX", 12 * 60 * 60L);
        return appointmentRecordEntity.getSysAppointmentId();
    }

    /**
     * 挂号规则处理
     *
     * @param idNo
     * @param deptCode
     * @throws AppointmentException
     */
    private void registrationRules(String idNo, String deptCode) throws AppointmentException {
        // Rejects a booking by department. Codes 200701 and 200706 accept only age 18 or below,
        // and 800501 rejects a gender of "1". Age and gender come from Hutool IdcardUtil on the ID
        // number, and any other department passes with no check.
        log.info("registrationRules 入参 idNo - >{}, deptCode - > {}", idNo, deptCode);
        // Hutool returns the gender as an int, 1 for male and 0 for female. Convert.toStr turns it
        // into "1" or "0" for the comparison below.
        String gender = Convert.toStr(IdcardUtil.getGenderByIdCard(idNo));
        // Hutool computes the age in full years from the birth date inside the ID number. A
        // 19-year-old is rejected from the pediatric codes, while someone aged exactly 18 passes.
        int age = IdcardUtil.getAgeByIdCard(idNo);
        //        1.200701、200706，只允许18周岁及以下挂号
        String[] pediatricClinic = {"200701", "200706"};
        // The age test applies only when the department is in the pediatric list, so an adult
        // booking any other department passes here.
        if (Arrays.asList(pediatricClinic).contains(deptCode) && age > 18) {
            throw new AppointmentException("儿科门诊，只允许18周岁及以下挂号");
        }
        //        2. 800501妇科门诊，只允许女性挂号
        String[] gynecology = {"800501"};
        // Only the exact string "1" from the Hutool gender is rejected for this department.
        if (Arrays.asList(gynecology).contains(deptCode) && "1".equals(gender)) {
            throw new AppointmentException("妇科门诊，只允许女性挂号");
        }
    }

    /**
     * 构建 锁号的所需的getScheduleResItems
     *
     * @param createOrderVoReq
     * @return
     */
    private GetScheduleResItems builGetScheduleResItems(DayAppointmentCreateOrderVoReq createOrderVoReq) {
        // Builds a schedule item from the same-day request alone, so that
        // buildLockSourceAppointmentRecordEntity can read fees, names and the schedule id the same
        // way it would from a HIS item. Location, hospital area and schedule type are left unset.
        GetScheduleResItems getScheduleResItems = new GetScheduleResItems();
        getScheduleResItems.setLocName(createOrderVoReq.getDeptName());
        getScheduleResItems.setScheduleId(createOrderVoReq.getScheduleHisId());
        // The date and start time are joined with no separator. For example, date text D and start
        // time 08:00 give D08:00.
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
     * 构建挂号记录
     *
     * @param sysAppointmentId
     * @param getScheduleResItem
     * @param createOrderVoReq
     * @return
     */
    private AppointmentRecordEntity buildAppointmentRecordEntity(long sysAppointmentId, GetScheduleResItems getScheduleResItem, DayAppointmentCreateOrderVoReq createOrderVoReq) {
        // Builds a WAIT_PAY same-day record from a schedule item and the request. A missing
        // admission location is stored as the text "null". payAmount is regFee plus diagFee
        // through BigDecimal.toString, so "5" plus "10.5" gives "15.5", and the service fee is
        // zero.
        AppointmentRecordEntity appointmentRecordEntity = new AppointmentRecordEntity();
        appointmentRecordEntity.setAdmAddress(StringUtils.isEmpty(getScheduleResItem.getAdmLocation()) ? "null" : getScheduleResItem.getAdmLocation());
        appointmentRecordEntity.setAdmDate(createOrderVoReq.getAdmDate());
        // Byte.valueOf needs admTimeRange to be a whole number from -128 to 127. Anything else
        // throws NumberFormatException.
        appointmentRecordEntity.setAdmRange(Byte.valueOf(createOrderVoReq.getAdmTimeRange()));
        // The appointment time is the moment of building, unlike the lock-source builder, which
        // parses the admission date.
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
        // A null card result leaves the patient id card, name, phone, age, sex and patient id
        // unset, while patientCardNo still comes from the request.
        CardDetailsInfoRespVO detailsInfoRespVO = getCardDetail(createOrderVoReq.getCardId());
        if (null != detailsInfoRespVO) {
            appointmentRecordEntity.setPatientIdCard(detailsInfoRespVO.getCredNo());
            appointmentRecordEntity.setPatientName(detailsInfoRespVO.getPatientName());
            appointmentRecordEntity.setPatientPhone(detailsInfoRespVO.getTel());
            appointmentRecordEntity.setPatientAge(IdCardUtil.getAgeByIdCard(detailsInfoRespVO.getCredNo()));
            appointmentRecordEntity.setPatientSex(detailsInfoRespVO.getGender().shortValue());
            appointmentRecordEntity.setPatientId(detailsInfoRespVO.getPatientId());
        }
        // Both fee strings must parse as decimals. A null fee throws NullPointerException, and
        // text throws NumberFormatException.
        BigDecimal totalFee = new BigDecimal(getScheduleResItem.getRegFee()).add(new BigDecimal(getScheduleResItem.getDiagFee()));
        appointmentRecordEntity.setPayAmount(totalFee.toString());
        appointmentRecordEntity.setRegFee(new BigDecimal(getScheduleResItem.getRegFee()));
        appointmentRecordEntity.setServiceFee(new BigDecimal("0"));
        appointmentRecordEntity.setScheduleHisId(getScheduleResItem.getScheduleId());
        appointmentRecordEntity.setRegTitleName(getScheduleResItem.getRegTitleName());
        appointmentRecordEntity.setScheduleLevelName(getScheduleResItem.getScheduleLevelName());
        // The item must carry a schedule type, since toString is called on it.
        appointmentRecordEntity.setScheduleType(getScheduleResItem.getScheduleType().toString());
        appointmentRecordEntity.setSysAppointmentId(String.valueOf(sysAppointmentId));
        appointmentRecordEntity.setSysScheduleId(String.valueOf(snowflakeIdWorker.nextId()));
        appointmentRecordEntity.setSysTimeArrangeId(String.valueOf(snowflakeIdWorker.nextId()));
        appointmentRecordEntity.setUserId(createOrderVoReq.getUserId());
        appointmentRecordEntity.setHisTimeArrangeId(createOrderVoReq.getTimeArrangeId());
        return appointmentRecordEntity;
    }

    /**
     * Builds the record for a slot that HIS has locked. Status starts as WAIT_PAY with the
     * same-day remark, and a request appointmentType of "1" switches it to APPOINT with the
     * scheduled remark. Fees come from the item copied from the request, takeTime is a
     * start-to-end text, and appointmentId is the id HIS returned from the lock.
     */
    private AppointmentRecordEntity buildLockSourceAppointmentRecordEntity(long sysAppointmentId, GetScheduleResItems getScheduleResItem, DayAppointmentCreateOrderVoReq createOrderVoReq, LockOrderRes lockOrderRes) {
        AppointmentRecordEntity appointmentRecordEntity = new AppointmentRecordEntity();
        // appointmentNo holds the HIS schedule id here, the same value that is stored as
        // scheduleHisId below.
        appointmentRecordEntity.setAppointmentNo(createOrderVoReq.getScheduleHisId());
        appointmentRecordEntity.setUserId(createOrderVoReq.getUserId());
        // builGetScheduleResItems sets no location, so on the same-day path this address is null.
        appointmentRecordEntity.setAdmAddress(getScheduleResItem.getAdmLocation());
        appointmentRecordEntity.setAdmDate(createOrderVoReq.getAdmDate());
        appointmentRecordEntity.setAdmRange(Byte.valueOf(createOrderVoReq.getAdmTimeRange()));
        // Hutool parses the admission date text, so the appointment time is the visit date.
        appointmentRecordEntity.setAppointmentTime(DateUtil.parse(createOrderVoReq.getAdmDate()));
        // The request's appointmentType must be a numeric string. Null or text throws
        // NumberFormatException before anything is stored.
        appointmentRecordEntity.setAppointmentType(Integer.valueOf(createOrderVoReq.getAppointmentType()));
        appointmentRecordEntity.setAppointStatus(AppointmentStatusEnum.WAIT_PAY.getValue());
        appointmentRecordEntity.setRemark("当日挂号成功");
        // Only the exact string "1" changes the initial status and remark. Any other value keeps
        // WAIT_PAY.
        if("1".equals(createOrderVoReq.getAppointmentType())){
            appointmentRecordEntity.setAppointStatus(AppointmentStatusEnum.APPOINT.getValue());
            appointmentRecordEntity.setRemark("预约挂号成功");
        }
        appointmentRecordEntity.setCardId(createOrderVoReq.getCardId());
        appointmentRecordEntity.setChannelCode(createOrderVoReq.getChannelName());
        appointmentRecordEntity.setDeptCode(createOrderVoReq.getDeptCode());
        appointmentRecordEntity.setDeptName(getScheduleResItem.getLocName());
        appointmentRecordEntity.setDocCode(getScheduleResItem.getDocCode());
        appointmentRecordEntity.setDocName(getScheduleResItem.getDocName());
        appointmentRecordEntity.setHospitalCode(createOrderVoReq.getHospitalCode());
        // A blank hospital area falls back to a fixed name. builGetScheduleResItems never sets the
        // area, so the fallback applies on the same-day path.
        appointmentRecordEntity.setHospitalName(StringUtils.isBlank(getScheduleResItem.getHospitalArea()) ? "示范诊所" :getScheduleResItem.getHospitalArea());
        appointmentRecordEntity.setInnerChannelCode("医院渠道编码");
        appointmentRecordEntity.setKeepSource(new Byte("1"));
        // The stored time range text is the request's timeArrange field, not admTimeRange, which
        // goes into admRange and scheduleType.
        appointmentRecordEntity.setAdmTimeRange(createOrderVoReq.getTimeArrange());
        CardDetailsInfoRespVO detailsInfoRespVO = getCardDetail(createOrderVoReq.getCardId());
        if (null != detailsInfoRespVO) {
            appointmentRecordEntity.setPatientIdCard(detailsInfoRespVO.getCredNo());
            appointmentRecordEntity.setPatientName(detailsInfoRespVO.getPatientName());
            appointmentRecordEntity.setPatientPhone(detailsInfoRespVO.getTel());
            appointmentRecordEntity.setPatientAge(IdCardUtil.getAgeByIdCard(detailsInfoRespVO.getCredNo()));
            appointmentRecordEntity.setPatientSex(detailsInfoRespVO.getGender().shortValue());
            // patientId gets the card number and patientCardNo gets the organPmi.
            // buildnewSuccessAppointmentRecordEntity uses the same mapping.
            appointmentRecordEntity.setPatientId(detailsInfoRespVO.getCardNo());
            appointmentRecordEntity.setPatientCardNo(detailsInfoRespVO.getOrganPmi());
        }
        // Example: regFee "5" plus diagFee "10" gives 15, which is stored as "15.0" through
        // doubleValue.
        BigDecimal totalFee = new BigDecimal(getScheduleResItem.getRegFee()).add(new BigDecimal(getScheduleResItem.getDiagFee()));
        appointmentRecordEntity.setPayAmount(String.valueOf(totalFee.doubleValue()));
        appointmentRecordEntity.setRegFee(new BigDecimal(getScheduleResItem.getRegFee()));
        // The diagnosis fee is kept as the service fee, so regFee plus serviceFee adds up to
        // payAmount.
        appointmentRecordEntity.setServiceFee(new BigDecimal(getScheduleResItem.getDiagFee()));
        appointmentRecordEntity.setScheduleHisId(createOrderVoReq.getScheduleHisId());
        appointmentRecordEntity.setRegTitleName(getScheduleResItem.getRegTitleName());
        appointmentRecordEntity.setScheduleLevelName(getScheduleResItem.getScheduleLevelName());
        // scheduleType takes the request's admission time range text, the same value parsed into
        // admRange above.
        appointmentRecordEntity.setScheduleType(createOrderVoReq.getAdmTimeRange());
        appointmentRecordEntity.setSysAppointmentId(String.valueOf(sysAppointmentId));
        appointmentRecordEntity.setSysScheduleId(String.valueOf(snowflakeIdWorker.nextId()));
        appointmentRecordEntity.setSysTimeArrangeId(String.valueOf(snowflakeIdWorker.nextId()));
        appointmentRecordEntity.setUserId(createOrderVoReq.getUserId());
        appointmentRecordEntity.setHisTimeArrangeId(createOrderVoReq.getTimeArrangeId());
        appointmentRecordEntity.setCreatetime(DateUtil.date());
        appointmentRecordEntity.setUpdatetime(DateUtil.date());
        // This replaces the level name copied from the item two dozen lines up. Both come from the
        // same request field, because builGetScheduleResItems copied it.
        appointmentRecordEntity.setScheduleLevelName(createOrderVoReq.getScheduleLevelName());
        // Example: date D, start 08:00 and end 08:30 give "D 08:00:00-D 08:30:00". The request
        // times are expected without seconds.
        appointmentRecordEntity.setTakeTime(createOrderVoReq.getAdmDate() + " " + createOrderVoReq.getStarTime() + ":00-" + createOrderVoReq.getAdmDate() + " " + createOrderVoReq.getEndTime() + ":00");
        //锁号返回的挂号id
        appointmentRecordEntity.setAppointmentId(lockOrderRes.getAppointId());
        // The lock's appointment id stored here is what buildCancelRegisterGatewayReq and
        // buildWithdrawNumberGatewayReq later send to HIS as appointId.
        return appointmentRecordEntity;
    }

    /**
     * Reads back the payload that confirmAppointment cached. A missing or expired key makes Redis
     * return null, fastjson parses that to null, and null is returned.
     */
    @Override
    public ConfirmAppointmentVo getConfirmAppointment(String confirmAppointmentId) {
        String confirmAppointmentVoStr = jedisCluster.get(confirmAppointmentId);
        ConfirmAppointmentVo confirmAppointmentVo = JSON.parseObject(confirmAppointmentVoStr, ConfirmAppointmentVo.class);
        List<TimeArrangeItems> timeArrangeItemsList = null;
        // Sorting runs only when the payload exists and has time-arrange items. An empty or absent
        // list is returned as it is.
        if (null != confirmAppointmentVo && !CollectionUtils.isEmpty(confirmAppointmentVo.getTimeArrangeItems())) {
            timeArrangeItemsList = confirmAppointmentVo.getTimeArrangeItems();
            // The sort changes the list held inside the VO, so the returned object carries its
            // time-arrange items in start-time order. A null start time throws
            // NullPointerException in the comparator.
            timeArrangeItemsList.sort(Comparator.comparing(TimeArrangeItems::getStartTime));
        }
        return confirmAppointmentVo;
    }

    /**
     * Returns the summary shown on the pay confirmation page: create time, pay amount, type and
     * patient name.
     */
    @Override
    public GetConfirmPayInfoVoRes getConfirmPayInfo(String sysAppointmentId) {
        AppointmentRecordEntity appointmentRecordEntity = appointmentRecordMapper.selectBySysAppointId(sysAppointmentId);
        GetConfirmPayInfoVoRes getConfirmPayInfoVoRes = new GetConfirmPayInfoVoRes();
        // An unknown id yields an empty response object rather than null, so callers must check
        // its fields.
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
     * Lists records for the caller's query map after narrowing it to the user's cards. The map
     * must hold "userId" and "hospitalCode" as strings, since they are cast directly.
     */
    @Override
    public List<AppointmentRecordVo> selectByUserIdAndStatus(Map<String, Object> queryMap, String appCode, String channelCode) throws Exception {
        UcCardListReqVO reqVo = new UcCardListReqVO();
        reqVo.setUserId((String) queryMap.get("userId"));
        reqVo.setOrganCode((String) queryMap.get("hospitalCode"));
        reqVo.setAppCode(appCode);
        reqVo.setChannelCode(channelCode);
        // Card ids come from the card service for this user, organ, app and channel.
        List<String> cardIdList = getCardIdList(reqVo);
        List<AppointmentRecordEntity> appointmentRecordEntityList = null;
        // With no cards, an empty list is returned and the table is not queried.
        if (cardIdList.size() < 1) {
            return new ArrayList<>();
        }
        // The caller's map is changed: cardIdList is added to it before the mapper query.
        queryMap.put("cardIdList", cardIdList);
        appointmentRecordEntityList = appointmentRecordMapper.selectByUserIdAndStatus(queryMap);
        return buildAppointmentRecordVo(appointmentRecordEntityList);
    }

    /**
     * 构建获取排班信息body
     *
     * @param dayAppointmentCreateOrderVoReq
     * @return
     */
    private GatewayRequest<GetScheduleReqVO> buildGetScheduleGatewayReq(DayAppointmentCreateOrderVoReq dayAppointmentCreateOrderVoReq) {
        // Builds a one-day schedule request for the same-day create flow. Begin and end dates are
        // both the admission date, and channel and channelName both come from the request's
        // channelName.
        GatewayRequest<GetScheduleReqVO> gatewayRequest = new GatewayRequest<>();
        //排班查询参数
        GetScheduleReqVO getScheduleReqVO = new GetScheduleReqVO();
        getScheduleReqVO.setBgDate(dayAppointmentCreateOrderVoReq.getAdmDate());
        getScheduleReqVO.setEdDate(dayAppointmentCreateOrderVoReq.getAdmDate());
        getScheduleReqVO.setLocCode(dayAppointmentCreateOrderVoReq.getDeptCode());
        getScheduleReqVO.setDocCode(dayAppointmentCreateOrderVoReq.getDocCode());
        gatewayRequest.setBody(getScheduleReqVO);
        gatewayRequest.setChannelName(dayAppointmentCreateOrderVoReq.getChannelName());
        gatewayRequest.setChannel(dayAppointmentCreateOrderVoReq.getChannelName());
        gatewayRequest.setOrganCode(propertiesConstant.getOrganCode());
        // The keyword names the calling flow, and the transaction id is a new snowflake id each
        // time.
        gatewayRequest.setKeyWord("dayAppointmentCreateOrder");
        gatewayRequest.setTransactionId(String.valueOf(snowflakeIdWorker.nextId()));
        return gatewayRequest;
    }

    /**
     * 根据分时产生的条件查询分时订单数据
     *
     * @param userId
     * @return
     */
    @Override
    public List<AppointmentRecordVo> getAppointRecordByCardList(String userId, String hospitalCode, String appCode, String channelCode) throws AppointmentException {
        // Lists the user's PAY and WAIT_PAY records for a seven-day window from today, limited to
        // the user's cards, then drops same-day bookings that are still waiting for payment.
        UcCardListReqVO ucCardListReqVO = new UcCardListReqVO();
        ucCardListReqVO.setUserId(userId);
        ucCardListReqVO.setOrganCode(hospitalCode);
        ucCardListReqVO.setAppCode(appCode);
        ucCardListReqVO.setChannelCode(channelCode);
        // With no cards, the method returns an empty list and does not query the table.
        List<String> cardIdList = getCardIdList(ucCardListReqVO);
        if (CollectionUtils.isEmpty(cardIdList)) {
            return new ArrayList<>();
        }
        List<AppointmentRecordEntity> appointmentRecordEntityList = null;
        Date startDate = DateUtils.getCurrentDate();//开始日期
        Map queryMap = new HashMap();
        queryMap.put("admDateStart", DateUtils.dateToSimpleString(startDate));
        // The window end is today plus seven days, as computed by DateUtils.getDateAfter, and both
        // ends are passed as simple date strings.
        queryMap.put("admDateEnd", DateUtils.dateToSimpleString(DateUtils.getDateAfter(startDate, 7)));
        queryMap.put("userId", userId);

        // Only PAY and WAIT_PAY statuses are requested. Cancelled, refunded and
        // waiting-confirmation rows are left out.
        List<Integer> appointStatusList = new ArrayList<>();
        appointStatusList.add(AppointmentStatusEnum.PAY.getValue());
        appointStatusList.add(AppointmentStatusEnum.WAIT_PAY.getValue());
        queryMap.put("appointStatus", appointStatusList);
        queryMap.put("now", DateUtils.dateToSimpleString(startDate));
        queryMap.put("hospitalCode", hospitalCode);
        queryMap.put("cardIdList", cardIdList);
        // The map also carries "now" and the hospital code. How they are used is decided by the
        // mapper statement.
        appointmentRecordEntityList = appointmentRecordMapper.selectByUserIdAndStatus(queryMap);
        //过滤掉当日挂号中待缴费状态的记录
        appointmentRecordEntityList = appointmentRecordEntityList.stream().filter(appointmentRecordEntity ->
                        !(appointmentRecordEntity.getAppointmentType() == AppointmentTypeEnums.DAY_APPOINTMENT.getValue().intValue()
                                && appointmentRecordEntity.getAppointStatus().equals(AppointmentStatusEnum.WAIT_PAY.getValue())))
                .collect(Collectors.toList());
        // Each remaining row is then converted, with one card-service call per row.
        return buildAppointmentRecordVo(appointmentRecordEntityList);

    }

    /**
     * Collects the card ids of every patient the card service lists for the user, skipping
     * patients without cards and cards with a null or empty id. The response data goes through a
     * fastjson write and read to become typed UserPatientListRespVO objects. The start of the
     * lookup is logged at error level.
     */
    private List<String> getCardIdList(UcCardListReqVO ucCardListReqVO) throws AppointmentException {
        ArrayList<String> cardIdList = new ArrayList<>();
        log.error("getCardIdList start-------reqVo:{}", ucCardListReqVO);
        BaseResponse<List<UserPatientListRespVO>> resp = getCardInfoUtil.getUserCardList(ucCardListReqVO);
        List<UserPatientListRespVO> userPatientListRespVOList = JSONObject.parseArray(JSONObject.toJSONString(resp.getData()), UserPatientListRespVO.class);
        for (UserPatientListRespVO userPatientListRespVO : userPatientListRespVOList) {
            List<UserCardListRespVO> userCardListRespVOList = userPatientListRespVO.getUserCardListRespVOS();
            if (userCardListRespVOList != null && userCardListRespVOList.size() > 0) {
                for (UserCardListRespVO userCardListRespVO : userCardListRespVOList) {
                    // A card counts only when both the card object and its id are present and the
                    // id is not empty text.
                    if (userCardListRespVO != null && userCardListRespVO.getCardId() != null && !"".equals(userCardListRespVO.getCardId())) {
                        cardIdList.add(userCardListRespVO.getCardId());
                    }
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
     */
    @Override
    public List<AppointmentRecordVo> getMyRegistrationList(RegisterationQueryParamsDTO registerationQueryParamsDTO) throws Exception {
        // Loads the records matching the query DTO, converts them, then sets each row's isTheDay
        // and expiry values from the hospital's auto-cancel minutes.
        log.info("我的挂号记录  入参：" + JSON.toJSONString(registerationQueryParamsDTO));
        String hospitalCode = registerationQueryParamsDTO.getHospitalCode();
        // The whole filter is in the mapper statement. The DTO is passed through unchanged.
        List<AppointmentRecordEntity> appointmentRecordEntityList = appointmentRecordMapper.getMyRegistrationList(registerationQueryParamsDTO);
        log.info("我的挂号记录  查询结果：" + JSON.toJSONString(appointmentRecordEntityList));
        List<AppointmentRecordVo> appointmentRecordVoList = buildAppointmentRecordVo(appointmentRecordEntityList);
        // The hospital config is read once for the whole list, so every row shares the same expiry
        // rule.
        HospitalConfigEntity hospitalConfigEntity = hospitalConfigMapper.selectByHospitalCode(hospitalCode);

        for (int i = 0; i < appointmentRecordVoList.size(); i++) {
            AppointmentRecordVo appointmentRecordVo = appointmentRecordVoList.get(i);

            String admDate = appointmentRecordVo.getAdmDate();
            boolean flag = DateUtils.judgeDate(appointmentRecordVo.getAdmDate(), String.valueOf(LocalDate.now()));
            // isTheDay is 0 when the date equals today, 1 when DateUtils.judgeDate is true, and -1
            // otherwise. buildAppointmentRecordVo already set 1 or -1, so this loop adds the case
            // for today.
            if (admDate.equals(String.valueOf(LocalDate.now()))) {
                appointmentRecordVo.setIsTheDay(0L);
            } else if (flag) {
                appointmentRecordVo.setIsTheDay(1L);
            } else if (!flag) {
                appointmentRecordVo.setIsTheDay(-1L);
            }
            // With no config or no minutes, the expiry is 1800 seconds, and the end point is
            // createtime in milliseconds plus 1,800,000. For example, a row created at 1,000,000
            // ms ends at 2,800,000 ms.
            if (hospitalConfigEntity == null || hospitalConfigEntity.getAppointAutoCancelMin() == null) {
                appointmentRecordVo.setExpiredtime(1800);//订单失效时间 默认为半个小时
                appointmentRecordVo.setExpiredendtime(appointmentRecordVo.getCreatetime() + appointmentRecordVo.getExpiredtime() * 1000);//订单失效时间 默认为半个小时
            } else {
                Integer appointAutoCancelMin = hospitalConfigEntity.getAppointAutoCancelMin();
                // Example: 15 configured minutes give 900 seconds, with an end point 900,000 ms
                // after creation.
                appointmentRecordVo.setExpiredtime(hospitalConfigEntity.getAppointAutoCancelMin() * 60); //订单失效时间
                appointmentRecordVo.setExpiredendtime(appointmentRecordVo.getCreatetime() + hospitalConfigEntity.getAppointAutoCancelMin() * 60 * 1000); //订单失效的结束时间点 时间戳
            }
        }
        log.info("我的挂号记录  返回对象 ：" + JSON.toJSONString(appointmentRecordVoList));
        return appointmentRecordVoList;
    }

    /**
     * 封装数据
     *
     * @param appointmentRecordEntityList
     * @return
     * @throws AppointmentException
     */
    private List<AppointmentRecordVo> buildAppointmentRecordVo(List<AppointmentRecordEntity> appointmentRecordEntityList) throws AppointmentException {
        // A null or empty input gives a new empty list, so callers never get null.
        if (CollectionUtils.isEmpty(appointmentRecordEntityList)) {
            return new ArrayList<>();
        }

        log.info("本人诊疗挂号数据 ------>{}", appointmentRecordEntityList);
        List<AppointmentRecordVo> appointmentRecordVoList = new ArrayList<>();
        for (int i = 0; i < appointmentRecordEntityList.size(); i++) {
            AppointmentRecordEntity appointmentRecordEntity = appointmentRecordEntityList.get(i);
            // Rows with an empty payAmount are skipped entirely, since regFee below parses that
            // text.
            if (StringUtils.isEmpty(appointmentRecordEntity.getPayAmount())) {
                continue;
            }
            AppointmentRecordVo appointmentRecordVo = new AppointmentRecordVo();
            appointmentRecordVo.setAdmDate(appointmentRecordEntity.getAdmDate());
            appointmentRecordVo.setAdmTimeRange(appointmentRecordEntity.getAdmTimeRange());

            //待确认的状态统一显示为等待HIS确认
            Integer appointStatus = appointmentRecordEntity.getAppointStatus();
            // Raw statuses in WAIT_CONFIRMED are shown as the single WAIT_HIS_CONFIRM status, so
            // the view hides which waiting state the record is in.
            if (WAIT_CONFIRMED.contains(appointStatus)) {
                appointStatus = AppointmentStatusEnum.WAIT_HIS_CONFIRM.getValue();
            }
            appointmentRecordVo.setAppointStatus(appointStatus);
            appointmentRecordVo.setDeptName(appointmentRecordEntity.getDeptName());
            appointmentRecordVo.setDocName(appointmentRecordEntity.getDocName());
            // patientIdCard on the view carries the card id, not a credential number.
            appointmentRecordVo.setPatientIdCard(appointmentRecordEntity.getCardId());
            appointmentRecordVo.setUserId(appointmentRecordEntity.getUserId());
            appointmentRecordVo.setPatientName(appointmentRecordEntity.getPatientName());
            appointmentRecordVo.setAdmRange(appointmentRecordEntity.getAdmRange());
            appointmentRecordVo.setAdmTimeRange(appointmentRecordEntity.getAdmTimeRange());
            // The view's regFee is the full payAmount, registration and diagnosis fee together.
            // For example, a stored "15.0" gives 15.0.
            appointmentRecordVo.setRegFee(new BigDecimal(appointmentRecordEntity.getPayAmount()));
            appointmentRecordVo.setSysAppointmentId(appointmentRecordEntity.getSysAppointmentId());
            appointmentRecordVo.setAppointmentType(appointmentRecordEntity.getAppointmentType());

            // A null createtime leaves the view's createtime unset instead of failing.
            if (appointmentRecordEntity.getCreatetime() != null) {
                long createtime = appointmentRecordEntity.getCreatetime().getTime();
                appointmentRecordVo.setCreatetime(createtime);
            }
            // daysRemaining stays 0 when DateUtils.getDistanceDays throws, for example on an
            // unparsable admission date. The error is only logged.
            long daysRemaining = 0;
            try {
                daysRemaining = DateUtils.getDistanceDays(String.valueOf(LocalDate.now()), appointmentRecordEntity.getAdmDate());
            } catch (Exception e) {
                log.error("-------计算距离就诊日失败-------");
            }
            appointmentRecordVo.setDaysRemaining(daysRemaining);
            // judgeDate is given the admission date first and today second, the reverse of the
            // order used by the withdraw checks.
            boolean flag = DateUtils.judgeDate(appointmentRecordEntity.getAdmDate(), String.valueOf(LocalDate.now()));
            // Only 1 or -1 is set here. getMyRegistrationList later sets 0 for today's rows.
            appointmentRecordVo.setIsTheDay(flag ? 1L : -1L);
            //获取就诊卡类型
            CardDetailsInfoReqVO cardDetailsInfoReqVO = new CardDetailsInfoReqVO();
            cardDetailsInfoReqVO.setCardId(appointmentRecordEntity.getCardId());
            cardDetailsInfoReqVO.setChannelCode("app");
            // One card-service call is made per row, always on the "app" channel, so a list of n
            // records makes n calls.
            CardDetailsInfoRespVO cardDetailsInfoRespVO = getCardInfoUtil.getCardDetail(cardDetailsInfoReqVO);
            if (cardDetailsInfoRespVO != null && cardDetailsInfoRespVO.getCardTypeName() != null) {
                appointmentRecordVo.setPatientCardName(cardDetailsInfoRespVO.getCardTypeName());
            }
            appointmentRecordVoList.add(appointmentRecordVo);
        }
        return appointmentRecordVoList;
    }

    /**
     * 分时挂号-我的挂号记录详情
     * <p>
     * 1.根据系统预约id查询挂号记录
     * 2.拼接数据
     *
     * @param sysAppointmentId
     * @return
     */
    @Override
    public AppointmentRecordDetailVo getMyRegistrationDetail(String sysAppointmentId) throws AppointmentException {
        // Loads one record by sysAppointmentId, throws an AppointmentException with no message
        // when it is missing, fills card type, age and sex from the card service, then copies the
        // rest in buildAppointmentRecordDetailVo.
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
        // The card is looked up on the "app" channel. Age, sex and patient id are filled only when
        // the card has a type name.
        CardDetailsInfoRespVO cardDetailsInfoRespVO = getCardInfoUtil.getCardDetail(cardDetailsInfoReqVO);
        if (cardDetailsInfoRespVO != null && cardDetailsInfoRespVO.getCardTypeName() != null) {
            appointmentRecordDetailVo.setPatientCardName(cardDetailsInfoRespVO.getCardTypeName());
            // Age comes from the card's birth date through DateUtils, not from the ID number. A
            // parse failure becomes an AppointmentException.
            int age = 0;
            try {
                age = DateUtils.getAgeByBirth(DateUtils.stringToSimpleDate(cardDetailsInfoRespVO.getBirth()));
            } catch (ParseException e) {
                throw new AppointmentException("年龄转化异常！");
            }
            appointmentRecordDetailVo.setPatientAge(age);
            // A card with a type name but a null gender throws NullPointerException at intValue.
            appointmentRecordDetailVo.setPatientSex(cardDetailsInfoRespVO.getGender().intValue());
            appointmentRecordDetailVo.setPatientId(appointmentRecordEntity.getPatientId());
        }
        buildAppointmentRecordDetailVo(appointmentRecordDetailVo, appointmentRecordEntity, hospitalCode);
        return appointmentRecordDetailVo;
    }

    /**
     * 我的挂号记录详情,拼接数据
     *
     * @param appointmentRecordDetailVo
     * @param appointmentRecordEntity
     */
    private void buildAppointmentRecordDetailVo(AppointmentRecordDetailVo appointmentRecordDetailVo,
                                                AppointmentRecordEntity appointmentRecordEntity, String hospitalCode) {
        // Copies record fields onto the detail view and derives weekday, expiry, isTheDay and days
        // remaining from the stored dates and the hospital config.
        appointmentRecordDetailVo.setRemark(appointmentRecordEntity.getRemark());
        appointmentRecordDetailVo.setId(appointmentRecordEntity.getId());
        appointmentRecordDetailVo.setPatientName(appointmentRecordEntity.getPatientName());
        appointmentRecordDetailVo.setSysAppointmentId(appointmentRecordEntity.getSysAppointmentId());
        //封装就诊时间和就诊时间段
        Date admDate = null;
        // The admission date is parsed and reformatted through DateUtils for display. The weekday
        // is computed from the raw string.
        admDate = DateUtils.stringToSimpleDate(appointmentRecordEntity.getAdmDate());
        appointmentRecordDetailVo.setAdmDate(DateUtils.dateToYMDString(admDate));
        appointmentRecordDetailVo.setAdmTimeRange(appointmentRecordEntity.getAdmTimeRange());
        appointmentRecordDetailVo.setWeekday(DateUtils.getWeekZhou(appointmentRecordEntity.getAdmDate()));
        appointmentRecordDetailVo.setPatientId(appointmentRecordEntity.getPatientId());
        //退款数据
        appointmentRecordDetailVo.setRefundTime(appointmentRecordEntity.getReturnAccdate());   //退款时间
        appointmentRecordDetailVo.setRefundMoney(appointmentRecordEntity.getReturnAmount());   //退款金额
        appointmentRecordDetailVo.setDocName(appointmentRecordEntity.getDocName());
        appointmentRecordDetailVo.setDeptName(appointmentRecordEntity.getDeptName());
        // The address shown is the hospital name and the department name joined by a space, not
        // the stored admission address.
        appointmentRecordDetailVo.setAdmAddress(appointmentRecordEntity.getHospitalName() + " " + appointmentRecordEntity.getDeptName());
        appointmentRecordDetailVo.setPatientCardNo(appointmentRecordEntity.getPatientCardNo());
        // The record must have a createtime, or getTime throws NullPointerException. The expiry
        // end points below are built from this value.
        appointmentRecordDetailVo.setCreatetime(appointmentRecordEntity.getCreatetime().getTime());
        appointmentRecordDetailVo.setPayChannel(appointmentRecordEntity.getPayChannelCode());
        HospitalConfigEntity hospitalConfigEntity = hospitalConfigMapper.selectByHospitalCode(hospitalCode);
        // With no config or no minutes, the expiry is 1800 seconds, with the end point 1,800,000
        // ms after creation.
        if (hospitalConfigEntity == null || hospitalConfigEntity.getAppointAutoCancelMin() == null) {
            appointmentRecordDetailVo.setExpiredtime(1800);//订单失效时间 默认为半小时
            appointmentRecordDetailVo.setExpiredendtime(appointmentRecordDetailVo.getCreatetime() + 1800 * 1000);//订单失效的结束时间点 时间戳
        } else {
            appointmentRecordDetailVo.setExpiredtime(hospitalConfigEntity.getAppointAutoCancelMin() * 60); //订单失效时间
            appointmentRecordDetailVo.setExpiredendtime(appointmentRecordDetailVo.getCreatetime() + hospitalConfigEntity.getAppointAutoCancelMin() * 60 * 1000); //订单失效的结束时间点 时间戳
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
        //待确认的状态统一显示为等待HIS确认
        Integer appointStatus = appointmentRecordEntity.getAppointStatus();
        if (WAIT_CONFIRMED.contains(appointStatus)) {
            appointStatus = AppointmentStatusEnum.WAIT_HIS_CONFIRM.getValue();
        }
        String ade = appointmentRecordEntity.getAdmDate();
        boolean flag = DateUtils.judgeDate(appointmentRecordEntity.getAdmDate(), String.valueOf(LocalDate.now()));
        // This is the same three-way rule as the list view: 0 for today, 1 when judgeDate is true,
        // -1 otherwise.
        if (ade.equals(String.valueOf(LocalDate.now()))) {
            appointmentRecordDetailVo.setIsTheDay(0L);
        } else if (flag) {
            appointmentRecordDetailVo.setIsTheDay(1L);
        } else {
            if (flag == false) {
                appointmentRecordDetailVo.setIsTheDay(-1L);
            }
        }
        // If the distance cannot be computed, daysRemaining stays at whatever the new view object
        // holds by default, and only a log line is written.
        try {
            long daysRemaining = 0;
            daysRemaining = DateUtils.getDistanceDays(String.valueOf(LocalDate.now()), appointmentRecordEntity.getAdmDate());
            appointmentRecordDetailVo.setDaysRemaining(daysRemaining);
        } catch (Exception e) {
            log.error("======计算距诊断日还剩下天数失败=====");
        }
        appointmentRecordDetailVo.setAppointStatus(appointStatus);
        appointmentRecordDetailVo.setRefundMoney(appointmentRecordEntity.getReturnAmount());   //退款金额
        appointmentRecordDetailVo.setRefundTime(appointmentRecordEntity.getReturnAccdate());   //退款时间
        appointmentRecordDetailVo.setCancelType(appointmentRecordEntity.getCancleType()); //取消类型

    }

    /**
     * Cancels a record whose raw status is 2 or 20. Only an APPOINT_SUCCESS record triggers a HIS
     * cancel, which is logged in a business result row. The record then becomes CANCEL, with the
     * channel-cancel type, a user reason and the cancelling channel.
     */
    @Override
    public void cancelAppointment(CancelAppointmentVoReq cancelAppointmentVoReq) throws AppointmentException {
        AppointmentRecordEntity appointmentRecordEntity = appointmentRecordMapper.selectBySysAppointId(cancelAppointmentVoReq.getSysAppointmentId());
        // Only raw statuses 2 and 20 can be cancelled here. A missing record gives the same
        // message as a status that cannot be cancelled.
        List<Integer> cancelAble = Arrays.asList(2, 20);
        if (null == appointmentRecordEntity || !cancelAble.contains(appointmentRecordEntity.getAppointStatus())) {
            throw new AppointmentException("此订单不可取消！");
        }

        // A HIS failure throws from invokeHisCancelRegister before the local status changes,
        // leaving the audit row with only the request.
        if (AppointmentStatusEnum.APPOINT_SUCCESS.getValue().equals(appointmentRecordEntity.getAppointStatus())) {
            FrontRequest<CancelRegisterReq> gatewayRequest = buildCancelRegisterGatewayReq(cancelAppointmentVoReq, appointmentRecordEntity);
            BusinessResultEntity businessResultEntity = new BusinessResultEntity();
            businessResultEntity.setChannelCode(appointmentRecordEntity.getChannelCode());
            businessResultEntity.setBusinessType(new Byte(BusinessTypeEnums.REFUND_WRITE.getValue().toString()));
            businessResultEntity.setHisRequest(JSON.toJSONString(gatewayRequest));
            // The audit row is inserted before the HIS call, so the request is kept even when the
            // call throws.
            businessResultMapper.insertSelective(businessResultEntity);
            // An empty prefix is passed, so the log and exception texts from the helper begin
            // directly with the arrow text.
            FrontResponse<CancelRegisterRes> gatewayResponse = invokeHisCancelRegister(gatewayRequest, "");
            // invokeHisCancelRegister only returns a non-null response with code "1" and a body,
            // so these reads do not need their own null checks.
            businessResultEntity.setErrorCode(gatewayResponse.getErrCode());
            businessResultEntity.setErrorMsg(gatewayResponse.getMessage());
            businessResultEntity.setHisResponse(JSON.toJSONString(gatewayResponse));
            businessResultEntity.setTransationId(gatewayResponse.getTransactionId());
            businessResultEntity.setStatus(new Byte("0"));
            businessResultMapper.updateByPrimaryKeySelective(businessResultEntity);
        }
        // Status, time, type, reason, remark and channel are changed on the loaded entity, and the
        // selective update writes the non-null fields.
        appointmentRecordEntity.setAppointStatus(AppointmentStatusEnum.CANCEL.getValue());
        appointmentRecordEntity.setCancleTime(new Date());
        appointmentRecordEntity.setCancleType(CancelTypeEnum.CHANNEL_CANCEL.getValue());
        appointmentRecordEntity.setCancleReason("用户取消");
        appointmentRecordEntity.setRemark("您已取消本次预约挂号");
        appointmentRecordEntity.setCancleChannelCode(cancelAppointmentVoReq.getChannelName());
        appointmentRecordMapper.updateByPrimaryKeySelective(appointmentRecordEntity);
    }

    /**
     * Withdraws a paid registration. It checks for status PAY and a true judgeDate(today,
     * admDate), needs the merchant config and a pay order with a dealSeq, asks HIS to return the
     * number, marks the pay order and the record as waiting for refund confirmation, sends a
     * signed full refund, and records the result.
     */
    @Override
    public BaseResponse<String> withdrawNumber(WithdrawNumberVoReq withdrawNumberVoReq) throws AppointmentException {
        //判断当前的挂号记录状态
        AppointmentRecordEntity appointmentRecordEntity = appointmentRecordMapper.selectBySysAppointId(withdrawNumberVoReq.getSysAppointmentId());
        // A missing record and a record with a null status are reported the same way.
        if (appointmentRecordEntity == null || appointmentRecordEntity.getAppointStatus() == null) {
            throw new AppointmentException("当前挂号记录查询为空！");
        }
        // Only PAY records can be withdrawn. Every other status throws before any HIS call.
        if (!appointmentRecordEntity.getAppointStatus().equals(AppointmentStatusEnum.PAY.getValue())) {
            throw new AppointmentException("当前状态不能退款！");
        }
        //判断是否就诊当日
        boolean overdueRefundDate = DateUtils.judgeDate(String.valueOf(LocalDate.now()), appointmentRecordEntity.getAdmDate());
        // A false result from DateUtils.judgeDate(today, admDate) refuses the withdraw with the
        // visit-day message.
        if (!overdueRefundDate) {
            throw new AppointmentException("就诊当日不能退号，如需退号请至医院窗口咨询办理。");
        }

        ServiceMerchantConfigEntity serviceMerchantConfigEntity = serviceMerchantConfigMapper.selectByMerSeqAndSysSeq(propertiesConstant.getMchCode(), propertiesConstant.getBizSysSeqGH());
        if (null == serviceMerchantConfigEntity) {
            // A missing config returns an error response instead of throwing. It is checked before
            // HIS is contacted, so nothing changes on either side.
            return BaseResponse.error("业务配置信息为空，退款失败");
        }

        AppointmentPayorderEntity payorderEntity = appointmentPayOrderMapper.selectBySysAppointmentId(appointmentRecordEntity.getSysAppointmentId());
        // The dealSeq is checked before the HIS return, because the refund needs it as the deal
        // trade number.
        if (payorderEntity == null || payorderEntity.getDealSeq() == null || "".equals(payorderEntity.getDealSeq())) {
            throw new AppointmentException("DealSeq为空！");
        }
        // The request identifies the registration by its HIS appointment id and patient card
        // number, with the pay bill trade number in the message.
        FrontRequest<ReturnRegisterReq> gatewayRequest = buildWithdrawNumberGatewayReq(appointmentRecordEntity);
        BusinessResultEntity businessResultEntity = new BusinessResultEntity();
        businessResultEntity.setChannelCode(appointmentRecordEntity.getChannelCode());
        businessResultEntity.setBusinessType(new Byte(BusinessTypeEnums.CANCEL_APPOINTMENT.getValue().toString()));
        businessResultEntity.setHisRequest(JSON.toJSONString(gatewayRequest));
        // The audit row is inserted before the HIS call and updated only once, after the refund
        // result is known.
        businessResultMapper.insertSelective(businessResultEntity);
        String message = "取消预约 退号 withdrawNumber";
        // HIS failures throw from invokeHisReturnRegister, and nothing local has changed at that
        // point. Only errCode, message and the response text are read, so a null body is accepted.
        FrontResponse<ReturnRegisterRes> gatewayResponse = invokeHisReturnRegister(gatewayRequest, message);
        businessResultEntity.setErrorCode(gatewayResponse.getErrCode());
        businessResultEntity.setErrorMsg(gatewayResponse.getMessage());
        businessResultEntity.setHisResponse(JSON.toJSONString(gatewayResponse));
        // The audit transaction id is the record's pay transaction id, not the HIS response id
        // that cancelAppointment stores.
        businessResultEntity.setTransationId(appointmentRecordEntity.getPayTransationId());
        businessResultEntity.setStatus(new Byte("0"));

        String sysAppointmentId = appointmentRecordEntity.getSysAppointmentId();
        AppointmentPayorderEntity appointmentPayorderEntity = new AppointmentPayorderEntity();
        appointmentPayorderEntity.setSysAppointmentId(sysAppointmentId);
        // Refund status and refund channel are written before the refund request. If the refund
        // call goes badly, the pay order still shows the pending state.
        appointmentPayorderEntity.setRefundStatus((byte) RefundStatusEnum.SUCCESSFUL_APPLICATION_AWAITS_CONFIRMATION.getValue().intValue());
        appointmentPayorderEntity.setRefundChannelCode((byte) RefundChannelCodeEnum.CURRENT_SYSTEM_REFUND.getValue().intValue());
        appointmentPayOrderMapper.updateRefundStatusBySysAppointmentId(appointmentPayorderEntity);
        //修改appointment_record的状态
        appointmentRecordEntity.setAppointStatus(AppointmentStatusEnum.WAIT_REFUND_CONFIRM.getValue());
        // Once this update is done, the record is out of PAY, so a second withdraw for the same id
        // is refused by the status check.
        appointmentRecordEntity.setCancleTime(new Date());
        appointmentRecordMapper.updateByPrimaryKeySelective(appointmentRecordEntity);
        //调用退款接口
        if (payorderEntity != null && payorderEntity.getDealSeq() != null && !"".equals(payorderEntity.getDealSeq())) {
            // The refund targets the stored dealSeq and this sysAppointmentId, with the pay
            // channel taken from the withdraw request.
            RequestRefundOrderVoReq requestRefundOrderVoReq = new RequestRefundOrderVoReq();
            requestRefundOrderVoReq.setPayChannel(withdrawNumberVoReq.getPayChannel());
            requestRefundOrderVoReq.setMchCode(propertiesConstant.getMchCode());
            requestRefundOrderVoReq.setOutTradeNo(appointmentRecordEntity.getSysAppointmentId());
            requestRefundOrderVoReq.setDealTradeNo(payorderEntity.getDealSeq());
            // Total and refund are both the stored payAmount, so this is always a full refund. For
            // example, "15.0" gives 15.0 for both.
            requestRefundOrderVoReq.setTotalAmount(new BigDecimal(appointmentRecordEntity.getPayAmount()));
            requestRefundOrderVoReq.setRefundAmount(new BigDecimal(appointmentRecordEntity.getPayAmount()));
            requestRefundOrderVoReq.setNonceStr(SignUtil.getNonceStr());
            // The applyCode and the signing key come from the merchant config loaded with the GH
            // business sequence.
            requestRefundOrderVoReq.setApplyCode(serviceMerchantConfigEntity.getMerchantSeq());
            requestRefundOrderVoReq.setRefundNotifyUrl(propertiesConstant.getRefundNotifyUrl());
            Map<String, String> map = SignUtil.getKeyAndValue(requestRefundOrderVoReq);
            String sign = SignUtil.createSign(map, serviceMerchantConfigEntity.getApplyKey());
            requestRefundOrderVoReq.setSign(sign);
            log.info("refund method--------> begain");
            // refund turns transport and parse exceptions into an error response, so a network
            // failure reaches the status branch below rather than throwing.
            BaseResponse<String> baseResponse = refund(requestRefundOrderVoReq);
            log.info("refund请求退款返回信息：baseResponse:{}", baseResponse);
            //将退款状态改为"退号并已确认"
            if (baseResponse != null && "1".equals(baseResponse.getCode())) {
                // On success, the pay order moves to REFUND_AND_CONFIRMATION with a refund time,
                // while the appointment record stays in WAIT_REFUND_CONFIRM.
                appointmentPayorderEntity.setRefundStatus((byte) RefundStatusEnum.REFUND_AND_CONFIRMATION.getValue().intValue());
                appointmentPayorderEntity.setRefundTime(new Date());
                appointmentPayOrderMapper.updateRefundStatusBySysAppointmentId(appointmentPayorderEntity);
            } else {
                // Any other result, including a null response, marks the pay order as
                // APPLICATION_UNKNOWN. The record is not rolled back to PAY.
                appointmentPayorderEntity.setRefundStatus((byte) RefundStatusEnum.APPLICATION_UNKNOWN.getValue().intValue());
                appointmentPayOrderMapper.updateRefundStatusBySysAppointmentId(appointmentPayorderEntity);
            }
            // The audit row gets the HIS fields set earlier and the pay platform response in one
            // update.
            businessResultEntity.setPlatformResponse(JSON.toJSONString(baseResponse));
            businessResultMapper.updateByPrimaryKeySelective(businessResultEntity);
            // The caller receives the pay platform's response as is, whether it reports success or
            // not.
            return baseResponse;
        } else {
            throw new AppointmentException("DealSeq为空！");
        }
    }

    /**
     * Same flow as withdrawNumber step by step: status and date checks, config, dealSeq, HIS
     * return, pending states, signed full refund and the audit update. Only the log prefix passed
     * to invokeHisReturnRegister is empty here.
     */
    @Override
    public BaseResponse<String> appointReturnNumber(WithdrawNumberVoReq withdrawNumberVoReq) throws AppointmentException {
        //判断当前的挂号记录状态
        AppointmentRecordEntity appointmentRecordEntity = appointmentRecordMapper.selectBySysAppointId(withdrawNumberVoReq.getSysAppointmentId());
        if (appointmentRecordEntity == null || appointmentRecordEntity.getAppointStatus() == null) {
            throw new AppointmentException("当前挂号记录查询为空！");
        }
        if (!appointmentRecordEntity.getAppointStatus().equals(AppointmentStatusEnum.PAY.getValue())) {
            throw new AppointmentException("当前状态不能退款！");
        }
        //判断是否就诊当日
        boolean overdueRefundDate = DateUtils.judgeDate(String.valueOf(LocalDate.now()), appointmentRecordEntity.getAdmDate());
        if (!overdueRefundDate) {
            throw new AppointmentException("就诊当日不能退号，如需退号请至医院窗口咨询办理。");
        }

        ServiceMerchantConfigEntity serviceMerchantConfigEntity = serviceMerchantConfigMapper.selectByMerSeqAndSysSeq(propertiesConstant.getMchCode(), propertiesConstant.getBizSysSeqGH());
        if (null == serviceMerchantConfigEntity) {
            return BaseResponse.error("业务配置信息为空，退款失败");
        }

        AppointmentPayorderEntity payorderEntity = appointmentPayOrderMapper.selectBySysAppointmentId(appointmentRecordEntity.getSysAppointmentId());
        if (payorderEntity == null || payorderEntity.getDealSeq() == null || "".equals(payorderEntity.getDealSeq())) {
            throw new AppointmentException("DealSeq为空！");
        }
        FrontRequest<ReturnRegisterReq> gatewayRequest = buildWithdrawNumberGatewayReq(appointmentRecordEntity);
        BusinessResultEntity businessResultEntity = new BusinessResultEntity();
        businessResultEntity.setChannelCode(appointmentRecordEntity.getChannelCode());
        businessResultEntity.setBusinessType(new Byte(BusinessTypeEnums.CANCEL_APPOINTMENT.getValue().toString()));
        businessResultEntity.setHisRequest(JSON.toJSONString(gatewayRequest));
        businessResultMapper.insertSelective(businessResultEntity);
        // With an empty prefix, a HIS failure still throws, and the logged text starts at the
        // arrow.
        FrontResponse<ReturnRegisterRes> gatewayResponse = invokeHisReturnRegister(gatewayRequest, "");
        businessResultEntity.setErrorCode(gatewayResponse.getErrCode());
        businessResultEntity.setErrorMsg(gatewayResponse.getMessage());
        businessResultEntity.setHisResponse(JSON.toJSONString(gatewayResponse));
        businessResultEntity.setTransationId(appointmentRecordEntity.getPayTransationId());
        businessResultEntity.setStatus(new Byte("0"));

        String sysAppointmentId = appointmentRecordEntity.getSysAppointmentId();
        AppointmentPayorderEntity appointmentPayorderEntity = new AppointmentPayorderEntity();
        appointmentPayorderEntity.setSysAppointmentId(sysAppointmentId);
        appointmentPayorderEntity.setRefundStatus((byte) RefundStatusEnum.SUCCESSFUL_APPLICATION_AWAITS_CONFIRMATION.getValue().intValue());
        appointmentPayorderEntity.setRefundChannelCode((byte) RefundChannelCodeEnum.CURRENT_SYSTEM_REFUND.getValue().intValue());
        appointmentPayOrderMapper.updateRefundStatusBySysAppointmentId(appointmentPayorderEntity);
        //修改appointment_record的状态
        appointmentRecordEntity.setAppointStatus(AppointmentStatusEnum.WAIT_REFUND_CONFIRM.getValue());
        appointmentRecordEntity.setCancleTime(new Date());
        appointmentRecordMapper.updateByPrimaryKeySelective(appointmentRecordEntity);
        //调用退款接口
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
            Map<String, String> map = SignUtil.getKeyAndValue(requestRefundOrderVoReq);
            String sign = SignUtil.createSign(map, serviceMerchantConfigEntity.getApplyKey());
            requestRefundOrderVoReq.setSign(sign);
            log.info("refund method--------> begain");
            BaseResponse<String> baseResponse = refund(requestRefundOrderVoReq);
            log.info("refund请求退款返回信息：baseResponse:{}", baseResponse);
            //将退款状态改为"退号并已确认"
            if (baseResponse != null && "1".equals(baseResponse.getCode())) {
                appointmentPayorderEntity.setRefundStatus((byte) RefundStatusEnum.REFUND_AND_CONFIRMATION.getValue().intValue());
                appointmentPayorderEntity.setRefundTime(new Date());
                appointmentPayOrderMapper.updateRefundStatusBySysAppointmentId(appointmentPayorderEntity);
            } else {
                appointmentPayorderEntity.setRefundStatus((byte) RefundStatusEnum.APPLICATION_UNKNOWN.getValue().intValue());
                appointmentPayOrderMapper.updateRefundStatusBySysAppointmentId(appointmentPayorderEntity);
            }
            businessResultEntity.setPlatformResponse(JSON.toJSONString(baseResponse));
            businessResultMapper.updateByPrimaryKeySelective(businessResultEntity);
            return baseResponse;
        } else {
            throw new AppointmentException("DealSeq为空！");
        }
    }


    /**
     * Builds a HIS return request keyed by the record's admission id. channelName takes the
     * request's pay channel, channel takes its channel code, and the keyword is returnAppointment.
     */
    public FrontRequest<ReturnRegisterReq> returnRegGatewayReq(WithdrawNumberVoReq withdrawNumberVoReq, AppointmentRecordEntity appointmentRecordEntity) {
        FrontRequest<ReturnRegisterReq> gatewayRequest = new FrontRequest<>();
        ReturnRegisterReq returnRegisterReq = new ReturnRegisterReq();
        // The admission id is set on the record by the pay confirmation, from the HIS result.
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
     * @param requestRefundOrderVoReq 退款请求
     * @return 退款结果，请求失败时返回错误信息
     */
    private BaseResponse<String> refund(RequestRefundOrderVoReq requestRefundOrderVoReq) {
        // Posts the request as JSON to the configured refund URL and maps the reply into
        // BaseResponse through fastjson. Any exception from the post or the parsing becomes an
        // error response carrying the exception message, so callers get a response rather than an
        // exception.
        BaseResponse<String> response;
        try {
            String body = HttpKit.jsonPost(propertiesConstant.getRefundUrl(), JSON.toJSONString(requestRefundOrderVoReq));
            // The reply is read as an untyped BaseResponse. Callers look only at its code, where
            // "1" means the refund request succeeded.
            response = JSONObject.toJavaObject(JSONObject.parseObject(body), BaseResponse.class);
            return response;
        } catch (Exception e) {
            log.error("退款请求失败，原因是:{}", e.getMessage());
            return BaseResponse.error(e.getMessage());
        }
    }

    /**
     * Confirms a paid appointment with HIS. If HIS does not answer or rejects it, a full refund is
     * requested, the record is marked for auto refund and an AppointmentException is thrown.
     * Otherwise the record is marked paid and the pay order is updated.
     */
    @Override
    public String payAppointmentPayToHis(AppointmentRecordEntity appointmentRecordEntity, ResponseNotifyRestVo responseNotifyRestVo, AppointmentPayorderEntity payOrderEntity) throws AppointmentException {
        //构建挂号支付请求参数
        GatewayRequest<PayRegistrationReq> gatewayRequest = buildPayRegistrationReq(appointmentRecordEntity,responseNotifyRestVo);
        // 记录his请求记录
        BusinessResultEntity businessResultEntity = new BusinessResultEntity();
        // The audit row is written before HIS is called, so the request survives even when HIS
        // never answers.
        businessResultEntity.setChannelCode(appointmentRecordEntity.getChannelCode());
        // The enum value is parsed through its string form, so a value outside -128..127 (for
        // example 200) throws NumberFormatException here.
        businessResultEntity.setBusinessType(new Byte(BusinessTypeEnums.PAI_CONFIRM.getValue().toString()));
        businessResultEntity.setHisRequest(JSON.toJSONString(gatewayRequest));
        // insertSelective runs before the HIS call. The later updateByPrimaryKeySelective relies
        // on the id this insert sets on the entity.
        businessResultMapper.insertSelective(businessResultEntity);
        // 请求his
        log.info("预约挂号支付请求his入参================ -^.^-："+JSON.toJSONString(gatewayRequest));
        // Each call gets a fresh snowflake id, so retries never reuse one.
        GatewayResponse<PayRegistrationRes> gatewayResponse =
                new GateWayCommonUtil<PayRegistrationReq, PayRegistrationRes>().requestHis(String.valueOf(snowflakeIdWorker.nextId()),gatewayRequest.getOrganCode(), RouteEnum.REGISTERHT_PAY.getValue(), gatewayRequest, PayRegistrationRes.class);
        // The HIS route is the registration pay route, and the call gets its own snowflake id
        // alongside the request's transaction id.
        log.info("预约挂号支付请求his出参================ -^.^-："+JSON.toJSONString(gatewayResponse));

        //记录his响应参数
        if (gatewayResponse != null) {
            // The error code, message, response text and transaction id are recorded only when HIS
            // answered. Otherwise these fields stay empty on the audit row.
            businessResultEntity.setErrorCode(gatewayResponse.getErrCode());
            businessResultEntity.setErrorMsg(gatewayResponse.getMsg());
            businessResultEntity.setHisResponse(JSON.toJSONString(gatewayResponse));
            businessResultEntity.setTransationId(gatewayResponse.getTransactionId());
        }
        // Status 0 is written whether or not HIS answered. The outcome is only in the error and
        // response fields.
        businessResultEntity.setStatus(new Byte("0"));
        // The audit row is finished before the outcome is handled, so it is kept even when the
        // method throws below.
        businessResultMapper.updateByPrimaryKeySelective(businessResultEntity);

        // 构建退款请求参数，his挂号确认失败时发起退款
        RequestRefundOrderVoReq requestRefundOrderVoReq = new RequestRefundOrderVoReq();
        // The refund request is prepared before the outcome is known, and it is sent only in the
        // two failure branches. Its pay channel is the code stored on the record.
        requestRefundOrderVoReq.setPayChannel(appointmentRecordEntity.getPayChannelCode());
        requestRefundOrderVoReq.setMchCode(propertiesConstant.getMchCode());
        requestRefundOrderVoReq.setOutTradeNo(appointmentRecordEntity.getSysAppointmentId());
        // dealTradeNo comes from the payment notify, so an automatic refund targets the trade that
        // was just paid.
        requestRefundOrderVoReq.setDealTradeNo(responseNotifyRestVo.getDealTradeNo());
        // Total and refund are both the full pay amount, so the refund is always a full refund.
        requestRefundOrderVoReq.setTotalAmount(new BigDecimal(appointmentRecordEntity.getPayAmount()));
        requestRefundOrderVoReq.setRefundAmount(new BigDecimal(appointmentRecordEntity.getPayAmount()));
        // Signing happens only when a merchant config exists for this merchant code and the GH
        // business system. Without one, the refund goes out unsigned.
        ServiceMerchantConfigEntity serviceMerchantConfigEntity =  serviceMerchantConfigMapper.selectByMerSeqAndSysSeq(propertiesConstant.getMchCode(),propertiesConstant.getBizSysSeqGH());
        if (null!=serviceMerchantConfigEntity){
            requestRefundOrderVoReq.setNonceStr(SignUtil.getNonceStr());
            requestRefundOrderVoReq.setApplyCode(serviceMerchantConfigEntity.getMerchantSeq());
            requestRefundOrderVoReq.setRefundNotifyUrl(propertiesConstant.getRefundNotifyUrl());
            // The signature covers the fields read from the request at this point, so every other
            // field must be set before this line.
            Map<String, String> map = SignUtil.getKeyAndValue(requestRefundOrderVoReq);
            String sign = SignUtil.createSign(map, serviceMerchantConfigEntity.getApplyKey());
            requestRefundOrderVoReq.setSign(sign);
        }
        log.info("预约挂号自动退款请求参数为:{}",JSON.toJSONString(requestRefundOrderVoReq));
        // 请求his无响应
        if (gatewayResponse == null) {
            // Even with HIS unreachable, the money is returned by this refund. The record status
            // then says whether the refund request itself was accepted.
            BaseResponse<String> baseResponse = refund(requestRefundOrderVoReq);
            if ("1".equals(baseResponse.getCode())){
                // A refund code of "1" gives LAUNCH_AUTO_REFUND with a fixed remark. Any other
                // code gives LAUNCH_AUTO_REFUND_FAIL, with that status's display text added to the
                // remark.
                appointmentRecordEntity.setAppointStatus(AppointmentStatusEnum.LAUNCH_AUTO_REFUND.getValue());
                appointmentRecordEntity.setRemark("请求his不通,退款");
            } else {
                appointmentRecordEntity.setAppointStatus(AppointmentStatusEnum.LAUNCH_AUTO_REFUND_FAIL.getValue());
                appointmentRecordEntity.setRemark("请求his不通，退款"+AppointmentStatusEnum.LAUNCH_AUTO_REFUND_FAIL.getDisplay());
            }
            // The status is stored before the exception, so the caller sees a failure while the
            // refund outcome is already recorded.
            appointmentRecordMapper.updateByPrimaryKeySelective(appointmentRecordEntity);
            log.error("预约挂号支付his确认 PayRegistrationRes -> his请求无响应");
            throw new AppointmentException("his请求无响应");
        }
        // his挂号确认失败
        if (!"1".equals(gatewayResponse.getCode())) {
            // A rejection by HIS triggers the same full refund as no answer, and the HIS message
            // is kept as the remark.
            BaseResponse<String> baseResponse = refund(requestRefundOrderVoReq);
            if ("1".equals(baseResponse.getCode())){
                appointmentRecordEntity.setAppointStatus(AppointmentStatusEnum.LAUNCH_AUTO_REFUND.getValue());
                appointmentRecordEntity.setRemark(gatewayResponse.getMsg());
            } else {
                appointmentRecordEntity.setAppointStatus(AppointmentStatusEnum.LAUNCH_AUTO_REFUND_FAIL.getValue());
                appointmentRecordEntity.setRemark(gatewayResponse.getMsg()+AppointmentStatusEnum.LAUNCH_AUTO_REFUND_FAIL.getDisplay());
            }
            appointmentRecordMapper.updateByPrimaryKeySelective(appointmentRecordEntity);
            log.error("预约挂号支付his确认 PayRegistrationRes -> his查询失败 err_code:{},mag:{}", gatewayResponse.getErrCode(), gatewayResponse.getMsg());
            // The exception carries the HIS message, the same text kept at the start of the
            // remark.
            throw new AppointmentException(gatewayResponse.getMsg());
        }
        // 查询成功，更新记录
        PayRegistrationRes payRegistrationRes = gatewayResponse.getData();
        // 支付成功，挂号成功更改 支付状态
        UpdatePayAppointmentRecordVoReq updatePayAppointment = new UpdatePayAppointmentRecordVoReq();

        // The pay time from the notify is stored as "yyyy-MM-dd HH:mm:ss" text.
        updatePayAppointment.setPayAccdate(DateUtils.dateToString(responseNotifyRestVo.getPayTime(),"yyyy-MM-dd HH:mm:ss"));
        updatePayAppointment.setPayPostId(responseNotifyRestVo.getMchId());
        // payTransationId takes the pay platform trade number, and payPostId takes the merchant id
        // from the notify.
        updatePayAppointment.setPayTransationId(responseNotifyRestVo.getTradeNo());
        // The display name goes into payChannel and the raw code into payChannelCode.
        updatePayAppointment.setPayChannel(PayChannelEnum.getDisplay(responseNotifyRestVo.getPayChannel()));
        // HIS may confirm without data. The admission id and address are then left unset.
        if (null != payRegistrationRes){
            updatePayAppointment.setAdmId(payRegistrationRes.getAdmId());
            updatePayAppointment.setAdmAdress(payRegistrationRes.getAdmitAddress());
        }
        // The paid state is written through updatePayAppointmentRecord, keyed by sysAppointmentId,
        // not through the loaded entity. The entity in memory keeps its old status and pay fields.
        updatePayAppointment.setAppointStatus(AppointmentStatusEnum.PAY.getValue());
        updatePayAppointment.setSysAppointmentId(appointmentRecordEntity.getSysAppointmentId());
        updatePayAppointment.setPayChannelCode(responseNotifyRestVo.getPayChannel());
        updatePayAppointment.setRemark("支付成功，his挂号确认成功");
        // The record is marked PAY before the pay order row is written. If the pay order update
        // fails, the record is already paid.
        updatePayAppointmentRecord(updatePayAppointment);
        // The pay order row passed in by the caller is filled with owner, hospital, channel and
        // patient from the record.
        payOrderEntity.setUserId(appointmentRecordEntity.getUserId());
        payOrderEntity.setHospitalCode(appointmentRecordEntity.getHospitalCode());
        payOrderEntity.setChannelCode(appointmentRecordEntity.getChannelCode());
        payOrderEntity.setPatientId(appointmentRecordEntity.getPatientId());
        // paymentSeq is read from the in-memory entity, so it holds the channel code the record
        // had before the update above.
        payOrderEntity.setPaymentSeq(appointmentRecordEntity.getPayChannelCode());
        // This is a full-row update rather than a selective one, so fields of payOrderEntity not
        // set by the caller or here are written as they stand.
        appointmentPayOrderMapper.updateByPrimaryKey(payOrderEntity);
        return appointmentRecordEntity.getSysAppointmentId();
    }

    /**
     * 调用his取消挂号并校验响应
     */
    private FrontResponse<CancelRegisterRes> invokeHisCancelRegister(FrontRequest<CancelRegisterReq> gatewayRequest, String message)
            throws AppointmentException {
        // Sends the cancel through the appointment client. It throws AppointmentException on a
        // null response, on a code other than "1", or on a null body, and returns the response
        // only when all three checks pass.
        FrontResponse<CancelRegisterRes> gatewayResponse = appointmentClient.cancelRegister(gatewayRequest);
        // When HIS does not answer, the prefix is used in both the log and the exception text. The
        // later failures use the HIS message as the exception text.
        if (gatewayResponse == null) {
            log.error(message+"-> his请求无响应");
            throw new AppointmentException(message + "-> his请求无响应");
        }
        if (!"1".equals(gatewayResponse.getCode())) {
            log.error(message +" -> his取消挂号失败 err_code:{},mag:{}",
                    gatewayResponse.getErrCode(), gatewayResponse.getMessage());
            throw new AppointmentException(gatewayResponse.getMessage());
        }
        // A success code without a body is still treated as a failure here, unlike
        // invokeHisReturnRegister.
        if (gatewayResponse.getBody() == null) {
            log.error(message +" -> his响应实体异常");
            throw new AppointmentException(gatewayResponse.getMessage());
        }
        return gatewayResponse;
    }


    /**
     * Returns any response with code "1". The body is not checked here, so callers must allow for
     * a null body.
     */
    private FrontResponse<ReturnRegisterRes> invokeHisReturnRegister(FrontRequest<ReturnRegisterReq> gatewayRequest, String message)
            throws AppointmentException {
        // The return request is sent exactly as built, through the appointment client's
        // returnRegister call.
        FrontResponse<ReturnRegisterRes> gatewayResponse = appointmentClient.returnRegister(gatewayRequest);
        if (gatewayResponse == null) {
            log.error(message+"-> his请求无响应");
            throw new AppointmentException(message + "-> his请求无响应");
        }
        // A missing code is treated as no answer.
        if (gatewayResponse.getCode() == null) {
            log.error(message+"-> his请求无响应");
            throw new AppointmentException(gatewayResponse.getMessage());
        }
        // A code other than "1" throws with the HIS message, after the null-code case above has
        // been handled.
        if (!"1".equals(gatewayResponse.getCode())) {
            log.error(message +" -> his退号失败 err_code:{},mag:{}",
                    gatewayResponse.getErrCode(), gatewayResponse.getMessage());
            throw new AppointmentException(gatewayResponse.getMessage());
        }
        return gatewayResponse;
    }

    /**
     * Both channel and channelName are taken from the request's channel name.
     */
    private FrontRequest<CancelRegisterReq> buildCancelRegisterGatewayReq(CancelAppointmentVoReq cancelAppointmentVoReq,AppointmentRecordEntity appointmentRecordEntity) {
        // Builds the HIS cancel request for a locked or confirmed booking, using the configured
        // organ code and the keyword cancelAppointment.
        FrontRequest<CancelRegisterReq> gatewayRequest = new FrontRequest<CancelRegisterReq>();
        CancelRegisterReq cancelRegisterReq = new CancelRegisterReq();
        // The appointment id and schedule id are the HIS values stored at booking time, so both
        // must be present on the record for HIS to find the registration.
        cancelRegisterReq.setAppointId(appointmentRecordEntity.getAppointmentId());
        cancelRegisterReq.setScheduleId(appointmentRecordEntity.getScheduleHisId());
        // The appointment number is sent as the lock queue number.
        cancelRegisterReq.setLockQueueNo(appointmentRecordEntity.getAppointmentNo());
        gatewayRequest.setBody(cancelRegisterReq);
        gatewayRequest.setChannelName(cancelAppointmentVoReq.getChannelName());
        gatewayRequest.setChannel(cancelAppointmentVoReq.getChannelName());
        gatewayRequest.setOrganCode(propertiesConstant.getOrganCode());
        gatewayRequest.setKeyWord("cancelAppointment");
        // A new transaction id is drawn per request, so a rebuilt request is a distinct HIS
        // transaction.
        gatewayRequest.setTransactionId(String.valueOf(snowflakeIdWorker.nextId()));
        return gatewayRequest;
    }



    /**
     * Builds a gateway request shaped like a pay registration but tagged cancelAppointment. The
     * pay message carries only the record's pay transaction id as the order id.
     */
    private GatewayRequest<PayRegistrationReq> cancelRegGatewayReq(WithdrawNumberVoReq withdrawNumberVoReq,AppointmentRecordEntity appointmentRecordEntity) {
        GatewayRequest<PayRegistrationReq> gatewayRequest = new GatewayRequest<PayRegistrationReq>();
        PayRegistrationReq registrationReq = new PayRegistrationReq();
        PayRegistrationMsg payRegistrationMsg = new PayRegistrationMsg();
        // This request uses receptId as the appointment id, not appointmentId as the cancel and
        // withdraw builders do.
        registrationReq.setAppointId(appointmentRecordEntity.getReceptId());
        // The patient id is the record's patientId, which the create paths fill with the card
        // number.
        registrationReq.setPatientId(appointmentRecordEntity.getPatientId());

        payRegistrationMsg.setOrderid(appointmentRecordEntity.getPayTransationId());
        registrationReq.setRespMsg(payRegistrationMsg);
        gatewayRequest.setBody(registrationReq);
        // channelName takes the request's pay channel, and channel takes its channel code, the
        // same split as returnRegGatewayReq.
        gatewayRequest.setChannelName(withdrawNumberVoReq.getPayChannel());
        gatewayRequest.setChannel(withdrawNumberVoReq.getChannelCode());
        gatewayRequest.setOrganCode(propertiesConstant.getOrganCode());
        gatewayRequest.setKeyWord("cancelAppointment");
        gatewayRequest.setTransactionId(String.valueOf(snowflakeIdWorker.nextId()));
        return gatewayRequest;
    }

    /**
     * 构建 已预约退号（撤销预约）退号参数（HT）
     */
    private FrontRequest<ReturnRegisterReq> buildWithdrawNumberGatewayReq(AppointmentRecordEntity appointmentRecordEntity) {
        // The return request identifies the registration by appointmentId and patient card number.
        // Its pay message holds the pay bill trade number, the sysAppointmentId as posid, the
        // current time, and the amount in whole units.
        String sysAppointmentId = appointmentRecordEntity.getSysAppointmentId();
        // 查询支付流水号
        String orderId = servicePayBillMapper.selectTradeNoByOutTradeNo(sysAppointmentId);
        // orderid in the message comes from the pay bill lookup above. MyBatis gives null when no
        // bill row matches, and that null is then sent.
        FrontRequest<ReturnRegisterReq> gatewayRequest = new FrontRequest<ReturnRegisterReq>();
        ReturnRegisterReq returnRegisterReq = new ReturnRegisterReq();
        returnRegisterReq.setAppointId(appointmentRecordEntity.getAppointmentId());
        // The pay channel sent is the record's display name for the channel, written at pay
        // confirmation.
        returnRegisterReq.setPayChannel(appointmentRecordEntity.getPayChannel());
        // 需要使用就诊卡号
        returnRegisterReq.setCardNo(appointmentRecordEntity.getPatientCardNo());
        ReturnRegisterMsg respMsg = new ReturnRegisterMsg();
        respMsg.setOrderid(orderId);
        // posid carries the sysAppointmentId, the out trade number used when the pay order was
        // made.
        respMsg.setPosid(sysAppointmentId);
        // The accounting date is the time of the withdraw request, not the original pay time.
        respMsg.setAccdate(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(System.currentTimeMillis()));
        // The fraction is dropped, not rounded: "12.50" is sent as "12" and "0.99" as "0".
        int payment = new BigDecimal(appointmentRecordEntity.getPayAmount()).intValue();
        respMsg.setPayment(String.valueOf(payment));
        returnRegisterReq.setRespMsg(respMsg);
        gatewayRequest.setBody(returnRegisterReq);
        // channelName is the display form of the record's channel code, and channel is the raw
        // code.
        gatewayRequest.setChannelName(ChannelEnum.getDisplay(appointmentRecordEntity.getChannelCode()));
        gatewayRequest.setChannel(appointmentRecordEntity.getChannelCode());
        gatewayRequest.setOrganCode(propertiesConstant.getOrganCode());
        gatewayRequest.setKeyWord("returnAppointment");
        gatewayRequest.setTransactionId(String.valueOf(snowflakeIdWorker.nextId()));
        return gatewayRequest;
    }

    /**
     * Scheduled registration. It applies registrationRules, builds a record already in PAY status
     * from the request and the card, inserts it, caches the auth code for twelve hours with NX,
     * and pushes the success message on the task executor. No HIS call and no pay order happen
     * here.
     */
    @Override
    public String appointmentCreateOrder(AppointmentCreateOrderVoReq createOrderVoReq) throws Exception {
        // The request is logged with null fields included, so absent values show as null in the
        // log.
        log.info("预约挂号入参 - > {}", JSON.toJSONString(createOrderVoReq, SerializerFeature.WriteMapNullValue));
        // 挂号校验规则
        registrationRules(createOrderVoReq.getIdNo(), createOrderVoReq.getDeptCode());
        // The id is a new snowflake value. It becomes the record's sysAppointmentId and the prefix
        // of the auth code key.
        long sysAppointmnetId = snowflakeIdWorker.nextId();
        // The builder rewrites the request's admTimeRange to "1", "2" or "3". After this call the
        // request object no longer holds the original text.
        AppointmentRecordEntity appointmentRecordEntity = buildnewSuccessAppointmentRecordEntity(sysAppointmnetId,createOrderVoReq);
        log.info("预约挂号创建订单存数据库：appointmentRecordEntity:{}",appointmentRecordEntity);
        // The insert happens before the cache and push steps, so a failure there still leaves the
        // record stored.
        appointmentRecordMapper.insertSelective(appointmentRecordEntity);
        log.info("预约挂号创建订单存数据库成功");
        // 缓存授权码，12小时过期
        jedisCluster.set(appointmentRecordEntity.getSysAppointmentId()+"_authCode",createOrderVoReq.getAuthCode(), "NX", "EX", 43200L);
        //预约成功推送消息
        taskExecutor.execute(()->pushService.appointmentSuccessMsgPush(appointmentRecordEntity));
        // The push may still be running on the executor when this id is returned. A push failure
        // does not reach the caller.
        return appointmentRecordEntity.getSysAppointmentId();
    }


    /**
     * 构造挂号接口
     * @param createOrderVoReq
     * @return
     */
    private FrontRequest<ConfirmRegisterReq> buildConfirmRegisterReq(AppointmentCreateOrderVoReq createOrderVoReq){
        // Maps request fields onto a HIS confirm-register body with a new transaction id. No
        // channel, organ code or keyword is set on this FrontRequest.
        FrontRequest<ConfirmRegisterReq> frontRequest = new FrontRequest<>();
        ConfirmRegisterReq confirmRegisterReq = new ConfirmRegisterReq();

        // The card number and the department, doctor, time flag and clinic date are copied
        // straight from the request.
        confirmRegisterReq.setCardNo(createOrderVoReq.getPatientCardNo());
        confirmRegisterReq.setDeptNo(createOrderVoReq.getDeptCode());
        confirmRegisterReq.setDoctorNo(createOrderVoReq.getDocCode());
        confirmRegisterReq.setTimeFlag(createOrderVoReq.getAdmTimeRange());
        confirmRegisterReq.setClinicDate(createOrderVoReq.getAdmDate());

        confirmRegisterReq.setRbasId(createOrderVoReq.getHl());
        // admNo takes the HIS schedule id, and flowNo takes the request's location name.
        confirmRegisterReq.setAdmNo(createOrderVoReq.getScheduleHisId());
        confirmRegisterReq.setFlowNo(createOrderVoReq.getLocName());

        confirmRegisterReq.setMedicalFee(createOrderVoReq.getStarTime());
        // The pay channel sent to HIS is a fixed text, whatever channel the user chose.
        confirmRegisterReq.setPayChannel("支付宝平台");
        confirmRegisterReq.setRegFee(createOrderVoReq.getEndTime());

        frontRequest.setBody(confirmRegisterReq);
        // Each request gets a new snowflake id as its transaction id, so retries are never sent
        // under the same id.
        frontRequest.setTransactionId(Convert.toStr(snowflakeIdWorker.nextId()));

        return frontRequest;
    }

    /**
     * 校验预约挂号信息是否合法
     * @param createOrderVoReq
     * @throws AppointmentException
     */
    private void checkAppointmentInfo(AppointmentCreateOrderVoReq createOrderVoReq) throws AppointmentException {
        // 查询当前患者 当天 同一科室是否已经预约，预约了就无法再预约
        Integer appointmentCount = appointmentRecordMapper.selectPatientCurrentDateSameDeptValidAppointmentCount(createOrderVoReq.getHospitalCode(),
                createOrderVoReq.getPatientId(), createOrderVoReq.getDeptCode(), String.valueOf(LocalDate.now()));
        // One valid booking per patient, department and day. The date is today's LocalDate in ISO
        // form (yyyy-MM-dd) in the server's default time zone.
        if (appointmentCount >= 1){
            // The department limit is checked before the daily total, so a patient who breaks both
            // limits gets the department message. A null count from the mapper throws on unboxing
            // in this comparison.
            throw  new AppointmentException("无法预约, 该就诊人同一科室医生只能预约一个");
        }

        // 查询当前就诊人当日的预约总数 ----> 达到两次无法再预约
        Integer totalAppointmentCount = appointmentRecordMapper.selectPatientCurrentDateValidAppointCount(createOrderVoReq.getHospitalCode(),
                createOrderVoReq.getPatientId(), String.valueOf(LocalDate.now()));
        // At most two bookings per patient per day. Per the message, cancelled bookings count
        // toward this limit.
        if (totalAppointmentCount >= 2){
            // Two or more bookings for today stop the request. A null count from the mapper throws
            // on unboxing here too.
            throw  new AppointmentException("无法预约, 该就诊人今日预约次数已达上限(2次包含取消)");
        }


    }

    /**
     * 挂号排班查询
     * 1.是否有号源
     * 2.封装当前时间段预约号源信息方便后续锁号
     * @param appointmentCreateOrderVoReq
     * @return
     */
    private GetScheduleResItems isHasAppointmentInfo(AppointmentCreateOrderVoReq appointmentCreateOrderVoReq) throws AppointmentException {
        // Queries HIS for the one-day schedule of the requested doctor and department through the
        // doctor-schedule route, and returns the item whose scheduleId equals scheduleHisId.
        GatewayRequest<GetScheduleReqVO> gatewayRequest = this.buildScheduleGetwayRequest(appointmentCreateOrderVoReq);
        log.info("预约挂号创建订单 查询号源是否存在 请求his入参："+gatewayRequest);
        //发起请求
        GatewayResponse<GetScheduleResVO> gatewayResponse = new GateWayCommonUtil<>()
                .requestHis(String.valueOf(snowflakeIdWorker.nextId()),
                        gatewayRequest.getOrganCode(), RouteEnum.GET_DOC_SCHEDULE_INFO.getValue(),
                        gatewayRequest,GetScheduleResVO.class);
        // The request and the response are logged through their toString form, not as JSON.
        log.info("预约挂号创建订单 查询号源是否存在 请求his出参："+gatewayResponse);

        // Each failure step throws, so a returned item always comes from a successful response
        // with data.
        if (gatewayResponse == null) {
            log.error("挂号排班查询 getSchedule -> his请求无响应");
            throw new AppointmentException("his请求无响应");
        }
        // The HIS gateway marks success with the string code "1". Any other code is rejected with
        // the HIS message.
        if (!"1".equals(gatewayResponse.getCode())) {
            log.error("挂号排班查询 getSchedule -> his查询失败 err_code:{},mag:{}", gatewayResponse.getErrCode(), gatewayResponse.getMsg());
            throw new AppointmentException(gatewayResponse.getMsg());
        }
        // A success code with no data is still treated as a failure.
        if (gatewayResponse.getData() == null) {
            log.error("挂号排班查询 getSchedule -> his响应实体异常");
            throw new AppointmentException(gatewayResponse.getMsg());
        }
        GetScheduleResVO getScheduleResVO = gatewayResponse.getData();
        // An empty item list fails with a fixed text rather than the HIS message.
        if (getScheduleResVO.getItems() == null || getScheduleResVO.getItems().isEmpty()) {
            log.error("挂号排班查询 getSchedule -> his无排班信息");
            throw new AppointmentException("暂无排班信息");
        }
        // 根据排班ID获取当前排班信息
        List<GetScheduleResItems> scheduleResItemsList = getScheduleResVO.getItems();
        // Keeps only the schedule items whose scheduleId equals the requested scheduleHisId. This
        // changes the list held by the HIS response in place.
        scheduleResItemsList.removeIf(o -> !o.getScheduleId().equals(appointmentCreateOrderVoReq.getScheduleHisId()));
        // setItems stores back the same list object, which is now filtered.
        getScheduleResVO.setItems(scheduleResItemsList);
        // Assumes at least one item matched. If none matched, get(0) throws
        // IndexOutOfBoundsException.
        GetScheduleResItems getScheduleResItems = scheduleResItemsList.get(0);
        // When scheduleHisId is present, the matches are collected again from the filtered list,
        // so collect holds the same items.
        if (!Objects.isNull(appointmentCreateOrderVoReq.getScheduleHisId())) {
            List<GetScheduleResItems> collect = scheduleResItemsList.stream().filter(i -> appointmentCreateOrderVoReq.getScheduleHisId().equals(i.getScheduleId())).collect(Collectors.toList());
            if (CollectionUtils.isEmpty(scheduleResItemsList)) {
                throw new AppointmentException("当前排班已被占用，刷新后重试");
            }
            // After the removeIf above, the first collected item is the same one already taken by
            // get(0).
            getScheduleResItems = collect.get(0);
        }
        return getScheduleResItems;
    }

    /**
     * 构建请求query
     * ----> 创建订单排班查询
     *
     * @param appointmentCreateOrderVoReq
     * @return
     */
    private GatewayRequest<GetScheduleReqVO> buildScheduleGetwayRequest(AppointmentCreateOrderVoReq appointmentCreateOrderVoReq){
        GatewayRequest<GetScheduleReqVO> gatewayReq = new GatewayRequest<>();

        GetScheduleReqVO getScheduleReqVO = new GetScheduleReqVO();
        // Begin and end date are both the visit date, so HIS returns a single day's schedule.
        getScheduleReqVO.setBgDate(appointmentCreateOrderVoReq.getAdmDate());
        getScheduleReqVO.setEdDate(appointmentCreateOrderVoReq.getAdmDate());
        getScheduleReqVO.setLocCode(appointmentCreateOrderVoReq.getDeptCode());
        getScheduleReqVO.setDocCode(appointmentCreateOrderVoReq.getDocCode());

        gatewayReq.setBody(getScheduleReqVO);
        // Channel and channelName are both the request's channelName, and the organ code comes
        // from configuration.
        gatewayReq.setChannelName(appointmentCreateOrderVoReq.getChannelName());
        gatewayReq.setChannel(appointmentCreateOrderVoReq.getChannelName());
        gatewayReq.setOrganCode(propertiesConstant.getOrganCode());
        // The lock request built for this flow uses the same keyword, so both HIS calls of one
        // order carry the same tag.
        gatewayReq.setKeyWord("appointmentCreateOrder");
        gatewayReq.setTransactionId(String.valueOf(snowflakeIdWorker.nextId()));

        return gatewayReq;
    }

    /**
     *构建his锁号信息
     * @param sysAppointmentId
     * @param appointmentCreateOrderVoReq
     * @return
     */
    private GatewayRequest<LockOrderReq> buildConfirmRegisterReq(long sysAppointmentId, AppointmentCreateOrderVoReq appointmentCreateOrderVoReq){
        // This overload is chosen by its long first parameter. It builds the HIS lock request, not
        // the registration request.
        GatewayRequest<LockOrderReq> gatewayRequest = new GatewayRequest<>();

        //要锁的排班信息
        LockOrderReq lockOrderReq = new LockOrderReq();
        // Begin and end times are passed exactly as the request gives them. The same-day builder
        // instead prefixes them with the date and adds seconds.
        lockOrderReq.setBeginTime(appointmentCreateOrderVoReq.getStarTime());//设置开始时间
        lockOrderReq.setEndTime(appointmentCreateOrderVoReq.getEndTime());//设置结束时间
        // The schedule code is the HIS schedule id the user picked, and the order id is the new
        // sysAppointmentId.
        lockOrderReq.setScheduleCode(appointmentCreateOrderVoReq.getScheduleHisId());//设置排班ID
        lockOrderReq.setPatientId(appointmentCreateOrderVoReq.getPatientId());//设置就诊人ID
        lockOrderReq.setOrderId(String.valueOf(sysAppointmentId));//设置订单ID
        // Trade time and trade date are both the current moment, as formatted by DateUtils.
        lockOrderReq.setTradeTime(DateUtils.getCurrentTime());//设置交易时间
        lockOrderReq.setTradeDate(DateUtils.getCurrentDateSimpleToString());//设置交易日期
        //查询就诊人的卡信息
        CardDetailsInfoRespVO cardDetail = this.getCardDetail(appointmentCreateOrderVoReq.getCardId());
        // The patient id set from the request is only a default. When the card lookup returns a
        // card, its organPmi replaces it and the card number is filled in. Without a card, no card
        // number is sent.
        if(null != cardDetail){
            lockOrderReq.setPatientId(cardDetail.getOrganPmi());//设置卡信息中的就诊人ID
            lockOrderReq.setCardNo(cardDetail.getCardId());//设置卡信息中的卡号
        }

        // The body is attached only after the card lookup, so it carries the card's patient id
        // when the card is found.
        gatewayRequest.setBody(lockOrderReq);//设置上述要锁的排班信息
        gatewayRequest.setChannelName(appointmentCreateOrderVoReq.getChannelName());//设置渠道名称
        gatewayRequest.setChannel(appointmentCreateOrderVoReq.getChannelName());//设置渠道
        gatewayRequest.setOrganCode(propertiesConstant.getOrganCode());//设置机构编码
        // Each build draws a new transaction id, even for a retry of the same order.
        gatewayRequest.setKeyWord("appointmentCreateOrder");
        gatewayRequest.setTransactionId(String.valueOf(snowflakeIdWorker.nextId()));//设置交易流水号
        return gatewayRequest;


    }

    /**
     * 生成锁号(预约)请求对象
     */
    private FrontRequest<LockOrderReq> buildDayConfirmRegisterReq(long sysAppointmentId,
                                                                      DayAppointmentCreateOrderVoReq createOrderVoReq) {
        // Builds the same-day lock request. Begin and end are full timestamps made from the date
        // and the minute times, so start 08:00 on date D becomes "D 08:00:00". The patient id and
        // the card number are both the request's patientCardNo.
        FrontRequest<LockOrderReq> gatewayRequest = new FrontRequest<>();
        LockOrderReq lockOrderReq = new LockOrderReq();
        // 预约时间段
        lockOrderReq.setBeginTime(createOrderVoReq.getAdmDate() + " " + createOrderVoReq.getStarTime()+":00");
        // Seconds are added as ":00", so the request times are expected without seconds, for
        // example "08:30".
        lockOrderReq.setEndTime(createOrderVoReq.getAdmDate() + " " + createOrderVoReq.getEndTime() + ":00");
        // 排班ID
        lockOrderReq.setScheduleCode(createOrderVoReq.getScheduleHisId());
        // 就诊人ID
        lockOrderReq.setPatientId(createOrderVoReq.getPatientCardNo());
        // 订单ID
        lockOrderReq.setOrderId(String.valueOf(sysAppointmentId));
        // 订单交易时间
        lockOrderReq.setTradeTime(DateUtils.getCurrentTime());
        // 健康卡号
        lockOrderReq.setCardNo(createOrderVoReq.getPatientCardNo());
        // Doctor and department codes go to HIS alongside the schedule code.
        lockOrderReq.setDoctorId(createOrderVoReq.getDocCode());
        lockOrderReq.setDepartmentID(createOrderVoReq.getDeptCode());
        // The noon code sent to HIS is the request's admission time range text, unchanged.
        lockOrderReq.setNoonCode(createOrderVoReq.getAdmTimeRange());
        // In the day booking the trade date is the visit date, while the trade time is the current
        // time.
        lockOrderReq.setTradeDate(createOrderVoReq.getAdmDate());
        // The lock type is the request's schedule level name.
        lockOrderReq.setType(createOrderVoReq.getScheduleLevelName());

        gatewayRequest.setBody(lockOrderReq);
        gatewayRequest.setChannelName(createOrderVoReq.getChannelName());
        gatewayRequest.setChannel(createOrderVoReq.getChannelName());
        gatewayRequest.setOrganCode(propertiesConstant.getOrganCode());
        // The keyword dayConfirmRegister marks this lock as coming from the same-day flow.
        gatewayRequest.setKeyWord("dayConfirmRegister");
        gatewayRequest.setTransactionId(String.valueOf(snowflakeIdWorker.nextId()));
        return gatewayRequest;
    }

    /**
     * 构建预约挂号记录
     * @param sysAppointmentId
     * @param appointmentCreateOrderVoReq
     * @return
     */
    private AppointmentRecordEntity buildSuccessAppointmentRecordEntity(long sysAppointmentId,
                                                                        ConfirmRegisterRes registerRes,
                                                                        AppointmentCreateOrderVoReq appointmentCreateOrderVoReq,
                                                                        GetScheduleResItems getScheduleResItems,String his_patientId){
        // Builds a record from a HIS confirm-register result, the request and the matched schedule
        // item, using the HIS patient id passed in. It starts in WAIT_PAY with type 1 and the
        // "waiting for payment" remark.
        AppointmentRecordEntity appointmentRecordEntity = new AppointmentRecordEntity();
        appointmentRecordEntity.setUserId(appointmentCreateOrderVoReq.getUserId());
        // scheduleType keeps the request's admission time range text, the same text parsed into
        // admRange below.
        appointmentRecordEntity.setScheduleType(appointmentCreateOrderVoReq.getAdmTimeRange());
        //医院返回预约ID
        appointmentRecordEntity.setAppointmentId(registerRes.getAppointId());
        //医院返回取药地点信息
        appointmentRecordEntity.setAdmAddress(registerRes.getTakeAddress());
        // takeAddress repeats the HIS take address already used as the admission address.
        appointmentRecordEntity.setTakeAddress(registerRes.getTakeAddress());
        //医院返回取药时间
        appointmentRecordEntity.setTakeTime(registerRes.getTakeTime());

        // The display value set here does not survive, because the HIS time range is written to
        // the same field later.
        appointmentRecordEntity.setAdmTimeRange(TimeArrangeIdTypeEnum.getDisplay(appointmentCreateOrderVoReq.getAdmTimeRange()));
        // appointmentNo is the number HIS assigned to the registration in its confirm result.
        appointmentRecordEntity.setAppointmentNo(registerRes.getNo());
        appointmentRecordEntity.setAdmDate(appointmentCreateOrderVoReq.getAdmDate());
        // admTimeRange must be a numeric string, or parseInt throws NumberFormatException.
        appointmentRecordEntity.setAdmRange(Integer.parseInt(appointmentCreateOrderVoReq.getAdmTimeRange()));
        // The appointment time is the moment of building, not the visit date.
        appointmentRecordEntity.setAppointmentTime(new Date());
        appointmentRecordEntity.setAppointmentType(NOT_CURRENT_DAY_APPOINTMENT);
        // A new record always starts as waiting for payment, with appointment type 1.
        appointmentRecordEntity.setAppointStatus(AppointmentStatusEnum.WAIT_PAY.getValue());
        // The channel code stored is the request's channelName.
        appointmentRecordEntity.setChannelCode(appointmentCreateOrderVoReq.getChannelName());
        appointmentRecordEntity.setDeptCode(appointmentCreateOrderVoReq.getDeptCode());
        appointmentRecordEntity.setDeptName(appointmentCreateOrderVoReq.getLocName());
        appointmentRecordEntity.setDocCode(appointmentCreateOrderVoReq.getDocCode());
        appointmentRecordEntity.setDocName(appointmentCreateOrderVoReq.getDocName());
        appointmentRecordEntity.setHospitalCode(appointmentCreateOrderVoReq.getHospitalCode());
        // The hospital name is copied as sent, with no fallback for a blank value.
        appointmentRecordEntity.setHospitalName(appointmentCreateOrderVoReq.getHospitalName());
        appointmentRecordEntity.setInnerChannelCode("医院渠道编码");
        appointmentRecordEntity.setKeepSource(new Byte("1"));
        // patientId is the HIS patient id argument, not a value from the card.
        appointmentRecordEntity.setPatientId(his_patientId);
        //医院返回时间段
        appointmentRecordEntity.setAdmTimeRange(registerRes.getAdmitTimeRange());

        // The card is looked up again here. If the lookup returns null, card number, phone, card
        // id, age and sex stay unset on the record.
        CardDetailsInfoRespVO cardDetail = this.getCardDetail(appointmentCreateOrderVoReq.getCardId());
        if(null!=cardDetail) {
            appointmentRecordEntity.setPatientCardNo(cardDetail.getCardNo());
            appointmentRecordEntity.setPatientPhone(cardDetail.getTel());
            appointmentRecordEntity.setCardId(cardDetail.getCardId());
            //就诊人年龄和性别由身份证号计算
            appointmentRecordEntity.setPatientAge(IdCardUtil.getAgeByIdCard(cardDetail.getCredNo()));
            // Only an id card gender of "M" maps to 1. Any other result maps to 2.
            appointmentRecordEntity.setPatientSex("M".equals(IdCardUtil.getGenderByIdCard(cardDetail.getCredNo()))?1:2);
        }
        // The patient id card field takes the request's cardId, not the card's credential number.
        appointmentRecordEntity.setPatientIdCard(appointmentCreateOrderVoReq.getCardId());
        // The patient name comes from the request, while age and sex come from the card.
        appointmentRecordEntity.setPatientName(appointmentCreateOrderVoReq.getPatientName());

        // Total payable is the registration fee plus the diagnosis fee, for example "5.00" +
        // "10.00" = 15.00, which is stored as "15.0" through doubleValue. Both fees must be
        // numeric strings, or the BigDecimal constructor throws NumberFormatException.
        BigDecimal totalFee = new BigDecimal(getScheduleResItems.getRegFee()).add(new BigDecimal(getScheduleResItems.getDiagFee()));
        appointmentRecordEntity.setPayAmount(String.valueOf(totalFee.doubleValue()));

        appointmentRecordEntity.setRegFee(new BigDecimal(getScheduleResItems.getRegFee()));
        appointmentRecordEntity.setServiceFee(new BigDecimal("0"));
        appointmentRecordEntity.setScheduleHisId(appointmentCreateOrderVoReq.getScheduleHisId());
        appointmentRecordEntity.setSysAppointmentId(String.valueOf(sysAppointmentId));
        // The schedule and time-arrange ids are new snowflake ids. They have no link to any HIS
        // identifier.
        appointmentRecordEntity.setSysScheduleId(String.valueOf(snowflakeIdWorker.nextId()));
        appointmentRecordEntity.setSysTimeArrangeId(String.valueOf(snowflakeIdWorker.nextId()));
        // This replaces the scheduleHisId set above with the matched schedule's id. After the
        // filter in isHasAppointmentInfo the two values are equal.
        appointmentRecordEntity.setScheduleHisId(getScheduleResItems.getScheduleId());
        appointmentRecordEntity.setUserId(appointmentCreateOrderVoReq.getUserId());
        appointmentRecordEntity.setRegTitleName(getScheduleResItems.getRegTitleName());
        appointmentRecordEntity.setScheduleLevelName(getScheduleResItems.getScheduleLevelName());
        appointmentRecordEntity.setHisTimeArrangeId(appointmentCreateOrderVoReq.getTimeArrangeId());
        appointmentRecordEntity.setRemark("预约挂号成功，待支付");


        return appointmentRecordEntity;
    }
    /**
     * 构造预约挂号信息实体
     * @param createOrderVoReq
     * @return
     */
    private AppointmentRecordEntity buildnewSuccessAppointmentRecordEntity(long sysAppointmentId, AppointmentCreateOrderVoReq createOrderVoReq) {
        // 构造记录信息
        AppointmentRecordEntity appointmentRecordEntity = new AppointmentRecordEntity();
        // Builds the scheduled record that appointmentCreateOrder stores, straight from the
        // request and the card, in PAY status with type 1. It rewrites the request's admTimeRange
        // to "1", "2" or "3", so the caller's object is changed.
        appointmentRecordEntity.setUserId(createOrderVoReq.getUserId());
        // This must run before the rewrite below: scheduleType keeps the original text of
        // admTimeRange, while the rewrite replaces it on the request object itself.
        appointmentRecordEntity.setScheduleType(createOrderVoReq.getAdmTimeRange());
        // The stored time range is the request's timeArrange text. takeTime is cut from this value
        // at the end.
        appointmentRecordEntity.setAdmTimeRange(createOrderVoReq.getTimeArrange());
        appointmentRecordEntity.setAdmDate(createOrderVoReq.getStarTime());

        //上下午
        if (createOrderVoReq.getAdmTimeRange().equals("上午")) {
            // The morning text maps to "1" and the afternoon text to "2".
            createOrderVoReq.setAdmTimeRange("1");
        } else if (createOrderVoReq.getAdmTimeRange().equals("下午")) {
            createOrderVoReq.setAdmTimeRange("2");
        } else {
            // Any other text, including an empty string, maps to "3". A null admTimeRange throws
            // NullPointerException at the first equals.
            createOrderVoReq.setAdmTimeRange("3");
        }
        // parseInt cannot fail here, because the value was just set to "1", "2" or "3".
        appointmentRecordEntity.setAdmRange(Integer.parseInt(createOrderVoReq.getAdmTimeRange()));
        appointmentRecordEntity.setAppointmentTime(new Date());
        appointmentRecordEntity.setAppointmentType(NOT_CURRENT_DAY_APPOINTMENT);
        // The record is PAY from creation, so the PAY-only checks in withdrawNumber and
        // cancelAppointment(String, String) accept it at once.
        appointmentRecordEntity.setAppointStatus(AppointmentStatusEnum.PAY.getValue());
        // The channel code stored is the request's channelName.
        appointmentRecordEntity.setChannelCode(createOrderVoReq.getChannelName());
        appointmentRecordEntity.setDeptCode(createOrderVoReq.getDeptCode());
        appointmentRecordEntity.setDeptName(createOrderVoReq.getLocName());
        appointmentRecordEntity.setDocCode(createOrderVoReq.getDocCode());
        appointmentRecordEntity.setDocName(createOrderVoReq.getDocName());
        appointmentRecordEntity.setHospitalCode(createOrderVoReq.getHospitalCode());
        // A blank hospital name falls back to a fixed default.
        appointmentRecordEntity.setHospitalName(StringUtils.isBlank(createOrderVoReq.getHospitalName())? "示例医疗机构":createOrderVoReq.getHospitalName());
        appointmentRecordEntity.setInnerChannelCode("医院渠道编码");
        appointmentRecordEntity.setKeepSource(new Byte("1"));
        // The card is looked up by the request's cardId on the "app" channel.
        CardDetailsInfoRespVO cardDetail = getCardDetail(createOrderVoReq.getCardId());
        // With no card detail, card number, phone, id card, age, sex and patient name all stay
        // unset.
        if(null != cardDetail){
            appointmentRecordEntity.setPatientCardNo(cardDetail.getOrganPmi());
            appointmentRecordEntity.setPatientPhone(cardDetail.getTel());
            appointmentRecordEntity.setCardId(cardDetail.getCardId());
            appointmentRecordEntity.setPatientId(cardDetail.getCardNo());
            appointmentRecordEntity.setPatientIdCard(cardDetail.getCredNo());
            appointmentRecordEntity.setPatientAge(IdCardUtil.getAgeByIdCard(cardDetail.getCredNo()));
            // Only a gender of "M" gives 1; any other result gives 2.
            appointmentRecordEntity.setPatientSex("M".equals(IdCardUtil.getGenderByIdCard(cardDetail.getCredNo()))?1:2);
            appointmentRecordEntity.setPatientName(cardDetail.getPatientName());
        }
        // Both fees arrive as strings and must parse as decimals; null throws
        // NullPointerException, text throws NumberFormatException. The total is stored through a
        // double, so "10" plus "5.5" becomes "15.5" and "10.00" plus "0" becomes "10.0".
        BigDecimal totalFee = new BigDecimal(createOrderVoReq.getRegFee()).add(new BigDecimal(createOrderVoReq.getDiagFee()));
        appointmentRecordEntity.setPayAmount(String.valueOf(totalFee.doubleValue()));
        // regFee and serviceFee keep the two fees separately, and payAmount holds their sum.
        appointmentRecordEntity.setRegFee(new BigDecimal(createOrderVoReq.getRegFee()));
        // Unlike buildSuccessAppointmentRecordEntity, the diagnosis fee becomes the service fee
        // rather than zero.
        appointmentRecordEntity.setServiceFee(new BigDecimal(createOrderVoReq.getDiagFee()));
        appointmentRecordEntity.setScheduleHisId(createOrderVoReq.getScheduleHisId());
        // This id later serves as the outTradeNo and as part of the Redis repay key.
        appointmentRecordEntity.setSysAppointmentId(String.valueOf(sysAppointmentId));
        // Two separate nextId calls, so schedule and time-arrange ids always differ.
        appointmentRecordEntity.setSysScheduleId(String.valueOf(snowflakeIdWorker.nextId()));
        appointmentRecordEntity.setSysTimeArrangeId(String.valueOf(snowflakeIdWorker.nextId()));
        appointmentRecordEntity.setUserId(createOrderVoReq.getUserId());
        appointmentRecordEntity.setRegTitleName(createOrderVoReq.getRegTitleName());
        // The level name set here is replaced a few lines below.
        appointmentRecordEntity.setScheduleLevelName(createOrderVoReq.getScheduleLevelName());
        appointmentRecordEntity.setHisTimeArrangeId(createOrderVoReq.getTimeArrangeId());
        appointmentRecordEntity.setRemark("预约挂号成功");
        appointmentRecordEntity.setCreatetime(DateUtil.date());
        appointmentRecordEntity.setUpdatetime(DateUtil.date());
        // This replaces the level name copied from the request with the fixed value "1".
        appointmentRecordEntity.setScheduleLevelName("1");
        try {
            // Keeps characters from index 6 up to three before the end of the stored time range;
            // for a 14-character value that is indexes 6 through 10. Values shorter than 9
            // characters throw, the error is only logged, and takeTime stays unset.
            appointmentRecordEntity.setTakeTime(appointmentRecordEntity.getAdmTimeRange().substring(6,appointmentRecordEntity.getAdmTimeRange().length()-3));
        } catch (Exception e) {
          // A cut failure is only logged, and the record is still returned and inserted without
          // takeTime.
          log.error("时间截取出现错位{}",e);
        }
        return appointmentRecordEntity;

    }

    @Override
    public AppointmentRecordEntity getAppointmentRecordBySysAppointmentId(String sysAppointmentId) {
        // Returns null when no row matches the id, since MyBatis gives null for no row.
        AppointmentRecordEntity appointmentRecordEntity = appointmentRecordMapper.selectBySysAppointId(sysAppointmentId);
        return appointmentRecordEntity;
    }

    @Override
    public void autoCancelDelayAppointment(UpdateDelayAppointmentRecordVoReq updateDelayAppointmentRecordVo) {
        // Passes the request straight to the mapper's auto-cancel statement. Which rows change is
        // decided by that statement.
        appointmentRecordMapper.autoCancelDelayAppointment(updateDelayAppointmentRecordVo);
    }

    /**
     * 更新预约挂号信息
     */
    private void updatePayAppointmentRecord(UpdatePayAppointmentRecordVoReq updatePayAppointmentRecordVoReq){
        // The VO carries the sysAppointmentId and the paid fields. payAppointmentPayToHis fills it
        // before calling here.
        appointmentRecordMapper.updatePayAppointmentRecord(updatePayAppointmentRecordVoReq);
    }

    /**
     * 更新当日挂号信息
     */
    private void updateDoDayRegisterRes(DoDayAppointmentDTO doDayAppointmentDTO){
        // Passes the same-day DTO straight to the mapper's update statement.
        appointmentRecordMapper.updateDoDayAppointmentRecord(doDayAppointmentDTO);
    }
    /***
     * 当日挂号反馈编号后支付
     * @param dayAppointmentPayVoReq
     * @return
     */
    @Override
    public BaseResponse<String> dayAppointmentPay(DayAppointmentPayVoReq dayAppointmentPayVoReq) {
        // Same-day pay. A body cached under "repay" plus the id is returned when present.
        // Otherwise a request is signed and sent with the DAY_APPOINTMENT code and the day notify
        // URL, and a non-null body is cached for 2400 seconds.
        log.info("当日挂号支付入参："+JSON.toJSONString(dayAppointmentPayVoReq));
        // The record is found by the id passed from the client. An unknown id returns an error
        // response, not an exception.
        AppointmentRecordEntity appointmentRecordEntity = appointmentRecordMapper.selectBySysAppointId(dayAppointmentPayVoReq.getSysAppointmentId());
        log.info("appointmentRecordEntity："+JSON.toJSONString(appointmentRecordEntity));
        if (null == appointmentRecordEntity) {
            return BaseResponse.error("挂号记录不存在，支付失败");
        }
        // Configuration is looked up with the GH business sequence, the same as the nucleic-acid
        // and scheduled pay flows.
        ServiceMerchantConfigEntity serviceMerchantConfigEntity = serviceMerchantConfigMapper.selectByMerSeqAndSysSeq(propertiesConstant.getMchCode(),propertiesConstant.getBizSysSeqGH());
        // Without merchant config no pay order is attempted and an error response is returned.
        if (null == serviceMerchantConfigEntity) {
            return BaseResponse.error("业务配置信息为空，支付失败");
        }
        // This response object is filled only on a cache hit.
        BaseResponse<String> baseResponseTwo = new BaseResponse<>();

        //先去redis判断用户是否二次唤起支付,根据用户唯一请求编号
        String getDateValue = jedisCluster.get("repay"+ dayAppointmentPayVoReq.getSysAppointmentId());
        // Example key: sysAppointmentId 123 gives "repay123", which is distinct from the
        // nucleic-acid "repay_hs123".
        log.info("当日挂号二次拉起预备订单号："+JSON.toJSONString("repay"+ dayAppointmentPayVoReq.getSysAppointmentId()));
        log.info("redis中是否存在该支付信息："+getDateValue);
        // On a hit, the cached pay body is wrapped in a success response and the pay center is not
        // called again.
        if (getDateValue != null) {
            baseResponseTwo.setMsg("操作成功");
            baseResponseTwo.setCode("1");
            baseResponseTwo.setData(getDateValue);
            log.info("当日挂号二次支付出参："+JSON.toJSONString(baseResponseTwo));
            return baseResponseTwo;
        }
        //封装支付发起需要的参数到网关层
        PayRequestVoReq payRequestVoReq = new PayRequestVoReq();
        // The merchant code comes from configuration, and applyCode comes from the merchant config
        // loaded above.
        payRequestVoReq.setMchCode(propertiesConstant.getMchCode());
        // The trade number is the record's system appointment id, the same value the record was
        // looked up by.
        payRequestVoReq.setOutTradeNo(appointmentRecordEntity.getSysAppointmentId());
        // The pay channel and pay type are taken from the client request as sent.
        payRequestVoReq.setPayChannel(dayAppointmentPayVoReq.getPayChannel());
        payRequestVoReq.setPayType(dayAppointmentPayVoReq.getPayType());
        // The product text is the same fixed text in all three pay flows.
        payRequestVoReq.setProductInfo("预约挂号");
        payRequestVoReq.setServiceCode(ServiceCodeEnum.DAY_APPOINTMENT.getValue());
        // Actual and total amounts are both parsed from the stored payAmount string, so they are
        // always equal.
        payRequestVoReq.setActuallyAmount(new BigDecimal(appointmentRecordEntity.getPayAmount()));
        payRequestVoReq.setTotalAmount(new BigDecimal(appointmentRecordEntity.getPayAmount()));
        // The user's open id is sent as userSign and is part of the signed fields.
        payRequestVoReq.setUserSign(dayAppointmentPayVoReq.getOpenId());
        // A new nonce on each call means two signatures for the same order differ.
        payRequestVoReq.setNonceStr(SignUtil.getNonceStr());
        payRequestVoReq.setApplyCode(serviceMerchantConfigEntity.getMerchantSeq());
        payRequestVoReq.setPayNotifyUrl(propertiesConstant.getDayPayNotifyUrl());
        // Every field must be set before the map is built; a field set afterwards is not covered
        // by the signature.
        Map<String, String> map = SignUtil.getKeyAndValue(payRequestVoReq);
        // The signature uses the merchant config's apply key, so the config must be loaded first.
        String sign = SignUtil.createSign(map, serviceMerchantConfigEntity.getApplyKey());
        payRequestVoReq.setSign(sign);
        BaseResponse<String> baseResponse = payUtil.payCreateOrder(payRequestVoReq);
        log.info("当日挂号支付出参："+JSON.toJSONString(baseResponse));
        String payBody = baseResponse.getData();
        log.info("首次拉起回调信息存redis："+payBody);
        //缓存支付参数，供二次拉起支付使用
        String  keyValue = "repay"+dayAppointmentPayVoReq.getSysAppointmentId();
        // A null body is returned without caching, so the next request creates a new order.
        if (payBody == null) {
            return baseResponse;
        }
        // The write and the expiry are separate calls. For that short moment the key exists
        // without a lifetime.
        String set = jedisCluster.set(keyValue, payBody);
        // 2400 seconds is 40 minutes; after that a repeat request creates a new pay order.
        jedisCluster.expire(keyValue, 2400);
        log.info("redis中存一次支付参数是否成功："+JSON.toJSONString(set));
        // The caller gets the pay center's response whether or not the cache write succeeded.
        return baseResponse;
    }

    /**
     * 构造查询挂号参数实体
     * @param createOrderVoReq
     * @return
     */
    private GetAdmissionReqVO  BuildGetAdmissionReqVO(DayAppointmentCreateOrderVoReq createOrderVoReq){
        // Builds an admission query for the request's card. The organ code and channel code are
        // fixed literals rather than configuration.
        GetAdmissionReqVO getAdmissionReqVO = new GetAdmissionReqVO();
        // The card id and the patient card number come from the same-day request.
        getAdmissionReqVO.setCardId(createOrderVoReq.getCardId());
        getAdmissionReqVO.setCardNo(createOrderVoReq.getPatientCardNo());
        // The admission query covers only today: begin and end dates are both set to the current
        // date.
        getAdmissionReqVO.setOrganCode("130211");
        getAdmissionReqVO.setChannelCode("PATIENT_ALIPAY");
        getAdmissionReqVO.setBgDate(DateUtil.today());
        getAdmissionReqVO.setEdDate(DateUtil.today());
        return getAdmissionReqVO;
    }

    /**
     * 快速构造核酸检测的参数
     * @param appointmentRecordEntity
     * @return
     */
    private GatewayRequest<PayRegistrationReq> buildNucleicRegisterParams(AppointmentRecordEntity appointmentRecordEntity ){
        // Builds a HIS pay-registration request from a stored nucleic-acid record: appointment,
        // card, patient and schedule ids, plus a pay message whose accounting date is the
        // admission date and whose order id is the sysAppointmentId.
        GatewayRequest<PayRegistrationReq> gatewayRequest = new GatewayRequest<>();
        PayRegistrationReq payRegistrationReq = new PayRegistrationReq();
        // appointId is set twice from the same field, so the second assignment leaves it
        // unchanged.
        payRegistrationReq.setAppointId(appointmentRecordEntity.getAppointmentId());
        payRegistrationReq.setCardNo(appointmentRecordEntity.getPatientCardNo());
        payRegistrationReq.setPatientId(appointmentRecordEntity.getPatientId());
        payRegistrationReq.setScheduleId(appointmentRecordEntity.getScheduleHisId());
        payRegistrationReq.setAppointId(appointmentRecordEntity.getAppointmentId());
        payRegistrationReq.setAppointDate(appointmentRecordEntity.getAdmDate());
        // The pay channel is the record's stored display name, written when payment was confirmed.
        payRegistrationReq.setPayChannel(appointmentRecordEntity.getPayChannel());
        // 封装支付信息
        PayRegistrationMsg payRegistrationMsg = new PayRegistrationMsg();
        // accdate is the admission date text, not a pay time.
        payRegistrationMsg.setAccdate(appointmentRecordEntity.getAdmDate());
        // The order id is the sysAppointmentId, which was also the outTradeNo of the pay order.
        payRegistrationMsg.setOrderid(appointmentRecordEntity.getSysAppointmentId());
        payRegistrationMsg.setPayment(appointmentRecordEntity.getPayAmount());
        // The payment message always reports success as "Y".
        payRegistrationMsg.setSuccess("Y");
        payRegistrationReq.setRespMsg(payRegistrationMsg);
        // 组装网关请求
        gatewayRequest.setBody(payRegistrationReq);
        // Only channel is set, with no channelName.
        gatewayRequest.setChannel(appointmentRecordEntity.getChannelCode());
        // The organ code is the record's hospital code, where most other builders use the
        // configured organ code.
        gatewayRequest.setOrganCode(appointmentRecordEntity.getHospitalCode());
        gatewayRequest.setKeyWord("nucleicRegister");
        // Each gateway request gets a fresh transaction id.
        gatewayRequest.setTransactionId(String.valueOf(snowflakeIdWorker.nextId()));
        return gatewayRequest;
    }
    /**
     * Builds and signs the same request fields as the same-day pay flow, with the DAY_APPOINTMENT
     * code and day notify URL, but sends nothing.
     */
    public AppointmentPayVoReq byPayData( DayAppointmentPayVoReq dayAppointmentPayVoReq ,AppointmentRecordEntity appointmentRecordEntity,ServiceMerchantConfigEntity serviceMerchantConfigEntity){
        // Uses AppointmentPayVoReq, the type that the private payCreateOrder accepts, rather than
        // PayRequestVoReq.
        AppointmentPayVoReq  payRequestVoReq = new AppointmentPayVoReq();
        payRequestVoReq.setMchCode(propertiesConstant.getMchCode());
        payRequestVoReq.setOutTradeNo(appointmentRecordEntity.getSysAppointmentId());
        payRequestVoReq.setPayChannel(dayAppointmentPayVoReq.getPayChannel());
        payRequestVoReq.setPayType(dayAppointmentPayVoReq.getPayType());
        payRequestVoReq.setProductInfo("预约挂号");
        // The DAY_APPOINTMENT code and the day notify URL match dayAppointmentPay, so a payment
        // made with this request is handled like a same-day payment.
        payRequestVoReq.setServiceCode(ServiceCodeEnum.DAY_APPOINTMENT.getValue());
        payRequestVoReq.setActuallyAmount(new BigDecimal(appointmentRecordEntity.getPayAmount()));
        payRequestVoReq.setTotalAmount(new BigDecimal(appointmentRecordEntity.getPayAmount()));
        payRequestVoReq.setUserSign(dayAppointmentPayVoReq.getOpenId());
        payRequestVoReq.setNonceStr(SignUtil.getNonceStr());
        payRequestVoReq.setApplyCode(serviceMerchantConfigEntity.getMerchantSeq());
        payRequestVoReq.setPayNotifyUrl(propertiesConstant.getDayPayNotifyUrl());
        Map<String, String> map = SignUtil.getKeyAndValue(payRequestVoReq);
        String sign = SignUtil.createSign(map, serviceMerchantConfigEntity.getApplyKey());
        payRequestVoReq.setSign(sign);
        // The request is returned signed, with sign set last.
        return payRequestVoReq;
    }

    /**
     *  挂号支付
     * @param dayAppointmentPayVoReq
     * @return
     */
    @Override
    public BaseResponse<String> appointmentPay(DayAppointmentPayVoReq dayAppointmentPayVoReq) {
        // Scheduled-booking pay. The record and the merchant config are both required, then a
        // signed request goes through payUtil with the APPOINTMENT service code.
        AppointmentRecordEntity appointmentRecordEntity = appointmentRecordMapper.selectBySysAppointId(dayAppointmentPayVoReq.getSysAppointmentId());
        if (null == appointmentRecordEntity) {
            return BaseResponse.error("挂号记录不存在，支付失败");
        }
        // The GH business sequence selects the same merchant config as the same-day flows.
        ServiceMerchantConfigEntity serviceMerchantConfigEntity = serviceMerchantConfigMapper.selectByMerSeqAndSysSeq(propertiesConstant.getMchCode(),propertiesConstant.getBizSysSeqGH());
        if (null == serviceMerchantConfigEntity) {
            return BaseResponse.error("业务配置信息为空，支付失败");
        }
        //封装支付发起需要的参数到网关层
        PayRequestVoReq payRequestVoReq = new PayRequestVoReq();
        // outTradeNo is the sysAppointmentId, which is how the payment notify finds this record
        // again.
        payRequestVoReq.setMchCode(propertiesConstant.getMchCode());
        payRequestVoReq.setOutTradeNo(appointmentRecordEntity.getSysAppointmentId());
        payRequestVoReq.setPayChannel(dayAppointmentPayVoReq.getPayChannel());
        payRequestVoReq.setPayType(dayAppointmentPayVoReq.getPayType());
        payRequestVoReq.setProductInfo("预约挂号");
        // Unlike the same-day flow, this uses the APPOINTMENT service code and the general notify
        // URL, and caches nothing in Redis, so every call sends a new order request.
        payRequestVoReq.setServiceCode(ServiceCodeEnum.APPOINTMENT.getValue());
        payRequestVoReq.setActuallyAmount(new BigDecimal(appointmentRecordEntity.getPayAmount()));
        payRequestVoReq.setTotalAmount(new BigDecimal(appointmentRecordEntity.getPayAmount()));
        payRequestVoReq.setUserSign(dayAppointmentPayVoReq.getOpenId());
        payRequestVoReq.setNonceStr(SignUtil.getNonceStr());
        payRequestVoReq.setApplyCode(serviceMerchantConfigEntity.getMerchantSeq());
        // The general pay notify URL sends the callback for this flow to the handler for scheduled
        // bookings.
        payRequestVoReq.setPayNotifyUrl(propertiesConstant.getPayNotifyUrl());
        // The unsigned request and the signing map are logged in full before the sign is computed.
        log.info("预约支付未加密:{}", JSON.toJSONString(payRequestVoReq));
        Map<String, String> map = SignUtil.getKeyAndValue(payRequestVoReq);
        log.info("预约支付加密后:{}", JSON.toJSONString(map));
        // The key from the merchant config signs the map built just above.
        String sign = SignUtil.createSign(map, serviceMerchantConfigEntity.getApplyKey());
        payRequestVoReq.setSign(sign);
        // Each call sends a fresh request with a new nonce.
        BaseResponse<String> baseResponse = payUtil.payCreateOrder(payRequestVoReq);
        return baseResponse;
    }

    /**
     * Posts the pay request as JSON to the configured pay URL. On success it returns the remote
     * response as is and stores the prepay id in the background.
     */
    private BaseResponse<String> payCreateOrder(AppointmentPayVoReq appointmentPayVoReq) {
        try {
            // The pay request is sent as JSON to the configured pay URL, and the reply is parsed
            // by fastjson into a raw BaseResponse.
            String body = HttpKit.jsonPost(propertiesConstant.getPayUrl(), JSON.toJSONString(appointmentPayVoReq));
            BaseResponse<String> baseResponse = JSONObject.toJavaObject(JSONObject.parseObject(body), BaseResponse.class);
            log.info("baseResponse: " + baseResponse);
            // This runs asynchronously and is outside the surrounding try, so a failure here is
            // never turned into the error response below. The prepay id may also not be stored yet
            // when the caller gets the response.
            taskExecutor.execute(() -> {
                // The prepay id is cut from the pay body string, so the data must contain both
                // markers.
                String data = baseResponse.getData();
                // The prepay id is the text between "prepay_id=" and the following "\",\"paySign".
                // If the end marker is missing, indexOf gives -1 and substring throws on the
                // executor thread, after the caller already has its response.
                String prepayId = data.substring(data.indexOf("prepay_id=") + "prepay_id=".length(), data.indexOf("\",\"paySign"));
                log.info("prepayId: " + prepayId);
                // The outTradeNo is the sysAppointmentId, so the prepay id is stored under the
                // bare appointment id.
                String sysAppointmentId = appointmentPayVoReq.getOutTradeNo();
                // The key is the outTradeNo of the pay request. A second payment request with the
                // same value overwrites the stored prepay id.
                jedisCluster.set(sysAppointmentId, prepayId);
                // 6 * 24 * 60 * 60 = 518400 seconds, which is six days. set and expire are two
                // separate calls, so between them the key has no expiry.
                jedisCluster.expire(sysAppointmentId, 6 * 24 * 60 * 60);
            });
            // The response is returned while the prepay id task may still be queued.
            return baseResponse;
        } catch (Exception e) {
            // Only the exception message is logged, and the caller gets a generic error response.
            log.error("发起支付失败" + e.getMessage());
        }
        // Reached only when the post or the response parsing throws. Every such failure gives this
        // same generic message.
        return BaseResponse.error("支付失败，请稍后重试！");
    }


    /**
     * Builds the HIS pay-confirm body from the record and the payment notify. It carries the
     * appointment id, card number and patient id, the pay amount as regFee, the notify trade
     * number as flowNo, and a pay message with the out trade number, the amount, "Y" and the pay
     * time.
     */
    private GatewayRequest<PayRegistrationReq> buildPayRegistrationReq(AppointmentRecordEntity appointmentRecordEntity, ResponseNotifyRestVo responseNotifyRestVo) {
        GatewayRequest<PayRegistrationReq> gatewayRequest = new GatewayRequest<>();

        PayRegistrationReq payRegistrationReq = new PayRegistrationReq();

        // The card number is the record's patientCardNo, which the create paths fill with the
        // card's organPmi.
        payRegistrationReq.setCardNo(appointmentRecordEntity.getPatientCardNo());

        payRegistrationReq.setAppointId(appointmentRecordEntity.getAppointmentId());

        // The HIS pay channel is the fixed code "3", whatever channel the user actually paid with.
        payRegistrationReq.setPayChannel("3");
        // flowNo is the pay platform trade number from the notify.
        payRegistrationReq.setFlowNo(responseNotifyRestVo.getTradeNo());

        payRegistrationReq.setCardNo(appointmentRecordEntity.getPatientCardNo());
        payRegistrationReq.setPatientId(appointmentRecordEntity.getPatientId());
        // regFee and the message payment both carry the whole payAmount string. For a booking of 5
        // plus 10, that is "15.0".
        payRegistrationReq.setRegFee(appointmentRecordEntity.getPayAmount());

        PayRegistrationMsg payRegistrationMsg = new PayRegistrationMsg();
        // The order id is the notify's outTradeNo. Pay requests in this class set that value to
        // the sysAppointmentId.
        payRegistrationMsg.setOrderid(responseNotifyRestVo.getOutTradeNo());
        payRegistrationMsg.setPayment(appointmentRecordEntity.getPayAmount());
        payRegistrationMsg.setSuccess("Y");
        // The pay time is sent as text in the "yyyy-MM-dd HH:mm:ss" pattern.
        payRegistrationMsg.setAccdate(DateUtils.dateToString(responseNotifyRestVo.getPayTime(), "yyyy-MM-dd HH:mm:ss"));

        payRegistrationReq.setRespMsg(payRegistrationMsg);

        gatewayRequest.setBody(payRegistrationReq);
        // Channel name and channel are both taken from the record's channel code.
        gatewayRequest.setChannelName(ChannelEnum.getDisplay(appointmentRecordEntity.getChannelCode()));
        // channel is the raw code and channelName is its display form.
        gatewayRequest.setChannel(appointmentRecordEntity.getChannelCode());
        // The organ code is the record's hospital code, not the configured organ code.
        gatewayRequest.setOrganCode(appointmentRecordEntity.getHospitalCode());
        // The keyword names the request type sent to HIS.
        gatewayRequest.setKeyWord("PayRegistrationReq");
        // Each gateway request gets a fresh snowflake id as its transaction id.
        gatewayRequest.setTransactionId(String.valueOf(snowflakeIdWorker.nextId()));
        return gatewayRequest;
    }


    //修改号源信息
    private void updateScheduleByDayAppointmentCreateOrderVoReq(DayAppointmentCreateOrderVoReq dayAppointmentCreateOrderVoReq) {
        // The mapper statement receives the whole same-day request and decides which schedule
        // fields to update.
        scheduleRecordMapper.updateScheduleByDayAppointmentCreateOrderVoReq(dayAppointmentCreateOrderVoReq);
    }

    /**
     * 构建获取排班请求参数
     */
    private FrontRequest<GetScheduleReqVO> buildConfirmScheduleGetwayRequest(ConfirmAppointmentVo confirmAppointmentVo) {
        // Builds the schedule query used by getHisDaySchedule and getHisSchedule from the confirm
        // VO's department, doctor and date.
        FrontRequest<GetScheduleReqVO> gatewayRequest = new FrontRequest<>();
        GetScheduleReqVO getScheduleReqVO = new GetScheduleReqVO();
        // The department code is the VO's locCode.
        getScheduleReqVO.setLocCode(confirmAppointmentVo.getLocCode());
        // Begin and end dates are both the admission date, so the query covers a single day.
        getScheduleReqVO.setEdDate(confirmAppointmentVo.getAdmDate());
        getScheduleReqVO.setBgDate(confirmAppointmentVo.getAdmDate());
        getScheduleReqVO.setDocCode(confirmAppointmentVo.getDocCode());
        gatewayRequest.setBody(getScheduleReqVO);
        gatewayRequest.setBody(getScheduleReqVO);
        // Schedule queries always go out on the user applets channel with the configured organ
        // code, whatever channel the appointment came from.
        gatewayRequest.setChannelName(ChannelEnum.USER_APPLETS.getValue());
        gatewayRequest.setChannel(ChannelEnum.USER_APPLETS.getValue());
        // The organ code comes from configuration, not from the VO.
        gatewayRequest.setOrganCode(propertiesConstant.getOrganCode());
        // The keyword tags these requests as coming from the confirm step.
        gatewayRequest.setKeyWord("confirmAppointmentVo");
        gatewayRequest.setTransactionId(String.valueOf(snowflakeIdWorker.nextId()));
        return gatewayRequest;
    }

    /**
     * 获取hisitems
     */
    private List<GetScheduleResItems> getHisDaySchedule(ConfirmAppointmentVo confirmAppointmentVo) {
        // Fetches one day's schedule and keeps only the items that match both the doctor code and
        // the admission time range. Every failure returns an empty list and is only logged.
        FrontRequest<GetScheduleReqVO> gatewayRequest = buildConfirmScheduleGetwayRequest(confirmAppointmentVo);
        log.info("实时获取当日排班入参" + JSON.toJSONString(gatewayRequest));
        //进行his的排班查询
        FrontResponse<GetScheduleResVO> gatewayResponse = scheduleApi.getDocSchedule(gatewayRequest);
        // Both the request and the response are logged as JSON, including null fields omitted by
        // fastjson defaults.
        log.info("实时获取排班出参" + JSON.toJSONString(gatewayResponse));
        // Every failure path returns an empty list, so callers cannot tell a failed query from a
        // day with no schedule.
        if (gatewayResponse == null) {
            log.error("挂号排班查询 getSchedule -> his请求无响应");
            return new ArrayList<>();
        }
        if (!"1".equals(gatewayResponse.getCode())) {
            log.error("挂号排班查询 getSchedule -> his查询失败 err_code:{},mag:{}", gatewayResponse.getErrCode(), gatewayResponse.getMessage());
            return new ArrayList<>();
        }
        if (gatewayResponse.getBody() == null) {
            log.error("挂号排班查询 getSchedule -> his响应实体异常");
            return new ArrayList<>();
        }
        // The item list is read from the response body after the three failure checks above.
        List<GetScheduleResItems> getScheduleResItemsList = gatewayResponse.getBody().getItems();
        if (CollectionUtils.isEmpty(getScheduleResItemsList)) {
            log.error("挂号排班查询 getSchedule -> his无排班信息");
            return new ArrayList<>();
        }
        //排班匹配(医生，排班)
        getScheduleResItemsList = getScheduleResItemsList.stream().filter(
                getScheduleResItems -> getScheduleResItems.getDocCode().equals(confirmAppointmentVo.getDocCode())).collect(Collectors.toList());
        // The second filter narrows the doctor's items to the requested time range. An item with a
        // null doctor code or time range throws NullPointerException, since equals is called on
        // the item's value.
        getScheduleResItemsList = getScheduleResItemsList.stream().filter(
                getScheduleResItems -> getScheduleResItems.getAdmTimeRange().equals(confirmAppointmentVo.getAdmTimeRange())).collect(Collectors.toList());
        return getScheduleResItemsList;
    }


    /**
     * 获取hisitems
     */
    private List<GetScheduleResItems> getHisSchedule(ConfirmAppointmentVo confirmAppointmentVo) {
        // Same query as getHisDaySchedule, but it filters only on the time range, so items for
        // other doctors stay in the list.
        FrontRequest<GetScheduleReqVO> gatewayRequest = buildConfirmScheduleGetwayRequest(confirmAppointmentVo);
        //进行his的排班查询
        FrontResponse<GetScheduleResVO> gatewayResponse = scheduleApi.getDocSchedule(gatewayRequest);
        // The checks match getHisDaySchedule, and each failure gives an empty list.
        if (gatewayResponse == null) {
            log.error("挂号排班查询 getSchedule -> his请求无响应");
            return new ArrayList<>();
        }
        if (!"1".equals(gatewayResponse.getCode())) {
            log.error("挂号排班查询 getSchedule -> his查询失败 err_code:{},mag:{}", gatewayResponse.getErrCode(), gatewayResponse.getMessage());
            return new ArrayList<>();
        }
        if (gatewayResponse.getBody() == null) {
            log.error("挂号排班查询 getSchedule -> his响应实体异常");
            return new ArrayList<>();
        }
        // No doctor filter is applied to this list.
        List<GetScheduleResItems> getScheduleResItemsList = gatewayResponse.getBody().getItems();
        if (CollectionUtils.isEmpty(getScheduleResItemsList)) {
            log.error("挂号排班查询 getSchedule -> his无排班信息");
            return new ArrayList<>();
        }
        //排班匹配(  排班)
        getScheduleResItemsList = getScheduleResItemsList.stream().filter(
                getScheduleResItems -> getScheduleResItems.getAdmTimeRange().equals(confirmAppointmentVo.getAdmTimeRange())).collect(Collectors.toList());
        // An item with a null time range throws NullPointerException in the filter above.
        return getScheduleResItemsList;
    }


    /**
     * Builds a new object from the request fields. Only regFee and diagFee come from the HIS item,
     * while totalFee is still taken from the request.
     */
    private ConfirmAppointmentVo buildConfirmAppointmentVo(GetScheduleResItems getScheduleResItems, ConfirmAppointmentVo confirmAppointVo) {
        // The result is a new object, so the request VO passed in is left as it was.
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
        // The registration and diagnosis fees from the live HIS item replace the fees the client
        // sent.
        confirmAppointmentVo.setRegFee(getScheduleResItems.getRegFee());
        confirmAppointmentVo.setDiagFee(getScheduleResItems.getDiagFee());
        // totalFee stays the client value even though the two parts now come from HIS. For
        // example, HIS fees of 5 and 10 stand next to whatever total the client sent.
        confirmAppointmentVo.setTotalFee(confirmAppointVo.getTotalFee());
        confirmAppointmentVo.setRegTitleCode(confirmAppointVo.getRegTitleCode());
        confirmAppointmentVo.setRegTitleName(confirmAppointVo.getRegTitleName());
        confirmAppointmentVo.setScheduleHisId(confirmAppointVo.getScheduleHisId());
        confirmAppointmentVo.setScheduleLevelName(confirmAppointVo.getScheduleLevelName());
        // The HIS item's own list object is stored, not a copy, so later changes to it show in the
        // VO.
        List<TimeArrangeItems> timeArrangeItemsList = getScheduleResItems.getTimeArrangeItems();
        // Time arrange items are never null on the result; an absent list becomes an empty one.
        if (CollectionUtils.isEmpty(timeArrangeItemsList)) {
            confirmAppointmentVo.setTimeArrangeItems(new ArrayList<>());
        } else {
            confirmAppointmentVo.setTimeArrangeItems(timeArrangeItemsList);
        }
        return confirmAppointmentVo;
    }


    /**
     * 预约申请退款，同步执行
     * 1，前置校验数据,查询退款订单
     *
     * @param sysAppointmentId 预约系统流水
     */
    @Override
    public BaseResponse<String> appointmentRefund(String sysAppointmentId) {
        //查询订单
        AppointmentRecordEntity appointmentRecordEntity = appointmentRecordMapper.selectBySysAppointId(sysAppointmentId);
        // Refunds a booking that is waiting for HIS confirmation. The record and the pay order
        // must both exist, the status must be in WAIT_CONFIRMED, and the merchant config is looked
        // up with the plain business sequence rather than the GH one.
        AppointmentPayorderEntity appointmentPayorderEntity = appointmentPayOrderMapper.selectBySysAppointmentId(sysAppointmentId);
        // Both rows must exist before anything else is checked. Otherwise the status message at
        // the end is returned.
        if (null != appointmentPayorderEntity && null != appointmentRecordEntity) {
            // Only statuses listed in WAIT_CONFIRMED can be refunded. A null status throws here
            // when intValue is unboxed.
            if (!WAIT_CONFIRMED.contains(appointmentRecordEntity.getAppointStatus().intValue())) {
                return BaseResponse.error("当前状态不能退款！");
            }
            //查询商户信息
            ServiceMerchantConfigEntity serviceMerchantConfigEntity = serviceMerchantConfigMapper.selectByMerSeqAndSysSeq(
                    propertiesConstant.getMchCode(), propertiesConstant.getBizSysSeq());
            // A missing config returns an error response before any refund is attempted.
            if (null == serviceMerchantConfigEntity) {
                return BaseResponse.error("业务配置信息为空，退款失败");
            }
            appointmentRecordEntity.getAppointmentType();

            RequestRefundOrderVoReq requestRefundOrderVoReq = new RequestRefundOrderVoReq();
            // The pay channel is the code stored on the record at pay confirmation.
            requestRefundOrderVoReq.setPayChannel(appointmentRecordEntity.getPayChannelCode());
            requestRefundOrderVoReq.setMchCode(propertiesConstant.getMchCode());
            //商户订单号
            requestRefundOrderVoReq.setOutTradeNo(appointmentRecordEntity.getSysAppointmentId());
            //退款交易流水
            requestRefundOrderVoReq.setDealTradeNo(appointmentPayorderEntity.getDealSeq());
            // Full refund: both the total and the refund amount are the recorded pay amount.
            requestRefundOrderVoReq.setTotalAmount(new BigDecimal(appointmentRecordEntity.getPayAmount()));
            requestRefundOrderVoReq.setRefundAmount(new BigDecimal(appointmentRecordEntity.getPayAmount()));
            requestRefundOrderVoReq.setNonceStr(SignUtil.getNonceStr());

            // The apply code and the signing key come from the config found with the plain
            // business sequence.
            requestRefundOrderVoReq.setApplyCode(serviceMerchantConfigEntity.getMerchantSeq());
            requestRefundOrderVoReq.setRefundNotifyUrl(propertiesConstant.getRefundNotifyUrl());
            // The sign is computed from the fields set so far, so every field must be assigned
            // before this line; a field set after it would not be covered by the signature.
            Map<String, String> map = SignUtil.getKeyAndValue(requestRefundOrderVoReq);
            String sign = SignUtil.createSign(map, serviceMerchantConfigEntity.getApplyKey());
            requestRefundOrderVoReq.setSign(sign);
            // refund converts exceptions into an error response, so the branch below handles
            // network failures too.
            BaseResponse<String> baseResponse = refund(requestRefundOrderVoReq);

            // The local status changes only when the refund call returns code "1". Otherwise the
            // record is left as it was.
            if ("1".equals(baseResponse.getCode())) {
                //更新订单状态
                appointmentRecordEntity.setAppointStatus(AppointmentStatusEnum.ADMIN_LAUNCH_REFUND_SUCCESS.getValue());
                // The remark is replaced by the status's display text.
                appointmentRecordEntity.setRemark(AppointmentStatusEnum.ADMIN_LAUNCH_REFUND_SUCCESS.getDisplay());
                // updateByPrimaryKey writes every column of the loaded entity, not only the
                // changed status and remark.
                appointmentRecordMapper.updateByPrimaryKey(appointmentRecordEntity);
            } else {
                return BaseResponse.error("发起退款失败");
            }
            // Success here means the refund request was accepted. The record now holds
            // ADMIN_LAUNCH_REFUND_SUCCESS.
            return BaseResponse.success("发起退款成功");
        }
        // A missing appointment record or a missing pay order gives the same message as a status
        // that cannot be refunded.
        return BaseResponse.error("当前状态不能退款！");
    }


    /**
     * 取消锁号
     */
    @Override
    public void unLock(CancelRegisterReq cancelAppointmentVoReq) {
        // Sends the caller's cancel body to HIS as an unlock, on the user applets channel with the
        // configured organ code.
        log.info("执行取消锁号------>{}", cancelAppointmentVoReq);
        // The cancel body is used as given, so the caller must fill the appointment and schedule
        // ids.
        FrontRequest<CancelRegisterReq> gatewayRequest = new FrontRequest<>();
        gatewayRequest.setBody(cancelAppointmentVoReq);
        gatewayRequest.setKeyWord("unLockRegister");
        gatewayRequest.setChannel(ChannelEnum.USER_APPLETS.getValue());
        gatewayRequest.setChannelName(ChannelEnum.USER_APPLETS.getValue());
        gatewayRequest.setOrganCode(propertiesConstant.getOrganCode());
        // Each unlock gets a new snowflake transaction id.
        gatewayRequest.setTransactionId(String.valueOf(snowflakeIdWorker.nextId()));
        log.info("【取消锁号】请求参数 gatewayRequest: " + JSON.toJSONString(gatewayRequest));
        //请求取消锁号
        FrontResponse<CancelRegisterRes> gatewayResponse = appointmentClient.cancelRegister(gatewayRequest);
        // The response is logged in full before it is checked.
        log.info("【取消锁号】返回参数 gatewayResponse:" + JSON.toJSONString(gatewayResponse));
        // Failures are only logged; the caller gets no exception and no result, so it cannot tell
        // whether the unlock succeeded.
        if (gatewayResponse == null) {
            log.error("取消锁号 unLockRegister -> his请求无响应");
            return;
        }
        if (!"1".equals(gatewayResponse.getCode())) {
            log.error("取消锁号 unLockRegister -> his请求失败 err_code:{},mag:{}", gatewayResponse.getErrCode(), gatewayResponse.getMessage());
        }
    }

    @Override
    public BaseResponse<String> cancelAppointment(String sysAppointmentId, String authCode) throws Exception {
        // Cancels a paid record locally and sends a push. No HIS call and no refund are made here.
        AppointmentRecordEntity appointmentRecordEntity = appointmentRecordMapper.selectBySysAppointId(sysAppointmentId);
        // A missing record returns an error response, not an exception.
        if (null == appointmentRecordEntity) {
            return BaseResponse.error("没有当前挂号订单取消失败");
        }
        // Only records in PAY status may be cancelled here; any other status returns an error and
        // leaves the record unchanged.
        if (!appointmentRecordEntity.getAppointStatus().equals(AppointmentStatusEnum.PAY.getValue())) {
            // A null status on the record throws NullPointerException at equals, before this
            // message can be returned.
            return BaseResponse.error("当前订单状态不可取消 请联系窗口进行取消");
        }
        RegistrationPushReqVo registrationPushReqVo = new RegistrationPushReqVo();
        AlibabaMedicalPushReqVO<RegistrationPushReqVo> alibabaMedicalPushReqVO = new AlibabaMedicalPushReqVO<>();
        alibabaMedicalPushReqVO.setData(registrationPushReqVo);
        alibabaMedicalPushReqVO.setType("1");
        alibabaMedicalPushReqVO.setClientCode("ALI_JCSZXYY");


        // Status and update time are set on the loaded entity. The selective update then writes
        // only its non-null fields.
        appointmentRecordEntity.setAppointStatus(AppointmentStatusEnum.CANCEL.getValue());
        // scheduleLevelName is set to the fixed "8" together with the CANCEL status.
        appointmentRecordEntity.setScheduleLevelName("8");
        // The update time is set explicitly, because the selective update writes only non-null
        // fields.
        appointmentRecordEntity.setUpdatetime(DateUtil.date());

        // The status change is stored before the auth code and the push, so a later failure leaves
        // the record cancelled.
        appointmentRecordMapper.updateByPrimaryKeySelective(appointmentRecordEntity);

        // SET with NX and EX stores the auth code for 43200 seconds (12 hours) only if no key
        // exists yet for this appointment. A second cancel within that window keeps the first
        // code. This runs after the status update, so the record is already cancelled when the key
        // is written.
        jedisCluster.set(appointmentRecordEntity.getSysAppointmentId() + "_authCode", authCode, "NX", "EX", 43200L);
        // 更改推送信息
        pushService.appointmentSuccessMsgPush(appointmentRecordEntity);

        // Reached only after the push returns. The push runs on the request thread, so an
        // exception from it reaches the caller after the record is already cancelled.
        return BaseResponse.success();
    }



    /**
     * Looks up the card details for one card id on the "app" channel. Callers treat a null result
     * as a missing card or skip the patient fields.
     */
    private CardDetailsInfoRespVO getCardDetail(String cardId) {
        CardDetailsInfoReqVO cardDetailsInfoReqVO = new CardDetailsInfoReqVO();
        cardDetailsInfoReqVO.setCardId(cardId);
        cardDetailsInfoReqVO.setChannelCode("app");
        // The card util returns the service's detail object directly, and this method adds no
        // checks.
        CardDetailsInfoRespVO respVO = getCardInfoUtil.getCardDetail(cardDetailsInfoReqVO);
        return respVO;
    }

    /**
     * 检查基本信息
     */
    private void checkRegistBase(String idNo, String deptCode) throws AppointmentException {
        // The age is the period between the birth date taken from the ID number and today, so that
        // date must parse as yyyyMMdd. For example, born on the 15th of January and checked on the
        // 20th of September of the same year gives 0 years, 8 months, 5 days.
        Period period = Period.between(LocalDate.parse(IdCardUtil.getBirthByIdCard(idNo),
                DateTimeFormatter.ofPattern("yyyyMMdd")), LocalDate.now());
        //新生儿门诊
        if ("10248".equals(deptCode)) {
            // Newborn clinic accepts 0 full years and at most 7 full months. The example above, at
            // 8 months, is rejected.
            if (period.getYears() != 0 || period.getMonths() > 7) { //是否是0岁
                throw new AppointmentException("您不符合新生儿门诊挂号条件(小于7个月)，请选择其他科室挂号。谢谢！");
            }
            // A newborn-clinic code returns here, so the pediatric and gynaecology checks never
            // apply to it.
            return;
        }
        //儿科
        List<String> pediatricList = Arrays.asList("1015");
        // Only whole years are compared, so a patient at 14 years and some months still passes.
        if (pediatricList.contains(deptCode)) {
            if (period.getYears() > 14) {
                throw new AppointmentException("您不符合儿科挂号条件(小于14岁)，请选择其他科室挂号。谢谢！");
            }
            return;
        }
        //妇产科
        List<String> gynaecologyList = Arrays.asList("1044");
        // Only an explicit "M" is rejected; any other gender value passes. A department code
        // matching none of the lists returns with no checks.
        if (gynaecologyList.contains(deptCode)) {
            // Gender here comes from IdCardUtil and is compared with "M", while registrationRules
            // compares Hutool's numeric gender with "1".
            String gender = IdCardUtil.getGenderByIdCard(idNo);
            if ("M".equals(gender)) {
                // Only a gynaecology code with a male ID number reaches this exception.
                throw new AppointmentException("您不符合妇产科挂号条件(仅限女性)，请选择其他科室改成选择其他就诊人！");
            }
            return;
        }
    }

    /**
     * Refunds an order that HIS does not show as normal. orderType "1" uses an appointment record
     * and its pay order, and "2" uses a business order and its recharge payment row. HIS is
     * queried by pay bill number, and a first bill state of "1" stops the refund. Otherwise a
     * pending status is written, a signed full refund is sent, and on success the local rows move
     * to refunded.
     */
    @Override
    public BaseResponse<String> limitationRefund(LimitationRefundReqVo limitationRefundReqVo) throws AppointmentException {
        // The id is a sysAppointmentId for type "1" and an outpatient id for type "2".
        String sysAppointmentId = limitationRefundReqVo.getSysAppointmentId();
        String orderType = limitationRefundReqVo.getOrderType();
        //支付配置信息
        ServiceMerchantConfigEntity configEntity = serviceMerchantConfigMapper.selectByMerSeqAndSysSeq(propertiesConstant.getMchCode(), propertiesConstant.getBizSysSeqGH());
        if (null == configEntity) {
            return BaseResponse.error("业务配置信息为空，退款失败");
        }
        AppointmentRecordEntity appointmentRecordEntity = null;
        OpBusinessOrderEntity orderEntity = null;
        String organCode = null;
        String aliOrderNo = null;
        String dealSeq = null;
        //订单来自 1、在线预约 2、业务中台缴费
        if (Objects.equals(orderType, "1")) {
            // For type "1" the appointment record must exist with a status, and its hospital code
            // is the organ code for the HIS query.
            appointmentRecordEntity = appointmentRecordMapper.selectBySysAppointId(sysAppointmentId);
            if (appointmentRecordEntity == null || appointmentRecordEntity.getAppointStatus() == null) {
                throw new AppointmentException(("limitationRefund当前挂号记录查询为空！"));
            }
            organCode = appointmentRecordEntity.getHospitalCode();

            // The pay order must exist with a sysAppointmentId. Its pay bill number is what HIS is
            // asked about.
            AppointmentPayorderEntity aliPayorderEntity = appointmentPayOrderMapper.selectBySysAppointmentId(sysAppointmentId);
            if (aliPayorderEntity == null || aliPayorderEntity.getSysAppointmentId() == null) {
                throw new AppointmentException(("limitationRefund当前挂号支付记录查询为空！"));
            }
            // The dealSeq for type "1" is not read here. It is read again from the pay order after
            // the pending status is written.
            aliOrderNo = aliPayorderEntity.getPayBillNo();

        } else if (Objects.equals(orderType, "2")) {
            // For type "2" the business order is found by outpatient id, and its organ code is
            // used for the HIS query.
            orderEntity = opBusinessOrderEntityMapper.selectByOutPatientId(sysAppointmentId);
            if (orderEntity == null || orderEntity.getOutPatientId() == null) {
                throw new AppointmentException(("limitationRefund缴费记录查询为空！"));
            }
            organCode = orderEntity.getOrganCode();
            //查询 缴费支付记录表
            OpRechargePaymentOrderEntity opRechargePaymentOrderEntity = opRechargePaymentOrderEntityMapper.selectByOutPatientId(sysAppointmentId);
            //判断是否有缴费支付信息 如果有支付宝订单信息 去HIS查询订单 根据HIS订单判断是否进入退款流程
            if (opRechargePaymentOrderEntity == null || opRechargePaymentOrderEntity.getOutPatientId() == null) {
                throw new AppointmentException(("limitationRefund缴费支付记录查询为空！"));
            }
            aliOrderNo = opRechargePaymentOrderEntity.getPayBillNo();
            // For type "2" the pay bill number and the dealSeq both come from the existing
            // recharge payment row.
            dealSeq = opRechargePaymentOrderEntity.getDealSeq();

        } else {
            // Any order type other than "1" or "2" returns an error before HIS is queried.
            return BaseResponse.error("orderType不存在");
        }


        //查询his订单
        QueryOrderReqVo orderReqVo = new QueryOrderReqVo();
        // The order channel sent to HIS is the fixed code "0" for both order types.
        orderReqVo.setOrderChannel("0");
        orderReqVo.setPayTradeNo(aliOrderNo);
        orderReqVo.setOrganCode(organCode);
        // The bill query is the only HIS call in this method, and it decides whether the refund
        // runs.
        QueryOrderResVo orderResVo = billApi.queryOrder(orderReqVo);
        // The refund path runs only when the HIS query succeeded. An empty data list also
        // proceeds. Only the first record's billState is checked, and "1" stops the refund.
        if (!Objects.isNull(orderResVo) && orderResVo.getSuccess()) {
            if (Objects.nonNull(orderResVo.getData()) && !CollectionUtils.isEmpty(orderResVo.getData()) &&
                    Objects.equals(((HisQueryOrderRes) orderResVo.getData().get(0)).getBillState(), "1")) {
                return BaseResponse.error("his订单为正常订单，退款失败");
            }

            //开始退款流程
            String outTradeNo = null;
            String totalAmount = null;
            String refundAmount = null;
            AppointmentPayorderEntity appointmentPayorderEntity = null;
            AppointmentPayorderEntity payorderEntity = null;
            OpRechargePaymentOrderEntity opRechargePaymentOrderEntity = null;
            if (Objects.equals(orderType, "1")) {
                // For type "1" the pay order is set to pending with the current-system refund
                // channel before the dealSeq is known to be usable. A missing dealSeq then throws
                // with that pending state already stored.
                appointmentPayorderEntity = new AppointmentPayorderEntity();
                appointmentPayorderEntity.setSysAppointmentId(sysAppointmentId);
                appointmentPayorderEntity.setRefundStatus((byte) RefundStatusEnum.SUCCESSFUL_APPLICATION_AWAITS_CONFIRMATION.getValue().intValue());
                appointmentPayorderEntity.setRefundChannelCode((byte) RefundChannelCodeEnum.CURRENT_SYSTEM_REFUND.getValue().intValue());

                //先更新退款状态
                appointmentPayOrderMapper.updateRefundStatusBySysAppointmentId(appointmentPayorderEntity);

                // The row is re-read after the update so that DealSeq comes from the stored pay
                // order.
                payorderEntity = appointmentPayOrderMapper.selectBySysAppointmentId(sysAppointmentId);
                // A pay order that has disappeared leaves dealSeq null, which throws before the
                // refund request.
                dealSeq = payorderEntity == null ? null : payorderEntity.getDealSeq();
                outTradeNo = appointmentRecordEntity.getSysAppointmentId(); //内部订单号
                // This is a full refund: the total and refund amounts are the same string. For
                // example, "25.00" becomes BigDecimal 25.00 for both. A non-numeric amount makes
                // the BigDecimal constructor throw.
                totalAmount = appointmentRecordEntity.getPayAmount(); //原交易金额
                refundAmount = appointmentRecordEntity.getPayAmount(); //退款金额
            } else if (Objects.equals(orderType, "2")) {
                // For type "2" a new recharge payment row describes the refund. It copies the
                // outpatient id, money and user from the business order and uses fixed business,
                // merchant and payment sequences.
                opRechargePaymentOrderEntity = new OpRechargePaymentOrderEntity();
                opRechargePaymentOrderEntity.setOutPatientId(orderEntity.getOutPatientId()); //内部流水号
                opRechargePaymentOrderEntity.setRemark("综管端平账退款");//备注
                // The deal serial is the outpatient id with a "T" prefix, e.g. 12345 gives
                // "T12345".
                opRechargePaymentOrderEntity.setDealSeq("T" + orderEntity.getOutPatientId());//多渠道交易流水号
                // Order type 2 and pay status 0 mark the inserted row before the refund result is
                // known.
                opRechargePaymentOrderEntity.setOrderType((byte) 2);         //订单类型
                opRechargePaymentOrderEntity.setDealMoney(orderEntity.getMoney());
                // The business system sequence, merchant sequence and payment sequence are fixed
                // literals here, not configuration values.
                opRechargePaymentOrderEntity.setBizSysSeq("ZHJY-OUTPATIENT"); //业务系统流水号
                opRechargePaymentOrderEntity.setPayStatus((byte) 0);            //缴费状态
                opRechargePaymentOrderEntity.setMerchantSeq("JCSZXYY"); //商户号
                opRechargePaymentOrderEntity.setPaymentSeq("ALIPAY");    //支付方式流水号
                opRechargePaymentOrderEntity.setUserId(orderEntity.getUserId());
                opRechargePaymentOrderEntity.setRefundType((byte) 0);         //退款情况
                // The refund payment row is inserted with payStatus 0 and set to 1 only after the
                // refund call returns.
                opRechargePaymentOrderEntityMapper.insertSelective(opRechargePaymentOrderEntity);

                // The outpatient id becomes the out trade number of the refund.
                outTradeNo = opRechargePaymentOrderEntity.getOutPatientId(); //内部订单号
                // The money copied from the business order must be non-null, since toString is
                // called on it.
                totalAmount = opRechargePaymentOrderEntity.getDealMoney().toString(); //原交易金额
                refundAmount = opRechargePaymentOrderEntity.getDealMoney().toString(); //退款金额

            }
            // DealSeq is sent as the deal trade number. A null or empty value throws before any
            // refund request leaves this service.
            if (dealSeq == null || "".equals(dealSeq)) {
                throw new AppointmentException("DealSeq为空！");
            }
            RequestRefundOrderVoReq requestRefundOrderVoReq = new RequestRefundOrderVoReq();
            // The pay channel is a fixed literal for both order types, not a value stored on the
            // order.
            requestRefundOrderVoReq.setPayChannel("alipay");
            requestRefundOrderVoReq.setMchCode(propertiesConstant.getMchCode());
            // The out trade number is the sysAppointmentId for type "1" and the outpatient id for
            // type "2".
            requestRefundOrderVoReq.setOutTradeNo(outTradeNo);
            requestRefundOrderVoReq.setDealTradeNo(dealSeq);
            requestRefundOrderVoReq.setTotalAmount(new BigDecimal(totalAmount));
            requestRefundOrderVoReq.setRefundAmount(new BigDecimal(refundAmount));
            // A fresh nonce is used for each request, so identical refunds still produce different
            // signatures.
            requestRefundOrderVoReq.setNonceStr(SignUtil.getNonceStr());
            // The apply code comes from the GH merchant config loaded at the start of the method.
            requestRefundOrderVoReq.setApplyCode(configEntity.getMerchantSeq());
            requestRefundOrderVoReq.setRefundNotifyUrl(propertiesConstant.getRefundNotifyUrl());
            // The map is built before sign is set, so the signature covers every field except
            // itself. Setting sign earlier would change the signed content.
            Map<String, String> map = SignUtil.getKeyAndValue(requestRefundOrderVoReq);
            //applyKey --> 密匙
            String sign = SignUtil.createSign(map, configEntity.getApplyKey(), new String[0]);
            requestRefundOrderVoReq.setSign(sign);
            log.info("<<limitationRefund>>refund method--------> begain");
            // refund returns an error response on exceptions, so the branches below run for
            // network failures too.
            BaseResponse<String> baseResponse = refund(requestRefundOrderVoReq);
            log.info("<<limitationRefund>>refund请求退款返回信息：baseResponse:{}", baseResponse);

            //退款后更新状态信息
            if (Objects.equals(orderType, "1") && baseResponse != null && "1".equals(baseResponse.getCode())) {
                // For type "1" success, the pay order moves to REFUND_AND_CONFIRMATION with a
                // refund time.
                appointmentPayorderEntity.setRefundStatus((byte) RefundStatusEnum.REFUND_AND_CONFIRMATION.getValue().intValue());
                appointmentPayorderEntity.setRefundTime(new Date());
                appointmentPayOrderMapper.updateRefundStatusBySysAppointmentId(appointmentPayorderEntity);
            } else if (Objects.equals(orderType, "1")) {
                // For type "1" failure, the pay order becomes APPLICATION_UNKNOWN. Type "2" has no
                // matching step, and its inserted row keeps pay status 0.
                appointmentPayorderEntity.setRefundStatus((byte) RefundStatusEnum.APPLICATION_UNKNOWN.getValue().intValue());
                appointmentPayOrderMapper.updateRefundStatusBySysAppointmentId(appointmentPayorderEntity);
            }
            // A failed or null refund response is returned as it is, and nothing further is
            // written.
            if (baseResponse == null || !"1".equals(baseResponse.getCode())) {
                return baseResponse;
            }

            // From here on the refund is known to have succeeded, so the local rows are moved to
            // their refunded states.
            if (Objects.equals(orderType, "1")) {
                // The appointment moves to the refund-confirmed state, with the cancel time and a
                // "yyyy-MM-dd HH:mm:ss" return time.
                appointmentRecordEntity.setAppointStatus(AppointmentStatusEnum.ALREADY_REFUND_CONFIRM.getValue());
                appointmentRecordEntity.setCancleTime(new Date());
                appointmentRecordEntity.setReturnAccdate(DateUtils.dateToString(new Date(), "yyyy-MM-dd HH:mm:ss"));
                appointmentRecordMapper.updateByPrimaryKeySelective(appointmentRecordEntity);
            } else if (Objects.equals(orderType, "2")) {
                // The type "2" payment row is matched by outpatient id rather than by its primary
                // key.
                opRechargePaymentOrderEntity.setPayStatus((byte) 1);
                // The type "2" row is marked with pay status 1 once the refund call reports
                // success.
                opRechargePaymentOrderEntityMapper.updateByPrimaryKeySelectiveByOutPatientId(opRechargePaymentOrderEntity);
            }

            // The caller receives the refund call's own response. Local statuses are updated only
            // when it reports success.
            return baseResponse;
        } else {
            // A null or unsuccessful HIS query ends with an error, and nothing has been written
            // locally at that point.
            return BaseResponse.error("his订单查询失败，退款失败");
        }

    }



}
