/*
 * Settles payment-success notices for appointment registration, outpatient fees, inpatient
 * deposits and medical-record orders. It does this by confirming each payment with the hospital's
 * HIS and updating the local order tables. A handler loads the order and, depending on its path,
 * verifies the notice signature against the merchant config of its business system. It then stops
 * repeats by a status check, a Redis lock or a callback table, marks the order as waiting for HIS
 * confirmation, calls the HIS, and on success marks the order paid and inserts a
 * ServicePayBillEntity bill row. Insurance paths read request data cached in Redis under prefixed
 * keys and poll a settlement query before confirming with the HIS. Several registration paths
 * request a refund through the pay platform when the HIS rejects a paid registration, and record
 * the refund result in the appointment status. Replay entry points rebuild a notice from a HIS
 * order query or a stored record and run the same steps.
 */
package com.tormeria.wisdommedical.service.impl;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.collection.CollectionUtil;
import cn.hutool.core.convert.Convert;
import cn.hutool.core.date.DateUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.http.HttpUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.alibaba.fastjson2.JSONReader;
import com.alibaba.fastjson2.JSONWriter;
import com.alibaba.fastjson2.TypeReference;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.tormeria.api.AppointmentClient;
import com.tormeria.api.HospitalizationCline;
import com.tormeria.api.OutpatientPaymentClient;
import com.tormeria.framework.response.BaseResponse;
import com.tormeria.framework.utils.IdCardUtil;
import com.tormeria.his.api.AppointApi;
import com.tormeria.his.pojo.vo.appoint.ConfirmRegisterReq;
import com.tormeria.his.pojo.vo.appoint.ConfirmRegisterRes;
import com.tormeria.his.pojo.vo.appoint.DayRegisterMsg;
import com.tormeria.his.pojo.vo.appoint.DayRegisterReq;
import com.tormeria.his.model.appoint.DayRegisterRes;
import com.tormeria.his.model.appoint.PayRegistrationMsg;
import com.tormeria.his.model.appoint.PayRegistrationReq;
import com.tormeria.his.model.appoint.PayRegistrationRes;
import com.tormeria.his.model.base.FrontRequest;
import com.tormeria.his.model.base.FrontResponse;
import com.tormeria.his.pojo.vo.base.GatewayRequest;
import com.tormeria.his.pojo.vo.base.GatewayResponse;
import com.tormeria.his.model.hospitalization.DepositReq;
import com.tormeria.his.pojo.vo.hospitalization.DepositRes;
import com.tormeria.his.model.hospitalization.respmsg.DepositRespmsg;
import com.tormeria.his.model.outpatient.ComfirmPayNewReq;
import com.tormeria.his.pojo.vo.outpatient.ComfirmPayNewRes;
import com.tormeria.his.model.outpatient.ComfirmPayYbNewReq;
import com.tormeria.his.model.outpatient.DetailsUploadResDTO;
import com.tormeria.his.model.outpatient.HisDetailsUploadReq;
import com.tormeria.his.model.outpatient.OutpatientYbPaymentResDTO;
import com.tormeria.his.model.outpatient.YbSettlementResultsRes;
import com.tormeria.his.model.outpatient.respmsg.ComfirmPayNewReqMsg;
import com.tormeria.his.model.outpatient.respmsg.ComfirmPaySetldetailYbNewReq;
import com.tormeria.wisdommedical.common.constant.ProPropertiesConstant;
import com.tormeria.wisdommedical.common.enums.AppointmentStatusEnum;
import com.tormeria.wisdommedical.common.enums.BusinessTypeEnums;
import com.tormeria.wisdommedical.common.enums.ChannelEnum;
import com.tormeria.wisdommedical.common.enums.DayAppointRefundCodeEnum;
import com.tormeria.wisdommedical.common.enums.PayChannelEnum;
import com.tormeria.wisdommedical.common.enums.RefundStatusEnum;
import com.tormeria.wisdommedical.common.enums.ServiceBillTypeEnum;
import com.tormeria.wisdommedical.common.enums.ServicePayBillStatusEnum;
import com.tormeria.wisdommedical.common.enums.medical.BusinessOrderStatusEnum;
import com.tormeria.wisdommedical.exception.AppointmentException;
import com.tormeria.wisdommedical.exception.InHospitalException;
import com.tormeria.wisdommedical.exception.OutpatientPaymentException;
import com.tormeria.wisdommedical.gateway.GateWayCommonUtil;
import com.tormeria.wisdommedical.gateway.RouteEnum;
import com.tormeria.wisdommedical.mapper.AppointmentPayorderMapper;
import com.tormeria.wisdommedical.mapper.AppointmentRecordMapper;
import com.tormeria.wisdommedical.mapper.BusinessResultMapper;
import com.tormeria.wisdommedical.mapper.InpatientDepositDetailEntityMapper;
import com.tormeria.wisdommedical.mapper.InpatientPayorderEntityMapper;
import com.tormeria.wisdommedical.mapper.OpBusinessOrderDetailEntityMapper;
import com.tormeria.wisdommedical.mapper.OpBusinessOrderEntityMapper;
import com.tormeria.wisdommedical.mapper.OpGuideEntityMapper;
import com.tormeria.wisdommedical.mapper.OpRechargePaymentOrderEntityMapper;
import com.tormeria.wisdommedical.mapper.PaymentHistoryMapper;
import com.tormeria.wisdommedical.mapper.ScheduleDetailRecordMapper;
import com.tormeria.wisdommedical.mapper.ScheduleRecordMapper;
import com.tormeria.wisdommedical.mapper.ServiceMerchantConfigMapper;
import com.tormeria.wisdommedical.mapper.ServicePayBillMapper;
import com.tormeria.wisdommedical.model.AppointmentPayorderEntity;
import com.tormeria.wisdommedical.model.AppointmentRecordEntity;
import com.tormeria.wisdommedical.model.BusinessResultEntity;
import com.tormeria.wisdommedical.model.InpatientDepositDetailEntity;
import com.tormeria.wisdommedical.model.OpBusinessOrderEntity;
import com.tormeria.wisdommedical.model.OpGuideEntity;
import com.tormeria.wisdommedical.model.OpRechargePaymentOrderEntity;
import com.tormeria.wisdommedical.model.PaymentHistory;
import com.tormeria.wisdommedical.model.ServiceMerchantConfigEntity;
import com.tormeria.wisdommedical.model.ServicePayBillEntity;
import com.tormeria.wisdommedical.pojo.YB.BaseMoveResponse;
import com.tormeria.wisdommedical.pojo.YB.CreatePayMedicalOrderRequest;
import com.tormeria.wisdommedical.pojo.YB.OutpatientYbPaymentCallback;
import com.tormeria.wisdommedical.alipay.response.QueryMedicalSettlementOrderExtData;
import com.tormeria.wisdommedical.common.enums.MedicalAppointmentStatusEnum;
import com.tormeria.wisdommedical.mapper.MedicalAppointmentInfoMapper;
import com.tormeria.wisdommedical.mapper.PaymentCallbackMapper;
import com.tormeria.wisdommedical.model.MedicalAppointmentInfoEntity;
import com.tormeria.wisdommedical.model.PaymentCallback;
import com.tormeria.wisdommedical.pojo.YB.QueryMedicalSettlementOrderRequest;
import com.tormeria.wisdommedical.pojo.YB.QueryMedicalSettlementOrderResponse;
import com.tormeria.wisdommedical.pojo.YB.ResultResponse;
import com.tormeria.wisdommedical.pojo.YB.TencentNotifyResponse;
import com.tormeria.wisdommedical.pojo.YB.YbQueryMedicalSettlementOrderRequest;
import com.tormeria.wisdommedical.pojo.dto.InHospDepostPayCallDTO;
import com.tormeria.wisdommedical.pojo.vo.ICBCNoticeBizContentVo;
import com.tormeria.wisdommedical.pojo.vo.PayPlatformCallBackVoRes;
import com.tormeria.wisdommedical.pojo.vo.RequestRefundOrderVoReq;
import com.tormeria.wisdommedical.pojo.vo.ResponseNotifyRestVo;
import com.tormeria.wisdommedical.pojo.vo.ResponseRefundNotifyRestVo;
import com.tormeria.wisdommedical.pojo.vo.HealthRegisteredReqVo;
import com.tormeria.wisdommedical.pojo.vo.HealthRegisteredResVo;
import com.tormeria.wisdommedical.pojo.vo.PayCallBackVO;
import com.tormeria.wisdommedical.pojo.vo.UpdatePayAppointmentRecordVoReq;
import com.tormeria.wisdommedical.pojo.vo.UpdateStatusVoReq;
import com.tormeria.wisdommedical.service.RefundCallBackService;
import com.tormeria.wisdommedical.pojo.vo.repsvo.PaymentCallRepVo;
import com.tormeria.wisdommedical.pojo.vo.reqvo.HisRefundICBCReqVo;
import com.tormeria.wisdommedical.service.AppointmentService;
import com.tormeria.wisdommedical.service.InHospitalService;
import com.tormeria.wisdommedical.service.MedicalService;
import com.tormeria.wisdommedical.service.PayCallBackService;
import com.tormeria.wisdommedical.service.PushService;
import com.tormeria.wisdommedical.service.RefundService;
import com.tormeria.wisdommedical.util.DateUtils;
import com.tormeria.wisdommedical.util.EncryptionUtils;
import com.tormeria.wisdommedical.util.GetUserInfoUtil;
import com.tormeria.wisdommedical.util.HttpKit;
import com.tormeria.wisdommedical.util.RedisLock;
import com.tormeria.wisdommedical.util.SignUtil;
import com.tormeria.wisdommedical.util.SnowflakeIdWorker;
import com.tormeria.wisdommedical.util.XmlUtil;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.core.task.TaskExecutor;
import org.springframework.dao.DuplicateKeyException;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.stereotype.Service;

import redis.clients.jedis.JedisCluster;

/**
 * 描述:支付回调相关服务处理
 *
 */
@Service
public class PayCallBackServiceImpl  implements PayCallBackService {

    private static final Logger log = LoggerFactory.getLogger(PayCallBackServiceImpl.class);
    /**
     * Result code that outpatientYbPaymentCallback treats as a failed settlement query. A query
     * result carrying this code, or carrying no body, ends that callback before any HIS call is
     * made.
     */
    public static final String ACCEPT_REQUEST = "0";
    public static final String PAY_SUCCESS = "3";
    /**
     * Success flag placed in the PayRegistrationMsg of the registration requests built in this
     * class. It tells the HIS that the payment leg has completed.
     */
    public static final String SUCCESS = "Y";

    public static final String HIS_SUCCESS = "1";
    public static final byte TO_BE_PAID = 0;

    /**
     * Pay status stored on OpRechargePaymentOrderEntity rows when an outpatient notice is
     * accepted. It is set before the HIS confirmation, so a recharge row can read paid while its
     * business order is still waiting for confirmation.
     */
    public static final byte PAID = 1;

    /**
     * Appointment type that healthRegistered(HealthRegisteredReqVo) writes onto the record before
     * it calls the HIS.
     */
    public static final int HEALTH_APPOINTMENT = 3;
    /**
     * Prefix of the slot key that payAppointmentPayToHis deletes after a confirmed booking. The
     * full key is prefix + card number + '-' + dept + '-' + doctor + admission date, with no
     * separator before the date.
     */
    private final String REDIS_PAY_LOCK = "HBBD-YYGH-SH-";

    private final String redisKeyYbGetSettleInfo = "ybjs";

    private final String redisKeyMedicareRecords = "ybjl";

    /**
     * Prefix of the key that holds the hospital application number of an outpatient insurance
     * order. outpatientYbPaymentTencentCallback appends the order id, then copies the value onto
     * both the business order and the settlement request.
     */
    private final String  redisKeyYbMedOrgOrd = "medorgord";

    /**
     * Prefix of the key that holds the JSON of a cached insurance order request.
     * buildGetYbSettleInfoReq appends the order id and parses the value into
     * CreatePayMedicalOrderRequest to query the settlement.
     */
    private final String redisKeyMedicareRecordsCopy = "ybjlcopy";

    /**
     * Prefix of the short-lived duplicate-notice key for insurance XML notices. The serial number
     * is appended, and the key lives for 10 seconds.
     */
    private final String redisKeyYbLock = "yb_lock";

    /**
     * Base URL of the insurance service. buildGetYbSettleInfoReq appends the settlement-query path
     * to it.
     */
    @Value("${medicareServiceUrl}")
    private String medicareServiceUrl;
    @Autowired
    MedicalService medicalService;
    @Autowired
    private AppointmentRecordMapper appointmentRecordMapper;
    @Autowired
    private AppointApi appointApi;
    @Autowired
    private ScheduleDetailRecordMapper scheduleDetailRecordMapper;
    @Autowired
    private SnowflakeIdWorker snowflakeIdWorker;
    @Autowired
    private AppointmentPayorderMapper appointmentPayOrderMapper;

    /**
     * Prefix of the key read by buildQueryMedicalSettlementOrderRequest. With the out-trade number
     * appended, it yields the stored insurance order JSON whose pay order id and token drive the
     * settlement query.
     */
    private final String redisKeyMedicalInsuranceWithdrawal = "ybcx";
    /**
     * Prefix of the key that holds the HIS hospital serial number of an outpatient order. That
     * value is passed as medOrgOrd in the HIS insurance confirmation.
     */
    private final String yylsh = "yylsh";

    @Autowired
    private ScheduleRecordMapper scheduleRecordMapper;

    @Autowired
    private BusinessResultMapper businessResultMapper;

    @Autowired
    private AppointmentService appointmentService;

    @Autowired
    private OutpatientPaymentServiceImpl outpatientPaymentServiceImpl;
    @Autowired
    private PushService pushService;

    @Autowired
    private TaskExecutor taskExecutor;

    @Autowired
    private ProPropertiesConstant propertiesConstant;

    /**
     * Prefix of the key that holds the prepared HIS detail-upload request as JSON.
     * outpatientYbPaymentCallback appends the order id and stops if the value is blank.
     */
    private final String redisKeyYbHisPaymentDetails = "hisybjfmx";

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
    private RefundCallBackService refundCallBackService;

    @Autowired
    private OpGuideEntityMapper opGuideEntityMapper;

    @Autowired
    private RefundService refundService;

    @Autowired
    private OpBusinessOrderDetailEntityMapper opBusinessOrderDetailEntityMapper;

    @Autowired
    private GetUserInfoUtil getUserInfoUtil;

    @Autowired
    private ServiceMerchantConfigMapper serviceMerchantConfigMapper;

    @Autowired
    private ServicePayBillMapper servicePayBillMapper;

    @Autowired
    private MedicalAppointmentInfoMapper medicalAppointmentInfoMapper;

    @Autowired
    private PaymentCallbackMapper paymentCallbackMapper;

    @Autowired
    private RedisLock redisLock;

    @Autowired
    private OutpatientPaymentClient outpatientPaymentClient;

    @Autowired
    private HospitalizationCline hospitalizationCline;

    /**
     * Cluster client used for the ybcx, hisybjfmx and yylsh reads and for deleting per-order cache
     * keys. The StringRedisTemplate below handles the medorgord, ybjlcopy, yb_lock and slot keys.
     */
    @Autowired
    private JedisCluster jedisCluster;
    @Autowired
    AppointmentClient appointmentClient;

    @Autowired
    private StringRedisTemplate redisTemplate;

    @Autowired
    private PaymentHistoryMapper paymentHistoryMapper;


    /**
     * 当日挂号支付回调
     * @param responseNotifyRestVo
     */
    @Override
    public void dayAppointmentCallBack(ResponseNotifyRestVo responseNotifyRestVo) throws AppointmentException {
        // Handles a same-day registration notice. It writes the pay order, claims the appointment,
        // asks the HIS to register through appointmentClient, and on HIS failure refunds through
        // refundService. It checks no signature itself; payCallBackNotice and
        // newDayAppointmentCallBack both reach it with a notice they built.
        log.info("当日挂号支付回调responseNotifyRestVo: {}", JSON.toJSONString(responseNotifyRestVo.toString()));
        // The out-trade number of the notice is the system appointment id; every lookup below uses
        // it.
        String sysAppointmentId = responseNotifyRestVo.getOutTradeNo();
        // 1.查询出数据库缓存的当日挂号订单
        AppointmentRecordEntity appointmentRecordEntity = appointmentRecordMapper.selectBySysAppointId(sysAppointmentId);
        // 2.保存支付信息
        AppointmentPayorderEntity payOrderEntity = saveAppointmentPayorder(responseNotifyRestVo, appointmentRecordEntity);
        // The pay order is saved before this gate, so a repeated notice still reaches
        // saveAppointmentPayorder, which reuses the row when the trade number matches. The gate
        // then stops any record not in WAIT_PAY. The Redis lock on payCallBack: + id keeps two
        // notices from racing past the status check together. Because || short-circuits, the lock
        // is only tried for records still in WAIT_PAY.
        if (AppointmentStatusEnum.WAIT_PAY.getValue().intValue() != appointmentRecordEntity.getAppointStatus().intValue() || !redisLock.tryLock("payCallBack:" + sysAppointmentId, 30, TimeUnit.SECONDS)) {
            log.error("当前订单状态异常  无法进行最后结算 订单编号为->{},订单状态为->{}", sysAppointmentId, appointmentRecordEntity.getAppointStatus());
            return;
        }
        // 3.更新挂号表支付信息
        waitHisConfirm(responseNotifyRestVo, appointmentRecordEntity);
        // 4.请求his确认
        FrontRequest<DayRegisterReq> param = new FrontRequest<>();
        // Fields for the HIS day-register call come from the stored record. The patient id slot
        // receives the card number, and the time-arrange slot receives the current timestamp
        // string from DateUtil.now().
        DayRegisterReq dayRegisterReq = new DayRegisterReq();
        dayRegisterReq.setRbasId(appointmentRecordEntity.getAppointmentId());
        dayRegisterReq.setCardNo(appointmentRecordEntity.getPatientCardNo());
        dayRegisterReq.setPatientId(appointmentRecordEntity.getPatientCardNo());
        dayRegisterReq.setTimeArrangeId(DateUtil.now());
        dayRegisterReq.setDeptNo(appointmentRecordEntity.getDeptCode());
        dayRegisterReq.setDoctorNo(appointmentRecordEntity.getDocCode());
        dayRegisterReq.setRegFee(appointmentRecordEntity.getRegFee().toString());
        dayRegisterReq.setTreatFee(appointmentRecordEntity.getServiceFee().toString());
        dayRegisterReq.setOtherFee(appointmentRecordEntity.getScheduleLevelName());
        DayRegisterMsg dayRegisterMsg = new DayRegisterMsg();
        // Bank section of the request: the amount comes from the notice, our appointment id is the
        // bank transaction number, and the notice's deal number is the bank serial. The date and
        // time are the current ones, not the notice pay time.
        dayRegisterMsg.setBankTranAmt(responseNotifyRestVo.getTotalAmount().toString());
        dayRegisterMsg.setBankTranNo(appointmentRecordEntity.getSysAppointmentId());
        dayRegisterMsg.setBankPNo(responseNotifyRestVo.getDealTradeNo());
        dayRegisterMsg.setBankTranDate(DateUtil.today());
        dayRegisterMsg.setBankTranTime(DateUtil.formatTime(DateUtil.date()));
        dayRegisterMsg.setAutoTranNo(responseNotifyRestVo.getOutTradeNo());
        dayRegisterReq.setRespMsg(dayRegisterMsg);
        param.setBody(dayRegisterReq);
        // 向his发起当日挂号进行存储请求信息
        BusinessResultEntity businessResultEntity = new BusinessResultEntity();
        // The audit row is inserted before the HIS call, so the request is on record even if the
        // call hangs or fails. The same entity is updated by primary key once the response is
        // known.
        businessResultEntity.setChannelCode(appointmentRecordEntity.getChannelCode());
        businessResultEntity.setBusinessType(new Byte(BusinessTypeEnums.PAI_CONFIRM.getValue().toString()));
        businessResultEntity.setHisRequest(JSON.toJSONString(param, SerializerFeature.WriteMapNullValue));
        businessResultMapper.insertSelective(businessResultEntity);
        log.info("当日挂号支付请求his入参================-^.^-："+ JSON.toJSONString(param, SerializerFeature.WriteMapNullValue));
        FrontResponse<DayRegisterRes> dayRegisterResFrontResponse = appointmentClient.dayRegister(param);
        log.info("当日挂号支付请求his出参================-^.^-："+ JSON.toJSONString(dayRegisterResFrontResponse));
        // Error code, message, transaction id and body are copied only when a response object came
        // back. The status byte is written as 0 in either case.
        if (!BeanUtil.isEmpty(dayRegisterResFrontResponse)){
            businessResultEntity.setErrorCode(dayRegisterResFrontResponse.getErrCode());
            businessResultEntity.setErrorMsg(dayRegisterResFrontResponse.getMessage());
            businessResultEntity.setTransationId(dayRegisterResFrontResponse.getTransactionId());
            businessResultEntity.setHisResponse(JSON.toJSONString(dayRegisterResFrontResponse.getBody()));
        }
        businessResultEntity.setStatus(new Byte("0"));
        businessResultMapper.updateByPrimaryKeySelective(businessResultEntity);
        // his未确认成功则退款
        if (Objects.isNull(dayRegisterResFrontResponse) || !Objects.equals(dayRegisterResFrontResponse.getCode(), "1") ) {
            HisRefundICBCReqVo hisRefundICBCReqVo = new HisRefundICBCReqVo();
            hisRefundICBCReqVo.setRefundAmount(appointmentRecordEntity.getPayAmount());
            hisRefundICBCReqVo.setRefundType(1);
            hisRefundICBCReqVo.setSysAppointmentId(appointmentRecordEntity.getSysAppointmentId());
            BaseResponse<String> refund = refundService.icbcHisRefund(hisRefundICBCReqVo);
            // If the refund is accepted, the record is re-read and set to CANCEL. The pay order
            // gets the refund status, type, time, a bill number formed as tuikuan + appointment
            // id, channel 0 and the pay amount. If the refund is rejected, the record goes to
            // WAIT_REFUND_CONFIRM instead.
            if (Objects.equals(refund.getCode(), "1")) {
                AppointmentRecordEntity refundAppointmentRecordEntity = appointmentRecordMapper.selectBySysAppointId(sysAppointmentId);
                refundAppointmentRecordEntity.setAppointStatus(AppointmentStatusEnum.CANCEL.getValue());
                appointmentRecordMapper.updateByPrimaryKeySelective(refundAppointmentRecordEntity);
                AppointmentPayorderEntity appointmentPayorderEntity = appointmentPayOrderMapper.selectBySysAppointmentId(sysAppointmentId);
                appointmentPayorderEntity.setRefundStatus(RefundStatusEnum.REFUND_AND_CONFIRMATION.getValue().byteValue());
                appointmentPayorderEntity.setRefundRemrak("his失败, 直接退款成功!");
                appointmentPayorderEntity.setRefundType((byte) 1);
                appointmentPayorderEntity.setRefundTime(new Date());
                appointmentPayorderEntity.setRefundBillNo("tuikuan"+sysAppointmentId);
                appointmentPayorderEntity.setRefundChannelCode((byte) 0);
                appointmentPayorderEntity.setRefundMoney(new BigDecimal(refundAppointmentRecordEntity.getPayAmount()));
                appointmentPayOrderMapper.updateRefundStatusBySysAppointmentId(appointmentPayorderEntity);
            } else{
                AppointmentRecordEntity refundAppointmentRecordEntity = appointmentRecordMapper.selectBySysAppointId(sysAppointmentId);
                refundAppointmentRecordEntity.setAppointStatus(AppointmentStatusEnum.WAIT_REFUND_CONFIRM.getValue());
                appointmentRecordMapper.updateByPrimaryKeySelective(refundAppointmentRecordEntity);
            }

            return;
        }
        // On HIS success, the appointment id, receipt id and both address fields come from the
        // response body, and the status becomes PAY.
        appointmentRecordEntity.setAppointStatus(AppointmentStatusEnum.PAY.getValue());
        appointmentRecordEntity.setAppointmentId(dayRegisterResFrontResponse.getBody().getAppointId());
        appointmentRecordEntity.setReceptId(dayRegisterResFrontResponse.getBody().getReceiptId());
        appointmentRecordEntity.setAdmAddress(dayRegisterResFrontResponse.getBody().getAdmitAddress());
        appointmentRecordEntity.setTakeAddress(dayRegisterResFrontResponse.getBody().getAdmitAddress());
        appointmentRecordEntity.setRemark("支付成功，his挂号确认成功");
        log.info("当日挂号支付保存his返回receiptId订单:" + JSON.toJSONString(appointmentRecordEntity));
        appointmentRecordMapper.updateByPrimaryKeySelective(appointmentRecordEntity);
        // The pay order saved at the start is completed with user, hospital, channel and patient,
        // and the HIS body is kept as JSON in businessByToDay.
        payOrderEntity.setUserId(appointmentRecordEntity.getUserId());
        payOrderEntity.setHospitalCode(appointmentRecordEntity.getHospitalCode());
        payOrderEntity.setBusinessByToDay(JSON.toJSONString(dayRegisterResFrontResponse.getBody()));
        payOrderEntity.setChannelCode(appointmentRecordEntity.getChannelCode());
        payOrderEntity.setPatientId(appointmentRecordEntity.getPatientId());
        payOrderEntity.setPaymentSeq(appointmentRecordEntity.getPayChannelCode());
        appointmentPayOrderMapper.updateByPrimaryKey(payOrderEntity);
        // Bill row for reconciliation. Amounts come from the notice total and the trade status
        // from its errCode. The app code is a fixed literal, and the work-service and apply codes
        // are empty strings because this path loads no merchant config.
        ServicePayBillEntity servicePayBillEntity = new ServicePayBillEntity();
        servicePayBillEntity.setBillType(ServiceBillTypeEnum.PAY_BILL.getValue());
        servicePayBillEntity.setStatus(ServicePayBillStatusEnum.PAID.getValue());
        servicePayBillEntity.setAppCode("KZLKZPT");
        servicePayBillEntity.setOrganId(appointmentRecordEntity.getHospitalCode());
        servicePayBillEntity.setWorkServiceCode("");
        servicePayBillEntity.setApplyCode("");
        servicePayBillEntity.setPayChannel(responseNotifyRestVo.getPayChannel());
        servicePayBillEntity.setTradeTime(responseNotifyRestVo.getPayTime());
        servicePayBillEntity.setTradeNo(responseNotifyRestVo.getTradeNo());
        servicePayBillEntity.setOutTradeNo(responseNotifyRestVo.getOutTradeNo());
        servicePayBillEntity.setTradeStatus(responseNotifyRestVo.getErrCode());
        servicePayBillEntity.setOrderAmount(responseNotifyRestVo.getTotalAmount().doubleValue());
        servicePayBillEntity.setDealAmount(responseNotifyRestVo.getTotalAmount().doubleValue());
        servicePayBillEntity.setDealTradeNo(responseNotifyRestVo.getDealTradeNo());
        servicePayBillMapper.insertSelective(servicePayBillEntity);
    }

    @Override
    public void nucleicPayCallBack(ResponseNotifyRestVo responseNotifyRestVo) throws AppointmentException {
        log.info("核酸挂号支付回调responseNotifyRestVo: {}", JSON.toJSONString(responseNotifyRestVo.toString()));
        // The nucleic-test registration notice must be signed with the apply key of the
        // registration business system. A missing config or a bad signature throws before any
        // state changes. After that the flow mirrors dayAppointmentCallBack, except that the HIS
        // call goes through GateWayCommonUtil on the OUT_PAY route and failures trigger
        // appointRefund and an exception.
        ServiceMerchantConfigEntity serviceMerchantConfigEntity=serviceMerchantConfigMapper.selectByMerSeqAndSysSeq(propertiesConstant.getMchCode(),propertiesConstant.getBizSysSeqGH());
        if (null != serviceMerchantConfigEntity) {
            // SignUtil builds a key/value map from the notice fields and checks it against the
            // stored apply key.
            Map<String, String> params = SignUtil.getKeyAndValue(responseNotifyRestVo);
            if (!SignUtil.checkSign(params, serviceMerchantConfigEntity.getApplyKey())) {
                throw new AppointmentException("验签失败，支付回调信息可能被篡改");
            }
        } else {
            throw new AppointmentException("业务配置信息为空，支付回调失败");
        }
        String sysAppointmentId = responseNotifyRestVo.getOutTradeNo();
        // 1.查询出数据库缓存的当日挂号订单
        AppointmentRecordEntity appointmentRecordEntity = appointmentRecordMapper.selectBySysAppointId(sysAppointmentId);
        // 2.保存支付信息
        AppointmentPayorderEntity payOrderEntity = saveAppointmentPayorder(responseNotifyRestVo, appointmentRecordEntity);
        // Same pay-order-then-gate order as dayAppointmentCallBack: a record not in WAIT_PAY, or a
        // lock already held, returns silently.
        if (AppointmentStatusEnum.WAIT_PAY.getValue().intValue() != appointmentRecordEntity.getAppointStatus().intValue() || !redisLock.tryLock("payCallBack:" + sysAppointmentId, 30, TimeUnit.SECONDS)) {
            return;
        }
        // 3.更新挂号表支付信息
        waitHisConfirm(responseNotifyRestVo, appointmentRecordEntity);
        GatewayRequest<ComfirmPayNewReq> gatewayRequest = buildDayNucleicRegisterParams(appointmentRecordEntity, responseNotifyRestVo);
        log.info("核酸缴费挂号支付请求his入参："+ JSON.toJSONString(gatewayRequest));
        BusinessResultEntity businessResultEntity = new BusinessResultEntity();
        businessResultEntity.setChannelCode(appointmentRecordEntity.getChannelCode());
        businessResultEntity.setBusinessType(new Byte(BusinessTypeEnums.PAI_CONFIRM.getValue().toString()));
        businessResultEntity.setHisRequest(JSON.toJSONString(gatewayRequest));
        businessResultMapper.insertSelective(businessResultEntity);
        log.info("======>调用his接口begin");
        // A fresh snowflake id serves as the gateway call id; it is separate from the transaction
        // id set inside the request.
        GatewayResponse<ComfirmPayNewRes> dayRegisterGatewayRes = new GateWayCommonUtil<ComfirmPayNewRes>().requestHis(String.valueOf(snowflakeIdWorker.nextId()), gatewayRequest.getOrganCode(), RouteEnum.OUT_PAY.getValue(), gatewayRequest, ComfirmPayNewRes.class);
        log.info("======>调用his接口end"+JSON.toJSONString(dayRegisterGatewayRes));
        log.info("核酸缴费挂号支付请求his出参："+ JSON.toJSONString(dayRegisterGatewayRes));
        if (null != dayRegisterGatewayRes) {
            businessResultEntity.setErrorCode(dayRegisterGatewayRes.getErrCode());
            businessResultEntity.setErrorMsg(dayRegisterGatewayRes.getMsg());
            businessResultEntity.setTransationId(dayRegisterGatewayRes.getTransactionId());

        }
        businessResultEntity.setHisResponse(JSON.toJSONString(dayRegisterGatewayRes));
        businessResultEntity.setStatus(new Byte("0"));
        businessResultMapper.updateByPrimaryKeySelective(businessResultEntity);
        // With no response, a full refund is attempted. An accepted refund moves the record to
        // LAUNCH_AUTO_REFUND and a rejected one to LAUNCH_AUTO_REFUND_FAIL. Either way the method
        // throws, so the caller sees the failure.
        if (null == dayRegisterGatewayRes) {
            log.error("当日挂号支付 dayRegister -> 请求his不通,退款");
            BaseResponse<String> baseResponse =appointRefund( appointmentRecordEntity,   responseNotifyRestVo,   serviceMerchantConfigEntity);;
            if("1".equals(baseResponse.getCode())) {
                appointmentRecordEntity.setAppointStatus(AppointmentStatusEnum.LAUNCH_AUTO_REFUND.getValue());
                appointmentRecordEntity.setRemark("请求his不通,退款");
            }else{
                appointmentRecordEntity.setAppointStatus(AppointmentStatusEnum.LAUNCH_AUTO_REFUND_FAIL.getValue());
                appointmentRecordEntity.setRemark("请求his不通，退款"+AppointmentStatusEnum.LAUNCH_AUTO_REFUND_FAIL.getDisplay());
            }
            appointmentRecordMapper.updateByPrimaryKeySelective(appointmentRecordEntity);
            throw new AppointmentException("请求his不通");
        }

        // On HIS rejection, the remark comes from DayAppointRefundCodeEnum looked up by the
        // numeric errCode. errCode must therefore parse as an int, or Integer.parseInt throws
        // before any refund. The refund outcome is recorded the same way as in the no-response
        // case.
        if (!"1".equals(dayRegisterGatewayRes.getCode())) {
            String remark = DayAppointRefundCodeEnum.getDisplay(Integer.parseInt(dayRegisterGatewayRes.getErrCode()));
            BaseResponse<String> baseResponse =appointRefund( appointmentRecordEntity,   responseNotifyRestVo,   serviceMerchantConfigEntity);;
            if("1".equals(baseResponse.getCode())) {
                appointmentRecordEntity.setAppointStatus(AppointmentStatusEnum.LAUNCH_AUTO_REFUND.getValue());
                appointmentRecordEntity.setRemark(remark);
            }else{
                appointmentRecordEntity.setAppointStatus(AppointmentStatusEnum.LAUNCH_AUTO_REFUND_FAIL.getValue());
                appointmentRecordEntity.setRemark(remark+AppointmentStatusEnum.LAUNCH_AUTO_REFUND_FAIL.getDisplay());
            }
            appointmentRecordMapper.updateByPrimaryKeySelective(appointmentRecordEntity);
            log.error("当日挂号 dayRegister -> his挂号失败 err_code:{},mag:{}", dayRegisterGatewayRes.getErrCode(), dayRegisterGatewayRes.getMsg());
            throw new AppointmentException( dayRegisterGatewayRes.getMsg());
        }
        // On success the record keeps its own ids, because the confirm response is only stored as
        // JSON on the pay order. The push runs on the task executor, so the callback does not wait
        // for it.
        ComfirmPayNewRes data = dayRegisterGatewayRes.getData();
        updateHisReturnMsgNew( appointmentRecordEntity);
        updateAppointmentPayorderNew( appointmentRecordEntity, payOrderEntity,  data);
        ServicePayBillEntity servicePayBillEntity = new ServicePayBillEntity();
        servicePayBillEntity.setBillType(ServiceBillTypeEnum.PAY_BILL.getValue());
        servicePayBillEntity.setStatus(ServicePayBillStatusEnum.PAID.getValue());
        servicePayBillEntity.setAppCode(serviceMerchantConfigEntity.getAppCode());
        servicePayBillEntity.setOrganId(appointmentRecordEntity.getHospitalCode());
        servicePayBillEntity.setWorkServiceCode(serviceMerchantConfigEntity.getBizSysSeq());
        servicePayBillEntity.setApplyCode(serviceMerchantConfigEntity.getMerchantSeq());
        servicePayBillEntity.setPayChannel(responseNotifyRestVo.getPayChannel());
        servicePayBillEntity.setTradeTime(responseNotifyRestVo.getPayTime());
        servicePayBillEntity.setTradeNo(responseNotifyRestVo.getTradeNo());
        servicePayBillEntity.setOutTradeNo(responseNotifyRestVo.getOutTradeNo());
        servicePayBillEntity.setTradeStatus(responseNotifyRestVo.getErrCode());
        servicePayBillEntity.setOrderAmount(responseNotifyRestVo.getTotalAmount().doubleValue());
        servicePayBillEntity.setDealAmount(responseNotifyRestVo.getTotalAmount().doubleValue());
        // The service code joins app code, organ name and business system with underscores; app A,
        // organ B and system C give A_B_C.
        servicePayBillEntity.setServiceCode(serviceMerchantConfigEntity.getAppCode()+"_"+serviceMerchantConfigEntity.getOrganName()+"_"+serviceMerchantConfigEntity.getBizSysSeq());
        servicePayBillEntity.setDealTradeNo(responseNotifyRestVo.getDealTradeNo());
        servicePayBillMapper.insertSelective(servicePayBillEntity);
        taskExecutor.execute(() -> pushService.appointmentSuccessMsgPush(appointmentRecordEntity));
    }



    /**
     * Completes the pay order after a comfirmPayNew success and stores the HIS response data as
     * JSON.
     */
    private void updateAppointmentPayorderNew(AppointmentRecordEntity appointmentRecordEntity, AppointmentPayorderEntity payOrderEntity, ComfirmPayNewRes data) {
        payOrderEntity.setUserId(appointmentRecordEntity.getUserId());
        payOrderEntity.setHospitalCode(appointmentRecordEntity.getHospitalCode());
        payOrderEntity.setBusinessByToDay(JSON.toJSONString(data));
        payOrderEntity.setChannelCode(appointmentRecordEntity.getChannelCode());
        payOrderEntity.setPatientId(appointmentRecordEntity.getPatientId());
        payOrderEntity.setPaymentSeq(appointmentRecordEntity.getPayChannelCode());
        appointmentPayOrderMapper.updateByPrimaryKey(payOrderEntity);
    }

    /**
     * Marks the record paid after the nucleic confirm. Unlike updateHisReturnMsg, it leaves the
     * appointment and receipt ids untouched.
     */
    private void updateHisReturnMsgNew(AppointmentRecordEntity appointmentRecordEntity ) {
        appointmentRecordEntity.setAppointStatus(AppointmentStatusEnum.PAY.getValue());
        appointmentRecordEntity.setRemark("支付成功，his挂号确认成功");
        log.info("当日挂号支付保存his返回receiptId订单:" + JSON.toJSONString(appointmentRecordEntity));
        appointmentRecordMapper.updateByPrimaryKeySelective(appointmentRecordEntity);
    }

    /**
     * Builds the comfirmPayNew gateway request. The record's receipt id is the bill id, the card
     * slot holds the patient id, and the notice trade number is both flow number and pos id. The
     * pay time is formatted by DateUtils.dateToFullString, and the organ code comes from
     * configuration rather than from the record.
     */
    private GatewayRequest<ComfirmPayNewReq> buildDayNucleicRegisterParams(AppointmentRecordEntity appointmentRecordEntity, ResponseNotifyRestVo responseNotifyRestVo) {
        ComfirmPayNewReq comfirmPayNewReq = new ComfirmPayNewReq();
        comfirmPayNewReq.setId(appointmentRecordEntity.getReceptId());
        comfirmPayNewReq.setAmount(appointmentRecordEntity.getPayAmount());
        comfirmPayNewReq.setPaychannel(appointmentRecordEntity.getPayChannel());
        comfirmPayNewReq.setFlowNo(responseNotifyRestVo.getTradeNo());
        comfirmPayNewReq.setCardNo(appointmentRecordEntity.getPatientId());
        ComfirmPayNewReqMsg comfirmPayNewReqMsg = new ComfirmPayNewReqMsg();
        comfirmPayNewReqMsg.setPosid(responseNotifyRestVo.getTradeNo());
        comfirmPayNewReqMsg.setOrderid(appointmentRecordEntity.getSysAppointmentId());
        comfirmPayNewReqMsg.setPayment(appointmentRecordEntity.getPayAmount().toString());
        comfirmPayNewReqMsg.setAccdate(DateUtils.dateToFullString(responseNotifyRestVo.getPayTime()));
        comfirmPayNewReq.setRespmsg(comfirmPayNewReqMsg);

        GatewayRequest<ComfirmPayNewReq> gatewayRequest = new GatewayRequest<>();
        gatewayRequest.setKeyWord("comfirmPayNew");
        gatewayRequest.setChannelName(ChannelEnum.getDisplay(appointmentRecordEntity.getChannelCode()));
        gatewayRequest.setChannel(appointmentRecordEntity.getChannelCode());
        gatewayRequest.setOrganCode(propertiesConstant.getOrganCode());
        gatewayRequest.setBody(comfirmPayNewReq);
        gatewayRequest.setTransactionId(String.valueOf(snowflakeIdWorker.nextId()));
        return gatewayRequest;
    }

    @Override
    public void yBdayAppointment(ResponseNotifyRestVo responseNotifyRestVo) throws AppointmentException {
        // Insurance same-day registration. There is no signature check, and the HIS is called
        // through GateWayCommonUtil on the DAY_REGISTERHT_PAY route. Any failure only throws
        // AppointmentException: no refund is requested, and the record stays in WAIT_HIS_CONFIRM
        // as waitHisConfirm left it.
        log.info("当日挂号医保支付回调responseNotifyRestVo: {}", JSON.toJSONString(responseNotifyRestVo.toString()));
        String sysAppointmentId = responseNotifyRestVo.getOutTradeNo();
        // 1.查询出数据库缓存的当日挂号订单
        AppointmentRecordEntity appointmentRecordEntity = appointmentRecordMapper.selectBySysAppointId(sysAppointmentId);
        // 2.保存支付信息
        AppointmentPayorderEntity payOrderEntity = saveAppointmentPayorder(responseNotifyRestVo, appointmentRecordEntity);
        if (AppointmentStatusEnum.WAIT_PAY.getValue().intValue() != appointmentRecordEntity.getAppointStatus().intValue() || !redisLock.tryLock("payCallBack:" + sysAppointmentId, 30, TimeUnit.SECONDS)) {
            return;
        }
        // 3.更新挂号表支付信息
        waitHisConfirm(responseNotifyRestVo, appointmentRecordEntity);
        // 4.请求his确认 拼装参数
        GatewayRequest<PayRegistrationReq> gatewayRequest = buildDayRegisterParams(appointmentRecordEntity, responseNotifyRestVo);
        BusinessResultEntity businessResultEntity = new BusinessResultEntity();
        businessResultEntity.setChannelCode(appointmentRecordEntity.getChannelCode());
        businessResultEntity.setBusinessType(new Byte(BusinessTypeEnums.PAI_CONFIRM.getValue().toString()));
        businessResultEntity.setHisRequest(JSON.toJSONString(gatewayRequest));
        businessResultMapper.insertSelective(businessResultEntity);
        log.info("当日挂号支付请求his入参："+ JSON.toJSONString(gatewayRequest));
        GatewayResponse<PayRegistrationRes> dayRegisterGatewayRes = new GateWayCommonUtil<PayRegistrationRes>().requestHis(String.valueOf(snowflakeIdWorker.nextId()), gatewayRequest.getOrganCode(), RouteEnum.DAY_REGISTERHT_PAY.getValue(), gatewayRequest, PayRegistrationRes.class);
        log.info("当日挂号支付请求his出参："+ JSON.toJSONString(dayRegisterGatewayRes));
        if (null != dayRegisterGatewayRes) {
            businessResultEntity.setErrorCode(dayRegisterGatewayRes.getErrCode());
            businessResultEntity.setErrorMsg(dayRegisterGatewayRes.getMsg());
            businessResultEntity.setTransationId(dayRegisterGatewayRes.getTransactionId());

        }
        businessResultEntity.setHisResponse(JSON.toJSONString(dayRegisterGatewayRes));
        businessResultEntity.setStatus(new Byte("0"));
        businessResultMapper.updateByPrimaryKeySelective(businessResultEntity);
        // A missing response, a non-1 code and missing data all fail the same way; the audit row
        // above already holds whatever came back.
        if (null == dayRegisterGatewayRes || !"1".equals(dayRegisterGatewayRes.getCode()) || null == dayRegisterGatewayRes.getData()) {
            log.error("当日挂号医保支付 his挂号确认失败");
            throw new AppointmentException("his挂号确认失败");
        }
        PayRegistrationRes dayRegisterRes = dayRegisterGatewayRes.getData();
        // updateHisReturnMsg sets both appointmentId and receptId from the HIS receipt id before
        // the pay order is completed.
        updateHisReturnMsg( appointmentRecordEntity,  dayRegisterRes);
        updateAppointmentPayorder( appointmentRecordEntity, payOrderEntity,  dayRegisterRes);
        ServicePayBillEntity servicePayBillEntity = new ServicePayBillEntity();
        servicePayBillEntity.setBillType(ServiceBillTypeEnum.PAY_BILL.getValue());
        servicePayBillEntity.setStatus(ServicePayBillStatusEnum.PAID.getValue());
        servicePayBillEntity.setOrganId(appointmentRecordEntity.getHospitalCode());
        servicePayBillEntity.setPayChannel(responseNotifyRestVo.getPayChannel());
        servicePayBillEntity.setTradeTime(responseNotifyRestVo.getPayTime());
        servicePayBillEntity.setTradeNo(responseNotifyRestVo.getTradeNo());
        servicePayBillEntity.setOutTradeNo(responseNotifyRestVo.getOutTradeNo());
        servicePayBillEntity.setTradeStatus(responseNotifyRestVo.getErrCode());
        servicePayBillEntity.setOrderAmount(responseNotifyRestVo.getTotalAmount().doubleValue());
        servicePayBillEntity.setDealAmount(responseNotifyRestVo.getTotalAmount().doubleValue());
        servicePayBillEntity.setDealTradeNo(responseNotifyRestVo.getDealTradeNo());
        servicePayBillMapper.insertSelective(servicePayBillEntity);
        taskExecutor.execute(() -> pushService.appointmentSuccessMsgPush(appointmentRecordEntity));;

    }

    /**
     * Requests a full refund of the appointment's pay amount from the pay platform. Total and
     * refund amount are both payAmount, the out-trade number is our appointment id, and the deal
     * number comes from the notice. The sign is computed over the populated fields before sign
     * itself is set, so a field assigned after createSign is not covered by it. The callers treat
     * code 1 as accepted.
     */
    private BaseResponse<String> appointRefund(AppointmentRecordEntity appointmentRecordEntity, ResponseNotifyRestVo responseNotifyRestVo, ServiceMerchantConfigEntity serviceMerchantConfigEntity) {
        RequestRefundOrderVoReq requestRefundOrderVoReq = new RequestRefundOrderVoReq();
        requestRefundOrderVoReq.setPayChannel(appointmentRecordEntity.getPayChannelCode());
        requestRefundOrderVoReq.setMchCode(propertiesConstant.getMchCode());
        requestRefundOrderVoReq.setOutTradeNo(appointmentRecordEntity.getSysAppointmentId());
        requestRefundOrderVoReq.setDealTradeNo(responseNotifyRestVo.getDealTradeNo());
        requestRefundOrderVoReq.setTotalAmount(new BigDecimal(appointmentRecordEntity.getPayAmount()));
        requestRefundOrderVoReq.setRefundAmount(new BigDecimal(appointmentRecordEntity.getPayAmount()));
        requestRefundOrderVoReq.setNonceStr(SignUtil.getNonceStr());
        requestRefundOrderVoReq.setApplyCode(serviceMerchantConfigEntity.getMerchantSeq());
        requestRefundOrderVoReq.setRefundNotifyUrl(propertiesConstant.getRefundNotifyUrl());
        Map<String, String> map = SignUtil.getKeyAndValue(requestRefundOrderVoReq);
        String sign = SignUtil.createSign(map,serviceMerchantConfigEntity.getApplyKey());
        requestRefundOrderVoReq.setSign(sign);
        log.info("当日挂号自动退款请求参数为:{}", JSON.toJSONString(requestRefundOrderVoReq));
        BaseResponse<String> baseResponse = refund(requestRefundOrderVoReq);
        return baseResponse;
    }

    /**
     * Posts the signed request as JSON to the configured refund URL and maps the reply onto
     * BaseResponse. Transport or parse errors are logged and returned as BaseResponse.error with
     * the exception message. A null parse result also becomes an error, so callers only need to
     * test the code.
     */
    private BaseResponse<String> refund(RequestRefundOrderVoReq requestRefundOrderVoReq) {
        try {
            String body = HttpKit.jsonPost(propertiesConstant.getRefundUrl(), JSON.toJSONString(requestRefundOrderVoReq));
            com.alibaba.fastjson.JSONObject jsonObject = com.alibaba.fastjson.JSONObject.parseObject(body);
            com.tormeria.framework.response.BaseResponse<String> response = JSONObject.toJavaObject(jsonObject, BaseResponse.class);
            if (null == response) {
                return BaseResponse.error("调用失败");
            }
            return response;
        }catch (Exception e){
            log.error("退款请求失败，原因是:{}",e.getMessage());
            return BaseResponse.error(e.getMessage());
        }
    }
    /**
     * Idempotent per trade number: if the stored pay order for this appointment already carries
     * the notice's trade number, it is returned unchanged. Otherwise a new row is inserted with
     * order status 3, the record's pay amount, a fixed business-system code and a snowflake
     * business deal sequence. An existing row with a different or null bill number does not
     * prevent that insert.
     */
    private AppointmentPayorderEntity saveAppointmentPayorder(ResponseNotifyRestVo  responseNotifyRestVo,  AppointmentRecordEntity appointmentRecordEntity){
        // 同一笔交易重复回调时不再新增支付记录
        AppointmentPayorderEntity savedPayOrder = appointmentPayOrderMapper.selectBySysAppointmentId(appointmentRecordEntity.getSysAppointmentId());
        if (null != savedPayOrder && null != savedPayOrder.getPayBillNo() && savedPayOrder.getPayBillNo().equals(responseNotifyRestVo.getTradeNo())) {
            return savedPayOrder;
        }
        AppointmentPayorderEntity payOrderEntity = new AppointmentPayorderEntity();
        payOrderEntity.setDealSeq(responseNotifyRestVo.getDealTradeNo());
        payOrderEntity.setMerchantId(responseNotifyRestVo.getMchId());
        payOrderEntity.setBizSysSeq("ZHJYGH");
        payOrderEntity.setPaymentTime(DateUtils.getCurrentDate());
        payOrderEntity.setPayBillNo(responseNotifyRestVo.getTradeNo());
        payOrderEntity.setOrderStatus(new Byte("3"));
        // payAmount must be a decimal string here, because new BigDecimal parses it directly.
        payOrderEntity.setDealMoney(new BigDecimal(appointmentRecordEntity.getPayAmount()));
        payOrderEntity.setSysAppointmentId(appointmentRecordEntity.getSysAppointmentId());
        payOrderEntity.setBizDealSeq(String.valueOf(snowflakeIdWorker.nextId()));
        payOrderEntity.setUserId(appointmentRecordEntity.getUserId());
        payOrderEntity.setChannelCode(appointmentRecordEntity.getChannelCode());
        payOrderEntity.setHospitalCode(appointmentRecordEntity.getHospitalCode());
        appointmentPayOrderMapper.insertSelective(payOrderEntity);
        return payOrderEntity;
    }

    /**
     * Same completion as updateAppointmentPayorderNew, but for the PayRegistrationRes returned by
     * the day-registration routes.
     */
    private void updateAppointmentPayorder(AppointmentRecordEntity appointmentRecordEntity,AppointmentPayorderEntity payOrderEntity,PayRegistrationRes dayRegisterRes){
        payOrderEntity.setUserId(appointmentRecordEntity.getUserId());
        payOrderEntity.setHospitalCode(appointmentRecordEntity.getHospitalCode());
        payOrderEntity.setBusinessByToDay(JSON.toJSONString(dayRegisterRes));
        payOrderEntity.setChannelCode(appointmentRecordEntity.getChannelCode());
        payOrderEntity.setPatientId(appointmentRecordEntity.getPatientId());
        payOrderEntity.setPaymentSeq(appointmentRecordEntity.getPayChannelCode());
        appointmentPayOrderMapper.updateByPrimaryKey(payOrderEntity);
    }

    /**
     * Both appointmentId and receptId receive the HIS receipt id, the status becomes PAY and the
     * admit address is copied; takeAddress is left as it was.
     */
    private void updateHisReturnMsg( AppointmentRecordEntity appointmentRecordEntity ,PayRegistrationRes dayRegisterRes) {
        appointmentRecordEntity.setAppointStatus(AppointmentStatusEnum.PAY.getValue());
        appointmentRecordEntity.setAppointmentId(dayRegisterRes.getReceiptId());
        appointmentRecordEntity.setReceptId(dayRegisterRes.getReceiptId());
        appointmentRecordEntity.setAdmAddress(dayRegisterRes.getAdmitAddress());
        appointmentRecordEntity.setRemark("支付成功，his挂号确认成功");
        log.info("当日挂号支付保存his返回receiptId订单:" + JSON.toJSONString(appointmentRecordEntity));
        appointmentRecordMapper.updateByPrimaryKeySelective(appointmentRecordEntity);
    }

    /**
     * Stamps the payment onto the record and moves it to WAIT_HIS_CONFIRM before any HIS call. The
     * callers' WAIT_PAY gate runs first, so a notice arriving while confirmation is in progress,
     * or after it failed, finds a non-WAIT_PAY status and returns. The notice's merchant id is
     * stored as the pay post id, and the channel code is stored both raw and as its display name.
     */
    private void waitHisConfirm(ResponseNotifyRestVo responseNotifyRestVo,AppointmentRecordEntity appointmentRecordEntity) {
        appointmentRecordEntity.setPayAccdate(DateUtils.dateToString(responseNotifyRestVo.getPayTime(), "yyyy-MM-dd HH:mm:ss"));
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
     * 挂号常用反参
     * @param appointmentRecordEntity
     * @param responseNotifyRestVo
     * @return
     */
    private GatewayRequest<PayRegistrationReq> buildDayRegisterParams(AppointmentRecordEntity appointmentRecordEntity, ResponseNotifyRestVo responseNotifyRestVo) {
        // Builds the gateway PayRegistrationReq. It uses the stored appointment id, the notice
        // trade number as flow number, the pay amount as both fee and payment, and the pay time in
        // yyyy-MM-dd HH:mm:ss. The pay channel is a fixed code whatever the notice says, and the
        // organ code is the record's hospital code.
        GatewayRequest<PayRegistrationReq> gatewayRequest = new GatewayRequest<>();
        PayRegistrationReq payRegistrationReq = new PayRegistrationReq();
        payRegistrationReq.setCardNo(appointmentRecordEntity.getPatientCardNo());
        payRegistrationReq.setAppointId(appointmentRecordEntity.getAppointmentId());
        payRegistrationReq.setPayChannel("HLWYYWXZF");
        payRegistrationReq.setFlowNo(responseNotifyRestVo.getTradeNo());
        payRegistrationReq.setCardNo(appointmentRecordEntity.getPatientCardNo());
        payRegistrationReq.setPatientId(appointmentRecordEntity.getPatientId());
        payRegistrationReq.setScheduleId(appointmentRecordEntity.getScheduleHisId());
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

    private GatewayRequest<PayRegistrationReq> appointRegisGateway(AppointmentRecordEntity appointmentRecordEntity, PaymentCallRepVo repVo) {
        GatewayRequest<PayRegistrationReq> gatewayRequest = new GatewayRequest<>();
        PayRegistrationReq payRegistrationReq = new PayRegistrationReq();
        payRegistrationReq.setCardNo(appointmentRecordEntity.getPatientCardNo());
        payRegistrationReq.setPatientId(appointmentRecordEntity.getPatientId());
        payRegistrationReq.setScheduleId(appointmentRecordEntity.getScheduleHisId());
        payRegistrationReq.setAppointId(appointmentRecordEntity.getSysAppointmentId());
        payRegistrationReq.setRegFee(appointmentRecordEntity.getPayAmount());
        payRegistrationReq.setAppointDate(appointmentRecordEntity.getAdmDate());
        payRegistrationReq.setPayChannel(appointmentRecordEntity.getPayChannel());
        PayRegistrationMsg payRegistrationMsg = new PayRegistrationMsg();
        payRegistrationMsg.setOrderid(repVo.getPayFlowNo());
        payRegistrationMsg.setPayment(appointmentRecordEntity.getPayAmount());
        payRegistrationMsg.setSuccess(SUCCESS);
        payRegistrationReq.setRespMsg(payRegistrationMsg);
        gatewayRequest.setBody(payRegistrationReq);
        gatewayRequest.setChannel(appointmentRecordEntity.getChannelCode());
        gatewayRequest.setOrganCode(appointmentRecordEntity.getHospitalCode());
        gatewayRequest.setKeyWord("buildnewDayRegisterParams");
        gatewayRequest.setTransactionId(String.valueOf(snowflakeIdWorker.nextId()));
        return gatewayRequest;
    }

    /**
     * 预约挂号支付回调
     * @param responseNotifyRestVo
     */
    @Override
    public void appointmentCallBack(ResponseNotifyRestVo responseNotifyRestVo) throws AppointmentException {
        // Booked-registration notice. The signature is checked with the registration config, the
        // pay order is saved, and the WAIT_PAY gate and lock apply. HIS confirmation is then
        // delegated to AppointmentService.payAppointmentPayToHis, not to the method of the same
        // name in this class. If that call throws, the bill and push below are skipped and the
        // exception reaches the caller.
        log.info("预约挂号支付回调responseNotifyRestVo: "+responseNotifyRestVo.toString());
        ServiceMerchantConfigEntity serviceMerchantConfigEntity=serviceMerchantConfigMapper.selectByMerSeqAndSysSeq(propertiesConstant.getMchCode(),propertiesConstant.getBizSysSeqGH());
        if (null != serviceMerchantConfigEntity) {
            Map<String, String> params = SignUtil.getKeyAndValue(responseNotifyRestVo);
            if (!SignUtil.checkSign(params, serviceMerchantConfigEntity.getApplyKey())) {
                throw new AppointmentException("验签失败，支付回调信息可能被篡改");
            }
        } else {
            throw new AppointmentException("业务配置信息为空，支付回调失败");
        }
        // 1.查询出数据库缓存的预约挂号订单
        String sysAppointmentId = responseNotifyRestVo.getOutTradeNo();
        log.info("支付成功------>{}", sysAppointmentId);
        AppointmentRecordEntity appointmentRecordEntity = appointmentRecordMapper.selectBySysAppointId(sysAppointmentId);
        log.info("支付成功------>{}", appointmentRecordEntity);
        // 2.保存支付信息
        AppointmentPayorderEntity payOrderEntity = saveAppointmentPayorder(responseNotifyRestVo, appointmentRecordEntity);
        log.info("保存支付信息================>END-^.^-"+JSONObject.toJSONString(payOrderEntity));
        if (AppointmentStatusEnum.WAIT_PAY.getValue().intValue() != appointmentRecordEntity.getAppointStatus().intValue() || !redisLock.tryLock("payCallBack:" + sysAppointmentId, 30, TimeUnit.SECONDS)) {
            return;
        }
        // 3.更新挂号表支付信息
        waitHisConfirm(responseNotifyRestVo, appointmentRecordEntity);
        log.info("预约挂号his支付确认================>BEGIN-^.^-");
        // 4.调用预约看号业务，完成预约挂号
        appointmentService.payAppointmentPayToHis(appointmentRecordEntity, responseNotifyRestVo, payOrderEntity);
        log.info("预约挂号his支付确认================>END-^.^-");

        //生成账单信息
        log.info("生成账单信息================>BEGIN-^.^-");
        ServicePayBillEntity servicePayBillEntity = new ServicePayBillEntity();
        servicePayBillEntity.setBillType(ServiceBillTypeEnum.PAY_BILL.getValue());
        servicePayBillEntity.setStatus(ServicePayBillStatusEnum.PAID.getValue());
        servicePayBillEntity.setAppCode(serviceMerchantConfigEntity.getAppCode());
        servicePayBillEntity.setOrganId(appointmentRecordEntity.getHospitalCode());
        servicePayBillEntity.setWorkServiceCode(serviceMerchantConfigEntity.getBizSysSeq());
        servicePayBillEntity.setApplyCode(serviceMerchantConfigEntity.getMerchantSeq());
        servicePayBillEntity.setPayChannel(responseNotifyRestVo.getPayChannel());
        servicePayBillEntity.setTradeTime(responseNotifyRestVo.getPayTime());
        servicePayBillEntity.setTradeNo(responseNotifyRestVo.getTradeNo());
        servicePayBillEntity.setOutTradeNo(responseNotifyRestVo.getOutTradeNo());
        servicePayBillEntity.setTradeStatus(responseNotifyRestVo.getErrCode());
        // Bill amounts come from the notice total, not from the record's pay amount.
        servicePayBillEntity.setOrderAmount(responseNotifyRestVo.getTotalAmount().doubleValue());
        servicePayBillEntity.setDealAmount(responseNotifyRestVo.getTotalAmount().doubleValue());
        servicePayBillEntity.setServiceCode(serviceMerchantConfigEntity.getAppCode()+"_"+serviceMerchantConfigEntity.getOrganName()+"_"+serviceMerchantConfigEntity.getBizSysSeq());
        servicePayBillEntity.setDealTradeNo(responseNotifyRestVo.getDealTradeNo());
        servicePayBillMapper.insertSelective(servicePayBillEntity);
        log.info("预约挂号回调结束================>END-^.^-");
        //微信推送
        taskExecutor.execute(() -> pushService.appointmentSuccessMsgPush(appointmentRecordEntity));
    }

    /**
     *预约挂号医保回调
     * @param responseNotifyRestVo
     */
    @Override
    public void yBappointment(ResponseNotifyRestVo responseNotifyRestVo) throws AppointmentException {
        // Insurance variant of appointmentCallBack without a signature check. Its bill has no app,
        // work-service, apply or service code, because no merchant config is loaded.
        // newAppointmentCallBack also routes HIS-reported payments here.
        log.info("预约挂号支付回调responseNotifyRestVo: "+responseNotifyRestVo.toString());
        //1.查询出数据库缓存的预约挂号订单
        String sysAppointmentId = responseNotifyRestVo.getOutTradeNo();
        log.info("支付成功------>{}", sysAppointmentId);
        AppointmentRecordEntity appointmentRecordEntity = appointmentRecordMapper.selectBySysAppointId(sysAppointmentId);
        log.info("支付成功------>{}", appointmentRecordEntity);
        //2.保存支付信息
        AppointmentPayorderEntity payOrderEntity = saveAppointmentPayorder(responseNotifyRestVo, appointmentRecordEntity);
        if (AppointmentStatusEnum.WAIT_PAY.getValue().intValue() != appointmentRecordEntity.getAppointStatus().intValue() || !redisLock.tryLock("payCallBack:" + sysAppointmentId, 30, TimeUnit.SECONDS)) {
            return;
        }
        //3.更新挂号表支付信息
        waitHisConfirm(responseNotifyRestVo, appointmentRecordEntity);
        //4.调用预约看号业务，完成预约挂号
        appointmentService.payAppointmentPayToHis(appointmentRecordEntity, responseNotifyRestVo, payOrderEntity);
        ServicePayBillEntity servicePayBillEntity = new ServicePayBillEntity();
        servicePayBillEntity.setBillType(ServiceBillTypeEnum.PAY_BILL.getValue());
        servicePayBillEntity.setStatus(ServicePayBillStatusEnum.PAID.getValue());
        servicePayBillEntity.setOrganId(appointmentRecordEntity.getHospitalCode());
        servicePayBillEntity.setPayChannel(responseNotifyRestVo.getPayChannel());
        servicePayBillEntity.setTradeTime(responseNotifyRestVo.getPayTime());
        servicePayBillEntity.setTradeNo(responseNotifyRestVo.getTradeNo());
        servicePayBillEntity.setOutTradeNo(responseNotifyRestVo.getOutTradeNo());
        servicePayBillEntity.setTradeStatus(responseNotifyRestVo.getErrCode());
        servicePayBillEntity.setOrderAmount(responseNotifyRestVo.getTotalAmount().doubleValue());
        servicePayBillEntity.setDealAmount(responseNotifyRestVo.getTotalAmount().doubleValue());
        servicePayBillEntity.setDealTradeNo(responseNotifyRestVo.getDealTradeNo());
        servicePayBillMapper.insertSelective(servicePayBillEntity);
        taskExecutor.execute(() -> pushService.appointmentSuccessMsgPush(appointmentRecordEntity));;
    }

    /**
     * 按支付终端号和交易日期查询订单
     * @param posId
     * @param tranDate
     * @return
     */
    @Override
    public List<PayPlatformCallBackVoRes> payPlatformCallBack(String posId, String tranDate) {
        // Lists appointment payments for one terminal and trade date, restricted to the configured
        // organ code.
        return appointmentRecordMapper.selectByPayPosIdAndDate(posId,tranDate,propertiesConstant.getOrganCode());
    }


    /**
     * 门诊医保缴费业务
     * @param outpatientYbPaymentCallback 回调入参
     * @throws Exception 通用异常
     */
    @Override
    public void  outpatientYbPaymentCallback(OutpatientYbPaymentCallback outpatientYbPaymentCallback) throws Exception {
        // Outpatient insurance notice, signed with the apply key of the fee business system. It
        // marks the order waiting, polls the insurance settlement until it is complete, uploads
        // fee details to the HIS, confirms settlement with the HIS, and only then marks the order
        // PAID and writes a bill. Every failure after the first update returns quietly, leaving
        // the business order in WAIT_CONFIRM and the recharge order paid.
        ServiceMerchantConfigEntity serviceMerchantConfigEntity = serviceMerchantConfigMapper
                .selectByMerSeqAndSysSeq(propertiesConstant.getMchCode(),propertiesConstant.getBizSysSeqJF());
        if (null != serviceMerchantConfigEntity) {
            Map<String, String> params = SignUtil.getKeyAndValue(outpatientYbPaymentCallback);
            if (!SignUtil.checkSign(params, serviceMerchantConfigEntity.getApplyKey())) {
                throw new OutpatientPaymentException("验签失败，支付回调信息可能被篡改");
            }
        } else {
            throw new OutpatientPaymentException("业务配置信息为空，支付回调失败");
        }
        log.info("======>payment表begin");
        // out_trade_no is the out-patient id shared by the business order and its recharge order.
        String outPatientId = outpatientYbPaymentCallback.getOut_trade_no();
        OpBusinessOrderEntity opBusinessOrderEntity = opBusinessOrderEntityMapper.selectByOutPatientId(outPatientId);
        OpRechargePaymentOrderEntity opRechargePaymentOrderEntity = opRechargePaymentOrderEntityMapper.selectByOutPatientId(outPatientId);
        // A PAID order means a repeat notice. Orders in WAIT_CONFIRM are not stopped here, so a
        // repeat arriving mid-flow runs the sequence again.
        if (BusinessOrderStatusEnum.PAID.getValue().equals(opBusinessOrderEntity.getStatus())) {
            log.info("重复回调");
            return;
        }
        // The business order is saved as WAIT_CONFIRM with the current time before any remote
        // call. Its pay time is then reused for the recharge order and the bill.
        opBusinessOrderEntity.setStatus(BusinessOrderStatusEnum.WAIT_CONFIRM.getValue());
        opBusinessOrderEntity.setPayTime(DateUtil.date());
        opBusinessOrderEntityMapper.updateByPrimaryKey(opBusinessOrderEntity);
        opRechargePaymentOrderEntity.setPayStatus(PAID);
        opRechargePaymentOrderEntity.setPayBillNo(outpatientYbPaymentCallback.getTrade_no());
        opRechargePaymentOrderEntity.setPaymentTime(opBusinessOrderEntity.getPayTime());
        opRechargePaymentOrderEntity.setMerchantId(outpatientYbPaymentCallback.getApp_id());
        opRechargePaymentOrderEntity.setUpdateTime(new Date());
        opRechargePaymentOrderEntity.setDealSeq(outpatientYbPaymentCallback.getTrade_no());
        opRechargePaymentOrderEntity.setRemark("已支付");
        log.info("更新支付信息，参数为opRechargePaymentOrderEntity：{}", opRechargePaymentOrderEntity);
        //更新payment表状态
        opRechargePaymentOrderEntityMapper.updateByPrimaryKey(opRechargePaymentOrderEntity);
        log.info("======>payment表end");
        // When the ybcx key is missing, buildQueryMedicalSettlementOrderRequest returns an
        // all-null request. BeanUtil.isEmpty reports that as empty, which ends the flow here.
        QueryMedicalSettlementOrderRequest queryMedicalSettlementOrderRequest = buildQueryMedicalSettlementOrderRequest(outpatientYbPaymentCallback);
        if (BeanUtil.isEmpty(queryMedicalSettlementOrderRequest)){
            log.error("获取查询医保缴费订单参数失败缴费异常");
            return;
        }
        // 先调用his接口将费用明细传递给his 结果：传递失败 拒绝调用结算
        PaymentHistory record = new PaymentHistory();
        int sum =0;
        //调用支付订单查询
        ResultResponse<BaseMoveResponse<QueryMedicalSettlementOrderResponse>> baseMoveResponseResultResponse = buildQueryMedicalSettlementOrderResponsev2( queryMedicalSettlementOrderRequest,  sum, record);
        // Polling returns either once the settlement carries clearing info or when the retry cap
        // is reached. A code equal to ACCEPT_REQUEST, or an empty body, means there is no usable
        // settlement, and nothing further runs.
        if (ACCEPT_REQUEST.equals(baseMoveResponseResultResponse.getCode()) || null == baseMoveResponseResultResponse.getBody()) {
            log.error("医保收费信息查询异常");
            return;
        }
        //增加存储支付参数表
        try {
            //查询有没有重复
            List<PaymentHistory> paymentHistories = paymentHistoryMapper.selectListByOuttradeno(outpatientYbPaymentCallback.getOut_trade_no());
            if (CollectionUtil.isEmpty(paymentHistories)) {
                record.setAppcode("YMDYRMYY");
                record.setOuttradeno(outpatientYbPaymentCallback.getOut_trade_no());
                record.setTradeno(outpatientYbPaymentCallback.getTrade_no());
                record.setCancelbillnol(outpatientYbPaymentCallback.getOut_trade_no());
                record.setCancelserialno(outpatientYbPaymentCallback.getOut_trade_no());
                record.setType((byte) 2);
                record.setPaystatus((byte) 1);
                record.setOrgancode("130213");
                record.setStatus((byte) 1);
                paymentHistoryMapper.insert(record);
            } else {
                log.info("重复回调");
            }
        } catch (Exception e) {
            e.printStackTrace();
            log.info("增加存储支付参数失败");
        }
        //调用his接口 将费用明细传给his
        String s = jedisCluster.get(redisKeyYbHisPaymentDetails + outPatientId);
        if (StrUtil.isBlank(s)){
            log.error("支付回调内获取明细上传出参为空缴费异常");
            return;
        }
        HisDetailsUploadReq hisDetailsUploadReq = JSON.parseObject(s, HisDetailsUploadReq.class);
        FrontRequest<HisDetailsUploadReq> frontRequest = new FrontRequest<>();
        frontRequest.setTransactionId(hisDetailsUploadReq.getMdtrtId());
        frontRequest.setBody(hisDetailsUploadReq);
        log.info("请求his明细上传入参->{}", JSON.toJSONString(frontRequest.getBody()));
        FrontResponse<DetailsUploadResDTO> detailsUpload = outpatientPaymentClient.hisDetailsUpload(frontRequest);
        log.info("请求his明细上传出参->{}", JSON.toJSONString(detailsUpload.getBody()));
        // Code 0 means the HIS rejected the details, and settlement is not attempted.
        if ("0".equals(detailsUpload.getCode())){
            log.error("his明细上传失败 缴费异常");
            return;
        }
        //his结算
        FrontRequest<ComfirmPayYbNewReq> frontRequest1 = new FrontRequest<>();
        // The hospital serial number read from the yylsh key may be null; it is passed as-is into
        // medOrgOrd.
        String hisyylsh = jedisCluster.get(yylsh + outPatientId);
        log.info("his医院流水号为->{}",hisyylsh);
        // The confirmation request is built from the settlement result returned by the polling
        // above.
        ComfirmPayYbNewReq comfirmPayYbNewReq = buledComfirmPayYbNewReq(baseMoveResponseResultResponse,hisyylsh);
        frontRequest1.setBody(comfirmPayYbNewReq);
        frontRequest1.setTransactionId(comfirmPayYbNewReq.getMdtrtId());
        log.info("请求his医保结算入参->{}", JSON.toJSONString(JSON.toJSONString(comfirmPayYbNewReq)));
        FrontResponse<OutpatientYbPaymentResDTO> outpatientYbPaymentResDTOFrontResponse = outpatientPaymentClient.ybComfirmPayReal(frontRequest1);
        log.info("请求his医保结算出参->{}", JSON.toJSONString(JSON.toJSONString(outpatientYbPaymentResDTOFrontResponse.getBody())));
        // Code 0 from the settlement confirmation also returns, leaving the order in WAIT_CONFIRM
        // and writing no bill.
        if ("0".equals(outpatientYbPaymentResDTOFrontResponse.getCode())){
            log.error("his明细上传失败 缴费异常");
            return;
        }
        // Setting the pay time to its own value leaves it unchanged; the full-row update persists
        // PAID and the remark.
        opBusinessOrderEntity.setStatus(BusinessOrderStatusEnum.PAID.getValue());
        opBusinessOrderEntity.setPayTime(opBusinessOrderEntity.getPayTime());
        opBusinessOrderEntity.setRemark("已支付");
        opBusinessOrderEntityMapper.updateByPrimaryKey(opBusinessOrderEntity);

        log.info("生成账单信息================>BEGIN-^.^");
        // 生成账单
        ServicePayBillEntity servicePayBillEntity = new ServicePayBillEntity();
        servicePayBillEntity.setBillType(ServiceBillTypeEnum.PAY_BILL.getValue());
        servicePayBillEntity.setStatus(ServicePayBillStatusEnum.PAID.getValue());
        servicePayBillEntity.setAppCode(serviceMerchantConfigEntity.getAppCode());
        servicePayBillEntity.setOrganId(propertiesConstant.getOrganCode());
        servicePayBillEntity.setWorkServiceCode(serviceMerchantConfigEntity.getBizSysSeq());
        servicePayBillEntity.setApplyCode(serviceMerchantConfigEntity.getMerchantSeq());
        servicePayBillEntity.setPayChannel("ALIPAY");
        servicePayBillEntity.setTradeTime(opBusinessOrderEntity.getPayTime());
        servicePayBillEntity.setTradeNo(outpatientYbPaymentCallback.getTrade_no());
        servicePayBillEntity.setOutTradeNo(outpatientYbPaymentCallback.getOut_trade_no());
        servicePayBillEntity.setTradeStatus(outpatientYbPaymentCallback.getTrade_status());
        servicePayBillEntity.setOrderAmount(Convert.toDouble(outpatientYbPaymentCallback.getTotal_amount()));
        servicePayBillEntity.setDealAmount(Convert.toDouble(outpatientYbPaymentCallback.getTotal_amount()));
        servicePayBillEntity.setServiceCode(serviceMerchantConfigEntity.getAppCode() + "_" + serviceMerchantConfigEntity.getOrganName() + "_" + serviceMerchantConfigEntity.getBizSysSeq());
        servicePayBillEntity.setDealTradeNo(outpatientYbPaymentCallback.getTrade_no());
        servicePayBillMapper.insertSelective(servicePayBillEntity);
        // Only the key named by the bare out-trade number is deleted after the bill is written;
        // the prefixed ybcx, hisybjfmx and yylsh keys stay in place.
        jedisCluster.del(outpatientYbPaymentCallback.getOut_trade_no());
        log.info("生成账单信息======回调结束=====>END-^v^");
    }

    /**
     *  腾讯医保回调
     * @param response
     * @throws Exception
     */
    @Override
    public void  outpatientYbPaymentTencentCallback(String response) throws Exception {
        // Outpatient insurance notice delivered as XML, whose serial number is the order id. It
        // claims a 10-second Redis key, marks the orders paid and waiting, and asks the HIS to
        // settle using the settlement result fetched from the insurance service. It then stores a
        // payment history row and marks the order PAID. Failing to claim the key, or a HIS body
        // code of -1, throws a bare Exception.
        ServiceMerchantConfigEntity serviceMerchantConfigEntity=serviceMerchantConfigMapper.selectByMerSeqAndSysSeq(propertiesConstant.getMchCode(),propertiesConstant.getBizSysSeqJF());
        TencentNotifyResponse tencentNotifyResponse = XmlUtil.convertToJavaBean(response,TencentNotifyResponse.class);
        //redis加锁
        Boolean lock = redisTemplate.opsForValue().setIfAbsent(redisKeyYbLock+tencentNotifyResponse.getSerial_no(),"yyy",10, TimeUnit.SECONDS);
        if (!Boolean.TRUE.equals(lock)){
            throw new Exception();
        }
        log.info("======>payment表begin");
        log.info("======>微信医保支付回调返回参数:{}", tencentNotifyResponse);
        String outPatientId = tencentNotifyResponse.getSerial_no();
        //获取医院申请单号
        String medOrgOrd = redisTemplate.opsForValue().get(redisKeyYbMedOrgOrd+outPatientId);
        OpBusinessOrderEntity opBusinessOrderEntity = opBusinessOrderEntityMapper.selectByOutPatientId(outPatientId);
        // An order that is already PAID returns without any change.
        if (Objects.equals(opBusinessOrderEntity.getStatus(), BusinessOrderStatusEnum.PAID.getValue())) return;
        OpRechargePaymentOrderEntity opRechargePaymentOrderEntity = opRechargePaymentOrderEntityMapper.selectByOutPatientId(outPatientId);
        //支付成功删缓存
        jedisCluster.del(outPatientId);
        // WAIT_CONFIRM is saved together with the current time and the cached application number
        // before the HIS settlement call.
        opBusinessOrderEntity.setHisYbMedorgord(medOrgOrd);
        opBusinessOrderEntity.setStatus(BusinessOrderStatusEnum.WAIT_CONFIRM.getValue());
        opBusinessOrderEntity.setPayTime(DateUtil.date());
        log.info("微信医保支付回调opBusinessOrderEntity:{}",opBusinessOrderEntity);
        opBusinessOrderEntityMapper.updateByPrimaryKey(opBusinessOrderEntity);
        // The recharge order takes the notice bill number as pay bill number, the notice's
        // merchant id, and the insurance transaction id as deal sequence.
        opRechargePaymentOrderEntity.setPayStatus(PAID);
        opRechargePaymentOrderEntity.setPayBillNo(tencentNotifyResponse.getBill_no());
        opRechargePaymentOrderEntity.setPaymentTime(opBusinessOrderEntity.getPayTime());
        opRechargePaymentOrderEntity.setMerchantId(tencentNotifyResponse.getMch_id());
        opRechargePaymentOrderEntity.setUpdateTime(new Date());
        opRechargePaymentOrderEntity.setDealSeq(tencentNotifyResponse.getMed_trans_id());
        opRechargePaymentOrderEntity.setRemark("已支付");
        log.info("更新支付信息，参数为opRechargePaymentOrderEntity：{}", opRechargePaymentOrderEntity);
        opRechargePaymentOrderEntityMapper.updateByPrimaryKey(opRechargePaymentOrderEntity);
        log.info("======>payment表end");
        //组装参数调用his
        log.info("======>组装调用his参数begin");
        //构建his请求明细所需参数
        QueryMedicalSettlementOrderResponse orderResponse = buildGetYbSettleInfoReq(outPatientId,tencentNotifyResponse);
        orderResponse.setMedOrgOrd(medOrgOrd);
        com.tormeria.his.model.yb.QueryMedicalSettlementOrderResponse settlementOrderResponse = new com.tormeria.his.model.yb.QueryMedicalSettlementOrderResponse();
        BeanUtils.copyProperties(orderResponse,settlementOrderResponse);
        FrontRequest<com.tormeria.his.model.yb.QueryMedicalSettlementOrderResponse> frontRequest = new FrontRequest<>();
        frontRequest.setTransactionId(outPatientId);
        frontRequest.setBody(settlementOrderResponse);
        log.info("请求his医保结算入参->{}",com.alibaba.fastjson2.JSONObject.toJSONString(frontRequest, new JSONWriter.Feature[0]));
        FrontResponse<YbSettlementResultsRes> frontResponse = outpatientPaymentClient.zhYbGetSettleInfo(frontRequest);
        log.info("请求his医保结算出参->{}",com.alibaba.fastjson2.JSONObject.toJSONString(frontResponse, new JSONWriter.Feature[0]));
        // The inner body code -1 is the failure signal. Because the orders were already set to
        // WAIT_CONFIRM, the exception leaves them in that state.
        if("-1".equals(frontResponse.getBody().getCode())){
            log.error("请求his医保结算失败 结算异常");
            throw new Exception();
        }
        // A callback object carrying only the order id is enough for
        // buildQueryMedicalSettlementOrderRequest. The polling result is ignored: the call runs so
        // that record gets name, id and amount fields before the history insert, and it can take
        // up to 19 ten-second waits.
        OutpatientYbPaymentCallback outpatientYbPaymentCallback = new OutpatientYbPaymentCallback();
        outpatientYbPaymentCallback.setOut_trade_no(outPatientId);
        QueryMedicalSettlementOrderRequest queryMedicalSettlementOrderRequest = buildQueryMedicalSettlementOrderRequest(outpatientYbPaymentCallback);
        PaymentHistory record = new PaymentHistory();
        int sum =0;
        buildQueryMedicalSettlementOrderResponsev2( queryMedicalSettlementOrderRequest,  sum,record);
        //存储流水
        try {
                List<PaymentHistory> paymentHistories = paymentHistoryMapper.selectListByOuttradeno(outPatientId);
                // The history row is written once per order id as type 4, with the merchant id
                // kept in ectoken. The catch keeps a storage failure from blocking the PAID update
                // below.
                if (CollectionUtil.isEmpty(paymentHistories)){
                    record.setEctoken(tencentNotifyResponse.getMch_id());
                    record.setAppcode( propertiesConstant.getAppCode());
                    //从redis获取该笔支付信息对应的His内部订单ID
                    record.setOuttradeno(outPatientId);
                    record.setTradeno(tencentNotifyResponse.getMed_trans_id());
                    record.setType((byte) 4);
                    record.setPaystatus((byte) 1);
                    record.setOrgancode(propertiesConstant.getOrganCode());
                    record.setStatus((byte) 1);
                    paymentHistoryMapper.insert(record);
                } else {
                    log.info("重复回调");
                }
        } catch (Exception e) {
            e.printStackTrace();
            log.info("增加存储支付参数失败");
        }


        // PAID is set only after the HIS settlement body returned something other than -1.
        opBusinessOrderEntity.setStatus(BusinessOrderStatusEnum.PAID.getValue());
        opBusinessOrderEntity.setPayTime(opBusinessOrderEntity.getPayTime());
        opBusinessOrderEntity.setRemark("已支付");
        opBusinessOrderEntityMapper.updateByPrimaryKey(opBusinessOrderEntity);
        // 5.生成支付账单信息
        log.info("生成账单信息================>BEGIN-^.^");
        ServicePayBillEntity servicePayBillEntity = new ServicePayBillEntity();
        servicePayBillEntity.setBillType(ServiceBillTypeEnum.PAY_BILL.getValue());
        servicePayBillEntity.setStatus(ServicePayBillStatusEnum.PAID.getValue());
        servicePayBillEntity.setAppCode("KZLKZPT");
        servicePayBillEntity.setOrganId(propertiesConstant.getOrganCode());
        servicePayBillEntity.setPayChannel("YB_WX");
        servicePayBillEntity.setTradeTime(opBusinessOrderEntity.getPayTime());
        servicePayBillEntity.setTradeNo(tencentNotifyResponse.getMed_trans_id());
        servicePayBillEntity.setOutTradeNo(outPatientId);
        servicePayBillEntity.setTradeStatus(tencentNotifyResponse.getResult_code());
        servicePayBillEntity.setOrderAmount(Convert.toDouble(tencentNotifyResponse.getTotal_fee())/100);
        servicePayBillEntity.setDealAmount(Convert.toDouble(tencentNotifyResponse.getTotal_fee())/100);
        servicePayBillEntity.setDealTradeNo(tencentNotifyResponse.getMed_trans_id());
        servicePayBillMapper.insertSelective(servicePayBillEntity);
        log.info("生成账单信息======回调结束=====>END-^v^");

    }

    /**
     * 构建his请求明细所需参数
     * @param outPatientId
     * @param tencentNotifyResponse
     * @return
     */
    private QueryMedicalSettlementOrderResponse buildGetYbSettleInfoReq(String outPatientId,
                                                                                       TencentNotifyResponse tencentNotifyResponse) {
        //获取缓存中结算对象
        String s = redisTemplate.opsForValue().get(redisKeyMedicareRecordsCopy + outPatientId);
        // Rebuilds the insurance settlement query from the order request cached under ybjlcopy +
        // order id. The eighth constructor argument is passed as null, and WriteMapNullValue sends
        // it and every other null field as an explicit JSON null. The reply is parsed with a
        // fastjson2 TypeReference so the nested generic body types are kept, and only body.data is
        // returned.
        log.info("-=-=-=-医保记录:{}",s);
        CreatePayMedicalOrderRequest createPayMedicalOrderRequest = JSONObject.parseObject(s, CreatePayMedicalOrderRequest.class);
        log.info("-=-=-=-JavaBean医保记录:{}",createPayMedicalOrderRequest);
        //请求医保中台获取医保订单结算结果
        YbQueryMedicalSettlementOrderRequest ybQueryMedicalSettlementOrderRequest =
                new YbQueryMedicalSettlementOrderRequest(createPayMedicalOrderRequest.getOrganCode(),
                        createPayMedicalOrderRequest.getPayOrdId(),
                        createPayMedicalOrderRequest.getOrgCodg(),
                        createPayMedicalOrderRequest.getPayToken(),
                        createPayMedicalOrderRequest.getIdNo(),
                        createPayMedicalOrderRequest.getUserName(),
                        createPayMedicalOrderRequest.getIdType(),
                        null);
        log.info("请求医保中台医保订单结算结果查询/cz/medicalBusiness/queryMedicalSettlementOrder入参 = {}",
                JSON.toJSONString(ybQueryMedicalSettlementOrderRequest, SerializerFeature.WriteMapNullValue));
        // HttpUtil.post sends the JSON string as the request body to the settlement-query path
        // under medicareServiceUrl.
        String post = HttpUtil.post(medicareServiceUrl + "/cz/medicalBusiness/queryMedicalSettlementOrder",
                JSON.toJSONString(ybQueryMedicalSettlementOrderRequest, SerializerFeature.WriteMapNullValue));
        log.info("请求医保中台医保订单结算结果查询/cz/medicalBusiness/queryMedicalSettlementOrder出参 = {}", post);
        ResultResponse<BaseMoveResponse<QueryMedicalSettlementOrderResponse>> response = com.alibaba.fastjson2.JSONObject.parseObject(post, new TypeReference<ResultResponse<BaseMoveResponse<QueryMedicalSettlementOrderResponse>>>() {}, new JSONReader.Feature[0]);
        return response.getBody().getData();
    }


    /**
     * Builds the HIS insurance confirmation from a settlement result that already passed the
     * polling checks, so extData and setlinfo are present. extData is JSON with escaped quotes;
     * removing every backslash turns {\"a\":1} into {"a":1} before parsing.
     */
    private ComfirmPayYbNewReq buledComfirmPayYbNewReq(ResultResponse<BaseMoveResponse<QueryMedicalSettlementOrderResponse>> baseMoveResponseResultResponse, String hisyylsh) {
        ComfirmPayYbNewReq comfirmPayYbNewReq = new ComfirmPayYbNewReq();
        QueryMedicalSettlementOrderExtData queryMedicalSettlementOrderExtData = JSON.parseObject(baseMoveResponseResultResponse.getBody().getData().getExtData().replaceAll("\\\\", ""), QueryMedicalSettlementOrderExtData.class);
        List<ComfirmPaySetldetailYbNewReq> comfirmPaySetldetailYbNewReqList = new ArrayList<>();
        // Each fund-detail entry maps to one request entry with type, type name, paid amount and
        // in-scope amount, in the source order.
        queryMedicalSettlementOrderExtData.getSetldetail().forEach(iter->{
            ComfirmPaySetldetailYbNewReq comfirmPaySetldetailYbNewReq = new ComfirmPaySetldetailYbNewReq();
            comfirmPaySetldetailYbNewReq.setFundPayType(iter.getFund_pay_type());
            comfirmPaySetldetailYbNewReq.setFundPayTypeName(iter.getFund_pay_type_name());
            comfirmPaySetldetailYbNewReq.setFundPayamt(iter.getFund_payamt());
            comfirmPaySetldetailYbNewReq.setInscpScpAmt(iter.getInscp_scp_amt());
            comfirmPaySetldetailYbNewReqList.add(comfirmPaySetldetailYbNewReq);
        });
        comfirmPayYbNewReq.setSetldetail(comfirmPaySetldetailYbNewReqList);
        // Settlement summary fields are copied one by one from setlinfo; the summary in-scope
        // amount goes into inscpScpAmt2.
        comfirmPayYbNewReq.setAcctMulaidPay(queryMedicalSettlementOrderExtData.getSetlinfo().getAcctMulaidPay());
        comfirmPayYbNewReq.setAcctPay(queryMedicalSettlementOrderExtData.getSetlinfo().getAcctPay());
        comfirmPayYbNewReq.setActPayDedc(queryMedicalSettlementOrderExtData.getSetlinfo().getActPayDedc());
        comfirmPayYbNewReq.setAge(queryMedicalSettlementOrderExtData.getSetlinfo().getAge());
        comfirmPayYbNewReq.setBalc(queryMedicalSettlementOrderExtData.getSetlinfo().getBalc());
        comfirmPayYbNewReq.setBrdy(queryMedicalSettlementOrderExtData.getSetlinfo().getBrdy());
        comfirmPayYbNewReq.setCertno(queryMedicalSettlementOrderExtData.getSetlinfo().getCertno());
        comfirmPayYbNewReq.setClrOptins(queryMedicalSettlementOrderExtData.getSetlinfo().getClrOptins());
        comfirmPayYbNewReq.setClrType(queryMedicalSettlementOrderExtData.getSetlinfo().getClrType());
        comfirmPayYbNewReq.setClrWay(queryMedicalSettlementOrderExtData.getSetlinfo().getClrWay());
        comfirmPayYbNewReq.setCvlservFlag(queryMedicalSettlementOrderExtData.getSetlinfo().getCvlservFlag());
        comfirmPayYbNewReq.setCvlservPay(queryMedicalSettlementOrderExtData.getSetlinfo().getCvlservPay());
        comfirmPayYbNewReq.setFulamtOwnpayAmt(queryMedicalSettlementOrderExtData.getSetlinfo().getFulamtOwnpayAmt());
        comfirmPayYbNewReq.setFundPaySumamt(queryMedicalSettlementOrderExtData.getSetlinfo().getFundPaySumamt());
        comfirmPayYbNewReq.setGend(queryMedicalSettlementOrderExtData.getSetlinfo().getGend());
        comfirmPayYbNewReq.setHifesPay(queryMedicalSettlementOrderExtData.getSetlinfo().getHifesPay());
        comfirmPayYbNewReq.setHifmiPay(queryMedicalSettlementOrderExtData.getSetlinfo().getHifmiPay());
        comfirmPayYbNewReq.setHifobPay(queryMedicalSettlementOrderExtData.getSetlinfo().getHifobPay());
        comfirmPayYbNewReq.setHifpPay(queryMedicalSettlementOrderExtData.getSetlinfo().getHifpPay());
        comfirmPayYbNewReq.setHospPartAmt(queryMedicalSettlementOrderExtData.getSetlinfo().getHospPartAmt());
        comfirmPayYbNewReq.setInscpScpAmt2(queryMedicalSettlementOrderExtData.getSetlinfo().getInscpScpAmt());
        comfirmPayYbNewReq.setInsutype(queryMedicalSettlementOrderExtData.getSetlinfo().getInsutype());
        comfirmPayYbNewReq.setMafPay(queryMedicalSettlementOrderExtData.getSetlinfo().getMafPay());
        comfirmPayYbNewReq.setMdtrtCertType(queryMedicalSettlementOrderExtData.getSetlinfo().getMdtrtCertType());
        comfirmPayYbNewReq.setMdtrtId(queryMedicalSettlementOrderExtData.getSetlinfo().getMdtrtId());
        comfirmPayYbNewReq.setMedType(queryMedicalSettlementOrderExtData.getSetlinfo().getMedType());
        comfirmPayYbNewReq.setMedfeeSumamt(queryMedicalSettlementOrderExtData.getSetlinfo().getMedfeeSumamt());
        comfirmPayYbNewReq.setMedinsSetlId(queryMedicalSettlementOrderExtData.getSetlinfo().getMedinsSetlId());
        comfirmPayYbNewReq.setNaty(queryMedicalSettlementOrderExtData.getSetlinfo().getNaty());
        comfirmPayYbNewReq.setOthPay(queryMedicalSettlementOrderExtData.getSetlinfo().getOthPay());
        comfirmPayYbNewReq.setOverlmtSelfpay(queryMedicalSettlementOrderExtData.getSetlinfo().getOverlmtSelfpay());
        comfirmPayYbNewReq.setPoolPropSelfpay(queryMedicalSettlementOrderExtData.getSetlinfo().getPoolPropSelfpay());
        comfirmPayYbNewReq.setPreselfpayAmt(queryMedicalSettlementOrderExtData.getSetlinfo().getPreselfpayAmt());
        comfirmPayYbNewReq.setPsnCashPay(queryMedicalSettlementOrderExtData.getSetlinfo().getPsnCashPay());
        comfirmPayYbNewReq.setPsnCertType(queryMedicalSettlementOrderExtData.getSetlinfo().getPsnCertType());
        comfirmPayYbNewReq.setPsnName(queryMedicalSettlementOrderExtData.getSetlinfo().getPsnName());
        comfirmPayYbNewReq.setPsnNo(queryMedicalSettlementOrderExtData.getSetlinfo().getPsnNo());
        comfirmPayYbNewReq.setPsnPartAmt(queryMedicalSettlementOrderExtData.getSetlinfo().getPsnPartAmt());
        comfirmPayYbNewReq.setPsnType(queryMedicalSettlementOrderExtData.getSetlinfo().getPsnType());
        comfirmPayYbNewReq.setSetlId(queryMedicalSettlementOrderExtData.getSetlinfo().getSetlId());
        comfirmPayYbNewReq.setSetlTime(queryMedicalSettlementOrderExtData.getSetlinfo().getSetlTime());
        comfirmPayYbNewReq.setPayChnlId(queryMedicalSettlementOrderExtData.getPayChnlInfo().getPayChnlId());
        comfirmPayYbNewReq.setPayChnlName(queryMedicalSettlementOrderExtData.getPayChnlInfo().getPayChnlName());
        comfirmPayYbNewReq.setAcctFlag(queryMedicalSettlementOrderExtData.getAcctFlag());
        // Fee total, fund pay, document and registration numbers, pay order id, reverse token and
        // trace time come from the top-level settlement data.
        comfirmPayYbNewReq.setFeeSumamt(baseMoveResponseResultResponse.getBody().getData().getFeeSumamt());
        comfirmPayYbNewReq.setFundPay(baseMoveResponseResultResponse.getBody().getData().getFundPay());
        comfirmPayYbNewReq.setHiChrgTime(baseMoveResponseResultResponse.getBody().getData().getHiChrgTime());
        comfirmPayYbNewReq.setHiDocSn(baseMoveResponseResultResponse.getBody().getData().getHiDocSn());
        comfirmPayYbNewReq.setHiPlafSn(baseMoveResponseResultResponse.getBody().getData().getHiDocSn());
        comfirmPayYbNewReq.setHiRgstSn(baseMoveResponseResultResponse.getBody().getData().getHiRgstSn());
        // medOrgOrd is the HIS serial number read from the yylsh key, and the organisation code
        // and name are fixed literals. The timestamp is the current Unix time in seconds.
        comfirmPayYbNewReq.setMedOrgOrd(hisyylsh);
        comfirmPayYbNewReq.setOrgCodg("H62098100289");
        comfirmPayYbNewReq.setOrgName("样例诊疗中心");
        comfirmPayYbNewReq.setOwnpayAmt(baseMoveResponseResultResponse.getBody().getData().getOwnPayAmt());
        comfirmPayYbNewReq.setPayOrdId(baseMoveResponseResultResponse.getBody().getData().getPayOrdId());
        comfirmPayYbNewReq.setPsnAcctPay(baseMoveResponseResultResponse.getBody().getData().getPsnAcctPay());
        comfirmPayYbNewReq.setRevsToken(baseMoveResponseResultResponse.getBody().getData().getRevsToken());
        comfirmPayYbNewReq.setTraceTime(baseMoveResponseResultResponse.getBody().getData().getTraceTime());
        comfirmPayYbNewReq.setTimestamp(String.valueOf(DateUtil.currentSeconds()));
        return comfirmPayYbNewReq;
    }

    private QueryMedicalSettlementOrderRequest buildQueryMedicalSettlementOrderRequest(OutpatientYbPaymentCallback outpatientYbPaymentCallback) {
        // Reads the insurance order JSON cached under ybcx + out-trade number and copies pay order
        // id, pay token, id number and user name into a settlement query; organ code, org code and
        // id type are fixed. A missing key yields a fresh empty request, which
        // outpatientYbPaymentCallback detects with BeanUtil.isEmpty.
        QueryMedicalSettlementOrderRequest queryMedicalSettlementOrderRequest = new QueryMedicalSettlementOrderRequest();
        String s = jedisCluster.get(redisKeyMedicalInsuranceWithdrawal + outpatientYbPaymentCallback.getOut_trade_no());
        if(null == s){
            log.error("获取his医保缴费信息失败");
            return new QueryMedicalSettlementOrderRequest();
        }
        CreatePayMedicalOrderRequest createPayMedicalOrderRequest = JSON.parseObject(s, CreatePayMedicalOrderRequest.class);
        queryMedicalSettlementOrderRequest.setOrganCode("130268");
        queryMedicalSettlementOrderRequest.setPayOrdId(createPayMedicalOrderRequest.getPayOrdId());
        queryMedicalSettlementOrderRequest.setOrgCodg("H36010300622");
        queryMedicalSettlementOrderRequest.setPayToken(createPayMedicalOrderRequest.getPayToken());
        queryMedicalSettlementOrderRequest.setIdNo(createPayMedicalOrderRequest.getIdNo());
        queryMedicalSettlementOrderRequest.setUserName(createPayMedicalOrderRequest.getUserName());
        queryMedicalSettlementOrderRequest.setIdType("01");
        return queryMedicalSettlementOrderRequest;
    }

    /**
     * 内部递归方法
     * 描述: 调用支付结算查询
     * */
    private ResultResponse<BaseMoveResponse<QueryMedicalSettlementOrderResponse>>  buildQueryMedicalSettlementOrderResponse(QueryMedicalSettlementOrderRequest queryMedicalSettlementOrderRequest, int sum) {
        //最多重试20次
        if (++sum >= 20) {
            log.error("递归到最大次数 查询失败");
            return ResultResponse.error("查询失败");
        }
        try {
            // 休眠10秒
            Thread.sleep(10000);
        } catch (InterruptedException e) {
            log.error("暂停失败->{}", e);
            Thread.currentThread().interrupt();
            return ResultResponse.error("查询失败");
        }
        ResultResponse<BaseMoveResponse<QueryMedicalSettlementOrderResponse>> baseMoveResponseResultResponse = medicalService.queryMedicalSettlementOrder(queryMedicalSettlementOrderRequest);
        if ("0".equals(baseMoveResponseResultResponse.getCode())){
            log.error("获取医保成功缴费信息为空");
            return ResultResponse.error("查询失败");
        }
        String extData = baseMoveResponseResultResponse.getBody().getData().getExtData();
        if (StrUtil.isBlank(extData)) {
            return buildQueryMedicalSettlementOrderResponse(queryMedicalSettlementOrderRequest, sum);
        }
        QueryMedicalSettlementOrderExtData queryMedicalSettlementOrderExtData = JSON.parseObject(extData.replaceAll("\\\\", ""), QueryMedicalSettlementOrderExtData.class);
        if(BeanUtil.isEmpty(queryMedicalSettlementOrderExtData)){
            return buildQueryMedicalSettlementOrderResponse(queryMedicalSettlementOrderRequest, sum);
        }
        if (BeanUtil.isEmpty(queryMedicalSettlementOrderExtData.getSetlinfo())){
            return buildQueryMedicalSettlementOrderResponse(queryMedicalSettlementOrderRequest, sum);
        }
        if (StrUtil.isBlank(queryMedicalSettlementOrderExtData.getSetlinfo().getClrOptins()) || StrUtil.isBlank(queryMedicalSettlementOrderExtData.getSetlinfo().getClrWay())){
            return buildQueryMedicalSettlementOrderResponse(queryMedicalSettlementOrderRequest, sum);
        }
        return baseMoveResponseResultResponse;
    }

    /**
     * 内部递归方法
     * 加入支付流水存储
     * */
    private ResultResponse<BaseMoveResponse<QueryMedicalSettlementOrderResponse>>  buildQueryMedicalSettlementOrderResponsev2(QueryMedicalSettlementOrderRequest queryMedicalSettlementOrderRequest, int sum, PaymentHistory record) {
        //最多重试20次
        if (++sum >= 20) {
            // Retry cap: the caller passes 0, so the first query runs with sum 1 and the cap is
            // hit when sum reaches 20. That allows at most 19 queries and 19 ten-second sleeps,
            // about 190 seconds, all on the callback's thread.
            log.error("递归到最大次数 查询失败");
            return ResultResponse.error("查询失败");
        }
        // The 10-second pause comes before every query, including the first, so even an order that
        // is already settled waits 10 seconds. On interrupt, the thread's flag is restored and a
        // failure is returned.
        try {
            // 休眠10秒
            Thread.sleep(10000);
        } catch (InterruptedException e) {
            log.error("暂停失败->{}", e);
            Thread.currentThread().interrupt();
            return ResultResponse.error("查询失败");
        }
        ResultResponse<BaseMoveResponse<QueryMedicalSettlementOrderResponse>> baseMoveResponseResultResponse = medicalService.queryMedicalSettlementOrder(queryMedicalSettlementOrderRequest);
        // Code 0 stops polling at once; only incomplete data leads to a retry.
        if ("0".equals(baseMoveResponseResultResponse.getCode())){
            log.error("获取医保成功缴费信息为空");
            return ResultResponse.error("查询失败");
        }
        String extData = baseMoveResponseResultResponse.getBody().getData().getExtData();
        // Four incomplete cases recurse with the same request and record: blank extData, extData
        // that parses to an all-null object, no setlinfo, or setlinfo without clrOptins or clrWay.
        // Any other code with a complete setlinfo is returned.
        if (StrUtil.isBlank(extData)) {
            return buildQueryMedicalSettlementOrderResponsev2(queryMedicalSettlementOrderRequest, sum, record);
        }
        QueryMedicalSettlementOrderExtData queryMedicalSettlementOrderExtData = JSON.parseObject(extData.replaceAll("\\\\", ""), QueryMedicalSettlementOrderExtData.class);
        if(BeanUtil.isEmpty(queryMedicalSettlementOrderExtData)){
            return buildQueryMedicalSettlementOrderResponsev2(queryMedicalSettlementOrderRequest, sum, record);
        }
        if (BeanUtil.isEmpty(queryMedicalSettlementOrderExtData.getSetlinfo())){
            return buildQueryMedicalSettlementOrderResponsev2(queryMedicalSettlementOrderRequest, sum, record);
        }
        if (StrUtil.isBlank(queryMedicalSettlementOrderExtData.getSetlinfo().getClrOptins()) || StrUtil.isBlank(queryMedicalSettlementOrderExtData.getSetlinfo().getClrWay())){
            return buildQueryMedicalSettlementOrderResponsev2(queryMedicalSettlementOrderRequest, sum, record);
        }
        // Once the settlement is complete, it fills the shared history record. Patient name and
        // certificate number come from setlinfo; the total, cash, fund and personal-account
        // amounts and the pay order id come from the data, stored in the fields whose names end in
        // refdamt.
        record.setUsername(queryMedicalSettlementOrderExtData.getSetlinfo().getPsnName());
        record.setIdno(queryMedicalSettlementOrderExtData.getSetlinfo().getCertno());
        record.setTotlrefdamt(baseMoveResponseResultResponse.getBody().getData().getFeeSumamt());
        record.setCashrefdamt(baseMoveResponseResultResponse.getBody().getData().getOwnPayAmt());
        record.setFundrefdamt(baseMoveResponseResultResponse.getBody().getData().getFundPay());
        record.setPsnacctrefdamt(baseMoveResponseResultResponse.getBody().getData().getPsnAcctPay());
        record.setPayordid(baseMoveResponseResultResponse.getBody().getData().getPayOrdId());
        return baseMoveResponseResultResponse;
    }

    /**
     * 门诊缴费回调
     * @param responseNotifyRestVo
     */
    @Override
    public void outpatientPaymentCallBack(ResponseNotifyRestVo responseNotifyRestVo) throws Exception {
        // Outpatient fee notice without insurance. Only an order in status 0 proceeds; a null
        // status fails, because String.valueOf gives "null". The orders move to WAIT_CONFIRM and
        // paid before comfirmPayReal confirms the fee, a type 3 history row is added once per
        // out-trade number, and only a HIS receipt id moves the order to PAID and writes a bill.
        log.info("缴费支付回调responseNotifyRestVo: "+responseNotifyRestVo.toString());
        log.info("======>payment表begin");
        String outPatientId = responseNotifyRestVo.getOutTradeNo();
        //查询基础信息
        OpBusinessOrderEntity opBusinessOrderEntity = opBusinessOrderEntityMapper.selectByOutPatientId(outPatientId);
        log.info("opBusinessOrderEntity{}",JSON.toJSONString(opBusinessOrderEntity));
        //判断订单是否可进行支付
        Integer status = opBusinessOrderEntity.getStatus();
        if (!String.valueOf(status).equals("0")){
            log.error("缴费订单状态有误 无法进行最终缴费订单号为->{},状态为->{}", opBusinessOrderEntity.getOutPatientId(),opBusinessOrderEntity.getStatus());
            return;
        }
        OpRechargePaymentOrderEntity opRechargePaymentOrderEntity = opRechargePaymentOrderEntityMapper.selectByOutPatientId(outPatientId) ;
        //支付成功删缓存
        jedisCluster.del(responseNotifyRestVo.getOutTradeNo());
        opBusinessOrderEntity.setStatus(BusinessOrderStatusEnum.WAIT_CONFIRM.getValue());
        opBusinessOrderEntity.setPayTime(responseNotifyRestVo.getPayTime());
        opBusinessOrderEntityMapper.updateByPrimaryKey(opBusinessOrderEntity);
        opRechargePaymentOrderEntity.setPayStatus(PAID);
        opRechargePaymentOrderEntity.setPayBillNo(responseNotifyRestVo.getTradeNo());
        opRechargePaymentOrderEntity.setPaymentTime(responseNotifyRestVo.getPayTime());
        opRechargePaymentOrderEntity.setMerchantId(responseNotifyRestVo.getMchId());
        opRechargePaymentOrderEntity.setUpdateTime(new Date());
        opRechargePaymentOrderEntity.setDealSeq(responseNotifyRestVo.getDealTradeNo());
        opRechargePaymentOrderEntity.setRemark("已支付");
        log.info("更新支付信息，参数为opRechargePaymentOrderEntity：{}", opRechargePaymentOrderEntity);
        opRechargePaymentOrderEntityMapper.updateByPrimaryKey(opRechargePaymentOrderEntity);
        log.info("======>payment表end");

        PaymentHistory record = new PaymentHistory();
        try {
            List<PaymentHistory> paymentHistories = paymentHistoryMapper.selectListByOuttradeno(responseNotifyRestVo.getOutTradeNo());
            if (CollectionUtil.isEmpty(paymentHistories)) {
                record.setEctoken(opRechargePaymentOrderEntity.getMerchantId());
                record.setAppcode(responseNotifyRestVo.getMchCode());
                record.setStatus((byte)1);
                record.setOuttradeno(responseNotifyRestVo.getOutTradeNo());
                record.setType((byte) 3);
                // 1: 支付成功
                record.setPaystatus((byte) 1);
                record.setUsername(opBusinessOrderEntity.getPatientName());
                record.setIdno(opBusinessOrderEntity.getIdCard());
                // Both the total and the cash amount are the notice total; no insurance share is
                // recorded on this path.
                record.setTotlrefdamt(responseNotifyRestVo.getTotalAmount().toString());
                record.setCashrefdamt(responseNotifyRestVo.getTotalAmount().toString());
                record.setOrgancode(propertiesConstant.getOrganCode());
                record.setTradeno(responseNotifyRestVo.getTradeNo());
                paymentHistoryMapper.insert(record);
            } else {
                log.info("重复回调");
            }
        } catch (Exception e) {
            e.printStackTrace();
            log.info("增加存储支付参数失败");
        }

        //组装参数调用his
        log.info("======>组装调用his参数beginopBusinessOrderEntity{}", JSON.toJSONString(opBusinessOrderEntity));
        //门诊缴费
        FrontRequest<ComfirmPayNewReq> gatewayRequest = buildComfirmPayNewReq(opBusinessOrderEntity, opRechargePaymentOrderEntity, responseNotifyRestVo);
        log.info("======>组装调用his参数end");
        log.info("调用his门诊缴费支付入参->{}", JSON.toJSONString(gatewayRequest, SerializerFeature.WriteMapNullValue));
        FrontResponse<ComfirmPayNewRes> comfirmPayNewResFrontResponse = outpatientPaymentClient.comfirmPayReal(gatewayRequest);
        log.info("调用his门诊缴费支付出参->{}", JSON.toJSONString(comfirmPayNewResFrontResponse, SerializerFeature.WriteMapNullValue));
        // A non-1 code returns with the order left in WAIT_CONFIRM and no bill written.
        if (!"1".equals(comfirmPayNewResFrontResponse.getCode())) {
            log.error("门诊缴费支付失败");
            return;
        }
        log.info("调用his门诊缴费 ================>END-^.^" + JSON.toJSONString(comfirmPayNewResFrontResponse));
        // Code 1 without a receipt id is treated as unconfirmed: the order is rewritten as
        // WAIT_CONFIRM with a pending remark, and no bill is written.
        if (null == comfirmPayNewResFrontResponse.getBody() || null == comfirmPayNewResFrontResponse.getBody().getReceiptId()) {
            log.error("门诊缴费失败 没有返回his唯一收据号");
            opBusinessOrderEntity.setStatus(BusinessOrderStatusEnum.WAIT_CONFIRM.getValue());
            opBusinessOrderEntity.setPayTime(responseNotifyRestVo.getPayTime());
            opBusinessOrderEntity.setRemark("已支付 待确认");
            opBusinessOrderEntityMapper.updateByPrimaryKey(opBusinessOrderEntity);
            return;
        }
        // The HIS receipt id is saved with PAID status and the notice pay time.
        opBusinessOrderEntity.setReceiptId(comfirmPayNewResFrontResponse.getBody().getReceiptId());
        opBusinessOrderEntity.setStatus(BusinessOrderStatusEnum.PAID.getValue());
        opBusinessOrderEntity.setPayTime(responseNotifyRestVo.getPayTime());
        opBusinessOrderEntity.setRemark("已支付");
        opBusinessOrderEntityMapper.updateByPrimaryKey(opBusinessOrderEntity);

        // 5.生成支付账单信息
        log.info("生成账单信息================>BEGIN-^.^");
        ServicePayBillEntity servicePayBillEntity = new ServicePayBillEntity();
        servicePayBillEntity.setBillType(ServiceBillTypeEnum.PAY_BILL.getValue());
        servicePayBillEntity.setStatus(ServicePayBillStatusEnum.PAID.getValue());
        servicePayBillEntity.setAppCode("KZLKZPT");
        servicePayBillEntity.setOrganId(propertiesConstant.getOrganCode());
        servicePayBillEntity.setWorkServiceCode("");
        servicePayBillEntity.setApplyCode("");
        servicePayBillEntity.setPayChannel(responseNotifyRestVo.getPayChannel());
        servicePayBillEntity.setTradeTime(responseNotifyRestVo.getPayTime());
        servicePayBillEntity.setTradeNo(responseNotifyRestVo.getTradeNo());
        servicePayBillEntity.setOutTradeNo(responseNotifyRestVo.getOutTradeNo());
        servicePayBillEntity.setTradeStatus(responseNotifyRestVo.getErrCode());
        servicePayBillEntity.setOrderAmount(responseNotifyRestVo.getTotalAmount().doubleValue());
        servicePayBillEntity.setDealAmount(responseNotifyRestVo.getTotalAmount().doubleValue());
        servicePayBillEntity.setDealTradeNo(responseNotifyRestVo.getDealTradeNo());
        servicePayBillMapper.insertSelective(servicePayBillEntity);
        log.info("生成账单信息======回调结束=====>END-^v^");
    }

    @Override
    public void inHospDepositPayCallBack(ResponseNotifyRestVo responseNotifyRestVo) throws Exception {
        // Inpatient deposit notice, signed with the apply key of the inpatient business system;
        // deposits already PAID return as repeats. One DTO updates both the deposit and its pay
        // order to WAIT_CONFIRM before the HIS deposit call. A failed call or a missing receipt id
        // returns quietly in WAIT_CONFIRM; success writes the receipt id and PAID through
        // updateByOrderSeqToHisPaid and adds a bill.
        log.info("住院充值支付回调responseNotifyRestVo->{}", JSON.toJSONString(responseNotifyRestVo, SerializerFeature.WriteMapNullValue));
        // 1.查询业务信息
        ServiceMerchantConfigEntity serviceMerchantConfigEntity=
                serviceMerchantConfigMapper.selectByMerSeqAndSysSeq(propertiesConstant.getMchCode(),propertiesConstant.getBizSysSeqZY());
        if (null != serviceMerchantConfigEntity) {
            Map<String, String> params = SignUtil.getKeyAndValue(responseNotifyRestVo);
            if (!SignUtil.checkSign(params, serviceMerchantConfigEntity.getApplyKey())) {
                throw new InHospitalException("验签失败，支付回调信息可能被篡改^n^");
            }
        } else {
            throw new InHospitalException("业务配置信息为空，支付回调失败^n^");
        }
        InpatientDepositDetailEntity inpatientDepositDetailEntity =
                inpatientDepositDetailEntityMapper.selectByOrderSeq(responseNotifyRestVo.getOutTradeNo());
        log.info("住院预交金订单为->{}", JSON.toJSONString(inpatientDepositDetailEntity, SerializerFeature.WriteMapNullValue));
        // The entity's status is a Byte, so the enum value is boxed as a Byte before equals; an
        // Integer compared with a Byte never matches.
        if (Byte.valueOf(BusinessOrderStatusEnum.PAID.getValue().byteValue()).equals(inpatientDepositDetailEntity.getStatus())) {
            log.info("重复回调");
            return;
        }

        // The same DTO feeds both mapper updates and is reused after the HIS call with the receipt
        // id and PAID status, so every field set here also reaches the second write.
        InHospDepostPayCallDTO inHospDepostPayCallDTO = new InHospDepostPayCallDTO();
        inHospDepostPayCallDTO.setPayTime(DateUtils.dateToString(responseNotifyRestVo.getPayTime(), "yyyy-MM-dd HH:mm:ss"));
        inHospDepostPayCallDTO.setRemark("支付回调成功，支付完成");
        inHospDepostPayCallDTO.setOrderSeq(inpatientDepositDetailEntity.getOrderSeq());
        inHospDepostPayCallDTO.setUpdateTime(new Date());
        inHospDepostPayCallDTO.setPayStatus(BusinessOrderStatusEnum.WAIT_CONFIRM.getValue().byteValue());
        inHospDepostPayCallDTO.setInpatientIepositId(String.valueOf(inpatientDepositDetailEntity.getId()));
        inHospDepostPayCallDTO.setBankTradeNo("");
        inHospDepostPayCallDTO.setMerchantId(responseNotifyRestVo.getMchId());
        inHospDepostPayCallDTO.setPaymentSeq(responseNotifyRestVo.getPayChannel());
        inHospDepostPayCallDTO.setPayBillNo(responseNotifyRestVo.getTradeNo());
        inHospDepostPayCallDTO.setDealSeq(responseNotifyRestVo.getDealTradeNo());
        inpatientDepositDetailEntityMapper.updateByOrderSeq(inHospDepostPayCallDTO);
        // The pay order is matched by deposit id and the detail row by order sequence, both taken
        // from the same DTO.
        inpatientPayorderEntityMapper.updateByInpatientDepositId(inHospDepostPayCallDTO);
        //  调用his住院预交金充值
        FrontRequest<DepositReq> depositReqFrontRequest = buildDepositReq( inpatientDepositDetailEntity,  responseNotifyRestVo);
        log.info("调用his住院预交金充值入参{}",JSON.toJSONString(depositReqFrontRequest, SerializerFeature.WriteMapNullValue));
        FrontResponse<DepositRes> deposit= hospitalizationCline.deposit(depositReqFrontRequest);
        log.info("调用his住院预交金充值出参{}",JSON.toJSONString(deposit, SerializerFeature.WriteMapNullValue));
        // A null response or code 0 returns with both rows left in WAIT_CONFIRM and no bill
        // written.
        if (null == deposit || "0".equals(deposit.getCode())){
            log.error("住院预交充值失败");
            return;
        }
        if (null == deposit.getBody() || null == deposit.getBody().getReceiptId()){
            log.error("住院预交充值失败 his暂未返回订单发票");
            return;
        }
        inHospDepostPayCallDTO.setReceiptId(deposit.getBody().getReceiptId());
        inHospDepostPayCallDTO.setPayStatus(BusinessOrderStatusEnum.PAID.getValue().byteValue());
        inHospDepostPayCallDTO.setUpdateTime(new Date());
        inHospDepostPayCallDTO.setRemark("已支付，his成功确认");
        //修改
        inpatientDepositDetailEntityMapper.updateByOrderSeqToHisPaid(inHospDepostPayCallDTO);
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
        servicePayBillEntity.setOrderAmount(responseNotifyRestVo.getTotalAmount().doubleValue());
        servicePayBillEntity.setDealAmount(responseNotifyRestVo.getTotalAmount().doubleValue());
        servicePayBillEntity.setServiceCode(serviceMerchantConfigEntity.getAppCode()+"_"+serviceMerchantConfigEntity.getOrganName()+"_"+serviceMerchantConfigEntity.getBizSysSeq());
        servicePayBillEntity.setDealTradeNo(responseNotifyRestVo.getDealTradeNo());
        servicePayBillMapper.insertSelective(servicePayBillEntity);
    }


    @Override
    public void payCallBackNotice(ICBCNoticeBizContentVo bizContentVo) {
        // Entry point for the bank's pay notice. The attach field is a JSON object whose s value
        // selects the business, and the notice fields are mapped into a ResponseNotifyRestVo so
        // the existing handlers can be reused. Exceptions from those handlers are logged and
        // swallowed, so this method returns normally whatever happens downstream.
        String attach = bizContentVo.getAttach();
        if (StrUtil.isBlank(attach)){
            log.error("工行附加信息为空 无法进行结算");
            return;
        }
        // The attach map must contain the key s, because equals is called on its value. Values
        // other than 1, 2 and 3 do nothing.
        Map<String,String> map = JSON.parseObject(attach, Map.class);
        log.info("当前回调的业务为->{}",JSON.toJSONString(map));
        log.info("map======{}",map);
        //拼装成responseNoticePayVo进行操作
        ResponseNotifyRestVo responseNotifyRestVo= new ResponseNotifyRestVo();
        responseNotifyRestVo.setReturnCode(bizContentVo.getReturn_code());
        responseNotifyRestVo.setReturnMsg(bizContentVo.getReturn_msg());
        // resultCode is copied from the return code, and every notice gets the same fixed channel
        // literal.
        responseNotifyRestVo.setResultCode(bizContentVo.getReturn_code());
        responseNotifyRestVo.setPayChannel("PATIENT_WX");
        responseNotifyRestVo.setDealTradeNo(bizContentVo.getOrder_id());
        responseNotifyRestVo.setOutTradeNo(bizContentVo.getOut_trade_no());
        // total_amt arrives in fen; convertToYuan turns 1234 into 12.34 before it becomes the
        // notice total.
        responseNotifyRestVo.setTotalAmount(new BigDecimal(convertToYuan(bizContentVo.getTotal_amt())));
        //时间处理
        String pattern = "yyyyMMddHHmmss";
        SimpleDateFormat dateFormat = new SimpleDateFormat(pattern);
        // pay_time uses the compact pattern yyyyMMddHHmmss.
        responseNotifyRestVo.setPayTime(DateUtil.parse(bizContentVo.getPay_time(),dateFormat));
        responseNotifyRestVo.setMchId(bizContentVo.getMer_id());
        responseNotifyRestVo.setTradeNo(bizContentVo.getThird_trade_no());
        if (map.get("s").equals("1")){
            log.info("订单号为->{},进入了当日挂号支付回调",bizContentVo.getOut_trade_no());
            try {
                dayAppointmentCallBack(responseNotifyRestVo);
            }catch (Exception e){
                log.error("当日挂号支付回调出现异常");
                e.printStackTrace();
            }
            return;
        }
        if (map.get("s").equals("2")){
            log.info("订单号为->{},进入了门诊缴费支付回调",bizContentVo.getOut_trade_no());
            //进行结算
            try {
                outpatientPaymentCallBack(responseNotifyRestVo);
            }catch (Exception e){
                log.error("门诊缴费支付回调出现异常");
                e.printStackTrace();
            }
            return;
        }
        // Value 3 only logs; inpatient deposits are not settled from this notice.
        if (map.get("s").equals("3")){
            log.info("订单号为->{},进入了住院预交金支付回调",bizContentVo.getOut_trade_no());
            return;
        }
    }

    @Override
    public void appointmentYbPaymentTencentCallback(String response) throws Exception {
        TencentNotifyResponse tencentNotifyResponse = XmlUtil.convertToJavaBean(response, TencentNotifyResponse.class);
        //redis加锁
        String lock = redisTemplate.opsForValue().get(redisKeyYbLock+tencentNotifyResponse.getSerial_no());
        if (Objects.nonNull(lock)){
            throw new Exception();
        }
        redisTemplate.opsForValue().set(redisKeyYbLock+tencentNotifyResponse.getSerial_no(),"yyy",10, TimeUnit.SECONDS);
        log.info("======>payment表begin");
        log.info("======>微信医保支付回调返回参数:{}", tencentNotifyResponse);
        AppointmentRecordEntity appointmentRecord = appointmentRecordMapper.selectBySysAppointId(tencentNotifyResponse.getSerial_no());
        if (AppointmentStatusEnum.WAIT_PAY.getValue().intValue() != appointmentRecord.getAppointStatus().intValue()) {
            log.error("当前订单状态异常  无法进行最后结算 订单编号为->{},订单状态为->{}", appointmentRecord.getSysAppointmentId(), appointmentRecord.getAppointStatus());
            return;
        }
    }

    /**
     * 挂号
     *
     * @param updateStatusVoReq
     * @throws AppointmentException
     */
    @Override
    public void updateStatus(UpdateStatusVoReq updateStatusVoReq) throws AppointmentException {
        // Re-runs HIS registration for an existing appointment. The two listed department codes
        // always go through registerToday. Other departments use registerToday when the admission
        // date equals the current simple date string, and registerBooking otherwise. updateDate
        // runs only after registration returns; an AppointmentException is logged and rethrown,
        // and an unknown appointment id is only logged.
        log.info("updateStatus方法传入参数为:{}", JSON.toJSONString(updateStatusVoReq, SerializerFeature.WriteMapNullValue));
        AppointmentRecordEntity appointmentRecordEntity = appointmentRecordMapper.selectBySysAppointId(updateStatusVoReq.getSysAppointmentId());
        if (!Objects.isNull(appointmentRecordEntity)) {
            log.info("查询订单为->{}", JSON.toJSONString(appointmentRecordEntity, SerializerFeature.WriteMapNullValue));
            String deptCode = appointmentRecordEntity.getDeptCode();
            String date = DateUtils.getCurrentDateToString();
            //核酸科室调用当日挂号
            if (Objects.equals("9074", deptCode) || Objects.equals("9075", deptCode)) {
                try {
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
                    // The original record's admission date decides between same-day and booking,
                    // while the re-read copy is the one registered.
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

    @Override
    public BaseResponse healthRegistered(HealthRegisteredReqVo healthRegisteredReqVo) throws InHospitalException {

        // Insurance registration for an existing appointment. The type is set first through a
        // fresh entity that holds only the id, so the selective update writes only that column,
        // even if the HIS call later fails. The two listed department codes overwrite the pay
        // transaction id with a fixed value and run registerToday. Other departments must have
        // today's admission date and call the HIS insurance registration directly; every caught
        // exception ends in the generic order-error response.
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
                            if ("-2".equals(payRegistrationResGatewayResponse.getErrCode())) {
                                // Error code -2 carries a pipe-separated message. For
                                // x|12.50|text, the second part becomes sumMoney and the third the
                                // message, and the caller receives a success response holding
                                // them. A message with fewer than three parts throws here and is
                                // caught below.
                                String[] split = payRegistrationResGatewayResponse.getMsg().split("\\|");
                                healthRegisteredResVo.setSumMoney(split[1]);
                                healthRegisteredResVo.setMessage(split[2]);
                                return BaseResponse.success(healthRegisteredResVo);
                            }
                            return BaseResponse.error(payRegistrationResGatewayResponse.getMsg());
                        }
                        // On code 1, the response already received is passed to
                        // healthRegistered(entity, response), which finishes the local records
                        // without calling the HIS again.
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
     * 组装医保挂号入参
     *
     * @param appointmentRecordEntity
     * @param healthRegisteredReqVo
     * @return
     */
    private GatewayRequest<PayRegistrationReq> buildHealthRegistered(AppointmentRecordEntity appointmentRecordEntity, HealthRegisteredReqVo healthRegisteredReqVo) throws Exception {

        // Builds the insurance registration request from the stored record and the caller's input.
        // The card number also fills the patient id, the appointment number is the appoint id, and
        // the stored pay transaction id serves as both flow number and order id.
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
        // Birth date and sex are derived from the patient's id card. Dashes in the birth string
        // become slashes, so a yyyy-MM-dd value is sent as yyyy/MM/dd.
        String birthStr = IdCardUtil.getBirthByIdCard2(patientIdCard);
        payRegistrationReq.setBirthDay(birthStr.replaceAll("-", "/"));
        String genderByIdCard = IdCardUtil.getGenderByIdCard(patientIdCard);
        payRegistrationReq.setSex(genderByIdCard);
        payRegistrationReq.setPactCode(healthRegisteredReqVo.getPactCode());
        payRegistrationReq.setDeptCode(appointmentRecordEntity.getDeptCode());
        payRegistrationReq.setDeptName(appointmentRecordEntity.getDeptName());
        payRegistrationReq.setDoctCode(appointmentRecordEntity.getDocCode());
        payRegistrationReq.setDoctName(appointmentRecordEntity.getDocName());
        // The registration level takes the record's patientIndex, and the noon id takes the
        // admission range as text.
        payRegistrationReq.setRegLeve(appointmentRecordEntity.getPatientIndex());
        payRegistrationReq.setRegLeveName(appointmentRecordEntity.getRegTitleName());
        payRegistrationReq.setNoonID(String.valueOf(appointmentRecordEntity.getAdmRange()));
        payRegistrationReq.setName(appointmentRecordEntity.getPatientName());
        payRegistrationReq.setIdNo(healthRegisteredReqVo.getIdNo());
        // The caller's password is encrypted with EncryptionUtils.privateKeyEncrypt before it goes
        // into the request.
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
        // Same-day registration without a pay notice. A notice is synthesised from the stored pay
        // transaction id, with the pay time set to now, so the shared helpers can run. The method
        // saves or reuses the pay order, requires WAIT_PAY, moves the record to WAIT_HIS_CONFIRM,
        // and calls appointApi.dayPayRegistration directly instead of going through the gateway
        // util. The merchant config loaded here supplies the bill codes.
        ServiceMerchantConfigEntity serviceMerchantConfigEntity = serviceMerchantConfigMapper.
                selectByMerSeqAndSysSeq(propertiesConstant.getMchCode(), propertiesConstant.getBizSysSeq());
        Integer appointStatus = appointmentRecordEntity.getAppointStatus();
        log.info("当日appointStatus:{}", String.valueOf(appointStatus));
        ResponseNotifyRestVo responseNotifyRestVoParam = new ResponseNotifyRestVo();
        // orderNo and tradeNo both carry the stored pay transaction id. saveAppointmentPayorder
        // compares tradeNo, so reruns reuse the pay order once it holds that id.
        responseNotifyRestVoParam.setOrderNo(appointmentRecordEntity.getPayTransationId());
        // waitHisConfirm and buildDayRegisterParams of this class read the notice's trade number and pay time
        responseNotifyRestVoParam.setTradeNo(appointmentRecordEntity.getPayTransationId());
        responseNotifyRestVoParam.setPayTime(new Date());

        AppointmentPayorderEntity payOrderEntity = saveAppointmentPayorder(responseNotifyRestVoParam, appointmentRecordEntity);
        // A record that is not in WAIT_PAY returns silently, after the pay-order step has already
        // run.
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
        log.info("当日挂号支付请求his入参：" + JSON.toJSONString(gatewayRequest));
        GatewayResponse<PayRegistrationRes> dayRegisterGatewayRes = appointApi.dayPayRegistration(gatewayRequest);
        log.info("当日挂号支付请求his出参：" + JSON.toJSONString(dayRegisterGatewayRes));
        if (null != dayRegisterGatewayRes) {
            businessResultEntity.setErrorCode(dayRegisterGatewayRes.getErrCode());
            businessResultEntity.setErrorMsg(dayRegisterGatewayRes.getMsg());
            businessResultEntity.setTransationId(dayRegisterGatewayRes.getTransactionId());
        }
        businessResultEntity.setHisResponse(JSON.toJSONString(dayRegisterGatewayRes));
        businessResultEntity.setStatus(new Byte("0"));
        businessResultMapper.updateByPrimaryKeySelective(businessResultEntity);
        //核酸科室挂号失败时不修改订单状态
        String deptCode = appointmentRecordEntity.getDeptCode();
        // For departments other than the two listed codes, a failure marks the record
        // ALREADY_REFUND_CONFIRM with either the HIS message or a no-response remark. For the
        // listed codes, the record stays in WAIT_HIS_CONFIRM. Both cases throw
        // AppointmentException.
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
                // Success reuses the day-registration helpers and bills the record's registration
                // fee. The pay transaction id serves as trade, out-trade and deal number.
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

        // Finishes an insurance registration that the HIS has already confirmed. It runs the same
        // preamble as registerToday, logs the given response in the audit row instead of calling
        // the HIS, then marks the record paid, completes the pay order, bills the registration fee
        // and queues a push. The response must be non-null with data, because its data is read
        // directly.
        ServiceMerchantConfigEntity serviceMerchantConfigEntity = serviceMerchantConfigMapper.
                selectByMerSeqAndSysSeq(propertiesConstant.getMchCode(), propertiesConstant.getBizSysSeq());
        Integer appointStatus = appointmentRecordEntity.getAppointStatus();
        log.info("医保当日appointStatus:{}", String.valueOf(appointStatus));
        ResponseNotifyRestVo responseNotifyRestVoParam = new ResponseNotifyRestVo();
        responseNotifyRestVoParam.setOrderNo(appointmentRecordEntity.getPayTransationId());
        // waitHisConfirm and buildDayRegisterParams of this class read the notice's trade number and pay time
        responseNotifyRestVoParam.setTradeNo(appointmentRecordEntity.getPayTransationId());
        responseNotifyRestVoParam.setPayTime(new Date());
        AppointmentPayorderEntity payOrderEntity = saveAppointmentPayorder(responseNotifyRestVoParam, appointmentRecordEntity);
        if (!(AppointmentStatusEnum.WAIT_PAY.getValue().intValue() == appointmentRecordEntity.getAppointStatus().intValue())) {
            return;
        }
        waitHisConfirm(responseNotifyRestVoParam, appointmentRecordEntity);
        GatewayRequest<PayRegistrationReq> gatewayRequest = buildDayRegisterParams(appointmentRecordEntity, responseNotifyRestVoParam);
        // The request built by buildDayRegisterParams is not sent; it is stored as the audit row's
        // request alongside the response from the earlier call.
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
            pushService.appointmentSuccessMsgPush(appointmentRecordEntity);
        });
    }

    /**
     * Booked registration without a pay notice. After the shared preamble, it calls this class's
     * payAppointmentPayToHis, which refunds and throws on HIS failure, so the bill and push run
     * only after a confirmed booking. The bill uses the stored pay transaction id as trade,
     * out-trade and deal number.
     */
    public void registerBooking(AppointmentRecordEntity appointmentRecordEntity) throws AppointmentException {
        ServiceMerchantConfigEntity serviceMerchantConfigEntity = serviceMerchantConfigMapper.
                selectByMerSeqAndSysSeq(propertiesConstant.getMchCode(), propertiesConstant.getBizSysSeq());
        Integer appointStatus = appointmentRecordEntity.getAppointStatus();
        ResponseNotifyRestVo responseNotifyRestVoParm = new ResponseNotifyRestVo();
        responseNotifyRestVoParm.setOrderNo(appointmentRecordEntity.getPayTransationId());
        // waitHisConfirm and buildDayRegisterParams of this class read the notice's trade number and pay time
        responseNotifyRestVoParm.setTradeNo(appointmentRecordEntity.getPayTransationId());
        responseNotifyRestVoParm.setPayTime(new Date());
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
     * Confirms a booked registration with the HIS through appointApi.confirmRegister and logs the
     * exchange in an audit row. No response, or a non-1 code, triggers appointRefund: an accepted
     * refund sets ALREADY_REFUND_CONFIRM and a rejected one LAUNCH_AUTO_REFUND_FAIL, and either
     * way AppointmentException is thrown. On success it returns the system appointment id.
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
        // The merchant config for the refund signature is loaded after the call; only the failure
        // paths use it.
        ServiceMerchantConfigEntity serviceMerchantConfigEntity = serviceMerchantConfigMapper.selectByMerSeqAndSysSeq(propertiesConstant.getMchCode(), propertiesConstant.getBizSysSeq());
        if (gatewayResponse == null) {
            BaseResponse<String> baseResponse = appointRefund(appointmentRecordEntity, responseNotifyRestVo, serviceMerchantConfigEntity);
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
            BaseResponse<String> baseResponse = appointRefund(appointmentRecordEntity, responseNotifyRestVo, serviceMerchantConfigEntity);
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

            // On success, the pay transaction id fills both the pay post id and the transaction
            // id, and the channel is the display name of a fixed channel code. The appoint number
            // is getNo when data is present, overriding bookingNo, and null when it is absent. The
            // receipt id is the HIS appointId, and payChannelCode receives bookingNo.
            UpdatePayAppointmentRecordVoReq updatePayAppointment = new UpdatePayAppointmentRecordVoReq();
            updatePayAppointment.setPayPostId(appointmentRecordEntity.getPayTransationId());
            updatePayAppointment.setPayTransationId(appointmentRecordEntity.getPayTransationId());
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
            // The slot key is deleted before the record update; delete returns false when no key
            // has exactly this form. For example, card C1, dept D2 and doctor X3 give
            // HBBD-YYGH-SH-C1-D2-X3 followed directly by the admission date.
            log.info("redis解锁key为{}", REDIS_PAY_LOCK + appointmentRecordEntity.getPatientCardNo() + "-" + appointmentRecordEntity.getDeptCode() + "-" + appointmentRecordEntity.getDocCode() + appointmentRecordEntity.getAdmDate());
            Boolean delete = redisTemplate.delete(REDIS_PAY_LOCK + appointmentRecordEntity.getPatientCardNo() + "-" + appointmentRecordEntity.getDeptCode() + "-" + appointmentRecordEntity.getDocCode() + appointmentRecordEntity.getAdmDate());
            log.info("号源解锁后 需要同步删除redis key 当前删除redis key结果 - > {}", delete);
            updatePayAppointmentRecord(updatePayAppointment);

            // The pay order passed in is completed and saved; on this path it does not store the
            // HIS response.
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
     * Builds the HIS booking confirmation. For one fixed channel literal, the notice trade number
     * fills the flow, order and transaction numbers. For every other channel, the flow number is
     * the stored pay transaction id and the other numbers use the notice orderNo. The transaction
     * id here is the current time in milliseconds, not a snowflake id.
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
        // admTimeRange must contain a dash, because both halves are read: 08:00-08:30 gives begin
        // 08:00 and end 08:30.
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
     * 第三方支付并完成就诊卡充值后的当日挂号确认
     */
    @Override
    public void dayRegistCallBackV2(ResponseNotifyRestVo responseNotifyRestVo, AppointmentRecordEntity appointmentRecordEntity) throws AppointmentException {
        // The notice's out-trade number is replaced with the record's system appointment id, so
        // that yBdayAppointment loads this record.
        responseNotifyRestVo.setOutTradeNo(appointmentRecordEntity.getSysAppointmentId());
        yBdayAppointment(responseNotifyRestVo);
    }

    /**
     * 预约挂号退款结果回调
     */
    @Override
    public void appointmentRefundCallBack(ResponseRefundNotifyRestVo responseRefundNotifyRestVo) throws AppointmentException {
        refundCallBackService.appointRefundCallBack(responseRefundNotifyRestVo);
    }

    /**
     * his查询到已支付：当日挂号补发支付回调
     */
    public void newDayAppointmentCallBack(PayCallBackVO payCallBackVO) throws AppointmentException {
        // A payment the HIS reports as paid is replayed as a pay notice through the normal
        // handler, so the same WAIT_PAY gate and pay-order checks apply.
        dayAppointmentCallBack(buildHisPaidNotify(payCallBackVO));
    }

    /**
     * his查询到已支付：预约挂号补发支付回调
     */
    public void newAppointmentCallBack(PayCallBackVO payCallBackVO) throws AppointmentException {
        // Booked-registration replays go to the insurance booking handler, which checks no
        // signature.
        yBappointment(buildHisPaidNotify(payCallBackVO));
    }

    /**
     * his查询到已支付：门诊缴费补发支付回调
     */
    public void newOutpatientPaymentCallBack(PayCallBackVO payCallBackVO) throws Exception {
        // Outpatient replays pass through the status-0 check of outpatientPaymentCallBack like any
        // notice.
        outpatientPaymentCallBack(buildHisPaidNotify(payCallBackVO));
    }

    /**
     * his查询到已支付：住院预交金补发支付回调
     */
    public void newInHospDepositPayCallBack(PayCallBackVO payCallBackVO) throws InHospitalException {
        // Inpatient replays go to InHospitalService.paySuccessToInHospDeposit, not to
        // inHospDepositPayCallBack in this class.
        inHospitalService.paySuccessToInHospDeposit(buildHisPaidNotify(payCallBackVO));
    }

    /**
     * his支付订单查询结果组成支付通知：订单号为业务订单号，金额单位为元
     */
    private ResponseNotifyRestVo buildHisPaidNotify(PayCallBackVO payCallBackVO) {
        // Maps the HIS order query onto a notice. getCddh becomes the out-trade number, getCjylsh
        // the trade number, getCcxlsh the deal number, getCshid the merchant id, getMzfje the
        // amount, and getDjysj, parsed by DateUtil.parse, the pay time. Pay channel, error code
        // and signature stay null, so bills written from this notice carry null for channel and
        // trade status.
        ResponseNotifyRestVo responseNotifyRestVo = new ResponseNotifyRestVo();
        responseNotifyRestVo.setOutTradeNo(payCallBackVO.getCddh());
        responseNotifyRestVo.setTradeNo(payCallBackVO.getCjylsh());
        responseNotifyRestVo.setDealTradeNo(payCallBackVO.getCcxlsh());
        responseNotifyRestVo.setMchId(payCallBackVO.getCshid());
        responseNotifyRestVo.setTotalAmount(new BigDecimal(payCallBackVO.getMzfje()));
        responseNotifyRestVo.setPayTime(DateUtil.parse(payCallBackVO.getDjysj()));
        return responseNotifyRestVo;
    }

    /**
     * Converts a yuan string to a fen string, rounding half-up to whole fen: 12.345 gives 1235 and
     * 0.1 gives 10.
     */
    public static String convertToFen(String yuanAmountStr) {
        // 将字符串转换为BigDecimal类型
        BigDecimal yuanAmount = new BigDecimal(yuanAmountStr);

        // 元转分，四舍五入
        BigDecimal fenAmount = yuanAmount.multiply(new BigDecimal("100"))
                .setScale(0, RoundingMode.HALF_UP);

        // 返回分字符串
        return fenAmount.toString();
    }
    /**
     * Converts a fen string to yuan with two decimals: 1234 gives 12.34 and 5 gives 0.05. Division
     * by 100 is always exact for BigDecimal, so half-up rounding only matters for inputs with
     * fractional fen, such as 123.4 giving 1.23.
     */
    public static String convertToYuan(String fenAmountStr) {
        // 将字符串转换为BigDecimal类型
        BigDecimal fenAmount = new BigDecimal(fenAmountStr);

        // 分转元，四舍五入
        BigDecimal yuanAmount = fenAmount.divide(new BigDecimal("100"))
                .setScale(2, BigDecimal.ROUND_HALF_UP);

        // 返回元字符串
        return yuanAmount.toString();
    }

    /**
     * Rounding mode 4 is BigDecimal.ROUND_HALF_UP, so 1.005 yuan gives 101 fen.
     */
    public static String yuan2penny(BigDecimal yuan) {
        return yuan.multiply(new BigDecimal(100)).setScale(0, 4).toString();
    }

    /**
     * 构建充值入参信息
     * @param inpatientDepositDetailEntity
     * @param responseNotifyRestVo
     * @return
     */
    private FrontRequest<DepositReq> buildDepositReq(InpatientDepositDetailEntity inpatientDepositDetailEntity, ResponseNotifyRestVo responseNotifyRestVo) {
        // Builds the HIS deposit request. inHospNo is assigned twice, and the admission number,
        // set second, is the value sent. The out-trade number is the flow number, the deal number
        // the order id and the notice total the amount; the account date is the current time
        // rather than the pay time.
        FrontRequest<DepositReq> frontRequest = new FrontRequest<>();
        DepositReq depositReq = new DepositReq();
        depositReq.setInHospNo(inpatientDepositDetailEntity.getUserId());
        depositReq.setFlowNo(responseNotifyRestVo.getOutTradeNo());
        depositReq.setInHospNo(inpatientDepositDetailEntity.getAdmissionNo());
        depositReq.setName(inpatientDepositDetailEntity.getPatientName());
        DepositRespmsg depositRespmsg = new DepositRespmsg();
        depositRespmsg.setOrderid(responseNotifyRestVo.getDealTradeNo());
        depositRespmsg.setAccDate(DateUtil.now());
        depositReq.setRespmsg(depositRespmsg);
        depositReq.setVisitId(inpatientDepositDetailEntity.getVisitId());
        depositReq.setAmount(Convert.toStr(responseNotifyRestVo.getTotalAmount()));
        depositReq.setAdmID(inpatientDepositDetailEntity.getPatientOrganId());
        frontRequest.setTransactionId(Convert.toStr(snowflakeIdWorker.nextId()));
        frontRequest.setBody(depositReq);
        return frontRequest;
    }

    /**
     * 构建门诊导单信息
     * @param opBusinessOrderEntity
     * @param gatewayResponse
     * @return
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
     * 构筑缴费订单数据
     * @param opBusinessOrderEntity
     * @param opRechargePaymentOrderEntity
     * @param responseNotifyRestVo
     * @return
     */
    private FrontRequest<ComfirmPayNewReq> buildComfirmPayNewReq(OpBusinessOrderEntity  opBusinessOrderEntity,
                                                                OpRechargePaymentOrderEntity opRechargePaymentOrderEntity,
                                                                ResponseNotifyRestVo responseNotifyRestVo) {
        // Builds the HIS outpatient confirmation. It uses the admission id as bill id, the notice
        // total as amount, a fixed pay channel code, the out-patient id as flow number and the
        // stored receipt id in billNoType. Pay date and pay time are formatted separately from the
        // notice pay time.
        ComfirmPayNewReq comfirmPayNewReq = new ComfirmPayNewReq();
        comfirmPayNewReq.setId(opBusinessOrderEntity.getAdmId());
        comfirmPayNewReq.setAmount(responseNotifyRestVo.getTotalAmount().toString());
        comfirmPayNewReq.setPaychannel("HLWYYWXZF");
        comfirmPayNewReq.setFlowNo(opBusinessOrderEntity.getOutPatientId());
        //收据号存储
        comfirmPayNewReq.setBillNoType(opBusinessOrderEntity.getReceiptId());
        comfirmPayNewReq.setCardNo(opBusinessOrderEntity.getCardNo());
        ComfirmPayNewReqMsg comfirmPayNewReqMsg = new ComfirmPayNewReqMsg();
        comfirmPayNewReqMsg.setPosid(responseNotifyRestVo.getTradeNo());
        comfirmPayNewReqMsg.setOrderid(responseNotifyRestVo.getDealTradeNo());
        comfirmPayNewReqMsg.setPayment(responseNotifyRestVo.getTotalAmount().toString());
        comfirmPayNewReqMsg.setAccdate(DateUtil.formatDate(responseNotifyRestVo.getPayTime()));
        comfirmPayNewReqMsg.setAccTime(DateUtil.formatTime(responseNotifyRestVo.getPayTime()));
        comfirmPayNewReq.setRespmsg(comfirmPayNewReqMsg);

        // hisYbMedorgord holds pipe-separated prescription numbers tagged YJ or CF, and it must be
        // non-null because split is called on it. CF12|YJ34|X9 gives recipes (12, type 1) and (34,
        // type 2), and X9 is skipped. YJ is tested first, and replace removes every occurrence of
        // the tag.
        String recipestr = opBusinessOrderEntity.getHisYbMedorgord();
        String[] recipes = recipestr.split("\\|");
        List<ComfirmPayNewReq.Recipe> recipeList = new ArrayList<>();
        for(String rec : recipes){
            ComfirmPayNewReq.Recipe recipe = new ComfirmPayNewReq.Recipe();
            if(rec.contains("YJ")){
                recipe.setBillNo(rec.replace("YJ",""));
                recipe.setBillNoType("2");
            }else if(rec.contains("CF")){
                recipe.setBillNo(rec.replace("CF",""));
                recipe.setBillNoType("1");
            }else{
                continue;
            }
            recipeList.add(recipe);
        }
        comfirmPayNewReq.setRecipes(recipeList);

        FrontRequest<ComfirmPayNewReq> gatewayRequest = new FrontRequest<>();
        gatewayRequest.setBody(comfirmPayNewReq);
        gatewayRequest.setTransactionId(String.valueOf(snowflakeIdWorker.nextId()));
        return gatewayRequest;
    }


    /**
     * 退款his回调
     * @param responseRefundNotifyRestVo
     * @param orderNo
     * @param trandNo
     * @param refundSerialNo
     * @return
     */
    private boolean refundCallBackToHis(ResponseRefundNotifyRestVo responseRefundNotifyRestVo, String orderNo, String trandNo, String refundSerialNo) {
          return false;
    }
    /**
     * 门诊
     * @param responseNotifyRestVo
     * @param opBusinessOrderEntity
     * @param opRechargePaymentOrderEntity
     * @param refundSerialNo
     */
    private void outPatientRepeatCallBackHis(ResponseRefundNotifyRestVo responseNotifyRestVo,
             OpBusinessOrderEntity opBusinessOrderEntity,
             OpRechargePaymentOrderEntity opRechargePaymentOrderEntity, String refundSerialNo) {
        boolean flag = refundCallBackToHis(responseNotifyRestVo,opBusinessOrderEntity.getOutPatientId(),opRechargePaymentOrderEntity.getPayBillNo(),refundSerialNo);
        if (!flag){
            opBusinessOrderEntity.setRemark("退款成功，回调his失败");
            opBusinessOrderEntityMapper.updateByPrimaryKey(opBusinessOrderEntity);
        }
    }

    /**
     * 住院重复回调his
     * @param responseNotifyRestVo
     * @param inpatientDepositDetailEntity
     * @param refundSerialNo
     */
    private void inHospRepeatCallBackHis(ResponseRefundNotifyRestVo responseNotifyRestVo,
             InpatientDepositDetailEntity inpatientDepositDetailEntity, String trandNo, String refundSerialNo) {
        boolean flag = refundCallBackToHis(responseNotifyRestVo,inpatientDepositDetailEntity.getOrderSeq(),trandNo,refundSerialNo);
        if (!flag){
            inpatientDepositDetailEntity.setRemark("退款成功，回调his失败");
            inpatientDepositDetailEntityMapper.updateByPrimaryKey(inpatientDepositDetailEntity);
        }
    }

    /**
     * 预约挂号
     * @param responseNotifyRestVo
     * @param appointmentRecordEntity
     * @param refundSerialNo
     */
    private void appointRepeatCallBackHis(ResponseRefundNotifyRestVo responseNotifyRestVo,
            AppointmentRecordEntity appointmentRecordEntity, String refundSerialNo) {
        boolean flag = refundCallBackToHis(responseNotifyRestVo,appointmentRecordEntity.getSysAppointmentId(),appointmentRecordEntity.getPayTransationId(),refundSerialNo);
        if (!flag){
            appointmentRecordEntity.setRemark("退款成功，回调his失败");
            appointmentRecordMapper.updateByPrimaryKeySelective(appointmentRecordEntity);
        }
    }

    @Override
    public void medicalAppointPayCallBack(ResponseNotifyRestVo responseNotifyRestVo) {
        // Medical-record appointment notice, signed with the apply key of the BF business system;
        // a failed check only logs and returns. Deduplication has two layers: isCallbackProcessed
        // records each trade number in the callback table, and a Redis lock on payment:callback: +
        // trade number serialises concurrent notices. The lock is released in finally only if it
        // was acquired.
        ServiceMerchantConfigEntity signConfig = serviceMerchantConfigMapper.selectByMerSeqAndSysSeq(propertiesConstant.getMchCode(), propertiesConstant.getBizSysSeqBF());
        if (null == signConfig || !SignUtil.checkSign(SignUtil.getKeyAndValue(responseNotifyRestVo), signConfig.getApplyKey())) {
            log.error("验签失败，支付回调信息可能被篡改");
            return;
        }
        String callbackId = responseNotifyRestVo.getTradeNo();

        // 快速失败检查
        if (isCallbackProcessed(responseNotifyRestVo)) {
            log.info("回调已处理，快速失败1");
            return;
        }

        // 获取分布式锁
        String lockKey = "payment:callback:" + callbackId;
        boolean locked = false;
        try {
            locked = redisLock.tryLock(lockKey, 30, TimeUnit.SECONDS);
            if (!locked) {
                log.info("获取锁失败，快速失败");
                return;
            }

            // 主处理逻辑
            try {
                QueryWrapper<MedicalAppointmentInfoEntity> queryWrapper = new QueryWrapper<>();
                queryWrapper.eq("orderNumber", responseNotifyRestVo.getOutTradeNo());
                // The order is looked up by its orderNumber column. selectOne throws when more
                // than one row matches, and that exception lands in the catch below, marking the
                // callback failed.
                MedicalAppointmentInfoEntity medicalAppointmentInfoEntity = medicalAppointmentInfoMapper.selectOne(queryWrapper);
                if (null == medicalAppointmentInfoEntity) {
                    log.error("未找到该订单");
                    return;
                }
                // Mail delivery moves the order to WAIT_FOR_DELIVERY; any other method moves it to
                // WAITING_FOR_PICK_UP, with the hospital's record room named as the pick-up place.
                if (Objects.equals("邮寄", medicalAppointmentInfoEntity.getAppointmentMethod())) {
                    medicalAppointmentInfoEntity.setOrderStatus(MedicalAppointmentStatusEnum.WAIT_FOR_DELIVERY.getValue().toString());
                    medicalAppointmentInfoEntity.setRemarks("复印完成即将发货,请您注意消息通知");
                    medicalAppointmentInfoEntity.setOrderRemarks("复印完成即将发货,请您注意消息通知");
                } else {
                    medicalAppointmentInfoEntity.setOrderStatus(MedicalAppointmentStatusEnum.WAITING_FOR_PICK_UP.getValue().toString());
                    medicalAppointmentInfoEntity.setRemarks("请您尽快去医院病案室领取病案");
                    medicalAppointmentInfoEntity.setOrderRemarks("请您尽快去医院病案室领取病案");
                    medicalAppointmentInfoEntity.setReviewRemarks("自提地点:" + medicalAppointmentInfoEntity.getHospitalName() + "病案室");
                }
                medicalAppointmentInfoEntity.setTransactionId(responseNotifyRestVo.getTradeNo());
                // update with the same wrapper writes the entity's non-null fields to the row
                // matched by orderNumber.
                medicalAppointmentInfoMapper.update(medicalAppointmentInfoEntity, queryWrapper);

                // Status 2 marks the callback done before the bill is written. If the bill insert
                // then fails, the catch below overwrites it with 3.
                updateCallbackStatus(callbackId, 2, "处理成功");

                // 生成流水账单
                ServicePayBillEntity servicePayBillEntity = new ServicePayBillEntity();
                servicePayBillEntity.setBillType(ServiceBillTypeEnum.PAY_BILL.getValue());
                servicePayBillEntity.setStatus(ServicePayBillStatusEnum.PAID.getValue());
                servicePayBillEntity.setAppCode("YMDYRMYY");
                servicePayBillEntity.setOrganId(medicalAppointmentInfoEntity.getOrganId());
                servicePayBillEntity.setPayChannel(responseNotifyRestVo.getPayChannel());
                servicePayBillEntity.setTradeTime(responseNotifyRestVo.getPayTime());
                servicePayBillEntity.setTradeNo(responseNotifyRestVo.getTradeNo());
                servicePayBillEntity.setOutTradeNo(responseNotifyRestVo.getOutTradeNo());
                servicePayBillEntity.setTradeStatus(responseNotifyRestVo.getErrCode());
                servicePayBillEntity.setOrderAmount(responseNotifyRestVo.getTotalAmount().doubleValue());
                servicePayBillEntity.setDealAmount(responseNotifyRestVo.getTotalAmount().doubleValue());
                servicePayBillEntity.setDealTradeNo(responseNotifyRestVo.getDealTradeNo());
                // Service, apply and work-service codes come from the inpatient config and stay
                // null when that config is missing.
                ServiceMerchantConfigEntity serviceMerchantConfigEntity = serviceMerchantConfigMapper.selectByMerSeqAndSysSeq(propertiesConstant.getMchCode(), propertiesConstant.getBizSysSeqZY());
                if (null != serviceMerchantConfigEntity) {
                    servicePayBillEntity.setServiceCode(serviceMerchantConfigEntity.getAppCode() + "_" + serviceMerchantConfigEntity.getOrganName() + "_" + serviceMerchantConfigEntity.getBizSysSeq());
                    servicePayBillEntity.setApplyCode(serviceMerchantConfigEntity.getMerchantSeq());
                    servicePayBillEntity.setWorkServiceCode(serviceMerchantConfigEntity.getBizSysSeq());
                }
                servicePayBillMapper.insertSelective(servicePayBillEntity);
            } catch (Exception e) {
                log.error("处理支付回调失败", e);
                updateCallbackStatus(callbackId, 3, "处理失败: " + e.getMessage());
                return;
            }
        } finally {
            if (locked) {
                redisLock.unlock(lockKey);
            }
        }
    }

    /**
     * 快速预判
     *
     * @param request
     * @return
     */
    private boolean isCallbackProcessed(ResponseNotifyRestVo request) {
        // The trade number is the primary key of the callback table. A new trade number gets a
        // status-0 row and returns false; if two notices insert at the same moment, the loser's
        // DuplicateKeyException returns true. An existing row counts as processed only at status 2
        // or 3, so a row left at 0 lets a later notice through to the lock.
        PaymentCallback callback = paymentCallbackMapper.selectById(request.getTradeNo());

        if (null == callback) {
            callback = buildCallbackEntity(request);
            try {
                paymentCallbackMapper.insert(callback);
                return false;
            } catch (DuplicateKeyException e) {
                return true;
            }
        }

        return callback != null && isProcessedStatus(callback.getStatus());
    }

    private boolean isProcessedStatus(int status) {
        return status == 2 || status == 3;
    }

    /**
     * Keeps the whole notice as JSON in callbackStr, with the trade number as the id and the deal
     * number as the order id.
     */
    private PaymentCallback buildCallbackEntity(ResponseNotifyRestVo request) {
        PaymentCallback callback = new PaymentCallback();
        callback.setCallbackId(request.getTradeNo());
        callback.setOrderId(request.getDealTradeNo());
        callback.setPaymentChannel(request.getPayChannel());
        callback.setAmount(request.getTotalAmount());
        callback.setStatus(0);
        callback.setCallbackStr(JSON.toJSONString(request));
        callback.setRemark("回调待处理");
        return callback;
    }

    /**
     * Re-reads the row by id and writes the new status and remark; a missing row is skipped
     * without error.
     */
    private void updateCallbackStatus(String callbackId, int status, String remark) {
        PaymentCallback callback = paymentCallbackMapper.selectById(callbackId);
        if (null != callback) {
            callback.setStatus(status);
            callback.setRemark(remark);
            paymentCallbackMapper.updateById(callback);
        }
    }
}
