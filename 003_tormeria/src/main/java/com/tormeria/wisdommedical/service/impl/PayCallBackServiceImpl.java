/*
 * Turns payment-platform notifications into completed hospital business. Each callback checks the
 * notification's signature against the merchant key configured for mchCode/bizSysSeq, loads the
 * local order by outTradeNo, and stops when that order has already left its unpaid state. It then
 * records a service pay bill, tops up the patient card through hisFontUrl, confirms the
 * registration, outpatient payment or inpatient deposit with the his gateway APIs, and writes the
 * results back through the mappers. registerToday, registerBooking and healthRegistered reuse the
 * same helpers for payments settled elsewhere. Success messages are pushed on taskExecutor, so a
 * push failure never changes the order outcome.
 */
package com.tormeria.wisdommedical.service.impl;

import cn.hutool.core.convert.Convert;
import cn.hutool.core.date.DateUtil;
import cn.hutool.http.HttpUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.tormeria.framework.response.BaseResponse;
import com.tormeria.framework.utils.IdCardUtil;
import com.tormeria.his.api.AppointApi;
import com.tormeria.his.api.HisBillApi;
import com.tormeria.his.api.HospitalizationApi;
import com.tormeria.his.api.OutpatientPaymentApi;
import com.tormeria.his.pojo.vo.appoint.ConfirmRegisterReq;
import com.tormeria.his.pojo.vo.appoint.ConfirmRegisterRes;
import com.tormeria.his.pojo.vo.appoint.HealthBackPayReqVo;
import com.tormeria.his.pojo.vo.appoint.HealthBackPayResVo;
import com.tormeria.his.pojo.vo.appoint.PayRegistrationMsg;
import com.tormeria.his.pojo.vo.appoint.PayRegistrationReq;
import com.tormeria.his.pojo.vo.appoint.PayRegistrationRes;
import com.tormeria.his.pojo.vo.base.FrontRequest;
import com.tormeria.his.pojo.vo.base.FrontResponse;
import com.tormeria.his.pojo.vo.base.GatewayRequest;
import com.tormeria.his.pojo.vo.base.GatewayResponse;
import com.tormeria.his.pojo.vo.bill.RefundCallBackReq;
import com.tormeria.his.pojo.vo.bill.RefundCallBackRes;
import com.tormeria.his.pojo.vo.card.QueryAccountInfoResVo;
import com.tormeria.his.pojo.vo.card.RechargeReqVo;
import com.tormeria.his.pojo.vo.card.RechargeResVo;
import com.tormeria.his.pojo.vo.hospitalization.DepositReq;
import com.tormeria.his.pojo.vo.hospitalization.DepositRes;
import com.tormeria.his.pojo.vo.hospitalization.respmsg.DepositRespmsg;
import com.tormeria.his.pojo.vo.outpatient.ComfirmPayNewReq;
import com.tormeria.his.pojo.vo.outpatient.ComfirmPayNewRes;
import com.tormeria.his.pojo.vo.outpatient.respmsg.ComfirmPayNewReqMsg;
import com.tormeria.wisdommedical.common.constant.ProPropertiesConstant;
import com.tormeria.wisdommedical.common.enums.AppointmentStatusEnum;
import com.tormeria.wisdommedical.common.enums.BusinessTypeEnums;
import com.tormeria.wisdommedical.common.enums.ChannelEnum;
import com.tormeria.wisdommedical.common.enums.PayChannelEnum;
import com.tormeria.wisdommedical.common.enums.ServiceBillTypeEnum;
import com.tormeria.wisdommedical.common.enums.ServicePayBillStatusEnum;
import com.tormeria.wisdommedical.common.enums.medical.BusinessOrderStatusEnum;
import com.tormeria.wisdommedical.exception.AppointmentException;
import com.tormeria.wisdommedical.exception.InHospitalException;
import com.tormeria.wisdommedical.exception.OutpatientPaymentException;
import com.tormeria.wisdommedical.mapper.AppointmentPayorderMapper;
import com.tormeria.wisdommedical.mapper.AppointmentRecordMapper;
import com.tormeria.wisdommedical.mapper.BusinessResultMapper;
import com.tormeria.wisdommedical.mapper.CardPayOrderMapper;
import com.tormeria.wisdommedical.mapper.InpatientDepositDetailEntityMapper;
import com.tormeria.wisdommedical.mapper.InpatientPayorderEntityMapper;
import com.tormeria.wisdommedical.mapper.OpBusinessOrderDetailEntityMapper;
import com.tormeria.wisdommedical.mapper.OpBusinessOrderEntityMapper;
import com.tormeria.wisdommedical.mapper.OpGuideEntityMapper;
import com.tormeria.wisdommedical.mapper.OpRechargePaymentOrderEntityMapper;
import com.tormeria.wisdommedical.mapper.ScheduleDetailRecordMapper;
import com.tormeria.wisdommedical.mapper.ScheduleRecordMapper;
import com.tormeria.wisdommedical.mapper.ServiceMerchantConfigMapper;
import com.tormeria.wisdommedical.mapper.ServicePayBillMapper;
import com.tormeria.wisdommedical.model.AppointmentPayorderEntity;
import com.tormeria.wisdommedical.model.AppointmentRecordEntity;
import com.tormeria.wisdommedical.model.BusinessResultEntity;
import com.tormeria.wisdommedical.model.CardPayOrderEntity;
import com.tormeria.wisdommedical.model.HisPayRes;
import com.tormeria.wisdommedical.model.InpatientDepositDetailEntity;
import com.tormeria.wisdommedical.model.OpBusinessOrderEntity;
import com.tormeria.wisdommedical.model.OpGuideEntity;
import com.tormeria.wisdommedical.model.OpRechargePaymentOrderEntity;
import com.tormeria.wisdommedical.model.RefundReq;
import com.tormeria.wisdommedical.model.ServiceMerchantConfigEntity;
import com.tormeria.wisdommedical.model.ServicePayBillEntity;
import com.tormeria.wisdommedical.pojo.dto.InHospDepostPayCallDTO;
import com.tormeria.wisdommedical.pojo.vo.HealthBackReqVo;
import com.tormeria.wisdommedical.pojo.vo.HealthRegisteredReqVo;
import com.tormeria.wisdommedical.pojo.vo.HealthRegisteredResVo;
import com.tormeria.wisdommedical.pojo.vo.PayPlatformCallBackVoRes;
import com.tormeria.wisdommedical.pojo.vo.RechargeCardToHosReqVo;
import com.tormeria.wisdommedical.pojo.vo.RequestRefundOrderVoReq;
import com.tormeria.wisdommedical.pojo.vo.ResponseNotifyRestVo;
import com.tormeria.wisdommedical.pojo.vo.ResponseRefundNotifyRestVo;
import com.tormeria.wisdommedical.pojo.vo.UpdatePayAppointmentRecordVoReq;
import com.tormeria.wisdommedical.pojo.vo.UpdateStatusVoReq;
import com.tormeria.wisdommedical.pojo.vo.reqvo.QueryOutPatientPayStatusReqVO;
import com.tormeria.wisdommedical.service.AppointmentService;
import com.tormeria.wisdommedical.service.IWaitingQueueService;
import com.tormeria.wisdommedical.service.InHospitalService;
import com.tormeria.wisdommedical.service.OutpatientPaymentService;
import com.tormeria.wisdommedical.service.PayCallBackService;
import com.tormeria.wisdommedical.service.PushService;
import com.tormeria.wisdommedical.util.DateUtils;
import com.tormeria.wisdommedical.util.EncryptUtils;
import com.tormeria.wisdommedical.util.EncryptionUtils;
import com.tormeria.wisdommedical.util.GetUserInfoUtil;
import com.tormeria.wisdommedical.util.HttpKit;
import com.tormeria.wisdommedical.util.SignUtil;
import com.tormeria.wisdommedical.util.SnowflakeIdWorker;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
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
import org.springframework.util.StringUtils;

import redis.clients.jedis.JedisCluster;

/**
 * 支付回调业务类
 */
@Service
public class PayCallBackServiceImpl implements PayCallBackService {
    private static final Logger log = LoggerFactory.getLogger(PayCallBackServiceImpl.class);
    public static final String ACCEPT_REQUEST = "0";
    /**
     * PAY_SUCCESS is parsed into a Byte and stored as the order status of every pay order that
     * saveAppointmentPayorder writes.
     */
    public static final String PAY_SUCCESS = "3";
    /**
     * SUCCESS fills the success flag of the payment message built for day, health and booking
     * registration requests.
     */
    public static final String SUCCESS = "Y";
    public static final String HIS_SUCCESS = "1";

    @Autowired
    private HospitalizationApi hospitalizationApi;
    /**
     * PAID is written as the payStatus of the outpatient recharge payment order once his confirms
     * the outpatient charge.
     */
    public static final byte PAID = 1;
    /**
     * HEALTH_APPOINTMENT is the appointmentType stored on a record as soon as healthRegistered
     * starts, before any his call, so the type stays set even when registration later fails.
     */
    public static final int HEALTH_APPOINTMENT = 3;

    /**
     * Holds the "<sysAppointmentId>_authCode" values. They are read just before a success push and
     * deleted after a health refund.
     */
    @Autowired
    JedisCluster jedisCluster;
    @Autowired
    private AppointmentRecordMapper appointmentRecordMapper;
    @Autowired
    private AppointApi appointApi;
    @Autowired
    private HisBillApi hisBillApi;

    @Autowired
    private ScheduleDetailRecordMapper scheduleDetailRecordMapper;
    @Autowired
    OutpatientPaymentService outpatientPaymentService;
    @Autowired
    private CardPayOrderMapper cardPayOrderMapper;
    /**
     * Supplies the numeric transaction ids for front and gateway requests and the bizDealSeq of
     * pay orders. The ids are converted to strings before use.
     */
    @Autowired
    private SnowflakeIdWorker snowflakeIdWorker;

    @Autowired
    private AppointmentPayorderMapper appointmentPayOrderMapper;
    @Autowired
    private ScheduleRecordMapper scheduleRecordMapper;

    @Autowired
    private BusinessResultMapper businessResultMapper;

    @Autowired
    private AppointmentService appointmentService;

    @Autowired
    private PushService pushService;
    /**
     * Runs the message pushes off the callback thread. A push that fails is only logged and never
     * reaches the caller.
     */
    @Autowired
    private TaskExecutor taskExecutor;
    @Autowired
    private IWaitingQueueService iWaitingQueueService;

    @Autowired
    private ProPropertiesConstant propertiesConstant;


    @Autowired
    private OpBusinessOrderEntityMapper opBusinessOrderEntityMapper;
    @Autowired
    private OpRechargePaymentOrderEntityMapper opRechargePaymentOrderEntityMapper;
    @Autowired
    private InpatientDepositDetailEntityMapper inpatientDepositDetailEntityMapper;
    @Autowired
    private InpatientPayorderEntityMapper inpatientPayorderEntityMapper;
    @Autowired
    private InHospitalService inHospitalService;
    @Autowired
    private OpGuideEntityMapper opGuideEntityMapper;
    @Autowired
    private OutpatientPaymentApi outpatientPaymentApi;
    @Autowired
    private OpBusinessOrderDetailEntityMapper opBusinessOrderDetailEntityMapper;

    @Autowired
    private GetUserInfoUtil getUserInfoUtil;

    @Autowired
    private ServiceMerchantConfigMapper serviceMerchantConfigMapper;
    @Autowired

    private ServicePayBillMapper servicePayBillMapper;

    @Autowired
    EncryptUtils encryptUtils;

    /**
     * Holds two kinds of entries. One is the outpatient pay request JSON, keyed by outTradeNo and
     * read in outpatientPaymentCallBack. The other is the booking lock key that
     * payAppointmentPayToHis deletes.
     */
    @Autowired
    private RedisTemplate redisTemplate;

    @Autowired
    private RabbitTemplate rabbitTemplate;
    private final String OUT_TRADE_NO = "OUT_TRADE_NO";
    private final String ORDER_QUERY_TIMES = "ORDER_QUERY_TIMES";
    /**
     * Prefix of the booking lock key. payAppointmentPayToHis appends cardNo, "-", deptCode, "-",
     * docCode and then admDate, with no separator before the date.
     */
    private final String REDIS_PAY_LOCK = "HBBD-YYGH-SH-";
    /**
     * Base address of the card front service. "card/recharge" and "card/queryAccountInfo" are
     * appended directly, so the value has to end with a path separator.
     */
    @Value("${hisFontUrl}")
    private String hisFontUrl;
    @Value("${projprops.refundUrl}")
    private String refundUrl;
    /**
     * organCode becomes the organ id of the pay bills written by the three card-based callbacks.
     * The other flows take the organ code from propertiesConstant or from the record.
     */
    @Value("${projprops.organCode}")
    private String organCode;
    /**
     * mchCode and bizSysSeq select the ServiceMerchantConfigEntity whose applyKey verifies
     * callback signatures. registerToday, healthRegistered and registerBooking read the same pair
     * from propertiesConstant instead.
     */
    @Value("${projprops.mchCode}")
    private String mchCode;
    @Value("${projprops.bizSysSeq}")
    private String bizSysSeq;

    /**
     * Handles the same-day registration payment. The order of work is: verify the signature, save
     * the pay bill, upsert the pay order, top up the patient card with the paid amount, register
     * for today at his, update the pay order and the card order, and push a message. Each failure
     * after the bill is saved only logs and returns, so the steps already done stay persisted.
     */
    @Override
    public void dayAppointmentCallBack(ResponseNotifyRestVo responseNotifyRestVo) throws AppointmentException {
        log.info("当日挂号支付回调responseNotifyRestVo: " + JSON.toJSONString(responseNotifyRestVo.toString()));
        // A missing merchant config and a failed signature check both throw before anything is
        // read or written. SignUtil.getKeyAndValue collects the notification fields that checkSign
        // verifies against applyKey.
        ServiceMerchantConfigEntity serviceMerchantConfigEntity = serviceMerchantConfigMapper.selectByMerSeqAndSysSeq(mchCode, bizSysSeq);
        if (null != serviceMerchantConfigEntity) {
            Map<String, String> params = SignUtil.getKeyAndValue(responseNotifyRestVo);
            if (!SignUtil.checkSign(params, serviceMerchantConfigEntity.getApplyKey())) {
                throw new AppointmentException("验签失败，支付回调信息可能被篡改");
            }
        } else {
            throw new AppointmentException("业务配置信息为空，支付回调失败");
        }
        // outTradeNo carries the sysAppointmentId of the appointment record.
        AppointmentRecordEntity appointmentRecordEntity = appointmentRecordMapper.selectBySysAppointId(responseNotifyRestVo.getOutTradeNo());

        // Any status other than WAIT_PAY ends the call quietly. A repeated notification for an
        // order that has already moved on therefore records no second bill, no second pay order
        // and no second top-up.
        if (!Objects.equals(appointmentRecordEntity.getAppointStatus(), AppointmentStatusEnum.WAIT_PAY.getValue())) {
            //订单不是待支付则不继续处理
            log.error("订单状态异常 无法进行挂号,当前订单状态为:" + appointmentRecordEntity.getAppointStatus());
            return;
        } else {
            //保存服务账单
            ServicePayBillEntity servicePayBillEntity = new ServicePayBillEntity();
            servicePayBillEntity.setBillType(ServiceBillTypeEnum.PAY_BILL.getValue());
            servicePayBillEntity.setStatus(ServicePayBillStatusEnum.PAID.getValue());
            servicePayBillEntity.setAppCode(serviceMerchantConfigEntity.getAppCode());
            servicePayBillEntity.setOrganId(organCode);
            servicePayBillEntity.setWorkServiceCode(serviceMerchantConfigEntity.getBizSysSeq());
            servicePayBillEntity.setApplyCode(serviceMerchantConfigEntity.getMerchantSeq());
            servicePayBillEntity.setPayChannel(responseNotifyRestVo.getPayChannel());
            servicePayBillEntity.setTradeTime(responseNotifyRestVo.getPayTime());
            servicePayBillEntity.setTradeNo(responseNotifyRestVo.getTradeNo());
            servicePayBillEntity.setOutTradeNo(responseNotifyRestVo.getOutTradeNo());
            servicePayBillEntity.setTradeStatus("SUCCESS");
            // Order amount and deal amount are both the notified totalAmount, converted to double.
            servicePayBillEntity.setOrderAmount(responseNotifyRestVo.getTotalAmount().doubleValue());
            servicePayBillEntity.setDealAmount(responseNotifyRestVo.getTotalAmount().doubleValue());
            // The service code joins three config values with underscores. For example, appCode A,
            // organName B and bizSysSeq C give "A_B_C".
            servicePayBillEntity.setServiceCode(serviceMerchantConfigEntity.getAppCode() +
                    "_" + serviceMerchantConfigEntity.getOrganName() + "_" + serviceMerchantConfigEntity.getBizSysSeq());
            servicePayBillEntity.setDealTradeNo(responseNotifyRestVo.getDealTradeNo());
            servicePayBillEntity.setGoodsInfo("当日挂号");
            servicePayBillEntity.setRemark("当日挂号支付回调成功，记录支付账单");
            servicePayBillMapper.insertSelective(servicePayBillEntity);
            //组装数据保存支付信息
            AppointmentPayorderEntity payOrderEntity = saveAppointmentPayorder(responseNotifyRestVo, appointmentRecordEntity);
            //组装就诊卡充值入参
            RechargeReqVo rechargeReqVo = buildRechargeReqVo(appointmentRecordEntity, responseNotifyRestVo);
            if (null == rechargeReqVo) {
                log.error("构造就诊卡充值入参失败");
                return;
            }
            // Tops up the patient card with the full paid amount. Only after the top-up succeeds
            // does the registration go ahead.
            boolean b = cardRecharge(rechargeReqVo, appointmentRecordEntity, "1");
            if (!b) {
                log.error("就诊卡充值失败");
                return;
            }

            //就诊卡充值完成后进行当日挂号

            try {
                log.info("就诊卡支付成功开始当日挂号");
                // The channel is set only on the in-memory record, just before that record is
                // handed to hisSameDayRegistration.
                appointmentRecordEntity.setPayChannel("ALIPAY");
                // An exception from his registration is logged and the method returns. The top-up
                // stays done and the pay order and card order are left without the updates that
                // follow.
                dayAppointment(appointmentRecordEntity);
            } catch (Exception e) {
                log.error("就诊卡充值成功,当日挂号失败->{}", e);
                return;
            }
            // An empty PayRegistrationRes is passed, so businessByToDay stores the JSON of an
            // empty object rather than the his result.
            updateAppointmentPayorder(appointmentRecordEntity, payOrderEntity, new PayRegistrationRes());
            // The card pay order is updated by sysId. Its status becomes 1, the value
            // cardRechargeCallBack treats as finished.
            CardPayOrderEntity cardPayOrderEntity = new CardPayOrderEntity();
            cardPayOrderEntity.setSysId(responseNotifyRestVo.getOutTradeNo());
            cardPayOrderEntity.setDealSeq(responseNotifyRestVo.getTradeNo());
            cardPayOrderEntity.setOrderStatus(1);
            cardPayOrderEntity.setUpdateTime(DateUtil.date());
            cardPayOrderMapper.updateBysysID(cardPayOrderEntity);
            // The auth code is read on the callback thread and captured by the lambda, so the push
            // does not read Redis itself.
            String authCode = jedisCluster.get(appointmentRecordEntity.getSysAppointmentId() + "_authCode");
            taskExecutor.execute(() -> {
                try {
                    pushService.alipayAppointmentSuccessMsgPush(appointmentRecordEntity.getSysAppointmentId(), "1", authCode);
                } catch (Exception e) {
                    log.error("支付宝智能消息推送失败");
                }
            });

        }
    }


    /**
     * Registers the paid record with his for today through appointmentService and saves the his
     * result onto the record. A fresh entity carrying only the id and the new values keeps the
     * selective update from touching any other column. Exceptions from the service propagate to
     * the caller.
     */
    public void dayAppointment(AppointmentRecordEntity paidRecordEntity) throws Exception {
        //调用his当日挂号
        PayRegistrationRes payRegistrationRes = appointmentService.hisSameDayRegistration(paidRecordEntity, null);
        AppointmentRecordEntity appointmentRecordEntity = new AppointmentRecordEntity();
        appointmentRecordEntity.setId(paidRecordEntity.getId());
        appointmentRecordEntity.setAdmId(payRegistrationRes.getAdmId());
        appointmentRecordEntity.setReceptId(payRegistrationRes.getReceiptId());
        appointmentRecordEntity.setAppointmentId(payRegistrationRes.getReceiptId());
        // new BigDecimal(String) throws NumberFormatException when registFee or inspectFee is null
        // or not numeric. That exception aborts the update before anything is written.
        appointmentRecordEntity.setRegFee(new BigDecimal(payRegistrationRes.getRegistFee()));//挂号费
        appointmentRecordEntity.setServiceFee(new BigDecimal(payRegistrationRes.getInspectFee()));//诊疗费
        appointmentRecordEntity.setPayChannelCode(payRegistrationRes.getNo());
        appointmentRecordEntity.setAppointmentNo(payRegistrationRes.getNo());
        appointmentRecordEntity.setAdmAddress(payRegistrationRes.getAdmitAddress());
        appointmentRecordEntity.setEleStr(payRegistrationRes.getEleStr());
        appointmentRecordEntity.setAppointStatus(AppointmentStatusEnum.PAY.getValue());
        appointmentRecordEntity.setRemark("支付成功，his当日挂号确认成功");
        appointmentRecordEntity.setPayAccdate(DateUtil.now());
        // takeTime packs three cost values joined by "-". For example, pubCost 0, payCost 12.5 and
        // ownCost 0 give "0-12.5-0".
        String takeTime = payRegistrationRes.getPubCost() + "-" + payRegistrationRes.getPayCost() + "-" + payRegistrationRes.getOwnCost();
        appointmentRecordEntity.setTakeTime(takeTime);
        if (appointmentRecordEntity.getId() == null) {
            log.error("修改订单 id不能为空");
            return;
        }
        appointmentRecordMapper.updateByPrimaryKeySelective(appointmentRecordEntity);

    }


    /**
     * Posts the recharge request to the card front service and reads the result. The result is
     * false on any HTTP or parse exception, on a null response, body or vacancy, and when code is
     * "0". Every other code counts as success; for example, code "1" with vacancy "100.00" returns
     * true. The type argument and the record do not affect the result.
     */
    public boolean cardRecharge(RechargeReqVo rechargeReqVo, AppointmentRecordEntity appointmentRecordEntity, String type) {
        //构造充值接口入参
        log.info("就诊卡充值接口入参 - > {}", JSON.toJSONString(rechargeReqVo, SerializerFeature.WriteMapNullValue));
        FrontRequest<RechargeReqVo> frontRequest = new FrontRequest<>();
        frontRequest.setTransactionId(Convert.toStr(snowflakeIdWorker.nextId()));
        frontRequest.setBody(rechargeReqVo);
        FrontResponse<RechargeResVo> rechargeResVoFrontResponse = null;
        //发起充值
        try {
            log.info("请求his进行就诊卡充值入参 - > {}", JSON.toJSONString(frontRequest, SerializerFeature.WriteMapNullValue));
            String post = HttpUtil.post(hisFontUrl + "card/recharge", JSON.toJSONString(frontRequest));
            log.info("请求his进行就诊卡充值出参 - > {}", JSON.toJSONString(post, SerializerFeature.WriteMapNullValue));
            // The TypeReference is given RechargeResVo.class as its actual type argument, so
            // fastjson builds the generic body as a RechargeResVo instead of a plain JSON map.
            rechargeResVoFrontResponse = JSON.parseObject(post, new TypeReference<FrontResponse<RechargeResVo>>(RechargeResVo.class) {
            });
            log.info("转实体后的就诊卡充值结果  - > {}", JSON.toJSONString(rechargeResVoFrontResponse, SerializerFeature.WriteMapNullValue));
        } catch (Exception e) {
            log.error("就诊卡充值失败,当前订单号为 - >{}", rechargeReqVo.getOrderNO());
            return false;
        }
        if (null == rechargeResVoFrontResponse) {
            return false;
        }
        if (null == rechargeResVoFrontResponse.getBody()) {
            return false;
        }
        if (null == rechargeResVoFrontResponse.getBody().getVacancy()) {
            return false;
        }
        if (rechargeResVoFrontResponse.getCode().equals("0")) {
            return false;
        }
        return true;
    }

    /**
     * Builds the card recharge request. It first asks the card front service for the patient's
     * hospital account number and then fills the recharge fields from the record and the
     * notification. It returns null on an HTTP or parse exception, on code "0", when no account
     * number comes back, or on any other exception, including a null response or body. Every
     * caller treats null as "stop".
     */
    private RechargeReqVo buildRechargeReqVo(AppointmentRecordEntity appointmentRecordEntity, ResponseNotifyRestVo responseNotifyRestVoParam) {

        //构建充值入参
        try {
            RechargeReqVo rechargeReqVo = new RechargeReqVo();
            rechargeReqVo.setCardNO(appointmentRecordEntity.getPatientCardNo());
            rechargeReqVo.setName(appointmentRecordEntity.getPatientName());
            //查询院内账户信息
            RechargeCardToHosReqVo rechargeCardToHosReqVo = new RechargeCardToHosReqVo();
            // The channel and hospital code literals identify the caller to the account query; the
            // same hospital code is also set as the request organ code.
            rechargeCardToHosReqVo.setChannelCode("PATIENT_WX");
            rechargeCardToHosReqVo.setHosCode("651");
            rechargeCardToHosReqVo.setCardNo(appointmentRecordEntity.getPatientCardNo());
            FrontRequest<RechargeCardToHosReqVo> frontRequest = new FrontRequest<>();
            frontRequest.setTransactionId(Convert.toStr(snowflakeIdWorker.nextId()));
            frontRequest.setOrganCode("651");
            frontRequest.setBody(rechargeCardToHosReqVo);
            FrontResponse<QueryAccountInfoResVo> queryAccountInfoResVoBaseResponse = null;
            try {
                log.info("请求his获取账户信息入参 - >{}", JSON.toJSONString(frontRequest, SerializerFeature.WriteMapNullValue));
                String post = HttpUtil.post(hisFontUrl + "card/queryAccountInfo", JSON.toJSONString(frontRequest));
                log.info("请求his获取账户信息返回值 - >{}", JSON.toJSONString(post));
                queryAccountInfoResVoBaseResponse = JSON.parseObject(post, new TypeReference<FrontResponse<QueryAccountInfoResVo>>(QueryAccountInfoResVo.class) {
                });
                log.info("当日挂号his出参转实体后打印 - >{}", JSON.toJSONString(queryAccountInfoResVoBaseResponse, SerializerFeature.WriteMapNullValue));
            } catch (Exception e) {
                log.info("请求his获取账户信息出现异常 异常信息为 - >{}", JSON.toJSONString(e.getMessage()));
                return null;
            }
            // On this endpoint, code "0" means the lookup failed. The same rule is used in
            // cardRecharge.
            if (queryAccountInfoResVoBaseResponse.getCode().equals("0")) {
                log.info("获取院内账户信息出现错误 错误信息为 - >{}", queryAccountInfoResVoBaseResponse.getMessage());

                return null;
            }
            if (null == queryAccountInfoResVoBaseResponse.getBody().getAccountNo()) {
                log.info("获取院内账户信息出现错误 错误信息为 - >{}", queryAccountInfoResVoBaseResponse.getMessage());

                return null;
            }
            // The account number from his is required for the recharge; the other recharge fields
            // are fixed literals or come from the record and the notification.
            rechargeReqVo.setAccountNO(queryAccountInfoResVoBaseResponse.getBody().getAccountNo());
            //支付方式
            rechargeReqVo.setPayType("CP");
            //充值金额
            rechargeReqVo.setCost(Convert.toStr(responseNotifyRestVoParam.getTotalAmount()));
            //交易类型:充值
            rechargeReqVo.setTransType("1");
            //订单号
            rechargeReqVo.setOrderNO(appointmentRecordEntity.getPayTransationId());
            //交易号
            rechargeReqVo.setTransNO(appointmentRecordEntity.getPayTransationId());
            //机器号
            rechargeReqVo.setMachineNO("HLWYY");
            return rechargeReqVo;
        } catch (Exception e) {
            log.info("构造就诊卡充值入参出现异常当前订单号为 - > {},银行流水号为 - >{},就诊卡号为 - >{}", appointmentRecordEntity.getSysAppointmentId(), appointmentRecordEntity.getPayTransationId(), appointmentRecordEntity.getPatientCardNo());
            return null;
        }
    }

    /**
     * Asks the hospital to refund the registration fee. The fee is sent in the smallest unit:
     * regFee times 100, truncated by intValue. For example, 12.50 gives "1250" and 12.345 gives
     * "1234". The refund targets the dealSeq of the stored pay order, and the request goes through
     * encryptUtils.encrypt to the refund endpoint from properties. A resultCode of "0" maps to
     * BaseResponse.success(); anything else maps to an error carrying resultMsg.
     */
    private BaseResponse<String> appointRefund(AppointmentRecordEntity appointmentRecordEntity, ResponseNotifyRestVo responseNotifyRestVo, ServiceMerchantConfigEntity serviceMerchantConfigEntity) {
        AppointmentPayorderEntity appointmentPayorderEntity = appointmentPayOrderMapper.selectBySysAppointmentId(appointmentRecordEntity.getSysAppointmentId());
        RequestRefundOrderVoReq requestRefundOrderVoReq = new RequestRefundOrderVoReq();
        RefundReq refundReq = new RefundReq();
        refundReq.setMachineNo("wechat");
        refundReq.setTrace(appointmentRecordEntity.getSysAppointmentId());
        refundReq.setCardNo(appointmentRecordEntity.getPatientCardNo());
        BigDecimal bigDecimal = new BigDecimal("100");
        String totalfee = String.valueOf(appointmentRecordEntity.getRegFee()
                .multiply(bigDecimal).intValue());
        refundReq.setTotalFee(totalfee);
        refundReq.setOutTradeNo(appointmentPayorderEntity.getDealSeq());
        log.info("挂号自动退款请求参数为:{}", JSON.toJSONString(refundReq));
        //请求医院退款接口
        HashMap<String, Object> map = new HashMap<>();
        map.put("refundReq", refundReq);
        //退款接口返回值
        HisPayRes hisPayRes = encryptUtils.encrypt("004", map, propertiesConstant.getRefund(), HisPayRes.class);
        log.info("挂号自动退款返回参数为hisPayRes:{}", JSON.toJSONString(hisPayRes));
        if (Objects.equals(hisPayRes.getResultCode(), "0")) {
            return BaseResponse.success();
        } else {
            return BaseResponse.error(hisPayRes.getResultMsg());
        }

    }

    /**
     * Posts a refund request as JSON to the configured refund URL and maps the reply onto
     * BaseResponse. An exception during the call or the parse becomes an error response carrying
     * the exception message.
     */
    private BaseResponse<String> refund(RequestRefundOrderVoReq requestRefundOrderVoReq) {
        String body;
        try {
            body = HttpKit.jsonPost(propertiesConstant.getRefundUrl(), JSON.toJSONString(requestRefundOrderVoReq));
            BaseResponse<String> response = JSONObject.toJavaObject(JSONObject.parseObject(body), BaseResponse.class);
            return response;
        } catch (Exception e) {
            log.error("退款请求失败，原因是:{}", e.getMessage());
            return BaseResponse.error(e.getMessage());
        }

    }

    /**
     * Creates or refreshes the pay order for the record's sysAppointmentId. If a row exists, its
     * id is copied onto the new entity and that row is updated; otherwise the new entity is
     * inserted. dealSeq prefers outTradeNo and falls back to orderNo. The notifications built in
     * registerToday, healthRegistered and registerBooking carry only orderNo, so there dealSeq is
     * the record's payTransationId.
     */
    private AppointmentPayorderEntity saveAppointmentPayorder(ResponseNotifyRestVo responseNotifyRestVo, AppointmentRecordEntity appointmentRecordEntity) {

        AppointmentPayorderEntity appointmentPayorderEntity = appointmentPayOrderMapper.selectBySysAppointmentId(appointmentRecordEntity.getSysAppointmentId());
        AppointmentPayorderEntity payOrderEntity = new AppointmentPayorderEntity();
        payOrderEntity.setDealSeq(null == responseNotifyRestVo.getOutTradeNo() ? responseNotifyRestVo.getOrderNo() : responseNotifyRestVo.getOutTradeNo());
        payOrderEntity.setBizSysSeq(responseNotifyRestVo.getOutTradeNo());
        payOrderEntity.setPayBillNo(responseNotifyRestVo.getTradeNo());
        payOrderEntity.setPayBillNo(responseNotifyRestVo.getOrderNo());
        payOrderEntity.setOrderStatus(new Byte(PAY_SUCCESS));
        // payAmount is parsed with new BigDecimal, so a null or non-numeric value throws before
        // anything is saved.
        payOrderEntity.setDealMoney(new BigDecimal(appointmentRecordEntity.getPayAmount()));
        payOrderEntity.setSysAppointmentId(appointmentRecordEntity.getSysAppointmentId());
        payOrderEntity.setBizDealSeq(String.valueOf(snowflakeIdWorker.nextId()));
        payOrderEntity.setUserId(appointmentRecordEntity.getUserId());
        payOrderEntity.setChannelCode(appointmentRecordEntity.getChannelCode());
        payOrderEntity.setHospitalCode(appointmentRecordEntity.getHospitalCode());
        payOrderEntity.setPaymentTime(DateUtil.date());
        if (Objects.isNull(appointmentPayorderEntity)) {
            appointmentPayOrderMapper.insertSelective(payOrderEntity);
        } else {
            payOrderEntity.setId(appointmentPayorderEntity.getId());
            appointmentPayOrderMapper.updateByPrimaryKeySelective(payOrderEntity);
        }
        return payOrderEntity;
    }

    /**
     * Completes the pay order after his has answered. It stores the his day-registration result as
     * JSON in businessByToDay, and paymentSeq takes the record's payChannelCode. The update is
     * selective and keyed on the entity's id.
     */
    private void updateAppointmentPayorder(AppointmentRecordEntity appointmentRecordEntity, AppointmentPayorderEntity payOrderEntity, PayRegistrationRes dayRegisterRes) {
        payOrderEntity.setUserId(appointmentRecordEntity.getUserId());
        payOrderEntity.setHospitalCode(appointmentRecordEntity.getHospitalCode());
        payOrderEntity.setBusinessByToDay(JSON.toJSONString(dayRegisterRes));
        payOrderEntity.setChannelCode(appointmentRecordEntity.getChannelCode());
        payOrderEntity.setPatientId(appointmentRecordEntity.getPatientId());
        payOrderEntity.setPaymentSeq(appointmentRecordEntity.getPayChannelCode());
        appointmentPayOrderMapper.updateByPrimaryKeySelective(payOrderEntity);
    }

    /**
     * Copies the his same-day result onto the loaded record, marks it PAY and writes back every
     * non-null field of the whole entity.
     */
    private void updateHisReturnMsg(AppointmentRecordEntity appointmentRecordEntity, PayRegistrationRes dayRegisterRes) {
        appointmentRecordEntity.setAppointStatus(AppointmentStatusEnum.PAY.getValue());
        appointmentRecordEntity.setAppointmentId(dayRegisterRes.getReceiptId());
        appointmentRecordEntity.setAdmId(dayRegisterRes.getAdmId());
        appointmentRecordEntity.setReceptId(dayRegisterRes.getReceiptId());
        appointmentRecordEntity.setAppointmentNo(dayRegisterRes.getNo());
        appointmentRecordEntity.setTakeAddress(dayRegisterRes.getAdmitAddress());
        appointmentRecordEntity.setRemark("支付成功，his当日挂号确认成功");
        appointmentRecordEntity.setEleStr(dayRegisterRes.getEleStr());
        // takeTime uses the same "pubCost-payCost-ownCost" layout that dayAppointment writes.
        String takeTime = dayRegisterRes.getPubCost() + "-" + dayRegisterRes.getPayCost() + "-" + dayRegisterRes.getOwnCost();
        appointmentRecordEntity.setTakeTime(takeTime);
        log.info("当日挂号支付保存his返回receiptId订单:" + JSON.toJSONString(appointmentRecordEntity));
        appointmentRecordMapper.updateByPrimaryKeySelective(appointmentRecordEntity);
    }

    /**
     * Marks the record WAIT_HIS_CONFIRM and copies payTransationId into payPostId before his is
     * called. A confirmation that stops halfway therefore leaves this state in the table. The
     * notifications built locally carry no payChannel, and the selective update skips null fields,
     * so the stored channel is then kept.
     */
    private void waitHisConfirm(ResponseNotifyRestVo responseNotifyRestVo, AppointmentRecordEntity appointmentRecordEntity) {
        appointmentRecordEntity.setPayPostId(appointmentRecordEntity.getPayTransationId());
        appointmentRecordEntity.setPayTransationId(appointmentRecordEntity.getPayTransationId());
        appointmentRecordEntity.setPayChannel(responseNotifyRestVo.getPayChannel());
        appointmentRecordEntity.setAppointStatus(AppointmentStatusEnum.WAIT_HIS_CONFIRM.getValue());
        appointmentRecordEntity.setRemark(AppointmentStatusEnum.WAIT_HIS_CONFIRM.getDisplay());
        log.info("预约挂号支付成功，待his确认：" + JSON.toJSONString(appointmentRecordEntity));
        appointmentRecordMapper.updateByPrimaryKeySelective(appointmentRecordEntity);
    }

    /**
     * Builds the his "dayRegister" request from the record. The card number also serves as
     * patientId, and the order id in the payment message is the notification's orderNo.
     */
    private GatewayRequest<PayRegistrationReq> buildDayRegisterParams(AppointmentRecordEntity appointmentRecordEntity, ResponseNotifyRestVo responseNotifyRestVo) {
        GatewayRequest<PayRegistrationReq> gatewayRequest = new GatewayRequest<>();
        PayRegistrationReq payRegistrationReq = new PayRegistrationReq();

        payRegistrationReq.setCardNo(appointmentRecordEntity.getPatientCardNo());
        payRegistrationReq.setPatientId(appointmentRecordEntity.getPatientCardNo());
        payRegistrationReq.setScheduleId(appointmentRecordEntity.getScheduleHisId());
        payRegistrationReq.setAppointId(appointmentRecordEntity.getAppointmentNo());
        payRegistrationReq.setRegFee(appointmentRecordEntity.getRegFee().toString());
        payRegistrationReq.setFlowNo(appointmentRecordEntity.getPayTransationId());
        payRegistrationReq.setAppointDate(appointmentRecordEntity.getAdmDate());
        payRegistrationReq.setPhone(appointmentRecordEntity.getPatientPhone());

        PayRegistrationMsg payRegistrationMsg = new PayRegistrationMsg();
        payRegistrationMsg.setOrderid(responseNotifyRestVo.getOrderNo());
        payRegistrationMsg.setPayment(appointmentRecordEntity.getRegFee().toString());
        payRegistrationMsg.setSuccess(SUCCESS);
        String patientIdCard = appointmentRecordEntity.getPatientIdCard();
        String birthStr = IdCardUtil.getBirthByIdCard2(patientIdCard);
        // The birth date from the ID card has "-" replaced by "/". For example, "1990-05-01"
        // becomes "1990/05/01".
        payRegistrationReq.setBirthDay(birthStr.replaceAll("-", "/"));
        String genderByIdCard = IdCardUtil.getGenderByIdCard(patientIdCard);
        payRegistrationReq.setSex(genderByIdCard);
        payRegistrationReq.setPactCode("01");
        payRegistrationReq.setDeptCode(appointmentRecordEntity.getDeptCode());
        payRegistrationReq.setDeptName(appointmentRecordEntity.getDeptName());
        payRegistrationReq.setDoctCode(appointmentRecordEntity.getDocCode());
        payRegistrationReq.setDoctName(appointmentRecordEntity.getDocName());
        payRegistrationReq.setRegLeve(appointmentRecordEntity.getPatientIndex());
        payRegistrationReq.setRegLeveName(appointmentRecordEntity.getRegTitleName());
        // String.valueOf turns a null admRange into the text "null" rather than failing.
        payRegistrationReq.setNoonID(String.valueOf(appointmentRecordEntity.getAdmRange()));
        payRegistrationReq.setName(appointmentRecordEntity.getPatientName());
        payRegistrationReq.setRespMsg(payRegistrationMsg);

        gatewayRequest.setBody(payRegistrationReq);
        gatewayRequest.setChannel(appointmentRecordEntity.getChannelCode());
        gatewayRequest.setOrganCode(appointmentRecordEntity.getHospitalCode());
        gatewayRequest.setKeyWord("dayRegister");
        gatewayRequest.setTransactionId(String.valueOf(snowflakeIdWorker.nextId()));
        return gatewayRequest;

    }

    /**
     * 预约挂号支付回调
     *
     * @param responseNotifyRestVo
     */
    @Override
    public void appointmentCallBack(ResponseNotifyRestVo responseNotifyRestVo) throws Exception {
        // Handles the booking registration payment. The order of work is: verify the signature,
        // stop unless the record is WAIT_PAY, save the bill, upsert the pay order, then confirm
        // the booking with his. A null or failed his answer only logs and returns, so the record
        // stays WAIT_PAY and no refund is attempted on this path.
        ServiceMerchantConfigEntity serviceMerchantConfigEntity = serviceMerchantConfigMapper.selectByMerSeqAndSysSeq(mchCode, bizSysSeq);
        if (null != serviceMerchantConfigEntity) {
            Map<String, String> params = SignUtil.getKeyAndValue(responseNotifyRestVo);
            if (!SignUtil.checkSign(params, serviceMerchantConfigEntity.getApplyKey())) {
                throw new AppointmentException("验签失败，支付回调信息可能被篡改");
            }
        } else {
            throw new AppointmentException("业务配置信息为空，支付回调失败");
        }
        AppointmentRecordEntity appointmentRecordEntity = appointmentRecordMapper.selectBySysAppointId(responseNotifyRestVo.getOutTradeNo());

        if (!Objects.equals(appointmentRecordEntity.getAppointStatus(), AppointmentStatusEnum.WAIT_PAY.getValue())) {
            //订单不是待支付则不继续处理
            log.error("订单状态异常 无法进行挂号,当前订单状态为:" + appointmentRecordEntity.getAppointStatus());
            return;
        } else {
            //保存服务账单
            ServicePayBillEntity servicePayBillEntity = new ServicePayBillEntity();
            servicePayBillEntity.setBillType(ServiceBillTypeEnum.PAY_BILL.getValue());
            servicePayBillEntity.setStatus(ServicePayBillStatusEnum.PAID.getValue());
            servicePayBillEntity.setAppCode(serviceMerchantConfigEntity.getAppCode());
            servicePayBillEntity.setOrganId(organCode);
            servicePayBillEntity.setWorkServiceCode(serviceMerchantConfigEntity.getBizSysSeq());
            servicePayBillEntity.setApplyCode(serviceMerchantConfigEntity.getMerchantSeq());
            servicePayBillEntity.setPayChannel(responseNotifyRestVo.getPayChannel());
            servicePayBillEntity.setTradeTime(responseNotifyRestVo.getPayTime());
            servicePayBillEntity.setTradeNo(responseNotifyRestVo.getTradeNo());
            servicePayBillEntity.setOutTradeNo(responseNotifyRestVo.getOutTradeNo());
            servicePayBillEntity.setTradeStatus("SUCCESS");
            servicePayBillEntity.setOrderAmount(responseNotifyRestVo.getTotalAmount().doubleValue());
            servicePayBillEntity.setDealAmount(responseNotifyRestVo.getTotalAmount().doubleValue());
            servicePayBillEntity.setServiceCode(serviceMerchantConfigEntity.getAppCode() +
                    "_" + serviceMerchantConfigEntity.getOrganName() + "_" + serviceMerchantConfigEntity.getBizSysSeq());
            servicePayBillEntity.setDealTradeNo(responseNotifyRestVo.getDealTradeNo());
            servicePayBillEntity.setGoodsInfo("预约挂号");
            servicePayBillEntity.setRemark("预约挂号支付回调成功，记录支付账单");
            servicePayBillMapper.insertSelective(servicePayBillEntity);
            //组装数据保存支付信息
            AppointmentPayorderEntity payOrderEntity = saveAppointmentPayorder(responseNotifyRestVo, appointmentRecordEntity);
            //调用his确认预约挂号
            GatewayRequest<ConfirmRegisterReq> gatewayRequest = buildPayRegistrationReq(appointmentRecordEntity, responseNotifyRestVo);
            // The business result row is inserted with only the request before the his call. On
            // failure it keeps just the request, and it is completed with the response only after
            // his succeeds.
            BusinessResultEntity businessResultEntity = new BusinessResultEntity();
            businessResultEntity.setChannelCode(appointmentRecordEntity.getChannelCode());
            businessResultEntity.setBusinessType(new Byte(BusinessTypeEnums.PAI_CONFIRM.getValue().toString()));
            businessResultEntity.setHisRequest(JSON.toJSONString(gatewayRequest));
            businessResultMapper.insertSelective(businessResultEntity);
            log.info("预约挂号支付his确认 入参 PayRegistrationReq{}", JSON.toJSONString(gatewayRequest, SerializerFeature.WriteMapNullValue));
            GatewayResponse<ConfirmRegisterRes> gatewayResponse = appointApi.confirmRegister(gatewayRequest);
            log.info("预约挂号支付his确认 出参 gatewayResponse{}", JSON.toJSONString(gatewayResponse, SerializerFeature.WriteMapNullValue));
            if (null == gatewayResponse || !"1".equals(gatewayResponse.getCode())) {
                log.error("预约挂号失败");
                return;
            } else {
                businessResultEntity.setErrorCode(gatewayResponse.getErrCode());
                businessResultEntity.setErrorMsg(gatewayResponse.getMsg());
                businessResultEntity.setHisResponse(JSON.toJSONString(gatewayResponse));
                businessResultEntity.setTransationId(gatewayResponse.getTransactionId());
                businessResultEntity.setStatus(new Byte("0"));
                businessResultMapper.updateByPrimaryKeySelective(businessResultEntity);
                // The his data may be null. Each field taken from it below is null-guarded, and
                // when it is null those fields stay unset.
                ConfirmRegisterRes payRegistrationRes = gatewayResponse.getData();

                //修改预约记录
                UpdatePayAppointmentRecordVoReq updatePayAppointment = new UpdatePayAppointmentRecordVoReq();
                updatePayAppointment.setSysAppointmentId(appointmentRecordEntity.getSysAppointmentId());
                updatePayAppointment.setPayPostId(responseNotifyRestVo.getTradeNo());
                updatePayAppointment.setAppointmentId(null == payRegistrationRes ? null : payRegistrationRes.getBookingNo());
                updatePayAppointment.setPayTransationId(responseNotifyRestVo.getTradeNo());
                updatePayAppointment.setPayChannel(responseNotifyRestVo.getPayChannel());
                updatePayAppointment.setAppointNo(null == payRegistrationRes ? null : payRegistrationRes.getBookingNo());
                updatePayAppointment.setAdmAdress(null == payRegistrationRes ? null : payRegistrationRes.getAdmitAddress());

                // When data is present, appointNo is overwritten with no and receptId with
                // appointId. bookingNo then survives only in appointmentId and payChannelCode.
                if (null != payRegistrationRes) {
                    updatePayAppointment.setAppointNo(payRegistrationRes.getNo());
                    updatePayAppointment.setReceptId(payRegistrationRes.getAppointId());
                }
                updatePayAppointment.setAppointStatus(AppointmentStatusEnum.PAY.getValue());
                updatePayAppointment.setSysAppointmentId(appointmentRecordEntity.getSysAppointmentId());
                updatePayAppointment.setPayChannelCode(null == payRegistrationRes ? null : payRegistrationRes.getBookingNo());
                updatePayAppointment.setRemark("支付成功，his挂号确认成功");
                updatePayAppointment.setPayAccdate(DateUtil.now());
                updatePayAppointmentRecord(updatePayAppointment);

                //保存支付数据记录
                payOrderEntity.setUserId(appointmentRecordEntity.getUserId());
                payOrderEntity.setHospitalCode(appointmentRecordEntity.getHospitalCode());
                payOrderEntity.setChannelCode(appointmentRecordEntity.getChannelCode());
                payOrderEntity.setPatientId(appointmentRecordEntity.getPatientId());
                // The in-memory record was loaded before updatePayAppointmentRecord ran, so this
                // paymentSeq is the payChannelCode held before that update.
                payOrderEntity.setPaymentSeq(appointmentRecordEntity.getPayChannelCode());
                // This is the full updateByPrimaryKey rather than the selective variant, unlike
                // updateAppointmentPayorder.
                appointmentPayOrderMapper.updateByPrimaryKey(payOrderEntity);
                String authCode = jedisCluster.get(appointmentRecordEntity.getSysAppointmentId() + "_authCode");
                taskExecutor.execute(() -> {
                    try {
                        pushService.alipayAppointmentSuccessMsgPush(appointmentRecordEntity.getSysAppointmentId(), "1", authCode);
                    } catch (Exception e) {
                        log.error("支付宝智能消息推送失败");
                    }
                });
            }

        }
    }

    /**
     * Handles a card top-up payment. It verifies the signature, then acts only when the card pay
     * order is still at status 0. It saves the bill, tops up the card through the front service,
     * and marks the order status 1 with the trade number. A failed top-up leaves the order at 0
     * after the bill has already been inserted.
     */
    @Override
    public void cardRechargeCallBack(ResponseNotifyRestVo responseNotifyRestVo) throws Exception {
        ServiceMerchantConfigEntity serviceMerchantConfigEntity = serviceMerchantConfigMapper.selectByMerSeqAndSysSeq(mchCode, bizSysSeq);
        if (null != serviceMerchantConfigEntity) {
            Map<String, String> params = SignUtil.getKeyAndValue(responseNotifyRestVo);
            if (!SignUtil.checkSign(params, serviceMerchantConfigEntity.getApplyKey())) {
                throw new AppointmentException("验签失败，支付回调信息可能被篡改");
            }
        } else {
            throw new AppointmentException("业务配置信息为空，支付回调失败");
        }
        CardPayOrderEntity cardPayOrderEntity = cardPayOrderMapper.selectBySysId(responseNotifyRestVo.getOutTradeNo());
        // orderStatus is unboxed for the comparison, and 0 is the only status that proceeds. A
        // repeated notification for a finished order, at status 1, is ignored.
        if (cardPayOrderEntity.getOrderStatus() != 0) {
            log.error("当前订单状态不对 无法进行充值");
            return;
        } else {
            //保存服务账单
            ServicePayBillEntity servicePayBillEntity = new ServicePayBillEntity();
            servicePayBillEntity.setBillType(ServiceBillTypeEnum.PAY_BILL.getValue());
            servicePayBillEntity.setStatus(ServicePayBillStatusEnum.PAID.getValue());
            servicePayBillEntity.setAppCode(serviceMerchantConfigEntity.getAppCode());
            servicePayBillEntity.setOrganId(organCode);
            servicePayBillEntity.setWorkServiceCode(serviceMerchantConfigEntity.getBizSysSeq());
            servicePayBillEntity.setApplyCode(serviceMerchantConfigEntity.getMerchantSeq());
            servicePayBillEntity.setPayChannel(responseNotifyRestVo.getPayChannel());
            servicePayBillEntity.setTradeTime(responseNotifyRestVo.getPayTime());
            servicePayBillEntity.setTradeNo(responseNotifyRestVo.getTradeNo());
            servicePayBillEntity.setOutTradeNo(responseNotifyRestVo.getOutTradeNo());
            servicePayBillEntity.setTradeStatus("SUCCESS");
            servicePayBillEntity.setOrderAmount(responseNotifyRestVo.getTotalAmount().doubleValue());
            servicePayBillEntity.setDealAmount(responseNotifyRestVo.getTotalAmount().doubleValue());
            servicePayBillEntity.setServiceCode(serviceMerchantConfigEntity.getAppCode() +
                    "_" + serviceMerchantConfigEntity.getOrganName() + "_" + serviceMerchantConfigEntity.getBizSysSeq());
            servicePayBillEntity.setDealTradeNo(responseNotifyRestVo.getDealTradeNo());
            servicePayBillEntity.setGoodsInfo("就诊卡充值");
            servicePayBillEntity.setRemark("就诊卡充值支付回调成功，记录支付账单");
            servicePayBillMapper.insertSelective(servicePayBillEntity);
            //帮用户进行就诊卡充值
            AppointmentRecordEntity appointmentRecordEntity = new AppointmentRecordEntity();
            appointmentRecordEntity.setPatientCardNo(cardPayOrderEntity.getPatientCardNo());
            appointmentRecordEntity.setPatientName(cardPayOrderEntity.getPatientName());
            RechargeReqVo rechargeReqVo = buildRechargeReqVo(appointmentRecordEntity, responseNotifyRestVo);
            if (null == rechargeReqVo) {
                log.error("构造就诊卡充值入参失败");
                return;
            }
            boolean b = cardRecharge(rechargeReqVo, appointmentRecordEntity, "1");
            if (!b) {
                log.error("就诊卡充值失败");
                return;
            }

            //就诊卡充值完成后更新充值订单
            cardPayOrderEntity.setDealSeq(responseNotifyRestVo.getTradeNo());
            cardPayOrderEntity.setOrderStatus(1);
            cardPayOrderEntity.setUpdateTime(DateUtil.date());
            cardPayOrderMapper.updateBysysID(cardPayOrderEntity);
        }
    }

    /**
     * Lists the appointment records paid through the given pos id on the given date, limited to
     * the configured organ code.
     */
    @Override
    public List<PayPlatformCallBackVoRes> payPlatformCallBack(String posId, String tranDate) {

        return appointmentRecordMapper.selectByPayPosIdAndDate(posId, tranDate, propertiesConstant.getOrganCode());
    }

    /**
     * Handles an outpatient payment. It verifies the signature, skips orders already PAID, tops up
     * the card, marks the card pay order, then reads the cached outpatient request from Redis and
     * confirms the charge with his. Only a successful his answer marks the business order and the
     * recharge payment order as paid; the other outcomes only log.
     */
    @Override
    public void outpatientPaymentCallBack(ResponseNotifyRestVo responseNotifyRestVo) throws Exception {
        log.info("缴费支付回调responseNotifyRestVo: " + responseNotifyRestVo.toString());
        ServiceMerchantConfigEntity serviceMerchantConfigEntity = serviceMerchantConfigMapper.selectByMerSeqAndSysSeq(mchCode, bizSysSeq);
        if (null != serviceMerchantConfigEntity) {
            Map<String, String> params = SignUtil.getKeyAndValue(responseNotifyRestVo);
            if (!SignUtil.checkSign(params, serviceMerchantConfigEntity.getApplyKey())) {
                throw new AppointmentException("验签失败，支付回调信息可能被篡改");
            }
        } else {
            throw new AppointmentException("业务配置信息为空，支付回调失败");
        }
        // outTradeNo is the outpatient id used as the business order key.
        OpBusinessOrderEntity opBusinessOrderEntity = opBusinessOrderEntityMapper.selectByOutPatientId(responseNotifyRestVo.getOutTradeNo());
        if (Objects.equals(opBusinessOrderEntity.getStatus(), BusinessOrderStatusEnum.PAID.getValue())) {
            log.error("当前订单已支付 无法重复充值");
            return;
        }
        //帮用户进行就诊卡充值
        AppointmentRecordEntity appointmentRecordEntity = new AppointmentRecordEntity();
        appointmentRecordEntity.setPatientCardNo(opBusinessOrderEntity.getCardNo());
        appointmentRecordEntity.setPatientName(opBusinessOrderEntity.getPatientName());
        RechargeReqVo rechargeReqVo = buildRechargeReqVo(appointmentRecordEntity, responseNotifyRestVo);
        if (null == rechargeReqVo) {
            log.error("构造就诊卡充值入参失败");
            return;
        }
        boolean b = cardRecharge(rechargeReqVo, appointmentRecordEntity, "1");
        if (!b) {
            log.error("就诊卡充值失败");
            return;
        }
        CardPayOrderEntity cardPayOrderEntity = new CardPayOrderEntity();
        cardPayOrderEntity.setSysId(responseNotifyRestVo.getOutTradeNo());
        cardPayOrderEntity.setDealSeq(responseNotifyRestVo.getTradeNo());
        cardPayOrderEntity.setOrderStatus(1);
        cardPayOrderEntity.setUpdateTime(DateUtil.date());
        cardPayOrderMapper.updateBysysID(cardPayOrderEntity);

        //门诊充值成功 调用his接口
        String s = redisTemplate.opsForValue().get(responseNotifyRestVo.getOutTradeNo()).toString();
        log.info("门诊缴费redis内获取到的内容为->{}", s);

        //组装门诊缴费请求his参数
        QueryOutPatientPayStatusReqVO queryOutPatientPayStatusReqVO = JSON.parseObject(s, QueryOutPatientPayStatusReqVO.class);
        log.info("门诊缴费redis内获取到的内容转对象后为->{}", JSON.toJSONString(queryOutPatientPayStatusReqVO, SerializerFeature.WriteMapNullValue));
        // Both orders are reloaded by the outPatientId from the cached request rather than by the
        // notification's key.
        OpRechargePaymentOrderEntity opRechargePaymentOrderEntity = opRechargePaymentOrderEntityMapper.selectByOutPatientId(queryOutPatientPayStatusReqVO.getOutPatientId());
        OpBusinessOrderEntity orderEntity = opBusinessOrderEntityMapper.selectByOutPatientId(queryOutPatientPayStatusReqVO.getOutPatientId());
        // payTime is set in memory only; bulidComfirmPayNew formats it as the accounting date.
        orderEntity.setPayTime(new Date());

        GatewayRequest<ComfirmPayNewReq> comfirmPayNewReqGatewayRequest = bulidComfirmPayNew(queryOutPatientPayStatusReqVO, orderEntity);
        log.info("门诊缴费请求his入参->{}", JSON.toJSONString(comfirmPayNewReqGatewayRequest, SerializerFeature.WriteMapNullValue));
        GatewayResponse<ComfirmPayNewRes> gatewayResponse = outpatientPaymentApi.comfirmPayNew(comfirmPayNewReqGatewayRequest);
        log.info("门诊缴费请求his出参->{}", JSON.toJSONString(gatewayResponse, SerializerFeature.WriteMapNullValue));
        if (gatewayResponse == null) {
            log.error("门诊收费确认接口 comfirmPayNew -> his请求无响应");
            return;
        }
        // A his code other than "1" is only logged, so both orders keep their unpaid state.
        if (!"1".equals(gatewayResponse.getCode())) {
            log.error("门诊收费确认接口 comfirmPayNew -> his请求失败 err_code:{},mag:{}", gatewayResponse.getErrCode(), gatewayResponse.getMsg());
        } else {
            if (gatewayResponse.getData() == null) {
                log.error("门诊收费确认接口 comfirmPayNew -> his响应实体异常");
                return;
            }
            log.info("gatewayResponse.getData():" + gatewayResponse.getData().toString());
            ComfirmPayNewRes comfirmPayNewRes = gatewayResponse.getData();
            if (null == comfirmPayNewRes) {
                log.error("门诊收费确认接口 comfirmPayNew -> his返回导诊信息为空");
                return;
            }
            //修改业务订单
            String eleStr = restEleStr(gatewayResponse.getData().getEleStr());
            // A fresh entity with only id, status, remark, eleStr and payTime keeps the selective
            // update from rewriting other columns.
            OpBusinessOrderEntity updateOpBusinessOrderEntity = new OpBusinessOrderEntity();
            updateOpBusinessOrderEntity.setStatus(BusinessOrderStatusEnum.PAID.getValue());
            updateOpBusinessOrderEntity.setRemark("已支付");
            updateOpBusinessOrderEntity.setId(orderEntity.getId());
            updateOpBusinessOrderEntity.setEleStr(eleStr);
            updateOpBusinessOrderEntity.setPayTime(new Date());
            opBusinessOrderEntityMapper.updateByPrimaryKeySelective(updateOpBusinessOrderEntity);
            //修改充值订单
            OpRechargePaymentOrderEntity opRechargePaymentOrder = new OpRechargePaymentOrderEntity();
            opRechargePaymentOrder.setPayStatus(PAID);
            opRechargePaymentOrder.setRemark("已支付");
            opRechargePaymentOrder.setId(opRechargePaymentOrderEntity.getId());
            opRechargePaymentOrder.setPaymentTime(new Date());
            opRechargePaymentOrder.setPaymentSeq(queryOutPatientPayStatusReqVO.getPayChannel());
            opRechargePaymentOrderEntityMapper.updateByPrimaryKeySelective(opRechargePaymentOrder);

        }
    }

    /**
     * Splits eleStr on "--", keeps the first occurrence of each segment in order, and rejoins the
     * segments with "--" after each one. For example, "a--b--a" becomes "a--b--". An empty or null
     * input gives "".
     */
    private String restEleStr(String eleStr) {
        String newEleStr = "";
        if (StringUtils.isEmpty(eleStr)) {
            return newEleStr;
        }
        String[] split = eleStr.split("--");

        List<String> collect = Arrays.stream(split).distinct().collect(Collectors.toList());
        for (String s : collect) {
            newEleStr = newEleStr.concat(s).concat("--");
        }
        return newEleStr;
    }

    /**
     * Builds the his "comfirmPayNew" request from the cached outpatient request and the business
     * order. Amount and payment are the order's money, the clinic number is the id, the flow
     * number is the outpatient id, the pay channel is "CP", and the item list is passed through. A
     * new SimpleDateFormat per call gives the yyyy-MM-dd accounting date without sharing a
     * formatter between threads.
     */
    private GatewayRequest<ComfirmPayNewReq> bulidComfirmPayNew(QueryOutPatientPayStatusReqVO queryOutPatientPayStatusReqVO, OpBusinessOrderEntity opBusinessOrderEntity) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        GatewayRequest<ComfirmPayNewReq> gatewayRequest = new GatewayRequest<>();
        //缴费信息
        ComfirmPayNewReq comfirmPayNewReq = new ComfirmPayNewReq();
        ComfirmPayNewReqMsg comfirmPayNewReqMsg = new ComfirmPayNewReqMsg();
        comfirmPayNewReqMsg.setPayment(opBusinessOrderEntity.getMoney().toString());
        comfirmPayNewReqMsg.setOrderid(opBusinessOrderEntity.getOutPatientId());
        comfirmPayNewReqMsg.setAccdate(simpleDateFormat.format(opBusinessOrderEntity.getPayTime()));
        // posid carries the patient name.
        comfirmPayNewReqMsg.setPosid(opBusinessOrderEntity.getPatientName());
        comfirmPayNewReq.setRespmsg(comfirmPayNewReqMsg);
        comfirmPayNewReq.setId(queryOutPatientPayStatusReqVO.getClinicNo());
        comfirmPayNewReq.setAmount(opBusinessOrderEntity.getMoney().toString());
        comfirmPayNewReq.setPaychannel("CP");
        comfirmPayNewReq.setFlowNo(queryOutPatientPayStatusReqVO.getOutPatientId());
        comfirmPayNewReq.setCardNo(opBusinessOrderEntity.getCardNo());
        comfirmPayNewReq.setPayItemResItemsList(queryOutPatientPayStatusReqVO.getPayItemResItemsList());
        gatewayRequest.setBody(comfirmPayNewReq);
        gatewayRequest.setChannelName(ChannelEnum.getDisplay(queryOutPatientPayStatusReqVO.getPayChannel()));
        gatewayRequest.setChannel(queryOutPatientPayStatusReqVO.getPayChannel());
        gatewayRequest.setOrganCode(propertiesConstant.getOrganCode());
        gatewayRequest.setKeyWord("comfirmPayNew");
        gatewayRequest.setTransactionId(String.valueOf(snowflakeIdWorker.nextId()));
        return gatewayRequest;
    }

    /**
     * Handles an inpatient deposit payment. It verifies the signature, skips details already PAID,
     * and asks his to post the deposit. If his accepts and returns a receipt id, it updates the
     * deposit detail and the pay order; only then is the service bill saved. Every failure path
     * returns before the bill.
     */
    @Override
    public void inHospDepositPayCallBack(ResponseNotifyRestVo responseNotifyRestVo) throws Exception {
        ServiceMerchantConfigEntity serviceMerchantConfigEntity = serviceMerchantConfigMapper.selectByMerSeqAndSysSeq(mchCode, bizSysSeq);
        if (null != serviceMerchantConfigEntity) {
            Map<String, String> params = SignUtil.getKeyAndValue(responseNotifyRestVo);
            if (!SignUtil.checkSign(params, serviceMerchantConfigEntity.getApplyKey())) {
                throw new AppointmentException("验签失败，支付回调信息可能被篡改");
            }
        } else {
            throw new AppointmentException("业务配置信息为空，支付回调失败");
        }
        InpatientDepositDetailEntity inpatientDepositDetailEntityDb =
                inpatientDepositDetailEntityMapper.selectByOrderSeq(responseNotifyRestVo.getOutTradeNo());
        // PAID is narrowed to a byte and boxed, so equals compares two Byte values; a Byte never
        // equals an Integer.
        if (Byte.valueOf(BusinessOrderStatusEnum.PAID.getValue().byteValue()).equals(inpatientDepositDetailEntityDb.getStatus())) {
            log.error("当前订单已支付 无法重复充值");
            return;
        }
        //调用his的住院充值接口
        GatewayRequest<DepositReq> depositReqGatewayRequest = buildDepositReqGetWay(inpatientDepositDetailEntityDb, responseNotifyRestVo);
        log.info("住院预交金充值：,请求his参数 gatewayRequest:{}", JSON.toJSONString(depositReqGatewayRequest, SerializerFeature.WriteMapNullValue));
        GatewayResponse<DepositRes> gatewayResponse = hospitalizationApi.deposit(depositReqGatewayRequest);
        log.info("住院预交金充值：,请求his出参 :{}", JSON.toJSONString(gatewayResponse, SerializerFeature.WriteMapNullValue));
        if (Objects.isNull(gatewayResponse)) {
            log.error("住院预交金充值 deposit -> his请求无响应");
            return;
        }
        // His must answer with code "1", non-null data and a non-null receiptId; otherwise nothing
        // is updated.
        if (!"1".equals(gatewayResponse.getCode()) || null == gatewayResponse.getData() || null == gatewayResponse.getData().getReceiptId()) {
            log.error("住院预交金充值 deposit -> his充值失败 err_code:{},mag:{}", gatewayResponse.getErrCode(), gatewayResponse.getMsg());
            return;
        } else {
            // One DTO drives three updates in sequence. First the detail becomes WAIT_CONFIRM;
            // next the pay order gets the merchant order number as dealSeq; last the detail
            // becomes PAID with the his receipt id. Fields set for an earlier update are still on
            // the DTO for the later ones.
            InHospDepostPayCallDTO inHospDepostPayCallDTO = new InHospDepostPayCallDTO();
            inHospDepostPayCallDTO.setRemark("支付回调成功，支付完成 等待调用his");
            inHospDepostPayCallDTO.setOrderSeq(inpatientDepositDetailEntityDb.getOrderSeq());
            inHospDepostPayCallDTO.setUpdateTime(new Date());
            inHospDepostPayCallDTO.setPayStatus(BusinessOrderStatusEnum.WAIT_CONFIRM.getValue().byteValue());
            inHospDepostPayCallDTO.setPayTime(DateUtil.now());
            inpatientDepositDetailEntityMapper.updateByOrderSeq(inHospDepostPayCallDTO);
            inHospDepostPayCallDTO.setDealSeq(responseNotifyRestVo.getMerchatOrderNo());
            inpatientPayorderEntityMapper.updateByInpatientDepositId(inHospDepostPayCallDTO);
            inHospDepostPayCallDTO.setReceiptId(gatewayResponse.getData().getReceiptId());
            inHospDepostPayCallDTO.setPayStatus(BusinessOrderStatusEnum.PAID.getValue().byteValue());
            inHospDepostPayCallDTO.setUpdateTime(new Date());
            inHospDepostPayCallDTO.setRemark("已支付，his成功确认");
            inpatientDepositDetailEntityMapper.updateByOrderSeqToHisPaid(inHospDepostPayCallDTO);
        }
        //保存服务账单
        ServicePayBillEntity servicePayBillEntity = new ServicePayBillEntity();
        servicePayBillEntity.setBillType(ServiceBillTypeEnum.PAY_BILL.getValue());
        servicePayBillEntity.setStatus(ServicePayBillStatusEnum.PAID.getValue());
        servicePayBillEntity.setAppCode(serviceMerchantConfigEntity.getAppCode());
        servicePayBillEntity.setOrganId(propertiesConstant.getOrganCode());
        servicePayBillEntity.setWorkServiceCode(serviceMerchantConfigEntity.getBizSysSeq());
        servicePayBillEntity.setApplyCode(serviceMerchantConfigEntity.getMerchantSeq());
        servicePayBillEntity.setPayChannel(responseNotifyRestVo.getPayChannel());
        servicePayBillEntity.setTradeTime(responseNotifyRestVo.getPayTime());
        servicePayBillEntity.setTradeNo(responseNotifyRestVo.getTradeNo());
        servicePayBillEntity.setOutTradeNo(responseNotifyRestVo.getOutTradeNo());
        servicePayBillEntity.setTradeStatus(responseNotifyRestVo.getErrCode());
        servicePayBillEntity.setTradeStatus("SUCCESS");
        servicePayBillEntity.setOrderAmount(responseNotifyRestVo.getTotalAmount().doubleValue());
        servicePayBillEntity.setDealAmount(responseNotifyRestVo.getTotalAmount().doubleValue());
        servicePayBillEntity.setServiceCode(serviceMerchantConfigEntity.getAppCode() +
                "_" + serviceMerchantConfigEntity.getOrganName() + "_" + serviceMerchantConfigEntity.getBizSysSeq());
        servicePayBillEntity.setDealTradeNo(responseNotifyRestVo.getTradeNo());
        servicePayBillMapper.insertSelective(servicePayBillEntity);
    }

    /**
     * Builds the his "InHospDeposit" request. The admission number identifies the stay, the order
     * sequence is the flow number, the detail's money becomes the amount through String.valueOf,
     * and the bank transaction number is the detail's receiptId. Channel and channel name come
     * from the detail's channel.
     */
    private GatewayRequest<DepositReq> buildDepositReqGetWay(InpatientDepositDetailEntity inpatientDepositDetailEntity, ResponseNotifyRestVo responseNotifyRestVo) {
        GatewayRequest<DepositReq> gatewayRequest = new GatewayRequest<>();
        DepositReq depositReq = new DepositReq();
        depositReq.setInHospNo(inpatientDepositDetailEntity.getAdmissionNo());
        depositReq.setPayChannel("CP");
        depositReq.setFlowNo(inpatientDepositDetailEntity.getOrderSeq());
        depositReq.setAmount(String.valueOf(inpatientDepositDetailEntity.getMoney()));
        depositReq.setBankTransNO(inpatientDepositDetailEntity.getReceiptId());
        DepositRespmsg depositRespmsg = new DepositRespmsg();
        depositRespmsg.setAmount(String.valueOf(inpatientDepositDetailEntity.getMoney()));
        depositRespmsg.setOrderid(responseNotifyRestVo.getTradeNo());
        depositRespmsg.setPayment(String.valueOf(responseNotifyRestVo.getTotalAmount()));
        depositRespmsg.setAccDate(DateUtils.dateToString(responseNotifyRestVo.getPayTime(), "yyyy-MM-dd HH:mm:ss"));
        gatewayRequest.setBody(depositReq);
        gatewayRequest.setChannelName(ChannelEnum.getDisplay(inpatientDepositDetailEntity.getChannel()));
        gatewayRequest.setChannel(inpatientDepositDetailEntity.getChannel());
        gatewayRequest.setOrganCode(propertiesConstant.getOrganCode());
        gatewayRequest.setKeyWord("InHospDeposit");
        gatewayRequest.setTransactionId(String.valueOf(snowflakeIdWorker.nextId()));
        return gatewayRequest;
    }

    /**
     * 挂号
     *
     * @param updateStatusVoReq
     * @throws AppointmentException
     */
    @Override
    public void updateStatus(UpdateStatusVoReq updateStatusVoReq) throws AppointmentException {
        // Re-runs registration for an existing record. For the two department codes checked below,
        // it always registers for today. For other departments, it registers for today when
        // admDate equals today's date string and books otherwise. After success the record's date
        // is updated to the current date string. AppointmentException is logged and rethrown, and
        // an unknown id is only logged.
        log.info("updateStatus方法传入参数为:{}", JSON.toJSONString(updateStatusVoReq, SerializerFeature.WriteMapNullValue));
        AppointmentRecordEntity appointmentRecordEntity = appointmentRecordMapper.selectBySysAppointId(updateStatusVoReq.getSysAppointmentId());
        if (!Objects.isNull(appointmentRecordEntity)) {
            log.info("查询订单为->{}", JSON.toJSONString(appointmentRecordEntity, SerializerFeature.WriteMapNullValue));
            String deptCode = appointmentRecordEntity.getDeptCode();
            String date = DateUtils.getCurrentDateToString();
            //核酸科室调用当日挂号
            if (Objects.equals("9074", deptCode) || Objects.equals("9075", deptCode)) {
                try {
                    // The record is read a second time so registration works on a fresh copy; the
                    // first read only supplies the department and the date used for the choice.
                    AppointmentRecordEntity appointmentRecordEntityNew = appointmentRecordMapper.selectBySysAppointId(updateStatusVoReq.getSysAppointmentId());
                    registerToday(appointmentRecordEntityNew);
                    appointmentRecordMapper.updateDate(updateStatusVoReq.getSysAppointmentId(), date);
                } catch (AppointmentException e) {
                    log.error("核酸挂号异常", e);
                    throw e;
                }
            } else {
                //如果非核酸科室
                try {
                    AppointmentRecordEntity appointmentRecordEntityNew = appointmentRecordMapper.selectBySysAppointId(updateStatusVoReq.getSysAppointmentId());
                    // admDate has to match the exact string DateUtils.getCurrentDateSimpleToString
                    // returns; any other format sends the record to registerBooking.
                    if (Objects.equals(appointmentRecordEntity.getAdmDate(), DateUtils.getCurrentDateSimpleToString())) {
                        registerToday(appointmentRecordEntityNew);
                    } else {

                        registerBooking(appointmentRecordEntityNew);
                    }
                    appointmentRecordMapper.updateDate(updateStatusVoReq.getSysAppointmentId(), date);
                } catch (AppointmentException e) {
                    log.error("挂号异常", e);
                    throw e;
                }
            }
            return;
        }
        log.error("订单编号有误:{}", updateStatusVoReq);
    }

    /**
     * Registers a record through the his health-insurance endpoint. The record is marked
     * HEALTH_APPOINTMENT first. For the two department codes checked below, it sets a fixed
     * payTransationId and registers for today. For other departments, only records dated today are
     * registered, through appointApi.healthRegistered. Every exception, and every path that falls
     * through, returns "订单异常,请重新挂号".
     */
    @Override
    public BaseResponse healthRegistered(HealthRegisteredReqVo healthRegisteredReqVo) throws InHospitalException {

        AppointmentRecordEntity appointmentRecordEntity = appointmentRecordMapper.selectBySysAppointId(healthRegisteredReqVo.getSysAppointmentId());
        if (!Objects.isNull(appointmentRecordEntity)) {
            AppointmentRecordEntity appointmentRecord = new AppointmentRecordEntity();
            appointmentRecord.setId(appointmentRecordEntity.getId());
            appointmentRecord.setAppointmentType(HEALTH_APPOINTMENT);
            log.info("修改对象入参{}", JSON.toJSON(appointmentRecord));
            appointmentRecordMapper.updateByPrimaryKeySelective(appointmentRecord);
            log.info("挂号订单:{}", JSON.toJSONString(appointmentRecordEntity));
            String deptCode = appointmentRecordEntity.getDeptCode();
            String date = DateUtils.getCurrentDateToString();
            //核酸科室调用当日挂号
            if (Objects.equals("9074", deptCode) || Objects.equals("9075", deptCode)) {
                try {
                    //修改交易流水号
                    appointmentRecordMapper.updatePayTransationIdBysysId(appointmentRecordEntity.getSysAppointmentId(), "2022010888888888888");
                    AppointmentRecordEntity appointmentRecordEntityNew = appointmentRecordMapper.selectBySysAppointId(healthRegisteredReqVo.getSysAppointmentId());
                    registerToday(appointmentRecordEntityNew);
                    return BaseResponse.success("核酸挂号成功");
                } catch (AppointmentException e) {
                    log.error("核酸挂号异常", e);
                }
            } else {
                //如果非核酸科室
                try {
                    AppointmentRecordEntity appointmentRecordEntityNew = appointmentRecordMapper.selectBySysAppointId(healthRegisteredReqVo.getSysAppointmentId());
                    if (Objects.equals(appointmentRecordEntityNew.getAdmDate(), DateUtils.getCurrentDateSimpleToString())) {
                        GatewayRequest<PayRegistrationReq> payRegistrationReqGatewayRequest = buildHealthRegistered(appointmentRecordEntityNew, healthRegisteredReqVo);
                        log.info("请求his医保挂号接口入参为->{}", JSON.toJSONString(payRegistrationReqGatewayRequest, SerializerFeature.WriteMapNullValue));
                        //调用his的医保挂号接口
                        GatewayResponse<PayRegistrationRes> payRegistrationResGatewayResponse = appointApi.healthRegistered(payRegistrationReqGatewayRequest);
                        log.info("请求his医保挂号接口返回值为:{}", JSON.toJSONString(payRegistrationResGatewayResponse, SerializerFeature.WriteMapNullValue));
                        if (Objects.isNull(payRegistrationResGatewayResponse)) {
                            return BaseResponse.error("his医保挂号请求异常");
                        }
                        HealthRegisteredResVo healthRegisteredResVo = new HealthRegisteredResVo();
                        if (!"1".equals(payRegistrationResGatewayResponse.getCode())) {
                            // With errCode "-2", the his message is split on "|", which is escaped
                            // because split takes a regex. Part 1 becomes sumMoney and part 2 the
                            // message, returned as a success. For example, "x|35.00|text" gives
                            // sumMoney "35.00". A message with fewer than three parts throws,
                            // which the catch turns into the generic error.
                            if ("-2".equals(payRegistrationResGatewayResponse.getErrCode())) {
                                String[] split = payRegistrationResGatewayResponse.getMsg().split("\\|");
                                healthRegisteredResVo.setSumMoney(split[1]);
                                healthRegisteredResVo.setMessage(split[2]);
                                return BaseResponse.success(healthRegisteredResVo);
                            }
                            return BaseResponse.error(payRegistrationResGatewayResponse.getMsg());
                        }
                        // Completes the local bookkeeping with the his response already obtained;
                        // no second his call is made.
                        healthRegistered(appointmentRecordEntityNew, payRegistrationResGatewayResponse);
                        appointmentRecordMapper.updateDate(appointmentRecordEntityNew.getSysAppointmentId(), date);
                        healthRegisteredResVo.setMessage(payRegistrationResGatewayResponse.getMsg());
                        return BaseResponse.success();
                    } else {
                        return BaseResponse.error("非当日挂号不可使用医保挂号");
                    }
                } catch (Exception e) {
                    log.error("挂号异常", e);
                }
            }
        }
        return BaseResponse.error("订单异常,请重新挂号");

    }


    /**
     * Cancels a same-day health-insurance registration at his. Records whose appointmentType is 1
     * are refused as bookings. When his answers code "1", the record is set to
     * ALREADY_REFUND_CONFIRM. Then, on taskExecutor, the auth code key is deleted and a message of
     * kind "8" is pushed. The his data is returned; a missing record, a null response or a failed
     * code return errors.
     */
    @Override
    public BaseResponse<HealthBackPayResVo> healthBackPay(HealthBackReqVo healthBackReqVo) {
        AppointmentRecordEntity appointmentRecordEntity = appointmentRecordMapper.selectBySysAppointId(healthBackReqVo.getAppointmentId());
        log.info("医保退号的订单信息为:{}", appointmentRecordEntity);
        if (!Objects.isNull(appointmentRecordEntity)) {
            if (appointmentRecordEntity.getAppointmentType() == 1) {
                log.info("医保退号的订单为预约号");
                return BaseResponse.error("该挂号为预约号,不可进行当日号退号流程");
            }
            GatewayRequest<HealthBackPayReqVo> gatewayRequest = new GatewayRequest<>();
            HealthBackPayReqVo healthBackPayReqVo = new HealthBackPayReqVo();
            // His identifies the registration by the record's admId, sent as the clinic number.
            healthBackPayReqVo.setClinicNo(appointmentRecordEntity.getAdmId());
            gatewayRequest.setBody(healthBackPayReqVo);
            gatewayRequest.setChannel(appointmentRecordEntity.getChannelCode());
            gatewayRequest.setOrganCode(appointmentRecordEntity.getHospitalCode());
            gatewayRequest.setKeyWord("healthBackPay");
            gatewayRequest.setTransactionId(String.valueOf(snowflakeIdWorker.nextId()));
            GatewayResponse<HealthBackPayResVo> healthBackPayResVoGatewayResponse = appointApi.healthBackPay(gatewayRequest);
            if (Objects.isNull(healthBackPayResVoGatewayResponse)) {
                return BaseResponse.error("his医保退号请求异常");

            }
            if (!"1".equals(healthBackPayResVoGatewayResponse.getCode())) {

                return BaseResponse.error(healthBackPayResVoGatewayResponse.getMsg());
            }
            AppointmentRecordEntity appointmentRecord = new AppointmentRecordEntity();
            appointmentRecord.setId(appointmentRecordEntity.getId());
            appointmentRecord.setAppointStatus(AppointmentStatusEnum.ALREADY_REFUND_CONFIRM.getValue());
            appointmentRecord.setRemark(AppointmentStatusEnum.ALREADY_REFUND_CONFIRM.getDisplay());

            // appointmentType and admRange are written back with the values just read, so the
            // selective update leaves them unchanged.
            appointmentRecord.setAppointmentType(appointmentRecordEntity.getAppointmentType());
            appointmentRecord.setAdmRange(appointmentRecordEntity.getAdmRange());
            appointmentRecordMapper.updateByPrimaryKeySelective(appointmentRecord);
            HealthBackPayResVo data = healthBackPayResVoGatewayResponse.getData();
            taskExecutor.execute(() -> {
                try {
                    jedisCluster.del(healthBackReqVo.getAppointmentId() + "_authCode");
                    pushService.alipayAppointmentSuccessMsgPush(healthBackReqVo.getAppointmentId(), "8", null);
                } catch (Exception e) {
                    log.error("支付宝智能消息推送失败");
                }
            });

            return BaseResponse.success(data);
        }
        return BaseResponse.error("订单异常,请联系管理员核实");
    }


    /**
     * 组装医保挂号入参
     *
     * @param appointmentRecordEntity
     * @param healthRegisteredReqVo
     * @return
     */
    private GatewayRequest<PayRegistrationReq> buildHealthRegistered(AppointmentRecordEntity appointmentRecordEntity, HealthRegisteredReqVo healthRegisteredReqVo) throws Exception {

        // Builds the his "healthRegistered" request. It is the same patient, schedule and fee
        // mapping as buildDayRegisterParams, with four differences: the payment order id is
        // payTransationId, pactCode and idNo come from the caller's request, and the password is
        // encrypted with EncryptionUtils.privateKeyEncrypt before being set. Exceptions from the
        // ID-card or encryption helpers propagate.
        GatewayRequest<PayRegistrationReq> gatewayRequest = new GatewayRequest<>();
        PayRegistrationReq payRegistrationReq = new PayRegistrationReq();

        payRegistrationReq.setCardNo(appointmentRecordEntity.getPatientCardNo());
        payRegistrationReq.setPatientId(appointmentRecordEntity.getPatientCardNo());
        payRegistrationReq.setScheduleId(appointmentRecordEntity.getScheduleHisId());
        payRegistrationReq.setAppointId(appointmentRecordEntity.getAppointmentNo());
        payRegistrationReq.setRegFee(appointmentRecordEntity.getRegFee().toString());
        payRegistrationReq.setFlowNo(appointmentRecordEntity.getPayTransationId());
        payRegistrationReq.setAppointDate(appointmentRecordEntity.getAdmDate());
        payRegistrationReq.setPhone(appointmentRecordEntity.getPatientPhone());
        PayRegistrationMsg payRegistrationMsg = new PayRegistrationMsg();
        payRegistrationMsg.setOrderid(appointmentRecordEntity.getPayTransationId());
        payRegistrationMsg.setPayment(appointmentRecordEntity.getRegFee().toString());
        payRegistrationMsg.setSuccess(SUCCESS);
        String patientIdCard = appointmentRecordEntity.getPatientIdCard();
        String birthStr = IdCardUtil.getBirthByIdCard2(patientIdCard);
        payRegistrationReq.setBirthDay(birthStr.replaceAll("-", "/"));
        String genderByIdCard = IdCardUtil.getGenderByIdCard(patientIdCard);
        payRegistrationReq.setSex(genderByIdCard);
        payRegistrationReq.setPactCode(healthRegisteredReqVo.getPactCode());
        payRegistrationReq.setDeptCode(appointmentRecordEntity.getDeptCode());
        payRegistrationReq.setDeptName(appointmentRecordEntity.getDeptName());
        payRegistrationReq.setDoctCode(appointmentRecordEntity.getDocCode());
        payRegistrationReq.setDoctName(appointmentRecordEntity.getDocName());
        payRegistrationReq.setRegLeve(appointmentRecordEntity.getPatientIndex());
        payRegistrationReq.setRegLeveName(appointmentRecordEntity.getRegTitleName());
        payRegistrationReq.setNoonID(String.valueOf(appointmentRecordEntity.getAdmRange()));
        payRegistrationReq.setName(appointmentRecordEntity.getPatientName());
        payRegistrationReq.setIdNo(healthRegisteredReqVo.getIdNo());
        payRegistrationReq.setPwd(EncryptionUtils.privateKeyEncrypt(healthRegisteredReqVo.getPwd()));
        payRegistrationReq.setRespMsg(payRegistrationMsg);
        gatewayRequest.setBody(payRegistrationReq);
        gatewayRequest.setChannel(appointmentRecordEntity.getChannelCode());
        gatewayRequest.setOrganCode(appointmentRecordEntity.getHospitalCode());
        gatewayRequest.setKeyWord("healthRegistered");
        gatewayRequest.setTransactionId(String.valueOf(snowflakeIdWorker.nextId()));
        return gatewayRequest;
    }

    /**
     * 当日挂号
     *
     * @param appointmentRecordEntity
     */
    public void registerToday(AppointmentRecordEntity appointmentRecordEntity) throws AppointmentException {
        // Registers a paid record for today at his without a platform notification. A notification
        // carrying only orderNo = payTransationId is built locally. The pay order is upserted
        // before the status check, so that write happens even when the record is not WAIT_PAY and
        // the method returns. On success, the record, the pay order and a bill for regFee are
        // saved.
        ServiceMerchantConfigEntity serviceMerchantConfigEntity = serviceMerchantConfigMapper.
                selectByMerSeqAndSysSeq(propertiesConstant.getMchCode(), propertiesConstant.getBizSysSeq());
        Integer appointStatus = appointmentRecordEntity.getAppointStatus();
        log.info("当日appointStatus:{}", String.valueOf(appointStatus));
        ResponseNotifyRestVo responseNotifyRestVoParam = new ResponseNotifyRestVo();
        responseNotifyRestVoParam.setOrderNo(appointmentRecordEntity.getPayTransationId());

        AppointmentPayorderEntity payOrderEntity = saveAppointmentPayorder(responseNotifyRestVoParam, appointmentRecordEntity);
        if (!(AppointmentStatusEnum.WAIT_PAY.getValue().intValue() == appointmentRecordEntity.getAppointStatus().intValue())) {
            return;
        }
        // After this call the in-memory status is WAIT_HIS_CONFIRM, and that is what remains when
        // his fails for the two department codes checked below.
        waitHisConfirm(responseNotifyRestVoParam, appointmentRecordEntity);
        GatewayRequest<PayRegistrationReq> gatewayRequest = buildDayRegisterParams(appointmentRecordEntity, responseNotifyRestVoParam);
        BusinessResultEntity businessResultEntity = new BusinessResultEntity();
        businessResultEntity.setChannelCode(appointmentRecordEntity.getChannelCode());
        businessResultEntity.setBusinessType(new Byte(BusinessTypeEnums.PAI_CONFIRM.getValue().toString()));
        businessResultEntity.setHisRequest(JSON.toJSONString(gatewayRequest));
        businessResultMapper.insertSelective(businessResultEntity);
        log.info("当日挂号支付请求his入参：" + JSON.toJSONString(gatewayRequest));
        GatewayResponse<PayRegistrationRes> dayRegisterGatewayRes = appointApi.dayPayRegistration(gatewayRequest);
        log.info("当日挂号支付请求his出参：" + JSON.toJSONString(dayRegisterGatewayRes));
        if (null != dayRegisterGatewayRes) {
            businessResultEntity.setErrorCode(dayRegisterGatewayRes.getErrCode());
            businessResultEntity.setErrorMsg(dayRegisterGatewayRes.getMsg());
            businessResultEntity.setTransationId(dayRegisterGatewayRes.getTransactionId());
        }
        // The response is stored as JSON even when null, in which case the string "null" is saved.
        businessResultEntity.setHisResponse(JSON.toJSONString(dayRegisterGatewayRes));
        businessResultEntity.setStatus(new Byte("0"));
        businessResultMapper.updateByPrimaryKeySelective(businessResultEntity);
        //核酸科室挂号失败时不修改订单状态
        String deptCode = appointmentRecordEntity.getDeptCode();
        // Outcomes by case. A null response for other departments marks the record
        // ALREADY_REFUND_CONFIRM and throws. A null response for the two codes throws without
        // changing the status. A code other than "1" marks other departments
        // ALREADY_REFUND_CONFIRM with the his message and throws for all. Code "1" completes the
        // registration.
        if (null == dayRegisterGatewayRes && !(Objects.equals("9074", deptCode) || Objects.equals("9075", deptCode))) {
            log.error("当日挂号支付 dayRegister -> 请求his不通");
            //修改挂号订单为已退款
            appointmentRecordEntity.setAppointStatus(AppointmentStatusEnum.ALREADY_REFUND_CONFIRM.getValue());
            appointmentRecordEntity.setRemark("请求his不通");
            appointmentRecordMapper.updateByPrimaryKeySelective(appointmentRecordEntity);
            throw new AppointmentException("请求his不通");
        } else {
            if (null == dayRegisterGatewayRes) {
                throw new AppointmentException("请求his不通");
            }
            if (!"1".equals(dayRegisterGatewayRes.getCode())) {
                if (!(Objects.equals("9074", deptCode) || Objects.equals("9075", deptCode))) {
                    appointmentRecordEntity.setAppointStatus(AppointmentStatusEnum.ALREADY_REFUND_CONFIRM.getValue());
                    appointmentRecordEntity.setRemark(dayRegisterGatewayRes.getMsg());
                    appointmentRecordMapper.updateByPrimaryKeySelective(appointmentRecordEntity);
                    log.error("当日挂号 dayRegister -> his挂号失败 err_code:{},mag:{}", dayRegisterGatewayRes.getErrCode(), dayRegisterGatewayRes.getMsg());
                }
                throw new AppointmentException(dayRegisterGatewayRes.getMsg());
            } else {
                PayRegistrationRes dayRegisterRes = dayRegisterGatewayRes.getData();

                updateHisReturnMsg(appointmentRecordEntity, dayRegisterRes);

                updateAppointmentPayorder(appointmentRecordEntity, payOrderEntity, dayRegisterRes);
                ServicePayBillEntity servicePayBillEntity = new ServicePayBillEntity();
                servicePayBillEntity.setBillType(ServiceBillTypeEnum.PAY_BILL.getValue());
                servicePayBillEntity.setStatus(ServicePayBillStatusEnum.PAID.getValue());
                servicePayBillEntity.setAppCode(serviceMerchantConfigEntity.getAppCode());
                servicePayBillEntity.setOrganId(appointmentRecordEntity.getHospitalCode());
                servicePayBillEntity.setWorkServiceCode(serviceMerchantConfigEntity.getBizSysSeq());
                servicePayBillEntity.setApplyCode(serviceMerchantConfigEntity.getMerchantSeq());
                servicePayBillEntity.setTradeNo(appointmentRecordEntity.getPayTransationId());
                servicePayBillEntity.setOutTradeNo(responseNotifyRestVoParam.getOrderNo());
                servicePayBillEntity.setTradeStatus("SUCCESS");
                // Bill amounts come from regFee, because no notification amount exists on this
                // path.
                servicePayBillEntity.setOrderAmount(appointmentRecordEntity.getRegFee().doubleValue());
                servicePayBillEntity.setDealAmount(appointmentRecordEntity.getRegFee().doubleValue());
                servicePayBillEntity.setServiceCode(serviceMerchantConfigEntity.getAppCode() +
                        "_" + serviceMerchantConfigEntity.getOrganName() + "_" + serviceMerchantConfigEntity.getBizSysSeq());
                servicePayBillEntity.setDealTradeNo(appointmentRecordEntity.getPayTransationId());
                servicePayBillMapper.insertSelective(servicePayBillEntity);
            }
        }
    }

    /**
     * 医保挂号成功后的完成当日挂号流程
     *
     * @param appointmentRecordEntity
     * @param payRegistrationResGatewayResponse
     * @throws AppointmentException
     */
    public void healthRegistered(AppointmentRecordEntity appointmentRecordEntity, GatewayResponse<PayRegistrationRes> payRegistrationResGatewayResponse) throws AppointmentException {

        // Finishes a health-insurance registration that his has already accepted, using the
        // response the caller passed in. It makes the same pay order upsert and status check as
        // registerToday; if the record is not WAIT_PAY it returns silently and the caller still
        // reports success. The business result row stores a day-register request built from the
        // record beside this response. No failure branch exists, because the caller only reaches
        // here on code "1".
        ServiceMerchantConfigEntity serviceMerchantConfigEntity = serviceMerchantConfigMapper.
                selectByMerSeqAndSysSeq(propertiesConstant.getMchCode(), propertiesConstant.getBizSysSeq());
        Integer appointStatus = appointmentRecordEntity.getAppointStatus();
        log.info("医保当日appointStatus:{}", String.valueOf(appointStatus));
        ResponseNotifyRestVo responseNotifyRestVoParam = new ResponseNotifyRestVo();
        responseNotifyRestVoParam.setOrderNo(appointmentRecordEntity.getPayTransationId());
        AppointmentPayorderEntity payOrderEntity = saveAppointmentPayorder(responseNotifyRestVoParam, appointmentRecordEntity);
        if (!(AppointmentStatusEnum.WAIT_PAY.getValue().intValue() == appointmentRecordEntity.getAppointStatus().intValue())) {
            return;
        }
        waitHisConfirm(responseNotifyRestVoParam, appointmentRecordEntity);
        GatewayRequest<PayRegistrationReq> gatewayRequest = buildDayRegisterParams(appointmentRecordEntity, responseNotifyRestVoParam);
        BusinessResultEntity businessResultEntity = new BusinessResultEntity();
        businessResultEntity.setChannelCode(appointmentRecordEntity.getChannelCode());
        businessResultEntity.setBusinessType(new Byte(BusinessTypeEnums.PAI_CONFIRM.getValue().toString()));
        businessResultEntity.setHisRequest(JSON.toJSONString(gatewayRequest));
        businessResultMapper.insertSelective(businessResultEntity);
        if (null != payRegistrationResGatewayResponse) {
            businessResultEntity.setErrorCode(payRegistrationResGatewayResponse.getErrCode());
            businessResultEntity.setErrorMsg(payRegistrationResGatewayResponse.getMsg());
            businessResultEntity.setTransationId(payRegistrationResGatewayResponse.getTransactionId());
        }
        businessResultEntity.setHisResponse(JSON.toJSONString(payRegistrationResGatewayResponse));
        businessResultEntity.setStatus(new Byte("0"));
        businessResultMapper.updateByPrimaryKeySelective(businessResultEntity);
        String deptCode = appointmentRecordEntity.getDeptCode();

        PayRegistrationRes dayRegisterRes = payRegistrationResGatewayResponse.getData();

        updateHisReturnMsg(appointmentRecordEntity, dayRegisterRes);

        updateAppointmentPayorder(appointmentRecordEntity, payOrderEntity, dayRegisterRes);
        ServicePayBillEntity servicePayBillEntity = new ServicePayBillEntity();
        servicePayBillEntity.setBillType(ServiceBillTypeEnum.PAY_BILL.getValue());
        servicePayBillEntity.setStatus(ServicePayBillStatusEnum.PAID.getValue());
        servicePayBillEntity.setAppCode(serviceMerchantConfigEntity.getAppCode());
        servicePayBillEntity.setOrganId(appointmentRecordEntity.getHospitalCode());
        servicePayBillEntity.setWorkServiceCode(serviceMerchantConfigEntity.getBizSysSeq());
        servicePayBillEntity.setApplyCode(serviceMerchantConfigEntity.getMerchantSeq());
        servicePayBillEntity.setTradeNo(appointmentRecordEntity.getPayTransationId());
        servicePayBillEntity.setOutTradeNo(responseNotifyRestVoParam.getOrderNo());
        servicePayBillEntity.setTradeStatus("SUCCESS");
        servicePayBillEntity.setOrderAmount(appointmentRecordEntity.getRegFee().doubleValue());
        servicePayBillEntity.setDealAmount(appointmentRecordEntity.getRegFee().doubleValue());
        servicePayBillEntity.setServiceCode(serviceMerchantConfigEntity.getAppCode() +
                "_" + serviceMerchantConfigEntity.getOrganName() + "_" + serviceMerchantConfigEntity.getBizSysSeq());
        servicePayBillEntity.setDealTradeNo(appointmentRecordEntity.getPayTransationId());
        servicePayBillMapper.insertSelective(servicePayBillEntity);
        //挂号成功推送智能消息
        taskExecutor.execute(() -> {
            // The push runs on taskExecutor; an exception from it is not caught here.
            pushService.appointmentSuccessMsgPush(appointmentRecordEntity);
        });
    }

    /**
     * Books a future appointment for an already paid record. It upserts the pay order, returns
     * unless the record is WAIT_PAY, marks the record WAIT_HIS_CONFIRM, and confirms with his
     * through payAppointmentPayToHis. That method throws on failure, so the bill and the push
     * follow only a confirmed booking. Trade number, out trade number and deal trade number of the
     * bill are all payTransationId.
     */
    public void registerBooking(AppointmentRecordEntity appointmentRecordEntity) throws AppointmentException {
        ServiceMerchantConfigEntity serviceMerchantConfigEntity = serviceMerchantConfigMapper.
                selectByMerSeqAndSysSeq(propertiesConstant.getMchCode(), propertiesConstant.getBizSysSeq());
        Integer appointStatus = appointmentRecordEntity.getAppointStatus();
        ResponseNotifyRestVo responseNotifyRestVoParm = new ResponseNotifyRestVo();
        responseNotifyRestVoParm.setOrderNo(appointmentRecordEntity.getPayTransationId());
        AppointmentPayorderEntity payOrderEntity = saveAppointmentPayorder(responseNotifyRestVoParm, appointmentRecordEntity);
        //当订单状态为待支付时,发起支付确认流程,否则略过
        if (!(AppointmentStatusEnum.WAIT_PAY.getValue().intValue() == appointmentRecordEntity.getAppointStatus().intValue())) {
            return;
        }
        log.info("*************1 支付成功，待his方确认");
        //修改订单
        waitHisConfirm(responseNotifyRestVoParm, appointmentRecordEntity);
        // 调用his确认预约挂号
        payAppointmentPayToHis(appointmentRecordEntity, responseNotifyRestVoParm, payOrderEntity);
        //保存服务账单
        ServicePayBillEntity servicePayBillEntity = new ServicePayBillEntity();
        servicePayBillEntity.setBillType(ServiceBillTypeEnum.PAY_BILL.getValue());
        servicePayBillEntity.setStatus(ServicePayBillStatusEnum.PAID.getValue());
        servicePayBillEntity.setAppCode(serviceMerchantConfigEntity.getAppCode());
        servicePayBillEntity.setOrganId(appointmentRecordEntity.getHospitalCode());
        servicePayBillEntity.setWorkServiceCode(serviceMerchantConfigEntity.getBizSysSeq());
        servicePayBillEntity.setApplyCode(serviceMerchantConfigEntity.getMerchantSeq());
        servicePayBillEntity.setTradeNo(responseNotifyRestVoParm.getOrderNo());
        servicePayBillEntity.setOutTradeNo(responseNotifyRestVoParm.getOrderNo());
        servicePayBillEntity.setTradeStatus("SUCCESS");
        servicePayBillEntity.setOrderAmount(appointmentRecordEntity.getRegFee().doubleValue());
        servicePayBillEntity.setDealAmount(appointmentRecordEntity.getRegFee().doubleValue());
        servicePayBillEntity.setServiceCode(serviceMerchantConfigEntity.getAppCode() +
                "_" + serviceMerchantConfigEntity.getOrganName() + "_" + serviceMerchantConfigEntity.getBizSysSeq());
        servicePayBillEntity.setDealTradeNo(responseNotifyRestVoParm.getOrderNo());
        servicePayBillMapper.insertSelective(servicePayBillEntity);
        //挂号成功推送消息
        taskExecutor.execute(() -> {
            pushService.appointmentSuccessMsgPush(appointmentRecordEntity);
        });

    }

    /**
     * Confirms a paid booking with his and returns the sysAppointmentId. The business result row
     * records the request and the response. A null response or a code other than "1" triggers
     * appointRefund. The record becomes ALREADY_REFUND_CONFIRM when the refund answers code "1"
     * and LAUNCH_AUTO_REFUND_FAIL otherwise, and the method then throws AppointmentException. On
     * success, the record and the pay order are updated and the booking lock key is deleted.
     */
    public String payAppointmentPayToHis(AppointmentRecordEntity appointmentRecordEntity, ResponseNotifyRestVo responseNotifyRestVo, AppointmentPayorderEntity payOrderEntity) throws AppointmentException {
        log.info("挂号确认==============");
        GatewayRequest<ConfirmRegisterReq> gatewayRequest = buildPayRegistrationReq(appointmentRecordEntity, responseNotifyRestVo);
        log.info("gatewayRequest=============={}", gatewayRequest);
        BusinessResultEntity businessResultEntity = new BusinessResultEntity();
        businessResultEntity.setChannelCode(appointmentRecordEntity.getChannelCode());
        businessResultEntity.setBusinessType(new Byte(BusinessTypeEnums.PAI_CONFIRM.getValue().toString()));
        businessResultEntity.setHisRequest(JSON.toJSONString(gatewayRequest));
        businessResultMapper.insertSelective(businessResultEntity);
        log.info("预约挂号支付his确认 入参 PayRegistrationReq{}", gatewayRequest.getBody());
        GatewayResponse<ConfirmRegisterRes> gatewayResponse = appointApi.confirmRegister(gatewayRequest);
        if (null != gatewayResponse) {
            businessResultEntity.setErrorCode(gatewayResponse.getErrCode());
            businessResultEntity.setErrorMsg(gatewayResponse.getMsg());
            businessResultEntity.setTransationId(gatewayResponse.getTransactionId());
        }
        businessResultEntity.setHisResponse(JSON.toJSONString(gatewayResponse));
        businessResultEntity.setStatus(new Byte("0"));
        businessResultMapper.updateByPrimaryKeySelective(businessResultEntity);
        log.info("预约挂号支付his确认 出参 PayRegistrationRes{}", JSON.toJSONString(gatewayResponse));
        serviceMerchantConfigMapper.selectByMerSeqAndSysSeq(propertiesConstant.getMchCode(), propertiesConstant.getBizSysSeq());
        if (gatewayResponse == null) {
            // Only the record is read by appointRefund here, so null notification and config
            // arguments are passed.
            BaseResponse<String> baseResponse = appointRefund(appointmentRecordEntity, null, null);
            if ("1".equals(baseResponse.getCode())) {
                appointmentRecordEntity.setAppointStatus(AppointmentStatusEnum.ALREADY_REFUND_CONFIRM.getValue());
                appointmentRecordEntity.setRemark("请求his不通,退款");
            } else {
                appointmentRecordEntity.setAppointStatus(AppointmentStatusEnum.LAUNCH_AUTO_REFUND_FAIL.getValue());
                appointmentRecordEntity.setRemark("请求his不通，退款" + AppointmentStatusEnum.LAUNCH_AUTO_REFUND_FAIL.getDisplay());
            }
            appointmentRecordMapper.updateByPrimaryKeySelective(appointmentRecordEntity);
            log.error("预约挂号支付his确认 PayRegistrationRes -> his请求无响应");
            throw new AppointmentException("请求his不通");
        }


        if (!"1".equals(gatewayResponse.getCode())) {
            BaseResponse<String> baseResponse = appointRefund(appointmentRecordEntity, null, null);
            if ("1".equals(baseResponse.getCode())) {
                appointmentRecordEntity.setAppointStatus(AppointmentStatusEnum.ALREADY_REFUND_CONFIRM.getValue());
                appointmentRecordEntity.setRemark(gatewayResponse.getMsg());
            } else {
                appointmentRecordEntity.setAppointStatus(AppointmentStatusEnum.LAUNCH_AUTO_REFUND_FAIL.getValue());
                appointmentRecordEntity.setRemark(gatewayResponse.getMsg() + AppointmentStatusEnum.LAUNCH_AUTO_REFUND_FAIL.getDisplay());
            }
            appointmentRecordMapper.updateByPrimaryKeySelective(appointmentRecordEntity);
            log.error("预约挂号支付his确认 PayRegistrationRes -> his查询失败 err_code:{},mag:{}", gatewayResponse.getErrCode(), gatewayResponse.getMsg());
            throw new AppointmentException(gatewayResponse.getMsg());
        } else {
            ConfirmRegisterRes payRegistrationRes = gatewayResponse.getData();

            UpdatePayAppointmentRecordVoReq updatePayAppointment = new UpdatePayAppointmentRecordVoReq();
            updatePayAppointment.setPayPostId(appointmentRecordEntity.getPayTransationId());
            updatePayAppointment.setPayTransationId(appointmentRecordEntity.getPayTransationId());
            // The stored channel is the display text PayChannelEnum gives for "WECHAT", whatever
            // channel the notification named.
            updatePayAppointment.setPayChannel(PayChannelEnum.getDisplay("WECHAT"));
            updatePayAppointment.setAppointNo(null == payRegistrationRes ? null : payRegistrationRes.getBookingNo());
            updatePayAppointment.setAdmAdress(null == payRegistrationRes ? null : payRegistrationRes.getAdmitAddress());

            if (null != payRegistrationRes) {
                updatePayAppointment.setAppointNo(payRegistrationRes.getNo());
                updatePayAppointment.setReceptId(payRegistrationRes.getAppointId());
            }
            updatePayAppointment.setAppointStatus(AppointmentStatusEnum.PAY.getValue());
            updatePayAppointment.setSysAppointmentId(appointmentRecordEntity.getSysAppointmentId());
            updatePayAppointment.setPayChannelCode(null == payRegistrationRes ? null : payRegistrationRes.getBookingNo());
            updatePayAppointment.setRemark("支付成功，his挂号确认成功");
            log.info("redis解锁key为{}", REDIS_PAY_LOCK + appointmentRecordEntity.getPatientCardNo() + "-" + appointmentRecordEntity.getDeptCode() + "-" + appointmentRecordEntity.getDocCode() + appointmentRecordEntity.getAdmDate());
            // The key matches the layout at REDIS_PAY_LOCK. For example, card C1, department D1
            // and doctor X1 give "HBBD-YYGH-SH-C1-D1-X1" followed directly by admDate. The delete
            // result is only logged.
            Boolean delete = redisTemplate.delete(REDIS_PAY_LOCK + appointmentRecordEntity.getPatientCardNo() + "-" + appointmentRecordEntity.getDeptCode() + "-" + appointmentRecordEntity.getDocCode() + appointmentRecordEntity.getAdmDate());
            log.info("号源解锁后 需要同步删除redis key 当前删除redis key结果 - > {}", delete);
            updatePayAppointmentRecord(updatePayAppointment);

            payOrderEntity.setUserId(appointmentRecordEntity.getUserId());
            payOrderEntity.setHospitalCode(appointmentRecordEntity.getHospitalCode());
            payOrderEntity.setChannelCode(appointmentRecordEntity.getChannelCode());
            payOrderEntity.setPatientId(appointmentRecordEntity.getPatientId());
            payOrderEntity.setPaymentSeq(appointmentRecordEntity.getPayChannelCode());
            appointmentPayOrderMapper.updateByPrimaryKey(payOrderEntity);
            return appointmentRecordEntity.getSysAppointmentId();
        }
    }

    private void updatePayAppointmentRecord(UpdatePayAppointmentRecordVoReq updatePayAppointmentRecordVoReq) {
        appointmentRecordMapper.updatePayAppointmentRecord(updatePayAppointmentRecordVoReq);
    }

    /**
     * Builds the his "PayRegistrationReq" request. For the "ALIPAY" channel, the platform tradeNo
     * fills the flow number, order number, trans number and order id. For any other or missing
     * channel, the flow number is payTransationId and the others take orderNo. Locally built
     * notifications have no channel, so they take the second branch. The transaction id is the
     * current epoch milliseconds, not a snowflake id.
     */
    private GatewayRequest<ConfirmRegisterReq> buildPayRegistrationReq(AppointmentRecordEntity appointmentRecordEntity, ResponseNotifyRestVo responseNotifyRestVo) {
        GatewayRequest<ConfirmRegisterReq> gatewayRequest = new GatewayRequest<>();
        ConfirmRegisterReq payRegistrationReq = new ConfirmRegisterReq();
        PayRegistrationMsg payRegistrationMsg = new PayRegistrationMsg();
        log.info("当前支付方式为->{}", responseNotifyRestVo.getPayChannel());

        if (null != responseNotifyRestVo.getPayChannel() && responseNotifyRestVo.getPayChannel().equals("ALIPAY")) {
            payRegistrationReq.setPayChannel(responseNotifyRestVo.getPayChannel());
            payRegistrationReq.setFlowNo(responseNotifyRestVo.getTradeNo());
            payRegistrationReq.setOrderNumber(responseNotifyRestVo.getTradeNo());
            payRegistrationReq.setTransNo(responseNotifyRestVo.getTradeNo());
            payRegistrationMsg.setOrderid(responseNotifyRestVo.getTradeNo());
            payRegistrationReq.setMark(appointmentRecordEntity.getSeeNo());
        } else {
            payRegistrationReq.setPayChannel(responseNotifyRestVo.getPayChannel());
            payRegistrationReq.setFlowNo(appointmentRecordEntity.getPayTransationId());
            payRegistrationReq.setOrderNumber(responseNotifyRestVo.getOrderNo());
            payRegistrationReq.setTransNo(responseNotifyRestVo.getOrderNo());
            payRegistrationMsg.setOrderid(responseNotifyRestVo.getOrderNo());

        }
        payRegistrationReq.setCardNo(appointmentRecordEntity.getPatientCardNo());
        payRegistrationReq.setPatientName(appointmentRecordEntity.getPatientName());
        payRegistrationReq.setMark(appointmentRecordEntity.getSeeNo());
        payRegistrationReq.setRegFee(appointmentRecordEntity.getRegFee().toString());
        payRegistrationReq.setRelaPhone(appointmentRecordEntity.getPatientPhone());
        payRegistrationReq.setIdNo(appointmentRecordEntity.getPatientIdCard());
        payRegistrationReq.setSchemaId(appointmentRecordEntity.getScheduleHisId());
        payRegistrationReq.setSortId(appointmentRecordEntity.getTakeTime());
        payRegistrationReq.setIsFirst("1");
        // admTimeRange must hold "begin-end". For example, "08:00-08:30" gives begin "08:00" and
        // end "08:30". Without a "-" the split yields one part and reading index 1 throws.
        String admTimeRange = appointmentRecordEntity.getAdmTimeRange();
        String[] split = admTimeRange.split("-");
        payRegistrationReq.setBeginTime(split[0]);
        payRegistrationReq.setEndTime(split[1]);

        payRegistrationMsg.setPayment(appointmentRecordEntity.getPayAmount());
        payRegistrationMsg.setSuccess(SUCCESS);

        gatewayRequest.setBody(payRegistrationReq);
        gatewayRequest.setChannelName(ChannelEnum.getDisplay(appointmentRecordEntity.getChannelCode()));
        gatewayRequest.setChannel(appointmentRecordEntity.getChannelCode());
        gatewayRequest.setOrganCode(appointmentRecordEntity.getHospitalCode());
        gatewayRequest.setKeyWord("PayRegistrationReq");
        gatewayRequest.setTransactionId(String.valueOf(System.currentTimeMillis()));
        return gatewayRequest;
    }

    /**
     * Creates an outpatient guide entity with a fresh snowflake id, the his remark as guide text,
     * the current time for creation and update, and the patient and organ fields copied from the
     * business order.
     */
    private OpGuideEntity buildOpGuideEntity(OpBusinessOrderEntity opBusinessOrderEntity, GatewayResponse<ComfirmPayNewRes> gatewayResponse) {
        OpGuideEntity opGuideEntity = new OpGuideEntity();
        Date now = new Date();
        opGuideEntity.setGuideInfoId(String.valueOf(snowflakeIdWorker.nextId()));
        opGuideEntity.setGuideInfo(gatewayResponse.getData().getRemark());
        opGuideEntity.setCreateTime(now);
        opGuideEntity.setUpdateTime(now);
        opGuideEntity.setOutPatientId(opBusinessOrderEntity.getOutPatientId());
        opGuideEntity.setAdmId(opBusinessOrderEntity.getAdmId());
        opGuideEntity.setPatientId(opBusinessOrderEntity.getPatientId());
        opGuideEntity.setPatientOrganId(opBusinessOrderEntity.getPatientOrganId());
        opGuideEntity.setCardNo(opBusinessOrderEntity.getCardNo());
        opGuideEntity.setCardId(opBusinessOrderEntity.getCardId());
        opGuideEntity.setUserId(opBusinessOrderEntity.getUserId());
        opGuideEntity.setOrganCode(opBusinessOrderEntity.getOrganCode());
        opGuideEntity.setOrganName(opBusinessOrderEntity.getOrganName());

        return opGuideEntity;
    }

    /**
     * Calls the his outpatient charge confirmation. It returns the response only when code is "1"
     * and data is present; otherwise it throws OutpatientPaymentException carrying the his
     * message.
     */
    private GatewayResponse<ComfirmPayNewRes> comfirmPayNew(GatewayRequest<ComfirmPayNewReq> gatewayRequest) throws OutpatientPaymentException {
        log.info("门诊收费确认接口,请求his参数 gatewayRequest:{}", gatewayRequest);
        GatewayResponse<ComfirmPayNewRes> gatewayResponse = outpatientPaymentApi.comfirmPayNew(gatewayRequest);
        log.info("门诊收费确认接口 gatewayResponse ->{}" + gatewayResponse.toString()
                + gatewayResponse.getCode() + gatewayResponse.getMsg() + gatewayResponse.getData());
        if (gatewayResponse == null) {
            log.error("门诊收费确认接口 comfirmPayNew -> his请求无响应");
            throw new OutpatientPaymentException(gatewayResponse.getMsg());
        }
        if (!"1".equals(gatewayResponse.getCode())) {
            log.error("门诊收费确认接口 comfirmPayNew -> his请求失败 err_code:{},mag:{}", gatewayResponse.getErrCode(), gatewayResponse.getMsg());
            throw new OutpatientPaymentException(gatewayResponse.getMsg());
        }
        if (gatewayResponse.getData() == null) {
            log.error("门诊收费确认接口 comfirmPayNew -> his响应实体异常");
            throw new OutpatientPaymentException(gatewayResponse.getMsg());
        }
        log.info("gatewayResponse.getData():" + gatewayResponse.getData().toString());
        ComfirmPayNewRes comfirmPayNewRes = gatewayResponse.getData();
        if (null == comfirmPayNewRes) {
            log.error("门诊收费确认接口 comfirmPayNew -> his返回导诊信息为空");
            throw new OutpatientPaymentException("his返回导诊信息为空");
        }
        return gatewayResponse;
    }


    /**
     * Builds a "comfirmPayNew" request from the stored orders and the notification. The admission
     * id is the id, the recharge order's paymentSeq is the pay channel, and the receipt id becomes
     * the prescription numbers. The payment message carries the platform tradeNo, the deal money
     * and the full pay time string.
     */
    private GatewayRequest<ComfirmPayNewReq> buildComfirmPayNewReq(OpBusinessOrderEntity opBusinessOrderEntity,
                                                                   OpRechargePaymentOrderEntity opRechargePaymentOrderEntity,
                                                                   ResponseNotifyRestVo responseNotifyRestVo) {
        //缴费信息
        ComfirmPayNewReq comfirmPayNewReq = new ComfirmPayNewReq();
        comfirmPayNewReq.setId(opBusinessOrderEntity.getAdmId());
        comfirmPayNewReq.setAmount(opBusinessOrderEntity.getMoney().toString());
        comfirmPayNewReq.setPaychannel(opRechargePaymentOrderEntity.getPaymentSeq());
        comfirmPayNewReq.setFlowNo(opBusinessOrderEntity.getOutPatientId());
        comfirmPayNewReq.setPrescriptionNos(opBusinessOrderEntity.getReceiptId());
        comfirmPayNewReq.setCardNo(opBusinessOrderEntity.getCardNo());

        //支付信息
        ComfirmPayNewReqMsg comfirmPayNewReqMsg = new ComfirmPayNewReqMsg();
        comfirmPayNewReqMsg.setOrderid(responseNotifyRestVo.getTradeNo());
        comfirmPayNewReqMsg.setPayment(opRechargePaymentOrderEntity.getDealMoney().toString());
        comfirmPayNewReqMsg.setAccdate(DateUtils.dateToFullString(responseNotifyRestVo.getPayTime()));
        comfirmPayNewReq.setRespmsg(comfirmPayNewReqMsg);

        GatewayRequest<ComfirmPayNewReq> gatewayRequest = new GatewayRequest<>();
        gatewayRequest.setKeyWord("comfirmPayNew");
        gatewayRequest.setChannelName(ChannelEnum.getDisplay(opBusinessOrderEntity.getChannelCode()));
        gatewayRequest.setChannel(opBusinessOrderEntity.getChannelCode());
        gatewayRequest.setOrganCode(propertiesConstant.getOrganCode());
        gatewayRequest.setBody(comfirmPayNewReq);
        gatewayRequest.setTransactionId(String.valueOf(snowflakeIdWorker.nextId()));
        return gatewayRequest;
    }


    /**
     * Reports a completed refund to his's "refundResult" endpoint, with the given order number as
     * flow number plus the refund number and refund money from the notification. The result is
     * true only when the response reports success and its data state is "1".
     */
    private boolean refundCallBackToHis(ResponseRefundNotifyRestVo responseRefundNotifyRestVo,
                                        String orderNo, String trandNo, String refundSerialNo) {
        GatewayRequest<RefundCallBackReq> gatewayRequest = new GatewayRequest<>();
        RefundCallBackReq refundCallBackReq = new RefundCallBackReq();
        refundCallBackReq.setFlowNo(orderNo);
        refundCallBackReq.setRefundTrandNo(responseRefundNotifyRestVo.getRefundNo());
        refundCallBackReq.setMoney(String.valueOf(responseRefundNotifyRestVo.getRefundMoney()));
        gatewayRequest.setBody(refundCallBackReq);
        gatewayRequest.setChannel(responseRefundNotifyRestVo.getPayChannel());
        gatewayRequest.setOrganCode(propertiesConstant.getOrganCode());
        gatewayRequest.setKeyWord("refundResult");
        gatewayRequest.setTransactionId(String.valueOf(snowflakeIdWorker.nextId()));
        log.info("挂号退款回调请求his入参：" + JSON.toJSONString(gatewayRequest));
        GatewayResponse<RefundCallBackRes> refundCallBack = hisBillApi.refundCallBack(gatewayRequest);
        log.info("挂号退款回调请求his入参：" + JSON.toJSONString(gatewayRequest));
        if (refundCallBack.isSuccess() && "1".equals(refundCallBack.getData().getState())) {
            return true;
        }
        return false;
    }

    /**
     * When his rejects the outpatient refund result, the business order's remark is set to
     * "退款成功，回调his失败". The whole entity is then written with updateByPrimaryKey.
     */
    private void outPatientRepeatCallBackHis(ResponseRefundNotifyRestVo responseNotifyRestVo, OpBusinessOrderEntity opBusinessOrderEntity,
                                             OpRechargePaymentOrderEntity opRechargePaymentOrderEntity, String refundSerialNo) {
        boolean flag = refundCallBackToHis(responseNotifyRestVo, opBusinessOrderEntity.getOutPatientId(), opRechargePaymentOrderEntity.getPayBillNo(), refundSerialNo);
        if (!flag) {
            //记录异常信息
            opBusinessOrderEntity.setRemark("退款成功，回调his失败");
            opBusinessOrderEntityMapper.updateByPrimaryKey(opBusinessOrderEntity);
        }
    }

    /**
     * The inpatient variant keys the his report on the deposit's order sequence and records the
     * same remark on failure with a full updateByPrimaryKey.
     */
    private void inHospRepeatCallBackHis(ResponseRefundNotifyRestVo responseNotifyRestVo, InpatientDepositDetailEntity inpatientDepositDetailEntity,
                                         String trandNo, String refundSerialNo) {
        boolean flag = refundCallBackToHis(responseNotifyRestVo, inpatientDepositDetailEntity.getOrderSeq(), trandNo, refundSerialNo);
        //记录异常信息
        if (!flag) {
            inpatientDepositDetailEntity.setRemark("退款成功，回调his失败");
            inpatientDepositDetailEntityMapper.updateByPrimaryKey(inpatientDepositDetailEntity);
        }
    }

    /**
     * The appointment variant keys the his report on sysAppointmentId and records the failure
     * remark with a selective update, so only non-null fields are written.
     */
    private void appointRepeatCallBackHis(ResponseRefundNotifyRestVo responseNotifyRestVo, AppointmentRecordEntity appointmentRecordEntity,
                                          String refundSerialNo) {
        boolean flag = refundCallBackToHis(responseNotifyRestVo, appointmentRecordEntity.getSysAppointmentId(), appointmentRecordEntity.getPayTransationId(), refundSerialNo);
        if (!flag) {
            //记录异常信息
            appointmentRecordEntity.setRemark("退款成功，回调his失败");
            appointmentRecordMapper.updateByPrimaryKeySelective(appointmentRecordEntity);
        }
    }
}
