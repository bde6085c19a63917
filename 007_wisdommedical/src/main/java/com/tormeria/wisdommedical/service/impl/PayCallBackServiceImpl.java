/*
 * Handles the asynchronous payment notices that the pay platform and a WeChat insurance channel
 * send for several kinds of order: same-day and advance registration, nucleic acid test
 * registration, outpatient fees (self-pay and two insurance paths), inpatient deposit top-ups and
 * medical-record copying. A typical handler loads the merchant config for its business line and
 * checks the notice's signature with that config's key. It then finds the local order, drops
 * repeated notices by checking the stored status, and marks the order paid but awaiting the
 * hospital information system (HIS). Next it asks HIS to confirm, and finally saves the confirmed
 * status and inserts a pay bill row. Registration handlers request an automatic full refund when
 * HIS cannot be reached or refuses the registration. The insurance outpatient handlers poll a
 * settlement query with a fixed delay and read values cached earlier in Redis under the prefixed
 * keys held in this class's fields.
 */
package com.tormeria.wisdommedical.service.impl;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.collection.CollectionUtil;
import cn.hutool.core.convert.Convert;
import cn.hutool.core.date.DateUtil;
import cn.hutool.core.util.StrUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.tormeria.api.AppointApi;
import com.tormeria.api.HospitalizationCline;
import com.tormeria.api.OutpatientPaymentClient;
import com.tormeria.framework.response.BaseResponse;
import com.tormeria.his.model.appoint.DayRegisterRes;
import com.tormeria.his.model.appoint.PayRegistrationMsg;
import com.tormeria.his.model.appoint.PayRegistrationReq;
import com.tormeria.his.model.appoint.PayRegistrationRes;
import com.tormeria.his.model.appoint.RegisteredReq;
import com.tormeria.his.model.appoint.RegisteredTransInfoReq;
import com.tormeria.his.model.base.FrontRequest;
import com.tormeria.his.model.base.FrontResponse;
import com.tormeria.his.model.base.GatewayRequest;
import com.tormeria.his.model.base.GatewayResponse;
import com.tormeria.his.model.hospitalization.DepositReq;
import com.tormeria.his.model.hospitalization.DepositRes;
import com.tormeria.his.model.hospitalization.respmsg.DepositRespmsg;
import com.tormeria.his.model.outpatient.ComfirmPayNewReq;
import com.tormeria.his.model.outpatient.ComfirmPayNewRes;
import com.tormeria.his.model.outpatient.ComfirmPayYbNewReq;
import com.tormeria.his.model.outpatient.DetailsUploadResDTO;
import com.tormeria.his.model.outpatient.HisDetailsUploadReq;
import com.tormeria.his.model.outpatient.OutpatientPaymentMedicalReq;
import com.tormeria.his.model.outpatient.OutpatientPaymentReq;
import com.tormeria.his.model.outpatient.OutpatientPaymentTransReq;
import com.tormeria.his.model.outpatient.OutpatientYbPaymentResDTO;
import com.tormeria.his.model.outpatient.respmsg.ComfirmPayNewReqMsg;
import com.tormeria.his.model.outpatient.respmsg.ComfirmPaySetldetailYbNewReq;
import com.tormeria.wisdommedical.common.constant.ProPropertiesConstant;
import com.tormeria.wisdommedical.common.enums.AppointmentStatusEnum;
import com.tormeria.wisdommedical.common.enums.BusinessTypeEnums;
import com.tormeria.wisdommedical.common.enums.ChannelEnum;
import com.tormeria.wisdommedical.common.enums.DayAppointRefundCodeEnum;
import com.tormeria.wisdommedical.common.enums.PayChannelEnum;
import com.tormeria.wisdommedical.common.enums.ServiceBillTypeEnum;
import com.tormeria.wisdommedical.common.enums.ServicePayBillStatusEnum;
import com.tormeria.wisdommedical.common.enums.medical.AdmtimeRangeEnum;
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
import com.tormeria.wisdommedical.mapper.MedicalAppointmentInfoMapper;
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
import com.tormeria.wisdommedical.model.MedicalAppointmentInfoEntity;
import com.tormeria.wisdommedical.model.OpBusinessOrderEntity;
import com.tormeria.wisdommedical.model.OpGuideEntity;
import com.tormeria.wisdommedical.model.OpRechargePaymentOrderEntity;
import com.tormeria.wisdommedical.model.PaymentHistory;
import com.tormeria.wisdommedical.model.ServiceMerchantConfigEntity;
import com.tormeria.wisdommedical.model.ServicePayBillEntity;
import com.tormeria.wisdommedical.pojo.YB.BaseMoveResponse;
import com.tormeria.wisdommedical.pojo.YB.CreatePayMedicalOrderRequest;
import com.tormeria.wisdommedical.pojo.YB.OutpatientYbPaymentCallback;
import com.tormeria.wisdommedical.pojo.YB.QueryMedicalSettlementOrderExtData;
import com.tormeria.wisdommedical.pojo.YB.QueryMedicalSettlementOrderRequest;
import com.tormeria.wisdommedical.pojo.YB.QueryMedicalSettlementOrderResponse;
import com.tormeria.wisdommedical.pojo.YB.ResultResponse;
import com.tormeria.wisdommedical.pojo.YB.TencentNotifyResponse;
import com.tormeria.wisdommedical.pojo.dto.InHospDepostPayCallDTO;
import com.tormeria.wisdommedical.pojo.vo.PayPlatformCallBackVoRes;
import com.tormeria.wisdommedical.pojo.vo.RequestRefundOrderVoReq;
import com.tormeria.wisdommedical.pojo.vo.ResponseNotifyRestVo;
import com.tormeria.wisdommedical.pojo.vo.ResponseRefundNotifyRestVo;
import com.tormeria.wisdommedical.pojo.vo.repsvo.PaymentCallRepVo;
import com.tormeria.wisdommedical.service.AppointmentService;
import com.tormeria.wisdommedical.service.InHospitalService;
import com.tormeria.wisdommedical.service.MedicalAppointmentInfoService;
import com.tormeria.wisdommedical.service.MedicalService;
import com.tormeria.wisdommedical.service.PayCallBackService;
import com.tormeria.wisdommedical.service.PushService;
import com.tormeria.wisdommedical.service.RefundService;
import com.tormeria.wisdommedical.util.DateUtils;
import com.tormeria.wisdommedical.util.GetUserInfoUtil;
import com.tormeria.wisdommedical.util.HttpKit;
import com.tormeria.wisdommedical.util.SignUtil;
import com.tormeria.wisdommedical.util.SnowflakeIdWorker;
import com.tormeria.wisdommedical.util.XmlUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.core.task.TaskExecutor;
import org.springframework.stereotype.Service;

import redis.clients.jedis.JedisCluster;

@Service
public class PayCallBackServiceImpl implements PayCallBackService {
    private static final Logger log = LoggerFactory.getLogger(PayCallBackServiceImpl.class);

    public static final String ACCEPT_REQUEST = "0";
    /**
     * Converted to a Byte and stored as the order status of each appointment pay order row that
     * saveAppointmentPayorder inserts.
     */
    public static final String PAY_SUCCESS = "3";
    /**
     * Written as the success flag inside the pay-message block that buildDayRegisterParams
     * attaches to the gateway registration request.
     */
    public static final String SUCCESS = "Y";
    public static final String  HIS_SUCCESS = "1";
    /**
     * 待缴费
     */
    public static final byte TO_BE_PAID = 0;
    /**
     * 已缴费
     */
    public static final byte PAID = 1;

    @Autowired
    MedicalService medicalService;

    @Autowired
    private RefundService refundService;

    @Autowired
    private AppointmentRecordMapper appointmentRecordMapper;

    @Autowired
    private ScheduleDetailRecordMapper scheduleDetailRecordMapper;

    @Autowired
    private SnowflakeIdWorker snowflakeIdWorker;

    @Autowired
    private AppointmentPayorderMapper appointmentPayOrderMapper;

    /**
     * Key prefix for the cached create-order request of an insurance outpatient payment; the out
     * trade number is appended, and buildQueryMedicalSettlementOrderRequest reads the entry to
     * rebuild the settlement query.
     */
    private final String redisKeyMedicalInsuranceWithdrawal = "ybcx";
    /**
     * Key prefix for the cached HIS hospital serial number of an insurance payment; read with the
     * out trade number appended and passed on as the medical organisation order number in the
     * settlement confirm request.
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

    /**
     * Runs success-message pushes off the callback thread, so a slow or failing push does not hold
     * up or fail the notice handling that queued it.
     */
    @Autowired
    private TaskExecutor taskExecutor;

    @Autowired
    private ProPropertiesConstant propertiesConstant;

    /**
     * Key prefix for the cached details-upload request; the insurance outpatient handlers read
     * prefix plus out trade number and stop, leaving the order in WAIT_CONFIRM, when the value is
     * blank.
     */
    private  final String redisKeyYbHisPaymentDetails = "hisybjfmx";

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
    private OpBusinessOrderDetailEntityMapper opBusinessOrderDetailEntityMapper;

    @Autowired
    private GetUserInfoUtil getUserInfoUtil;

    @Autowired
    private ServiceMerchantConfigMapper serviceMerchantConfigMapper;

    @Autowired
    private ServicePayBillMapper servicePayBillMapper;

    @Autowired
    private OutpatientPaymentClient outpatientPaymentClient;

    @Autowired
    private HospitalizationCline hospitalizationCline;

    @Autowired
    private JedisCluster jedisCluster;

    @Autowired
    private PaymentHistoryMapper paymentHistoryMapper;

    @Autowired
    private AppointApi appointApi;

    @Autowired
    private MedicalAppointmentInfoService medicalAppointmentInfoService;

    @Autowired
    private MedicalAppointmentInfoMapper medicalAppointmentInfoMapper;

    /**
     * Injected from the projprops settings; medicalrecordCallback pairs this merchant code with
     * bizSysSeqFy to load its merchant config, while the other handlers read their codes from
     * propertiesConstant.
     */
    @Value("${projprops.mchCode}")
    private String mchCode;
    @Value("${projprops.bizSysSeq}")
    private String bizSysSeq;
    @Value("${projprops.bizSysSeqFy}")
    private String bizSysSeqFy;


    /**
     * Processes a self-pay same-day registration notice. The record moves from WAIT_PAY to
     * WAIT_HIS_CONFIRM before HIS is called, then to PAY on success. If HIS is unreachable or
     * refuses, it moves to LAUNCH_AUTO_REFUND, or to LAUNCH_AUTO_REFUND_FAIL when the refund
     * request is not accepted. In both failure cases an AppointmentException is thrown after the
     * record is saved, so the caller sees the failure.
     */
    @Override
    public void dayAppointmentCallBack(ResponseNotifyRestVo responseNotifyRestVo) throws AppointmentException {
        log.info("当日挂号支付回调responseNotifyRestVo: " + JSON.toJSONString(responseNotifyRestVo.toString()));

        // Every registration handler loads the merchant config keyed by the merchant code and the
        // registration business sequence; its apply key verifies the notice signature and its
        // merchant sequence and key also sign any automatic refund.
        ServiceMerchantConfigEntity serviceMerchantConfigEntity = serviceMerchantConfigMapper.selectByMerSeqAndSysSeq(propertiesConstant.getMchCode(),propertiesConstant.getBizSysSeqGH());

        if (null != serviceMerchantConfigEntity) {
            // 验签
            Map<String, String> params = SignUtil.getKeyAndValue(responseNotifyRestVo);
            // The signature is recomputed from the notice's own fields with the shared key; a
            // mismatch rejects the notice before any order lookup or database write takes place.
            if (!SignUtil.checkSign(params, serviceMerchantConfigEntity.getApplyKey())) {
                throw new AppointmentException("验签失败，支付回调信息可能被篡改");
            }

            // The notice's out trade number is the system appointment id the order was paid under;
            // the handler expects an appointment record to exist for it, since the following lines
            // read the record directly.
            String sysAppointmentId = responseNotifyRestVo.getOutTradeNo();
            AppointmentRecordEntity appointmentRecordEntity = appointmentRecordMapper.selectBySysAppointId(sysAppointmentId);

            // The pay order is saved before the status check, so a repeated notice still reaches
            // saveAppointmentPayorder, which hands back the existing row when the trade number
            // matches instead of inserting another.
            AppointmentPayorderEntity payOrderEntity = saveAppointmentPayorder(responseNotifyRestVo, appointmentRecordEntity);

            // Only a record still in WAIT_PAY goes on; once waitHisConfirm has moved it to
            // WAIT_HIS_CONFIRM, later notices for the same appointment return here without
            // contacting HIS, refunding or writing a bill.
            if (AppointmentStatusEnum.WAIT_PAY.getValue().intValue() != appointmentRecordEntity.getAppointStatus().intValue()) {
                //防止支付平台重复回调
                return;
            }
            // Copies pay time, trade number and pay channel onto the record and persists
            // WAIT_HIS_CONFIRM. buildRegister, appointRefund and updateAppointmentPayorder read
            // the channel code and trade number set here, so this call must come before them.
            waitHisConfirm(responseNotifyRestVo, appointmentRecordEntity);
            // The gateway-form request is built here only to be stored as the HIS request text of
            // the business result row; the HIS call itself is made with the FrontRequest that
            // buildRegister produces below.
            GatewayRequest<PayRegistrationReq> gatewayRequest = buildDayRegisterParams(appointmentRecordEntity, responseNotifyRestVo);
            // A business result row is inserted before HIS is contacted and the same entity is
            // updated by primary key afterwards, so the outgoing request is on record before the
            // outcome is known.
            BusinessResultEntity businessResultEntity = new BusinessResultEntity();
            businessResultEntity.setChannelCode(appointmentRecordEntity.getChannelCode());
            businessResultEntity.setBusinessType(new Byte(BusinessTypeEnums.PAI_CONFIRM.getValue().toString()));
            businessResultEntity.setHisRequest(JSON.toJSONString(gatewayRequest));
            businessResultMapper.insertSelective(businessResultEntity);


            FrontRequest<RegisteredReq> buildRegister = buildRegister(appointmentRecordEntity, responseNotifyRestVo);

            log.info("当日挂号支付请求his入参================-^.^-：" + JSON.toJSONString(gatewayRequest));
            // The registered front API is the HIS call for this path; a null response is treated
            // as HIS being unreachable and a code other than "1" as a refusal, and both lead to a
            // full refund below.
            FrontResponse<DayRegisterRes> dayRegisterGatewayRes = appointApi.registered(buildRegister);
            log.info("当日挂号支付请求his出参================-^.^-：" + JSON.toJSONString(dayRegisterGatewayRes));
            if (null != dayRegisterGatewayRes) {
                businessResultEntity.setErrorCode(dayRegisterGatewayRes.getErrCode());
                businessResultEntity.setErrorMsg(dayRegisterGatewayRes.getMessage());
                businessResultEntity.setTransationId(dayRegisterGatewayRes.getTransactionId());
            }

            // Status 0 is written whatever the HIS outcome; error code, message and transaction id
            // are copied only when a response exists, otherwise the stored response text is
            // fastjson's "null".
            businessResultEntity.setHisResponse(JSON.toJSONString(dayRegisterGatewayRes));
            businessResultEntity.setStatus(new Byte("0"));
            businessResultMapper.updateByPrimaryKeySelective(businessResultEntity);

            if (null == dayRegisterGatewayRes) {
                //his请求不通，退款
                log.error("当日挂号支付 dayRegister -> 请求his不通,退款");
                // Requests a refund of the full pay amount. A returned code of "1" means the
                // refund request was accepted; any other code, including the error response that
                // refund builds when the HTTP call fails, marks LAUNCH_AUTO_REFUND_FAIL with the
                // fail label appended to the remark.
                BaseResponse<String> baseResponse = appointRefund(appointmentRecordEntity, responseNotifyRestVo, serviceMerchantConfigEntity);
                if ("1".equals(baseResponse.getCode())) {
                    appointmentRecordEntity.setAppointStatus(AppointmentStatusEnum.LAUNCH_AUTO_REFUND.getValue());
                    appointmentRecordEntity.setRemark("请求his不通,退款");
                } else {
                    appointmentRecordEntity.setAppointStatus(AppointmentStatusEnum.LAUNCH_AUTO_REFUND_FAIL.getValue());
                    appointmentRecordEntity.setRemark("请求his不通，退款" + AppointmentStatusEnum.LAUNCH_AUTO_REFUND_FAIL.getDisplay());
                }
                // The record is saved before the exception so the refund status and remark survive
                // even though the caller receives a failure.
                appointmentRecordMapper.updateByPrimaryKeySelective(appointmentRecordEntity);
                throw new AppointmentException("请求his不通,退款");
            }

            if (!"1".equals(dayRegisterGatewayRes.getCode())) {

                // The HIS error code must be numeric text; it is parsed and looked up in
                // DayAppointRefundCodeEnum to produce the remark, so a refusal with error code
                // "12" stores the display text of entry 12.
                String remark = DayAppointRefundCodeEnum.getDisplay(Integer.parseInt(dayRegisterGatewayRes.getErrCode()));
                BaseResponse<String> baseResponse = appointRefund(appointmentRecordEntity, responseNotifyRestVo, serviceMerchantConfigEntity);
                if ("1".equals(baseResponse.getCode())) {
                    appointmentRecordEntity.setAppointStatus(AppointmentStatusEnum.LAUNCH_AUTO_REFUND.getValue());
                    appointmentRecordEntity.setRemark(remark);
                } else {
                    appointmentRecordEntity.setAppointStatus(AppointmentStatusEnum.LAUNCH_AUTO_REFUND_FAIL.getValue());
                    appointmentRecordEntity.setRemark(remark + AppointmentStatusEnum.LAUNCH_AUTO_REFUND_FAIL.getDisplay());
                }
                appointmentRecordMapper.updateByPrimaryKeySelective(appointmentRecordEntity);
                log.error("当日挂号 dayRegister -> his挂号失败 err_code:{},mag:{}", dayRegisterGatewayRes.getErrCode(), dayRegisterGatewayRes.getMessage());
                throw new AppointmentException(dayRegisterGatewayRes.getMessage());
            }

            // On success the HIS body supplies the receipt id and admission address that
            // updateHisReturnMsg copies onto the record together with status PAY.
            DayRegisterRes dayRegisterRes = dayRegisterGatewayRes.getBody();
            updateHisReturnMsg(appointmentRecordEntity, dayRegisterRes);


            // The pay order saved at the start is completed with user, patient and channel data
            // plus the HIS body serialised to JSON, then written back by primary key.
            updateAppointmentPayorder(appointmentRecordEntity, payOrderEntity, dayRegisterRes);

            // A pay bill row with status PAID is inserted only after HIS has confirmed; it copies
            // the notice's channel, pay time, trade numbers and error code as trade status.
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
            // Order amount and deal amount both take the notice total amount converted to double,
            // e.g. a total of 15.00 is stored as 15.0 in both columns.
            servicePayBillEntity.setOrderAmount(responseNotifyRestVo.getTotalAmount().doubleValue());
            servicePayBillEntity.setDealAmount(responseNotifyRestVo.getTotalAmount().doubleValue());
            // The service code joins app code, organ name and business sequence of the merchant
            // config with underscores, so values A, B and C give "A_B_C".
            servicePayBillEntity.setServiceCode(serviceMerchantConfigEntity.getAppCode() + "_" + serviceMerchantConfigEntity.getOrganName() + "_" + serviceMerchantConfigEntity.getBizSysSeq());
            servicePayBillEntity.setDealTradeNo(responseNotifyRestVo.getDealTradeNo());
            servicePayBillMapper.insertSelective(servicePayBillEntity);
            // The success push is queued only after the bill is saved and runs on the task
            // executor, so its result does not change what the callback returns.
            this.taskExecutor.execute(() -> pushService.appointmentSuccessMsgPush(appointmentRecordEntity));
        } else {
            // Without a merchant config there is no key to verify the signature, so the notice is
            // rejected outright.
            throw new AppointmentException("业务配置信息为空，支付回调失败");
        }

    }

    /**
     * Same flow as the same-day self-pay callback, for nucleic acid test registration. The
     * differences are in the HIS step: the comfirmPayNew request goes through the gateway utility
     * on the outpatient pay route, and on success only status and remark change on the record. No
     * receipt id is copied from the confirm response.
     */
    @Override
    public void nucleicPayCallBack(ResponseNotifyRestVo responseNotifyRestVo) throws AppointmentException {
        log.info("核酸挂号支付回调responseNotifyRestVo: " + JSON.toJSONString(responseNotifyRestVo.toString()));

        ServiceMerchantConfigEntity serviceMerchantConfigEntity = serviceMerchantConfigMapper.selectByMerSeqAndSysSeq(propertiesConstant.getMchCode(),propertiesConstant.getBizSysSeqGH());

        if (null != serviceMerchantConfigEntity) {
            // 验签
            Map<String, String> params = SignUtil.getKeyAndValue(responseNotifyRestVo);
            if (!SignUtil.checkSign(params, serviceMerchantConfigEntity.getApplyKey())) {
                throw new AppointmentException("验签失败，支付回调信息可能被篡改");
            }

            String sysAppointmentId = responseNotifyRestVo.getOutTradeNo();
            AppointmentRecordEntity appointmentRecordEntity = appointmentRecordMapper.selectBySysAppointId(sysAppointmentId);

            AppointmentPayorderEntity payOrderEntity = saveAppointmentPayorder(responseNotifyRestVo, appointmentRecordEntity);

            if (AppointmentStatusEnum.WAIT_PAY.getValue().intValue() != appointmentRecordEntity.getAppointStatus().intValue()) {
                //防止支付平台重复回调
                return;
            }

            // Must precede buildDayNucleicRegisterParams, which reads the pay channel display name
            // that waitHisConfirm stores on the record.
            waitHisConfirm(responseNotifyRestVo, appointmentRecordEntity);
            GatewayRequest<ComfirmPayNewReq> gatewayRequest = buildDayNucleicRegisterParams(appointmentRecordEntity, responseNotifyRestVo);
            log.info("核酸缴费挂号支付请求his入参："+ JSON.toJSONString(gatewayRequest));
            BusinessResultEntity businessResultEntity = new BusinessResultEntity();
            businessResultEntity.setChannelCode(appointmentRecordEntity.getChannelCode());
            businessResultEntity.setBusinessType(new Byte(BusinessTypeEnums.PAI_CONFIRM.getValue().toString()));
            businessResultEntity.setHisRequest(JSON.toJSONString(gatewayRequest));
            businessResultMapper.insertSelective(businessResultEntity);


            log.info("======>调用his接口begin");
            // A fresh snowflake id is passed as this call's own transaction id, separate from the
            // one already placed inside the gateway request by the builder.
            GatewayResponse<ComfirmPayNewRes> dayRegisterGatewayRes = new GateWayCommonUtil<ComfirmPayNewRes>().requestHis(
                    String.valueOf(snowflakeIdWorker.nextId()), gatewayRequest.getOrganCode(), RouteEnum.OUT_PAY.getValue(), gatewayRequest, ComfirmPayNewRes.class);
            log.info("======>调用his接口end"+JSON.toJSONString(dayRegisterGatewayRes));
            log.info("核酸缴费挂号支付请求his出参："+JSON.toJSONString(dayRegisterGatewayRes));
            if (null != dayRegisterGatewayRes) {
                businessResultEntity.setErrorCode(dayRegisterGatewayRes.getErrCode());
                businessResultEntity.setErrorMsg(dayRegisterGatewayRes.getMsg());
                businessResultEntity.setTransationId(dayRegisterGatewayRes.getTransactionId());
            }

            businessResultEntity.setHisResponse(JSON.toJSONString(dayRegisterGatewayRes));
            businessResultEntity.setStatus(new Byte("0"));
            businessResultMapper.updateByPrimaryKeySelective(businessResultEntity);

            if (null == dayRegisterGatewayRes) {
                //his请求不通，退款
                log.error("当日挂号支付 dayRegister -> 请求his不通,退款");
                BaseResponse<String> baseResponse = appointRefund(appointmentRecordEntity, responseNotifyRestVo, serviceMerchantConfigEntity);
                if ("1".equals(baseResponse.getCode())) {
                    appointmentRecordEntity.setAppointStatus(AppointmentStatusEnum.LAUNCH_AUTO_REFUND.getValue());
                    appointmentRecordEntity.setRemark("请求his不通,退款");
                } else {
                    appointmentRecordEntity.setAppointStatus(AppointmentStatusEnum.LAUNCH_AUTO_REFUND_FAIL.getValue());
                    appointmentRecordEntity.setRemark("请求his不通，退款" + AppointmentStatusEnum.LAUNCH_AUTO_REFUND_FAIL.getDisplay());
                }
                appointmentRecordMapper.updateByPrimaryKeySelective(appointmentRecordEntity);
                throw new AppointmentException("请求his不通,退款");
            }

            // Refusal handling matches the same-day path: remark from the numeric error code, full
            // refund, record saved with the refund status, then the HIS message is thrown.
            if (!"1".equals(dayRegisterGatewayRes.getCode())) {

                String remark = DayAppointRefundCodeEnum.getDisplay(Integer.parseInt(dayRegisterGatewayRes.getErrCode()));
                BaseResponse<String> baseResponse = appointRefund(appointmentRecordEntity, responseNotifyRestVo, serviceMerchantConfigEntity);
                if ("1".equals(baseResponse.getCode())) {
                    appointmentRecordEntity.setAppointStatus(AppointmentStatusEnum.LAUNCH_AUTO_REFUND.getValue());
                    appointmentRecordEntity.setRemark(remark);
                } else {
                    appointmentRecordEntity.setAppointStatus(AppointmentStatusEnum.LAUNCH_AUTO_REFUND_FAIL.getValue());
                    appointmentRecordEntity.setRemark(remark + AppointmentStatusEnum.LAUNCH_AUTO_REFUND_FAIL.getDisplay());
                }
                appointmentRecordMapper.updateByPrimaryKeySelective(appointmentRecordEntity);
                log.error("当日挂号 dayRegister -> his挂号失败 err_code:{},mag:{}", dayRegisterGatewayRes.getErrCode(), dayRegisterGatewayRes.getMsg());
                throw new AppointmentException(dayRegisterGatewayRes.getMsg());
            }

            ComfirmPayNewRes data = dayRegisterGatewayRes.getData();
            // The confirm response is not used for the record; only status PAY and the remark are
            // saved, and the receipt id already on the record is kept.
            updateHisReturnMsgNew(appointmentRecordEntity);


            updateAppointmentPayorderNew(appointmentRecordEntity, payOrderEntity, data);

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
            servicePayBillEntity.setServiceCode(serviceMerchantConfigEntity.getAppCode() + "_" + serviceMerchantConfigEntity.getOrganName() + "_" + serviceMerchantConfigEntity.getBizSysSeq());
            servicePayBillEntity.setDealTradeNo(responseNotifyRestVo.getDealTradeNo());
            servicePayBillMapper.insertSelective(servicePayBillEntity);
            this.taskExecutor.execute(() -> pushService.appointmentSuccessMsgPush(appointmentRecordEntity));
        } else {
            throw new AppointmentException("业务配置信息为空，支付回调失败");
        }

    }

    /**
     * @param appointmentRecordEntity
     * @param payOrderEntity
     * @param data
     */
    private void updateAppointmentPayorderNew(AppointmentRecordEntity appointmentRecordEntity, AppointmentPayorderEntity payOrderEntity, ComfirmPayNewRes data) {
        // Completes the pay order created by saveAppointmentPayorder with record data and the
        // nucleic confirm response as JSON; the payment sequence is the channel code that
        // waitHisConfirm stored.
        payOrderEntity.setUserId(appointmentRecordEntity.getUserId());
        payOrderEntity.setHospitalCode(appointmentRecordEntity.getHospitalCode());
        payOrderEntity.setBusinessByToDay(JSON.toJSONString(data));
        payOrderEntity.setChannelCode(appointmentRecordEntity.getChannelCode());
        payOrderEntity.setPatientId(appointmentRecordEntity.getPatientId());
        payOrderEntity.setPaymentSeq(appointmentRecordEntity.getPayChannelCode());
        appointmentPayOrderMapper.updateByPrimaryKey(payOrderEntity);
    }

    /**
     * @param appointmentRecordEntity
     */
    private void updateHisReturnMsgNew(AppointmentRecordEntity appointmentRecordEntity) {
        // Marks the appointment PAY after a nucleic confirm succeeds; receipt id and admission
        // address stay as they were because the confirm response is not passed in.
        appointmentRecordEntity.setAppointStatus(AppointmentStatusEnum.PAY.getValue());
        appointmentRecordEntity.setRemark("支付成功，his挂号确认成功");
        log.info("当日挂号支付保存his返回receiptId订单:" + JSON.toJSONString(appointmentRecordEntity));
        appointmentRecordMapper.updateByPrimaryKeySelective(appointmentRecordEntity);
    }

    /**
     * @param appointmentRecordEntity
     * @param responseNotifyRestVo
     * @return
     */
    private GatewayRequest<ComfirmPayNewReq> buildDayNucleicRegisterParams(AppointmentRecordEntity appointmentRecordEntity, ResponseNotifyRestVo responseNotifyRestVo) {
        // Builds the comfirmPayNew request: the HIS id is the receipt id already on the record,
        // both card number and patient id take the record's patient id, and the flow number and
        // the pay message's pos id both take the platform trade number.
        ComfirmPayNewReq comfirmPayNewReq = new ComfirmPayNewReq();
        comfirmPayNewReq.setId(appointmentRecordEntity.getReceptId());
        comfirmPayNewReq.setAmount(appointmentRecordEntity.getPayAmount());
        comfirmPayNewReq.setPaychannel(appointmentRecordEntity.getPayChannel());
        comfirmPayNewReq.setFlowNo(responseNotifyRestVo.getTradeNo());
        comfirmPayNewReq.setCardNo(appointmentRecordEntity.getPatientId());
        comfirmPayNewReq.setPatientId(appointmentRecordEntity.getPatientId());
        ComfirmPayNewReqMsg comfirmPayNewReqMsg = new ComfirmPayNewReqMsg();
        comfirmPayNewReqMsg.setPosid(responseNotifyRestVo.getTradeNo());
        // The pay message identifies the order by the system appointment id and sends the pay
        // amount as text.
        comfirmPayNewReqMsg.setOrderid(appointmentRecordEntity.getSysAppointmentId());
        comfirmPayNewReqMsg.setPayment(appointmentRecordEntity.getPayAmount().toString());
        comfirmPayNewReqMsg.setAccdate(DateUtils.dateToFullString(responseNotifyRestVo.getPayTime()));
        comfirmPayNewReq.setRespmsg(comfirmPayNewReqMsg);

        GatewayRequest<ComfirmPayNewReq> gatewayRequest = new GatewayRequest<>();
        gatewayRequest.setKeyWord("comfirmPayNew");
        gatewayRequest.setChannelName(ChannelEnum.getDisplay(appointmentRecordEntity.getChannelCode()));
        gatewayRequest.setChannel(appointmentRecordEntity.getChannelCode());
        // Organ code comes from configuration here, whereas buildDayRegisterParams and
        // buildRegister use the record's hospital code.
        gatewayRequest.setOrganCode(propertiesConstant.getOrganCode());
        gatewayRequest.setBody(comfirmPayNewReq);
        gatewayRequest.setTransactionId(String.valueOf(snowflakeIdWorker.nextId()));
        return gatewayRequest;
    }

    /**
     * Insurance same-day registration notice. A missing config and a bad signature raise the same
     * exception. HIS is called through the gateway utility on the same-day registration pay route.
     * Any failure there (no response, a code other than "1", or no data body) throws without a
     * refund, leaving the record in WAIT_HIS_CONFIRM.
     */
    @Override
    public void yBdayAppointment(ResponseNotifyRestVo responseNotifyRestVo) throws AppointmentException {
        log.info("当日挂号医保支付回调responseNotifyRestVo: " + JSON.toJSONString(responseNotifyRestVo.toString()));
        ServiceMerchantConfigEntity serviceMerchantConfigEntity = serviceMerchantConfigMapper.selectByMerSeqAndSysSeq(propertiesConstant.getMchCode(),propertiesConstant.getBizSysSeqGH());
        // The null test comes first in the condition, so checkSign is reached only when a config
        // is present.
        if (null == serviceMerchantConfigEntity || !SignUtil.checkSign(SignUtil.getKeyAndValue(responseNotifyRestVo), serviceMerchantConfigEntity.getApplyKey())) {
            throw new AppointmentException("验签失败，支付回调信息可能被篡改");
        }

        String sysAppointmentId = responseNotifyRestVo.getOutTradeNo();
        AppointmentRecordEntity appointmentRecordEntity = appointmentRecordMapper.selectBySysAppointId(sysAppointmentId);

        AppointmentPayorderEntity payOrderEntity = saveAppointmentPayorder(responseNotifyRestVo, appointmentRecordEntity);

        if (AppointmentStatusEnum.WAIT_PAY.getValue().intValue() != appointmentRecordEntity.getAppointStatus().intValue()) {
            //防止支付平台重复回调
            return;
        }

        waitHisConfirm(responseNotifyRestVo, appointmentRecordEntity);
        GatewayRequest<PayRegistrationReq> gatewayRequest = buildDayRegisterParams(appointmentRecordEntity, responseNotifyRestVo);
        BusinessResultEntity businessResultEntity = new BusinessResultEntity();
        businessResultEntity.setChannelCode(appointmentRecordEntity.getChannelCode());
        businessResultEntity.setBusinessType(new Byte(BusinessTypeEnums.PAI_CONFIRM.getValue().toString()));
        businessResultEntity.setHisRequest(JSON.toJSONString(gatewayRequest));
        businessResultMapper.insertSelective(businessResultEntity);


        log.info("当日挂号支付请求his入参：" + JSON.toJSONString(gatewayRequest));
        GatewayResponse<PayRegistrationRes> dayRegisterGatewayRes = new GateWayCommonUtil<PayRegistrationRes>().requestHis(
                String.valueOf(snowflakeIdWorker.nextId()), gatewayRequest.getOrganCode(), RouteEnum.DAY_REGISTERHT_PAY.getValue(), gatewayRequest, PayRegistrationRes.class);
        log.info("当日挂号支付请求his出参：" + JSON.toJSONString(dayRegisterGatewayRes));
        if (null != dayRegisterGatewayRes) {
            businessResultEntity.setErrorCode(dayRegisterGatewayRes.getErrCode());
            businessResultEntity.setErrorMsg(dayRegisterGatewayRes.getMsg());
            businessResultEntity.setTransationId(dayRegisterGatewayRes.getTransactionId());
        }

        businessResultEntity.setHisResponse(JSON.toJSONString(dayRegisterGatewayRes));
        businessResultEntity.setStatus(new Byte("0"));
        businessResultMapper.updateByPrimaryKeySelective(businessResultEntity);

        if (null == dayRegisterGatewayRes || !"1".equals(dayRegisterGatewayRes.getCode()) || null == dayRegisterGatewayRes.getData()) {
            log.error("当日挂号医保支付 his挂号确认失败");
            throw new AppointmentException("his挂号确认失败");
        }
        PayRegistrationRes dayRegisterRes = dayRegisterGatewayRes.getData();
        // The gateway data body is a PayRegistrationRes, so the matching overloads of
        // updateHisReturnMsg and updateAppointmentPayorder are chosen.
        updateHisReturnMsg(appointmentRecordEntity, dayRegisterRes);

        updateAppointmentPayorder(appointmentRecordEntity, payOrderEntity, dayRegisterRes);

        // This bill leaves out app code, work service code, apply code and service code, which the
        // self-pay registration callbacks fill from the merchant config.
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
        this.taskExecutor.execute(() -> pushService.appointmentSuccessMsgPush(appointmentRecordEntity));
    }

    /**
     * @param appointmentRecordEntity 预约记录实体
     * @param responseNotifyRestVo    支付回调响应实体
     * @return
     */
    private BaseResponse<String> appointRefund(AppointmentRecordEntity appointmentRecordEntity, ResponseNotifyRestVo responseNotifyRestVo, ServiceMerchantConfigEntity serviceMerchantConfigEntity) {
        // Builds a full refund: total and refund amount both equal the record's pay amount, the
        // out trade number is the system appointment id and the deal trade number comes from the
        // notice. The channel is the record's pay channel code, which waitHisConfirm must already
        // have set.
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
        // The signature is computed over the request's fields before sign is assigned, so sign
        // does not feed into its own value.
        Map<String, String> map = SignUtil.getKeyAndValue(requestRefundOrderVoReq);
        String sign = SignUtil.createSign(map, serviceMerchantConfigEntity.getApplyKey());
        requestRefundOrderVoReq.setSign(sign);

        log.info("当日挂号自动退款请求参数为:{}", JSON.toJSONString(requestRefundOrderVoReq));

        return refund(requestRefundOrderVoReq);
    }

    /**
     * 退款请求的方法内容
     *
     * @param requestRefundOrderVoReq 退款请求实体
     * @return 退款响应信息
     */
    private BaseResponse<String> refund(RequestRefundOrderVoReq requestRefundOrderVoReq) {
        // Posts the signed request as JSON to the configured refund URL and maps the reply onto
        // BaseResponse. Any Exception from the HTTP call or from parsing is logged and turned into
        // BaseResponse.error carrying the message. Callers therefore receive an error response
        // rather than an exception and judge acceptance only by code "1".
        BaseResponse<String> baseResponse;
        try {
            String body = HttpKit.jsonPost(propertiesConstant.getRefundUrl(), JSON.toJSONString(requestRefundOrderVoReq));
            baseResponse = JSONObject.toJavaObject(JSONObject.parseObject(body), BaseResponse.class);
            return baseResponse;
        } catch (Exception e) {
            log.error("退款请求失败，原因是:{}", e.getMessage());
            return BaseResponse.error(e.getMessage());
        }
    }


    /**
     * 记录统一服务支付信息
     *
     * @param responseNotifyRestVo 支付回调响应实体
     * @param appointmentRecordEntity 预约记录实体
     * @return
     */
    private AppointmentPayorderEntity saveAppointmentPayorder(ResponseNotifyRestVo responseNotifyRestVo, AppointmentRecordEntity appointmentRecordEntity) {
        // 同一笔交易重复回调时不再新增支付记录
        AppointmentPayorderEntity savedPayOrder = appointmentPayOrderMapper.selectBySysAppointmentId(appointmentRecordEntity.getSysAppointmentId());
        // A repeated notice is recognised when a pay order already exists for the appointment and
        // its bill number equals the notice trade number; that row is returned untouched. With no
        // row, no stored bill number, or a different trade number, a new row is inserted.
        if (null != savedPayOrder && null != savedPayOrder.getPayBillNo() && savedPayOrder.getPayBillNo().equals(responseNotifyRestVo.getTradeNo())) {
            return savedPayOrder;
        }
        // The new row holds the deal and trade numbers, merchant id, status PAY_SUCCESS and the
        // record's pay amount; its business sequence is a fixed code and its payment time is the
        // server's current time, not the notice pay time.
        AppointmentPayorderEntity payOrderEntity = new AppointmentPayorderEntity();
        payOrderEntity.setDealSeq(responseNotifyRestVo.getDealTradeNo());
        payOrderEntity.setMerchantId(responseNotifyRestVo.getMchId());
        payOrderEntity.setBizSysSeq("ZHJYGH");
        payOrderEntity.setPaymentTime(DateUtils.getCurrentDate());
        payOrderEntity.setPayBillNo(responseNotifyRestVo.getTradeNo());
        payOrderEntity.setOrderStatus(new Byte(PAY_SUCCESS));
        payOrderEntity.setDealMoney(new BigDecimal(appointmentRecordEntity.getPayAmount()));
        payOrderEntity.setSysAppointmentId(appointmentRecordEntity.getSysAppointmentId());
        // Each inserted row gets a new snowflake id as its business deal sequence.
        payOrderEntity.setBizDealSeq(String.valueOf(snowflakeIdWorker.nextId()));
        payOrderEntity.setUserId(appointmentRecordEntity.getUserId());
        payOrderEntity.setChannelCode(appointmentRecordEntity.getChannelCode());
        payOrderEntity.setHospitalCode(appointmentRecordEntity.getHospitalCode());

        appointmentPayOrderMapper.insertSelective(payOrderEntity);
        return payOrderEntity;
    }

    /**
     * 根据微信支付回调数据是否返回his挂号唯一订单号
     *
     * @param appointmentRecordEntity 预约记录实体
     * @param payOrderEntity          预约支付关联订单号
     * @param dayRegisterRes          his返回数据订单号
     */
    private void updateAppointmentPayorder(AppointmentRecordEntity appointmentRecordEntity, AppointmentPayorderEntity payOrderEntity, PayRegistrationRes dayRegisterRes) {
        // Used by the insurance same-day path; apart from the response type serialised into the
        // business field it performs the same updates as the DayRegisterRes overload.
        payOrderEntity.setUserId(appointmentRecordEntity.getUserId());
        payOrderEntity.setHospitalCode(appointmentRecordEntity.getHospitalCode());
        payOrderEntity.setBusinessByToDay(JSON.toJSONString(dayRegisterRes));
        payOrderEntity.setChannelCode(appointmentRecordEntity.getChannelCode());
        payOrderEntity.setPatientId(appointmentRecordEntity.getPatientId());
        payOrderEntity.setPaymentSeq(appointmentRecordEntity.getPayChannelCode());
        appointmentPayOrderMapper.updateByPrimaryKey(payOrderEntity);
    }

    /**
     * 保存his返回挂号支付订单
     *
     * @param appointmentRecordEntity 预约记录实体
     * @param dayRegisterRes  his接口支付信息 返回结果实体
     */
    private void updateAppointmentPayorder(AppointmentRecordEntity appointmentRecordEntity, AppointmentPayorderEntity payOrderEntity, DayRegisterRes dayRegisterRes) {
        // Used by the self-pay same-day and advance paths with the body of the registered front
        // API response.
        payOrderEntity.setUserId(appointmentRecordEntity.getUserId());
        payOrderEntity.setHospitalCode(appointmentRecordEntity.getHospitalCode());
        payOrderEntity.setBusinessByToDay(JSON.toJSONString(dayRegisterRes));
        payOrderEntity.setChannelCode(appointmentRecordEntity.getChannelCode());
        payOrderEntity.setPatientId(appointmentRecordEntity.getPatientId());
        payOrderEntity.setPaymentSeq(appointmentRecordEntity.getPayChannelCode());
        appointmentPayOrderMapper.updateByPrimaryKey(payOrderEntity);
    }

    /**
     *
     * 更新预约挂号支付his确认返回信息
     * @param appointmentRecordEntity 预约挂号实体
     * @param dayRegisterRes his支付返回结果实体
     */
    private void updateHisReturnMsg(AppointmentRecordEntity appointmentRecordEntity, PayRegistrationRes dayRegisterRes) {
        // Stores the HIS receipt id both as appointment id and as receipt id, so later code
        // reading either field gets the receipt, e.g. buildDayNucleicRegisterParams sends
        // getReceptId as the HIS id.
        appointmentRecordEntity.setAppointStatus(AppointmentStatusEnum.PAY.getValue());
        appointmentRecordEntity.setAppointmentId(dayRegisterRes.getReceiptId());
        appointmentRecordEntity.setReceptId(dayRegisterRes.getReceiptId());
        appointmentRecordEntity.setAdmAddress(dayRegisterRes.getAdmitAddress());
        appointmentRecordEntity.setRemark("支付成功，his挂号确认成功");
        log.info("当日挂号支付保存his返回receiptId订单:" + JSON.toJSONString(appointmentRecordEntity));
        appointmentRecordMapper.updateByPrimaryKeySelective(appointmentRecordEntity);
    }

    /**
     * 更新预约挂号支付his确认返回信息
     *
     * @param appointmentRecordEntity 预约挂号实体
     * @param dayRegisterRes his支付返回结果实体
     */
    private void updateHisReturnMsg(AppointmentRecordEntity appointmentRecordEntity, DayRegisterRes dayRegisterRes) {
        // Same updates as the PayRegistrationRes overload, fed by the registered front API body;
        // the record is saved by primary key with only non-null fields.
        appointmentRecordEntity.setAppointStatus(AppointmentStatusEnum.PAY.getValue());
        appointmentRecordEntity.setAppointmentId(dayRegisterRes.getReceiptId());
        appointmentRecordEntity.setReceptId(dayRegisterRes.getReceiptId());
        appointmentRecordEntity.setAdmAddress(dayRegisterRes.getAdmitAddress());
        appointmentRecordEntity.setRemark("支付成功，his挂号确认成功");
        log.info("当日挂号支付保存his返回receiptId订单:" + JSON.toJSONString(appointmentRecordEntity));
        appointmentRecordMapper.updateByPrimaryKeySelective(appointmentRecordEntity);
    }

    /**
     * 微信后回调后，等待his确认
     *
     * @param responseNotifyRestVo
     * @param appointmentRecordEntity
     */
    private void waitHisConfirm(ResponseNotifyRestVo responseNotifyRestVo, AppointmentRecordEntity appointmentRecordEntity) {
        // 支付时间
        appointmentRecordEntity.setPayAccdate(DateUtils.dateToString(responseNotifyRestVo.getPayTime(), "yyyy-MM-dd HH:mm:ss"));
        // 收费单元
        appointmentRecordEntity.setPayPostId(responseNotifyRestVo.getMchId());
        //交易流水号
        appointmentRecordEntity.setPayTransationId(responseNotifyRestVo.getTradeNo());
        // 支付通道
        appointmentRecordEntity.setPayChannel(PayChannelEnum.getDisplay(responseNotifyRestVo.getPayChannel()));
        // The channel code is kept alongside its display name: the code feeds refunds, the
        // registered request's transaction info and the pay order, while the display name is sent
        // as the registered pay type.
        appointmentRecordEntity.setPayChannelCode(responseNotifyRestVo.getPayChannel());
        // Persisting WAIT_HIS_CONFIRM before HIS is contacted is what turns later duplicate
        // notices away at the WAIT_PAY check in each registration handler.
        appointmentRecordEntity.setAppointStatus(AppointmentStatusEnum.WAIT_HIS_CONFIRM.getValue());
        appointmentRecordEntity.setRemark(AppointmentStatusEnum.WAIT_HIS_CONFIRM.getDisplay());
        log.info("预约挂号支付成功，待his确认：" + JSON.toJSONString(appointmentRecordEntity));
        appointmentRecordMapper.updateByPrimaryKeySelective(appointmentRecordEntity);
    }


    /**
     * 构建请求his拼接当日挂号信息
     *
     * @param appointmentRecordEntity 预约记录实体
     * @param responseNotifyRestVo    支付回调响应实体
     * @return
     */
    private GatewayRequest<PayRegistrationReq> buildDayRegisterParams(AppointmentRecordEntity appointmentRecordEntity, ResponseNotifyRestVo responseNotifyRestVo) {
        // Builds the gateway-form registration confirm. It takes the appointment id from the
        // record, the schedule id from the HIS schedule id and the fee from the pay amount. Its
        // pay-message block carries the notice's out trade number, the amount, the success flag
        // and the pay time in yyyy-MM-dd HH:mm:ss.
        GatewayRequest<PayRegistrationReq> gatewayRequest = new GatewayRequest<>();
        PayRegistrationReq payRegistrationReq = new PayRegistrationReq();
        payRegistrationReq.setCardNo(appointmentRecordEntity.getPatientCardNo());
        payRegistrationReq.setAppointId(appointmentRecordEntity.getAppointmentId());
        // The pay channel sent here is one fixed code for every notice, not the channel reported
        // by the callback.
        payRegistrationReq.setPayChannel("HLWYYWXZF");
        payRegistrationReq.setFlowNo(responseNotifyRestVo.getTradeNo());
        payRegistrationReq.setCardNo(appointmentRecordEntity.getPatientCardNo());
        payRegistrationReq.setPatientId(appointmentRecordEntity.getPatientId());
        payRegistrationReq.setScheduleId((appointmentRecordEntity.getScheduleHisId()));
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
        // Each build draws a new snowflake id, so a retried callback sends a different transaction
        // id from the previous attempt.
        gatewayRequest.setTransactionId(String.valueOf(snowflakeIdWorker.nextId()));
        return gatewayRequest;
    }

    private FrontRequest<RegisteredReq> buildRegister(AppointmentRecordEntity appointmentRecordEntity, ResponseNotifyRestVo responseNotifyRestVo) {
        // Builds the request for the registered front API that the same-day and advance self-pay
        // callbacks send to HIS. Department, level, doctor and HIS schedule number come from the
        // record. The order id is the system appointment id, and the time flag is
        // AdmtimeRangeEnum's value for the schedule type.
        FrontRequest<RegisteredReq> frontRequest = new FrontRequest<>();
        RegisteredReq registeredReq = new RegisteredReq();
        registeredReq.setCardNo(appointmentRecordEntity.getPatientCardNo());
        registeredReq.setAutoTriage("0");
        registeredReq.setPayType(appointmentRecordEntity.getPayChannel());
        registeredReq.setDeptCode(appointmentRecordEntity.getDeptCode());
        registeredReq.setScheduleLevelCode(appointmentRecordEntity.getScheduleLevelName());
        // Registration fee and service fee are sent as text through String.valueOf.
        registeredReq.setRegFee(String.valueOf(appointmentRecordEntity.getRegFee()));
        registeredReq.setMedicalFee(String.valueOf(appointmentRecordEntity.getServiceFee()));
        registeredReq.setDoctorCode(appointmentRecordEntity.getDocCode());
        registeredReq.setOrderId(appointmentRecordEntity.getSysAppointmentId());
        registeredReq.setSchedualNo(appointmentRecordEntity.getScheduleHisId());
        registeredReq.setTimeFlag(String.valueOf(AdmtimeRangeEnum.getValue(appointmentRecordEntity.getScheduleType())));


        // Transaction info marks the registration as already paid and carries channel code,
        // amount, pay time and trade number; channel code and trade number come from
        // waitHisConfirm's updates on the same record.
        RegisteredTransInfoReq transInfo = new RegisteredTransInfoReq();
        transInfo.setTransFlag("Y");
        transInfo.setPayChannel(appointmentRecordEntity.getPayChannelCode());
        transInfo.setPayAmount(appointmentRecordEntity.getPayAmount());
        transInfo.setPayTime(DateUtils.dateToFullString(responseNotifyRestVo.getPayTime()));
        transInfo.setTradNo(appointmentRecordEntity.getPayTransationId());
        registeredReq.setTransInfo(transInfo);
        // No insurance block is sent on these self-pay paths.
        registeredReq.setMedicalInfo(null);

        frontRequest.setBody(registeredReq);
        frontRequest.setChannelName(ChannelEnum.getDisplay(appointmentRecordEntity.getChannelCode()));
        frontRequest.setChannel(appointmentRecordEntity.getChannelCode());
        frontRequest.setOrganCode(appointmentRecordEntity.getHospitalCode());
        frontRequest.setTransactionId(String.valueOf(snowflakeIdWorker.nextId()));
        return frontRequest;
    }

    private GatewayRequest<PayRegistrationReq> appointRegisGateway(AppointmentRecordEntity appointmentRecordEntity,
                                                                   PaymentCallRepVo repVo) {
        GatewayRequest<PayRegistrationReq> gatewayRequest = new GatewayRequest<>();
        PayRegistrationReq payRegistrationReq = new PayRegistrationReq();
        payRegistrationReq.setCardNo(appointmentRecordEntity.getPatientCardNo());
        payRegistrationReq.setPatientId(appointmentRecordEntity.getPatientId());
        payRegistrationReq.setScheduleId((appointmentRecordEntity.getScheduleHisId()));
        payRegistrationReq.setAppointId(appointmentRecordEntity.getSysAppointmentId());
        payRegistrationReq.setRegFee(appointmentRecordEntity.getPayAmount());
        payRegistrationReq.setAppointDate(appointmentRecordEntity.getAdmDate());//就诊时间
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
     * Advance-registration counterpart of dayAppointmentCallBack, with the same signature check,
     * pay order and WAIT_PAY guard, registered front API call, refund handling, PAY update, bill
     * and push. The only extra step is an error log line as soon as HIS returns a code other than
     * "1".
     */
    @Override
    public void appointmentCallBack(ResponseNotifyRestVo responseNotifyRestVo) throws AppointmentException {
        log.info("预约挂号支付回调responseNotifyRestVo: " + responseNotifyRestVo.toString());
        ServiceMerchantConfigEntity serviceMerchantConfigEntity = serviceMerchantConfigMapper.selectByMerSeqAndSysSeq(propertiesConstant.getMchCode(),propertiesConstant.getBizSysSeqGH());

        if (null != serviceMerchantConfigEntity) {

            // 验签
            Map<String, String> params = SignUtil.getKeyAndValue(responseNotifyRestVo);
            if (!SignUtil.checkSign(params, serviceMerchantConfigEntity.getApplyKey())) {
                throw new AppointmentException("验签失败，支付回调信息可能被篡改");
            }

            String sysAppointmentId = responseNotifyRestVo.getOutTradeNo();
            AppointmentRecordEntity appointmentRecordEntity = appointmentRecordMapper.selectBySysAppointId(sysAppointmentId);

            AppointmentPayorderEntity payOrderEntity = saveAppointmentPayorder(responseNotifyRestVo, appointmentRecordEntity);

            if (AppointmentStatusEnum.WAIT_PAY.getValue().intValue() != appointmentRecordEntity.getAppointStatus().intValue()) {
                //防止支付平台重复回调
                return;
            }
            waitHisConfirm(responseNotifyRestVo, appointmentRecordEntity);


            GatewayRequest<PayRegistrationReq> gatewayRequest = buildDayRegisterParams(appointmentRecordEntity, responseNotifyRestVo);

            BusinessResultEntity businessResultEntity = new BusinessResultEntity();
            businessResultEntity.setChannelCode(appointmentRecordEntity.getChannelCode());
            businessResultEntity.setBusinessType(new Byte(BusinessTypeEnums.PAI_CONFIRM.getValue().toString()));
            businessResultEntity.setHisRequest(JSON.toJSONString(gatewayRequest));
            businessResultMapper.insertSelective(businessResultEntity);

            FrontRequest<RegisteredReq> buildRegister = buildRegister(appointmentRecordEntity, responseNotifyRestVo);

            // The logged request is the FrontRequest actually sent, while the business result row
            // stores the gateway-form request built above.
            log.info("预约挂号支付请求his入参================-^.^-：" + JSON.toJSONString(buildRegister));
            FrontResponse<DayRegisterRes> dayRegisterGatewayRes = appointApi.registered(buildRegister);
            log.info("预约挂号支付请求his出参================-^.^-：" + JSON.toJSONString(dayRegisterGatewayRes));

            if (null != dayRegisterGatewayRes) {
                if (!"1".equals(dayRegisterGatewayRes.getCode())) {
                    log.error("门诊缴费支付失败");
                }
                businessResultEntity.setErrorCode(dayRegisterGatewayRes.getErrCode());
                businessResultEntity.setErrorMsg(dayRegisterGatewayRes.getMessage());
                businessResultEntity.setTransationId(dayRegisterGatewayRes.getTransactionId());
            }

            businessResultEntity.setHisResponse(JSON.toJSONString(dayRegisterGatewayRes));
            businessResultEntity.setStatus(new Byte("0"));
            businessResultMapper.updateByPrimaryKeySelective(businessResultEntity);

            if (null == dayRegisterGatewayRes) {
                //his请求不通，退款
                log.error("当日挂号支付 dayRegister -> 请求his不通,退款");
                BaseResponse<String> baseResponse = appointRefund(appointmentRecordEntity, responseNotifyRestVo, serviceMerchantConfigEntity);
                if ("1".equals(baseResponse.getCode())) {
                    appointmentRecordEntity.setAppointStatus(AppointmentStatusEnum.LAUNCH_AUTO_REFUND.getValue());
                    appointmentRecordEntity.setRemark("请求his不通,退款");
                } else {
                    appointmentRecordEntity.setAppointStatus(AppointmentStatusEnum.LAUNCH_AUTO_REFUND_FAIL.getValue());
                    appointmentRecordEntity.setRemark("请求his不通，退款" + AppointmentStatusEnum.LAUNCH_AUTO_REFUND_FAIL.getDisplay());
                }
                appointmentRecordMapper.updateByPrimaryKeySelective(appointmentRecordEntity);
                throw new AppointmentException("请求his不通,退款");
            }

            if (!"1".equals(dayRegisterGatewayRes.getCode())) {

                String remark = DayAppointRefundCodeEnum.getDisplay(Integer.parseInt(dayRegisterGatewayRes.getErrCode()));
                BaseResponse<String> baseResponse = appointRefund(appointmentRecordEntity, responseNotifyRestVo, serviceMerchantConfigEntity);
                if ("1".equals(baseResponse.getCode())) {
                    appointmentRecordEntity.setAppointStatus(AppointmentStatusEnum.LAUNCH_AUTO_REFUND.getValue());
                    appointmentRecordEntity.setRemark(remark);
                } else {
                    appointmentRecordEntity.setAppointStatus(AppointmentStatusEnum.LAUNCH_AUTO_REFUND_FAIL.getValue());
                    appointmentRecordEntity.setRemark(remark + AppointmentStatusEnum.LAUNCH_AUTO_REFUND_FAIL.getDisplay());
                }
                appointmentRecordMapper.updateByPrimaryKeySelective(appointmentRecordEntity);
                log.error("当日挂号 dayRegister -> his挂号失败 err_code:{},mag:{}", dayRegisterGatewayRes.getErrCode(), dayRegisterGatewayRes.getMessage());
                throw new AppointmentException(dayRegisterGatewayRes.getMessage());
            }

            DayRegisterRes dayRegisterRes = dayRegisterGatewayRes.getBody();
            updateHisReturnMsg(appointmentRecordEntity, dayRegisterRes);


            updateAppointmentPayorder(appointmentRecordEntity, payOrderEntity, dayRegisterRes);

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
            servicePayBillEntity.setServiceCode(serviceMerchantConfigEntity.getAppCode() + "_" + serviceMerchantConfigEntity.getOrganName() + "_" + serviceMerchantConfigEntity.getBizSysSeq());
            servicePayBillEntity.setDealTradeNo(responseNotifyRestVo.getDealTradeNo());
            servicePayBillMapper.insertSelective(servicePayBillEntity);
            this.taskExecutor.execute(() -> pushService.appointmentSuccessMsgPush(appointmentRecordEntity));
        } else {
            throw new AppointmentException("业务配置信息为空，支付回调失败");
        }

    }

    /**
     * Insurance advance-registration notice. After the same signature, pay order and WAIT_PAY
     * checks, it moves the record to WAIT_HIS_CONFIRM and hands the HIS confirmation to
     * AppointmentService.payAppointmentPayToHis together with the notice and pay order. The bill
     * and push below follow only when that call returns without throwing.
     */
    @Override
    public void yBappointment(ResponseNotifyRestVo responseNotifyRestVo) throws AppointmentException {
        log.info("预约挂号支付回调responseNotifyRestVo: " + responseNotifyRestVo.toString());
        ServiceMerchantConfigEntity serviceMerchantConfigEntity = serviceMerchantConfigMapper.selectByMerSeqAndSysSeq(propertiesConstant.getMchCode(),propertiesConstant.getBizSysSeqGH());
        if (null == serviceMerchantConfigEntity || !SignUtil.checkSign(SignUtil.getKeyAndValue(responseNotifyRestVo), serviceMerchantConfigEntity.getApplyKey())) {
            throw new AppointmentException("验签失败，支付回调信息可能被篡改");
        }
        // 支付回调响应的订单号
        String sysAppointmentId = responseNotifyRestVo.getOutTradeNo();
        // The out trade number is the system appointment id used for the lookup below.
        log.info("支付成功------>{}",sysAppointmentId);
        // 根据相应的订单号去查询记录
        AppointmentRecordEntity appointmentRecordEntity = appointmentRecordMapper.selectBySysAppointId(sysAppointmentId);
        log.info("支付成功------>{}",appointmentRecordEntity);
        // 把记录保存起来
        AppointmentPayorderEntity payOrderEntity = saveAppointmentPayorder(responseNotifyRestVo, appointmentRecordEntity);
        // 先判断一些状态是否为待支付状态
        if (AppointmentStatusEnum.WAIT_PAY.getValue().intValue() != appointmentRecordEntity.getAppointStatus().intValue()) {
            //防止支付平台重复回调
            return;
        }
        // 等待his确认
        this.waitHisConfirm(responseNotifyRestVo, appointmentRecordEntity);
        // 支付成功后，请求his
        this.appointmentService.payAppointmentPayToHis(appointmentRecordEntity,responseNotifyRestVo,payOrderEntity);

        // Like the insurance same-day path, this bill leaves the merchant config fields empty and
        // copies channel, time, trade numbers, status and amounts from the notice.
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
        this.taskExecutor.execute(() -> pushService.appointmentSuccessMsgPush(appointmentRecordEntity));
    }



    /**
     * Lists appointment records paid through the given pos id on the given trade date for the
     * configured organ code; unlike the notice handlers it checks no signature and changes
     * nothing.
     */
    @Override
    public List<PayPlatformCallBackVoRes> payPlatformCallBack(String posId, String tranDate) {
        return appointmentRecordMapper.selectByPayPosIdAndDate(posId, tranDate, propertiesConstant.getOrganCode());
    }


    /**
     * Insurance outpatient notice on the fee-payment config. It marks the business order
     * WAIT_CONFIRM and the payment order paid, then rebuilds the settlement query from Redis and
     * polls the insurance settlement result. A type 2 payment history row is added once per out
     * trade number. After the cached details-upload request is checked, the settlement confirm is
     * built from the polled data, and the order becomes PAID and gets a bill. Every early return
     * after the first update leaves the order in WAIT_CONFIRM.
     */
    @Override
    public void outpatientYbPaymentCallback(OutpatientYbPaymentCallback responseNotifyRestVo) throws Exception {
        ServiceMerchantConfigEntity serviceMerchantConfigEntity = serviceMerchantConfigMapper.selectByMerSeqAndSysSeq(propertiesConstant.getMchCode(),propertiesConstant.getBizSysSeqJF());

        if (null != serviceMerchantConfigEntity) {
            // 验签
            Map<String, String> params = SignUtil.getKeyAndValue(responseNotifyRestVo);
            if (!SignUtil.checkSign(params, serviceMerchantConfigEntity.getApplyKey())) {
                throw new OutpatientPaymentException("验签失败，支付回调信息可能被篡改");
            }

            log.info("======>payment表begin");
            // The notice's out trade number doubles as the outpatient order id shared by the
            // business order, the payment order and the Redis keys below.
            String outPatientId = responseNotifyRestVo.getOut_trade_no();

            // 查询相关当日订单
            OpBusinessOrderEntity opBusinessOrderEntity = opBusinessOrderEntityMapper.selectByOutPatientId(outPatientId);
            // 查询支付记录
            OpRechargePaymentOrderEntity opRechargePaymentOrderEntity = opRechargePaymentOrderEntityMapper.selectByOutPatientId(outPatientId);
            opBusinessOrderEntity.setStatus(BusinessOrderStatusEnum.WAIT_CONFIRM.getValue());
            // Pay time is the server's current time, and the payment order copies it just below.
            opBusinessOrderEntity.setPayTime(DateUtil.date());
            opBusinessOrderEntityMapper.updateByPrimaryKey(opBusinessOrderEntity);

            opRechargePaymentOrderEntity.setPayStatus(PAID);
            // The notice trade number fills both bill number and deal sequence, and the notice's
            // app id is stored as merchant id.
            opRechargePaymentOrderEntity.setPayBillNo(responseNotifyRestVo.getTrade_no());
            opRechargePaymentOrderEntity.setPaymentTime(opBusinessOrderEntity.getPayTime());
            opRechargePaymentOrderEntity.setMerchantId(responseNotifyRestVo.getApp_id());
            opRechargePaymentOrderEntity.setUpdateTime(new Date());
            opRechargePaymentOrderEntity.setDealSeq(responseNotifyRestVo.getTrade_no());
            opRechargePaymentOrderEntity.setRemark("已支付");
            log.info("更新支付信息，参数为opRechargePaymentOrderEntity：{}", opRechargePaymentOrderEntity);
            opRechargePaymentOrderEntityMapper.updateByPrimaryKey(opRechargePaymentOrderEntity);
            log.info("======>payment表end");

            // 组装请求查询医保结果
            log.info("======>组装调用his参数begin");
            QueryMedicalSettlementOrderRequest queryMedicalSettlementOrderRequest = buildQueryMedicalSettlementOrderRequest(responseNotifyRestVo);
            // An empty request means the Redis entry was missing; hutool BeanUtil.isEmpty is true
            // when every field is null, which is how that case is detected.
            if (BeanUtil.isEmpty(queryMedicalSettlementOrderRequest)) {
                log.error("获取查询医保缴费订单参数失败缴费异常");
                return;
            }

            // 组装查询医保明细
            PaymentHistory record = new PaymentHistory();
            // The attempt counter starts at zero and is passed by value, so the polling method
            // counts attempts through its own recursive calls rather than through this variable.
            int sum = 0;
            // Blocks the callback thread while polling: each attempt waits 10 seconds before
            // querying, so a settlement that never completes keeps it busy for about 190 seconds.
            // The record is filled with payer name, id number and amounts once a usable result
            // arrives.
            ResultResponse<BaseMoveResponse<QueryMedicalSettlementOrderResponse>> baseMoveResponseResultResponse = buildQueryMedicalSettlementOrderResponse(queryMedicalSettlementOrderRequest, sum, record);
            // Code "0" covers both a settlement query error and running out of attempts.
            if ("0".equals(baseMoveResponseResultResponse.getCode())) {
                log.error("医保收费信息查询异常");
                return;
            }

            try {
                // A payment history row is inserted only when none exists for the out trade
                // number; any exception in this block is logged and the callback continues.
                List<PaymentHistory> paymentHistories = paymentHistoryMapper.selectListByOuttradeno(responseNotifyRestVo.getOut_trade_no());
                if (CollectionUtil.isEmpty(paymentHistories)) {
                    record.setAppcode(propertiesConstant.getAppCode());
                    record.setOuttradeno(responseNotifyRestVo.getOut_trade_no());
                    record.setTradeno(responseNotifyRestVo.getTrade_no());
                    // Type 2 is the value written for this insurance path; the self-pay and WeChat
                    // insurance paths write 3 and 4.
                    record.setType((byte) 2);
                    // 1: 支付成功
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
            // 从缓存获取明细上传参数

            String s = jedisCluster.get(redisKeyYbHisPaymentDetails + outPatientId);
            // The details-upload request cached under the prefixed out trade number must be
            // present; its mdtrt id becomes the transaction id of the front request built from it.
            if (StrUtil.isBlank(s)) {
                log.error("支付回调内获取明细上传出参为空缴费异常");
                return;
            }
            HisDetailsUploadReq hisDetailsUploadReq = JSON.parseObject(s,HisDetailsUploadReq.class);

            FrontRequest<HisDetailsUploadReq> frontRequest = new FrontRequest<>();
            frontRequest.setTransactionId(hisDetailsUploadReq.getMdtrtId());
            frontRequest.setBody(hisDetailsUploadReq);
            log.info("请求his明细上传入参->{}",JSON.toJSONString(frontRequest.getBody()));
            FrontResponse<DetailsUploadResDTO> detailsUpload = new FrontResponse<>();

            log.info("请求his明细上传出参->{}",JSON.toJSONString(detailsUpload.getBody()));

            // 没有成功就返回
            if ("0".equals(detailsUpload.getCode())) {
                log.error("his明细上传失败 缴费异常");
                return;
            }

            // 在请求his医保结算操作
            FrontRequest<ComfirmPayYbNewReq> frontRequest1 = new FrontRequest<>();
            // The HIS serial number cached under the yylsh prefix goes into the settlement confirm
            // as the medical organisation order number; a missing key yields null from Jedis and
            // is passed on as such.
            String hisyylsh = jedisCluster.get(this.yylsh + outPatientId);
            log.info("his医院流水号为->{}", hisyylsh);
            // Expects the record to carry the fee total stored by the polling method and the trade
            // numbers set during the payment history step.
            ComfirmPayYbNewReq comfirmPayYbNewReq = this.buledComfirmPayYbNewReq(baseMoveResponseResultResponse, hisyylsh, record);
            frontRequest1.setBody(comfirmPayYbNewReq);
            frontRequest1.setTransactionId(comfirmPayYbNewReq.getMdtrtId());
            log.info("请求his医保结算入参->{}",JSON.toJSONString(JSON.toJSONString(comfirmPayYbNewReq)));
            FrontResponse<OutpatientYbPaymentResDTO> outpatientYbPaymentResDTOFrontResponse = new FrontResponse<>();
            log.info("请求his医保结算出参->{}",JSON.toJSONString(JSON.toJSONString(outpatientYbPaymentResDTOFrontResponse.getBody())));
            // 没有成功就返回
            if ("0".equals(outpatientYbPaymentResDTOFrontResponse.getCode())) {
                log.error("his明细上传失败 缴费异常");
                return;
            }
            // 修改相关订单的属性
            opBusinessOrderEntity.setStatus(BusinessOrderStatusEnum.PAID.getValue());
            // Reached only after the settlement was polled and the cached values were found; the
            // pay time set at the start is kept.
            opBusinessOrderEntity.setPayTime(opBusinessOrderEntity.getPayTime());
            opBusinessOrderEntity.setRemark("已支付");
            opBusinessOrderEntityMapper.updateByPrimaryKey(opBusinessOrderEntity);

            // 生成账单信息
            log.info("生成账单信息================>BEGIN-^.^");
            ServicePayBillEntity servicePayBillEntity = new ServicePayBillEntity();
            servicePayBillEntity.setBillType(ServiceBillTypeEnum.PAY_BILL.getValue());
            servicePayBillEntity.setStatus(ServicePayBillStatusEnum.PAID.getValue());
            servicePayBillEntity.setAppCode(serviceMerchantConfigEntity.getAppCode());
            servicePayBillEntity.setOrganId(propertiesConstant.getOrganCode());
            servicePayBillEntity.setWorkServiceCode(serviceMerchantConfigEntity.getBizSysSeq());
            servicePayBillEntity.setApplyCode(serviceMerchantConfigEntity.getMerchantSeq());
            // Pay channel is recorded as the fixed value ALIPAY on this path; both amounts are the
            // notice's total amount text converted to double through hutool Convert.
            servicePayBillEntity.setPayChannel("ALIPAY");
            servicePayBillEntity.setTradeTime(opBusinessOrderEntity.getPayTime());
            servicePayBillEntity.setTradeNo(responseNotifyRestVo.getTrade_no());
            servicePayBillEntity.setOutTradeNo(responseNotifyRestVo.getOut_trade_no());
            servicePayBillEntity.setTradeStatus(responseNotifyRestVo.getTrade_status());
            servicePayBillEntity.setOrderAmount(Convert.toDouble(responseNotifyRestVo.getTotal_amount()));
            servicePayBillEntity.setDealAmount(Convert.toDouble(responseNotifyRestVo.getTotal_amount()));
            servicePayBillEntity.setServiceCode(serviceMerchantConfigEntity.getAppCode() + "_" + serviceMerchantConfigEntity.getOrganName() + "_" + serviceMerchantConfigEntity.getBizSysSeq());
            servicePayBillEntity.setDealTradeNo(responseNotifyRestVo.getTrade_no());
            servicePayBillMapper.insertSelective(servicePayBillEntity);
            // 清除缓存
            jedisCluster.del(responseNotifyRestVo.getOut_trade_no());
            log.info("生成账单信息======回调结束=====>END-^v^");

        } else {
            throw new OutpatientPaymentException("业务配置信息为空，支付回调失败");
        }
    }

    /**
     * Maps the polled settlement onto the HIS insurance confirm request. The ext data text is
     * stripped of backslashes and parsed again, relying on the polling method having accepted it
     * with a non-empty setlinfo. Each settlement detail becomes one detail row with fund pay type,
     * its name, amount and in-scope amount, in the same order.
     */
    private ComfirmPayYbNewReq buledComfirmPayYbNewReq(ResultResponse<BaseMoveResponse<QueryMedicalSettlementOrderResponse>> baseMoveResponseResultResponse, String hisyylsh, PaymentHistory record) {
        ComfirmPayYbNewReq comfirmPayYbNewReq = new ComfirmPayYbNewReq();
        QueryMedicalSettlementOrderExtData queryMedicalSettlementOrderExtData = JSON.parseObject(baseMoveResponseResultResponse.getBody().getData().getExtData().replaceAll("\\\\", ""), QueryMedicalSettlementOrderExtData.class);
        List<ComfirmPaySetldetailYbNewReq> comfirmPaySetldetailYbNewReqList = new ArrayList<>();
        queryMedicalSettlementOrderExtData.getSetldetail().forEach(iter -> {
            ComfirmPaySetldetailYbNewReq comfirmPaySetldetailYbNewReq = new ComfirmPaySetldetailYbNewReq();
            comfirmPaySetldetailYbNewReq.setFundPayType(iter.getFund_pay_type());
            comfirmPaySetldetailYbNewReq.setFundPayTypeName(iter.getFund_pay_type_name());
            comfirmPaySetldetailYbNewReq.setFundPayamt(iter.getFund_payamt());
            comfirmPaySetldetailYbNewReq.setInscpScpAmt(iter.getInscp_scp_amt());
            comfirmPaySetldetailYbNewReqList.add(comfirmPaySetldetailYbNewReq);
        });
        comfirmPayYbNewReq.setSetldetail(comfirmPaySetldetailYbNewReqList);
        // Setlinfo fields are copied one to one; the in-scope amount of setlinfo goes to the field
        // named inscpScpAmt2.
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
        // Pay channel id and name come from the ext data's pay channel info, and the account flag
        // from the ext data itself.
        comfirmPayYbNewReq.setPayChnlId(queryMedicalSettlementOrderExtData.getPayChnlInfo().getPayChnlId());
        comfirmPayYbNewReq.setPayChnlName(queryMedicalSettlementOrderExtData.getPayChnlInfo().getPayChnlName());
        comfirmPayYbNewReq.setAcctFlag(queryMedicalSettlementOrderExtData.getAcctFlag());
        // Fee total, fund pay, own pay, personal account pay, charge time, document and
        // registration serials, pay order id, reversal token and trace time come from the query
        // response data rather than from the ext data.
        comfirmPayYbNewReq.setFeeSumamt(baseMoveResponseResultResponse.getBody().getData().getFeeSumamt());
        comfirmPayYbNewReq.setFundPay(baseMoveResponseResultResponse.getBody().getData().getFundPay());
        comfirmPayYbNewReq.setHiChrgTime(baseMoveResponseResultResponse.getBody().getData().getHiChrgTime());
        comfirmPayYbNewReq.setHiDocSn(baseMoveResponseResultResponse.getBody().getData().getHiDocSn());
        comfirmPayYbNewReq.setHiPlafSn(baseMoveResponseResultResponse.getBody().getData().getHiDocSn());
        comfirmPayYbNewReq.setHiRgstSn(baseMoveResponseResultResponse.getBody().getData().getHiRgstSn());
        // The cached HIS serial number becomes the medical organisation order number; organisation
        // code and name on the next lines are fixed values sent with every confirm.
        comfirmPayYbNewReq.setMedOrgOrd(hisyylsh);
        comfirmPayYbNewReq.setOrgCodg("H62098100289");
        comfirmPayYbNewReq.setOrgName("示范诊疗中心");
        comfirmPayYbNewReq.setOwnpayAmt(baseMoveResponseResultResponse.getBody().getData().getOwnPayAmt());
        comfirmPayYbNewReq.setPayOrdId(baseMoveResponseResultResponse.getBody().getData().getPayOrdId());
        comfirmPayYbNewReq.setPsnAcctPay(baseMoveResponseResultResponse.getBody().getData().getPsnAcctPay());
        comfirmPayYbNewReq.setRevsToken(baseMoveResponseResultResponse.getBody().getData().getRevsToken());
        comfirmPayYbNewReq.setTraceTime(baseMoveResponseResultResponse.getBody().getData().getTraceTime());
        // Timestamp is the current Unix time in seconds at build time.
        comfirmPayYbNewReq.setTimestamp(String.valueOf(DateUtil.currentSeconds()));
        // Refund amount is the fee total that the polling method stored on the record; out trade
        // and trade numbers are read from the same record.
        comfirmPayYbNewReq.setRefundAmount(record.getTotlrefdamt());
        comfirmPayYbNewReq.setOutTradeNo(record.getOuttradeno());
        comfirmPayYbNewReq.setTradeNo(record.getTradeno());
        return comfirmPayYbNewReq;
    }

    /**
     * Rebuilds the settlement query from the create-order request cached under the ybcx prefix
     * plus out trade number. A missing entry yields a freshly constructed request, which callers
     * detect through BeanUtil.isEmpty. Pay order id, pay token, id number and user name come from
     * the cache; organ code, organisation code and id type are fixed values.
     */
    private QueryMedicalSettlementOrderRequest buildQueryMedicalSettlementOrderRequest(OutpatientYbPaymentCallback responseNotifyRestVo) {
        QueryMedicalSettlementOrderRequest queryMedicalSettlementOrderRequest = new QueryMedicalSettlementOrderRequest();
        String s = jedisCluster.get(redisKeyMedicalInsuranceWithdrawal + responseNotifyRestVo.getOut_trade_no());
        if (null == s) {
            log.error("获取his医保缴费信息失败");
            return new QueryMedicalSettlementOrderRequest();
        }
        CreatePayMedicalOrderRequest createPayMedicalOrderRequest = JSON.parseObject(s, CreatePayMedicalOrderRequest.class);
        queryMedicalSettlementOrderRequest.setOrganCode("130281");
        queryMedicalSettlementOrderRequest.setPayOrdId(createPayMedicalOrderRequest.getPayOrdId());
        queryMedicalSettlementOrderRequest.setOrgCodg("H43010500027");
        queryMedicalSettlementOrderRequest.setPayToken(createPayMedicalOrderRequest.getPayToken());
        queryMedicalSettlementOrderRequest.setIdNo(createPayMedicalOrderRequest.getIdNo());
        queryMedicalSettlementOrderRequest.setUserName(createPayMedicalOrderRequest.getUserName());
        queryMedicalSettlementOrderRequest.setIdType("01");
        return queryMedicalSettlementOrderRequest;
    }

    /**
     * 查询医保缴费订单详情
     *
     * @param queryMedicalSettlementOrderRequest
     * @param sum
     * @param record
     * @return
     */
    private ResultResponse<BaseMoveResponse<QueryMedicalSettlementOrderResponse>> buildQueryMedicalSettlementOrderResponse(QueryMedicalSettlementOrderRequest queryMedicalSettlementOrderRequest, int sum, PaymentHistory record) {
        // The counter is raised before the test, so calls with counter values 1 to 19 query once
        // each and the call that raises it to 20 returns an error without querying, giving at most
        // 19 queries.
        if (++sum >= 20) {
            log.error("递归到最大次数 查询失败");
            return ResultResponse.error("查询失败");
        }
        try {
            // The wait happens before every query, including the first; an interrupt during it is
            // logged and the query still runs.
            Thread.sleep(10000);
        } catch (InterruptedException e) {
            log.error("暂停失败->{}", e);
        }

        ResultResponse<BaseMoveResponse<QueryMedicalSettlementOrderResponse>> baseMoveResponseResultResponse = medicalService.queryMedicalSettlementOrder(queryMedicalSettlementOrderRequest);
        // A query error ends polling at once; only incomplete results lead to another attempt.
        if ("0".equals(baseMoveResponseResultResponse.getCode())) {
            log.error("获取医保成功缴费信息为空");
            return ResultResponse.error("查询失败");
        }
        // Polling continues while the ext data is blank, parses to an empty object, has no
        // setlinfo, or lacks clearing institution or clearing way; e.g. a reply whose clearing way
        // is blank triggers the next attempt with the counter one higher.
        String extData = baseMoveResponseResultResponse.getBody().getData().getExtData();
        if (StrUtil.isBlank(extData)) {
            return this.buildQueryMedicalSettlementOrderResponse(queryMedicalSettlementOrderRequest, sum, record);
        }
        // Backslashes are removed first, so JSON nested as escaped text parses as a plain object.
        QueryMedicalSettlementOrderExtData queryMedicalSettlementOrderExtData = JSON.parseObject(extData.replaceAll("\\\\", ""), QueryMedicalSettlementOrderExtData.class);
        if (BeanUtil.isEmpty(queryMedicalSettlementOrderExtData)) {
            return this.buildQueryMedicalSettlementOrderResponse(queryMedicalSettlementOrderRequest, sum, record);
        }
        if (BeanUtil.isEmpty(queryMedicalSettlementOrderExtData.getSetlinfo())) {
            return this.buildQueryMedicalSettlementOrderResponse(queryMedicalSettlementOrderRequest, sum, record);
        }
        if (StrUtil.isBlank(queryMedicalSettlementOrderExtData.getSetlinfo().getClrOptins()) || StrUtil.isBlank(queryMedicalSettlementOrderExtData.getSetlinfo().getClrWay())) {
            return this.buildQueryMedicalSettlementOrderResponse(queryMedicalSettlementOrderRequest, sum, record);
        }
        // Fills the caller's payment history record from a completed settlement: payer name and id
        // number, total fee, own pay as cash, fund pay, personal account pay and the insurance pay
        // order id.
        record.setUsername(queryMedicalSettlementOrderExtData.getSetlinfo().getPsnName());
        record.setIdno(queryMedicalSettlementOrderExtData.getSetlinfo().getCertno());

        record.setTotlrefdamt(baseMoveResponseResultResponse.getBody().getData().getFeeSumamt());
        // 现金部分
        record.setCashrefdamt(baseMoveResponseResultResponse.getBody().getData().getOwnPayAmt());
        // 基金金额
        record.setFundrefdamt(baseMoveResponseResultResponse.getBody().getData().getFundPay());
        // 个人金额
        record.setPsnacctrefdamt(baseMoveResponseResultResponse.getBody().getData().getPsnAcctPay());
        // 医保订单号
        record.setPayordid(baseMoveResponseResultResponse.getBody().getData().getPayOrdId());
        return baseMoveResponseResultResponse;
    }

    /**
     * @param responseNotifyRestVo 支付回调请求实体
     * @Description: 门诊缴费回调接口
     */
    @Override
    public void outpatientPaymentCallBack(ResponseNotifyRestVo responseNotifyRestVo) throws Exception {
        // Self-pay outpatient notice on the fee-payment config. Repeats stop at the PAID check.
        // Otherwise the order goes to WAIT_CONFIRM with the notice pay time, the payment order is
        // marked paid and a type 3 payment history row is added once. HIS confirmation is then
        // requested. Only when HIS returns code "1" and a receipt id does the order become PAID
        // and get a bill; otherwise it stays in WAIT_CONFIRM.
        log.info("缴费支付回调【微信】responseNotifyRestVo: " + responseNotifyRestVo.toString());
        ServiceMerchantConfigEntity serviceMerchantConfigEntity = serviceMerchantConfigMapper.selectByMerSeqAndSysSeq(propertiesConstant.getMchCode(),propertiesConstant.getBizSysSeqJF());

        if (null != serviceMerchantConfigEntity) {

            // 验签
            Map<String, String> params = SignUtil.getKeyAndValue(responseNotifyRestVo);
            if (!SignUtil.checkSign(params, serviceMerchantConfigEntity.getApplyKey())) {
                throw new OutpatientPaymentException("验签失败，支付回调信息可能被篡改");
            }
            log.info("======>payment表begin");
            String outPatientId = responseNotifyRestVo.getOutTradeNo();

            OpBusinessOrderEntity opBusinessOrderEntity = opBusinessOrderEntityMapper.selectByOutPatientId(outPatientId);
            OpRechargePaymentOrderEntity opRechargePaymentOrderEntity = opRechargePaymentOrderEntityMapper.selectByOutPatientId(outPatientId);
            // Only PAID counts as a repeat, so an order left in WAIT_CONFIRM by an earlier attempt
            // is processed again when the notice comes back.
            if (BusinessOrderStatusEnum.PAID.getValue().equals(opBusinessOrderEntity.getStatus())) {
                log.info("重复回调");
                return;
            }
            // Deletes the cache entry keyed by the bare out trade number once the notice has
            // passed the repeat check.
            jedisCluster.del(responseNotifyRestVo.getOutTradeNo());
            opBusinessOrderEntity.setStatus(BusinessOrderStatusEnum.WAIT_CONFIRM.getValue());
            // Pay time comes from the notice on this path, whereas the two insurance handlers use
            // the server's current time.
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
                    // The merchant id just copied onto the payment order is stored as the ectoken;
                    // total and cash amounts are both the full notice amount, as the whole payment
                    // is recorded as cash.
                    record.setEctoken(opRechargePaymentOrderEntity.getMerchantId());
                    record.setAppcode(responseNotifyRestVo.getMchCode());
                    record.setStatus((byte)1);
                    record.setOuttradeno(responseNotifyRestVo.getOutTradeNo());
                    record.setType((byte) 3);
                    // 1: 支付成功
                    record.setPaystatus((byte) 1);
                    record.setUsername(opBusinessOrderEntity.getPatientName());
                    record.setIdno(opBusinessOrderEntity.getIdCard());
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

            log.info("======>组装调用his参数begin");
            // The confirm request carries pay type 2, the order money, prescription numbers and
            // transaction info built from the notice and the payment order.
            FrontRequest<OutpatientPaymentReq> gatewayRequest = buildComfirmPayNewReq(opBusinessOrderEntity, opRechargePaymentOrderEntity, responseNotifyRestVo);
            log.info("======>组装调用his参数end");
            log.info("调用his门诊缴费支付入参->{}", JSON.toJSONString(gatewayRequest, SerializerFeature.WriteMapNullValue));

            FrontResponse<ComfirmPayNewRes> comfirmPayNewResFrontResponse = outpatientPaymentClient.comfirmPayReal(gatewayRequest);
            log.info("调用his门诊缴费支付出参->{}", JSON.toJSONString(comfirmPayNewResFrontResponse,SerializerFeature.WriteMapNullValue));
            // Any code other than "1" stops here; the order stays in WAIT_CONFIRM and no bill is
            // written.
            if (!"1".equals(comfirmPayNewResFrontResponse.getCode())) {
                log.error("门诊缴费支付失败");
                return;
            }
            log.info("调用his门诊缴费 ================>END-^.^" + JSON.toJSONString(comfirmPayNewResFrontResponse));
            // his未返回收据号时保持待确认
            if (null == comfirmPayNewResFrontResponse.getBody() || null == comfirmPayNewResFrontResponse.getBody().getReceiptId()) {
                log.error("门诊缴费失败 没有返回his唯一收据号");
                opBusinessOrderEntity.setStatus(BusinessOrderStatusEnum.WAIT_CONFIRM.getValue());
                opBusinessOrderEntity.setPayTime(responseNotifyRestVo.getPayTime());
                opBusinessOrderEntity.setRemark("已支付 待确认");
                opBusinessOrderEntityMapper.updateByPrimaryKey(opBusinessOrderEntity);
                return;
            }

            // The receipt id is set on the order before the push is queued and before the PAID
            // update saves it.
            String receiptId = comfirmPayNewResFrontResponse.getBody().getReceiptId();
            opBusinessOrderEntity.setReceiptId(receiptId);
            // 缴费成功推送小程序

            if (ChannelEnum.USER_APPLETS.getValue().equals(opBusinessOrderEntity.getChannelCode())) {
                // Only orders from the user mini-program channel get the success push, which is
                // sent with the notice pay time formatted as text.
                this.taskExecutor.execute(() -> pushService.outPatientSuccessMsgPush(opBusinessOrderEntity,DateUtils.dateToFullString(responseNotifyRestVo.getPayTime())));
            }


            // 修改相关订单的属性
            opBusinessOrderEntity.setStatus(BusinessOrderStatusEnum.PAID.getValue());
            // The order becomes PAID only after HIS returned a receipt id, and that status is what
            // turns later repeated notices away.
            opBusinessOrderEntity.setPayTime(responseNotifyRestVo.getPayTime());
            opBusinessOrderEntity.setRemark("已支付");
            opBusinessOrderEntityMapper.updateByPrimaryKey(opBusinessOrderEntity);

            // 生成账单信息
            log.info("生成账单信息================>BEGIN-^.^");
            ServicePayBillEntity servicePayBillEntity = new ServicePayBillEntity();
            servicePayBillEntity.setBillType(ServiceBillTypeEnum.PAY_BILL.getValue());
            servicePayBillEntity.setStatus(ServicePayBillStatusEnum.PAID.getValue());
            servicePayBillEntity.setAppCode(serviceMerchantConfigEntity.getAppCode());
            servicePayBillEntity.setOrganId(propertiesConstant.getOrganCode());
            servicePayBillEntity.setWorkServiceCode(serviceMerchantConfigEntity.getBizSysSeq());
            servicePayBillEntity.setApplyCode(serviceMerchantConfigEntity.getMerchantSeq());
            // Bill fields come from the notice and the merchant config in the same way as for
            // self-pay registration.
            servicePayBillEntity.setPayChannel(responseNotifyRestVo.getPayChannel());
            servicePayBillEntity.setTradeTime(responseNotifyRestVo.getPayTime());
            servicePayBillEntity.setTradeNo(responseNotifyRestVo.getTradeNo());
            servicePayBillEntity.setOutTradeNo(responseNotifyRestVo.getOutTradeNo());
            servicePayBillEntity.setTradeStatus(responseNotifyRestVo.getErrCode());
            servicePayBillEntity.setOrderAmount(responseNotifyRestVo.getTotalAmount().doubleValue());
            servicePayBillEntity.setDealAmount(responseNotifyRestVo.getTotalAmount().doubleValue());
            servicePayBillEntity.setServiceCode(serviceMerchantConfigEntity.getAppCode() + "_" + serviceMerchantConfigEntity.getOrganName() + "_" + serviceMerchantConfigEntity.getBizSysSeq());
            servicePayBillEntity.setDealTradeNo(responseNotifyRestVo.getDealTradeNo());
            servicePayBillMapper.insertSelective(servicePayBillEntity);
            log.info("生成账单信息======回调结束=====>END-^v^");
        } else {
            throw new OutpatientPaymentException("业务配置信息为空，支付回调失败");
        }
    }

    /**
     * 门诊缴费-医保online-微信
     * @param response 腾讯的支付回调
     * @throws Exception 异常
     */
    @Override
    public void outpatientYbPaymentTencentCallback(String response) throws Exception {
        // Parses the XML notice into TencentNotifyResponse; its serial number is used as the
        // outpatient order id for every lookup and Redis key below.
        TencentNotifyResponse tencentNotifyResponse = XmlUtil.convertToJavaBean(response, TencentNotifyResponse.class);
        log.info("======>微信医保支付回调-入参:{}", JSONObject.toJSONString(tencentNotifyResponse));
        log.info("======>传参转换TencentNotifyResponse完成----begin");
        // 订单号取回调中的流水号
        String outPatientId = tencentNotifyResponse.getSerial_no();
        // 查询相关当日订单
        OpBusinessOrderEntity opBusinessOrderEntity = opBusinessOrderEntityMapper.selectByOutPatientId(outPatientId);
        // 查询支付记录
        OpRechargePaymentOrderEntity opRechargePaymentOrderEntity = opRechargePaymentOrderEntityMapper.selectByOutPatientId(outPatientId);
        // Repeated notices stop once the business order is PAID.
        if (BusinessOrderStatusEnum.PAID.getValue().equals(opBusinessOrderEntity.getStatus())) {
            log.info("重复回调");
            return;
        }
        // 查询serviceMerchantConfigEntity
        ServiceMerchantConfigEntity serviceMerchantConfigEntity = serviceMerchantConfigMapper.selectByMerSeqAndSysSeq(propertiesConstant.getMchCode(),propertiesConstant.getBizSysSeqJF());
        // 更改为wait confirm
        // 将时间替换为当前时间
        opBusinessOrderEntity.setStatus(BusinessOrderStatusEnum.WAIT_CONFIRM.getValue());
        // Pay time is the server's current time; the payment order copies it together with the
        // notice bill number, merchant id and insurance transaction id.
        opBusinessOrderEntity.setPayTime(DateUtil.date());
        opBusinessOrderEntityMapper.updateByPrimaryKey(opBusinessOrderEntity);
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

        // 组装调用医保明细的参数
        log.info("======>组装调用his参数begin");
        // A callback object holding only the out trade number is enough for
        // buildQueryMedicalSettlementOrderRequest, which reads no other field of it.
        OutpatientYbPaymentCallback out = new OutpatientYbPaymentCallback();
        // 这个订单号是支付回调的
        out.setOut_trade_no(outPatientId);
        QueryMedicalSettlementOrderRequest queryMedicalSettlementOrderRequest = buildQueryMedicalSettlementOrderRequest(out);
        if (BeanUtil.isEmpty(queryMedicalSettlementOrderRequest)) {
            log.error("获取查询医保缴费订单参数失败缴费异常");
            return;
        }

        // 组装查询医保明细
        PaymentHistory record = new PaymentHistory();
        int sum = 0;
        // Same polling as the other insurance path; the record collects payer and amount data for
        // the history row below.
        ResultResponse<BaseMoveResponse<QueryMedicalSettlementOrderResponse>> baseMoveResponseResultResponse = buildQueryMedicalSettlementOrderResponse(queryMedicalSettlementOrderRequest, sum, record);
        if (baseMoveResponseResultResponse.getCode().equals("0")) {
            log.error("医保收费信息查询异常");
            return;
        }

        try {
            List<PaymentHistory> paymentHistories = paymentHistoryMapper.selectListByOuttradeno(outPatientId);
            if (CollectionUtil.isEmpty(paymentHistories)) {
                // payment_history
                record.setEctoken(tencentNotifyResponse.getMch_id());
                // Type 4 is written for this path; the ectoken is the notice merchant id and the
                // trade number is the insurance transaction id.
                record.setAppcode(propertiesConstant.getAppCode());
                record.setOuttradeno(tencentNotifyResponse.getSerial_no());
                record.setTradeno(tencentNotifyResponse.getMed_trans_id());
                record.setType((byte) 4);
                // 1: 支付成功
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

        // 从缓存获取明细上传参数

        String s = jedisCluster.get(redisKeyYbHisPaymentDetails + outPatientId);
        // A blank details-upload entry stops the flow with the order in WAIT_CONFIRM and no bill.
        if (StrUtil.isBlank(s)) {
            log.error("支付回调内获取明细上传出参为空缴费异常");
            return;
        }
        HisDetailsUploadReq hisDetailsUploadReq = JSON.parseObject(s,HisDetailsUploadReq.class);

        FrontRequest<HisDetailsUploadReq> frontRequest = new FrontRequest<>();
        frontRequest.setTransactionId(hisDetailsUploadReq.getMdtrtId());
        frontRequest.setBody(hisDetailsUploadReq);

        log.info("======>组装调用his参数begin");
        // The confirm uses the polled settlement data: pay type 1, an insurance block, and a pay
        // channel chosen from the own-pay amount.
        FrontRequest<OutpatientPaymentReq> gatewayRequest = buildComfirTencentPayNewReq(opBusinessOrderEntity, opRechargePaymentOrderEntity, baseMoveResponseResultResponse.getBody().getData());
        log.info("======>组装调用his参数end");
        log.info("调用his门诊缴费支付入参->{}", JSON.toJSONString(gatewayRequest, SerializerFeature.WriteMapNullValue));
        FrontResponse<ComfirmPayNewRes> comfirmPayNewResFrontResponse = outpatientPaymentClient.comfirmPayReal(gatewayRequest);
        log.info("调用his门诊缴费支付出参->{}", JSON.toJSONString(comfirmPayNewResFrontResponse,SerializerFeature.WriteMapNullValue));
        // Any code other than "1" leaves the order in WAIT_CONFIRM with no bill.
        if (!"1".equals(comfirmPayNewResFrontResponse.getCode())) {
            log.error("门诊缴费支付失败");
            return;
        }
        // 修改相关订单的属性
        jedisCluster.del(outPatientId);
        // The order becomes PAID with the pay time set at the start; unlike the self-pay path, no
        // receipt id is required.
        opBusinessOrderEntity.setStatus(BusinessOrderStatusEnum.PAID.getValue());
        opBusinessOrderEntity.setPayTime(opBusinessOrderEntity.getPayTime());
        opBusinessOrderEntity.setRemark("已支付");
        opBusinessOrderEntityMapper.updateByPrimaryKey(opBusinessOrderEntity);

        // 生成账单信息
        log.info("生成账单信息================>BEGIN-^.^");
        ServicePayBillEntity servicePayBillEntity = new ServicePayBillEntity();
        servicePayBillEntity.setBillType(ServiceBillTypeEnum.PAY_BILL.getValue());
        servicePayBillEntity.setStatus(ServicePayBillStatusEnum.PAID.getValue());
        servicePayBillEntity.setAppCode(serviceMerchantConfigEntity.getAppCode());
        servicePayBillEntity.setOrganId(propertiesConstant.getOrganCode());
        servicePayBillEntity.setWorkServiceCode(serviceMerchantConfigEntity.getBizSysSeq());
        servicePayBillEntity.setApplyCode(serviceMerchantConfigEntity.getMerchantSeq());
        servicePayBillEntity.setPayChannel("WECHAT");
        servicePayBillEntity.setTradeTime(opBusinessOrderEntity.getPayTime());
        servicePayBillEntity.setTradeNo(tencentNotifyResponse.getMed_trans_id());
        servicePayBillEntity.setOutTradeNo(outPatientId);
        servicePayBillEntity.setTradeStatus(tencentNotifyResponse.getResult_code());
        // total_fee arrives in cents, as WeChat Pay notices send it, so it is divided by 100; e.g.
        // "2350" becomes 2350.0 and is recorded as 23.5.
        servicePayBillEntity.setOrderAmount(Convert.toDouble(tencentNotifyResponse.getTotal_fee()) / 100);
        servicePayBillEntity.setDealAmount(Convert.toDouble(tencentNotifyResponse.getTotal_fee()) / 100);
        servicePayBillEntity.setServiceCode(serviceMerchantConfigEntity.getAppCode() + "_" + serviceMerchantConfigEntity.getOrganName() + "_" + serviceMerchantConfigEntity.getBizSysSeq());
        servicePayBillEntity.setDealTradeNo(tencentNotifyResponse.getMed_trans_id());
        servicePayBillMapper.insertSelective(servicePayBillEntity);
        log.info("生成账单信息======回调结束=====>END-^v^");
    }

    /**
     * 住院充值支付回调
     *
     * @param responseNotifyRestVo
     * @return void
     */
    @Override
    public void inHospDepositPayCallBack(ResponseNotifyRestVo responseNotifyRestVo) throws Exception {
        // Inpatient deposit notice on the inpatient config. Repeats stop when the deposit detail
        // is already PAID. Otherwise one DTO moves the detail and its pay order to WAIT_CONFIRM,
        // and HIS is asked to record the deposit. Only when HIS returns a receipt id is the detail
        // marked PAID and a bill written. The other failures return and leave WAIT_CONFIRM.
        log.info("住院充值支付回调responseNotifyRestVo->{}", JSON.toJSONString(responseNotifyRestVo, SerializerFeature.WriteMapNullValue));
        ServiceMerchantConfigEntity serviceMerchantConfigEntity = serviceMerchantConfigMapper.selectByMerSeqAndSysSeq(propertiesConstant.getMchCode(),propertiesConstant.getBizSysSeqZY());

        if (null != serviceMerchantConfigEntity) {

            // 验签
            Map<String, String> params = SignUtil.getKeyAndValue(responseNotifyRestVo);
            if (!SignUtil.checkSign(params, serviceMerchantConfigEntity.getApplyKey())) {
                throw new InHospitalException("验签失败，支付回调信息可能被篡改^n^");
            }
            InpatientDepositDetailEntity inpatientDepositDetailEntity = inpatientDepositDetailEntityMapper.selectByOrderSeq(responseNotifyRestVo.getOutTradeNo());
            log.info("住院预交金订单为->{}", JSON.toJSONString(inpatientDepositDetailEntity, SerializerFeature.WriteMapNullValue));
            // The enum value is boxed as a Byte so that equals compares it with the stored Byte
            // status.
            if (Byte.valueOf(BusinessOrderStatusEnum.PAID.getValue().byteValue()).equals(inpatientDepositDetailEntity.getStatus())) {
                //防止支付平台重复回调
                log.info("重复回调");
                return;
            }
            // 组装更新住院充值信息
            InHospDepostPayCallDTO inHospDepostPayCallDTO = new InHospDepostPayCallDTO();
            // The same DTO drives the WAIT_CONFIRM update of both the deposit detail and the pay
            // order, linked through the detail id, and is reused with a receipt id and PAID for
            // the final update.
            inHospDepostPayCallDTO.setPayTime(DateUtils.dateToString(responseNotifyRestVo.getPayTime(), "yyyy-MM-dd HH:mm:ss"));
            inHospDepostPayCallDTO.setRemark("支付回调成功，支付完成");
            inHospDepostPayCallDTO.setOrderSeq(inpatientDepositDetailEntity.getOrderSeq());
            inHospDepostPayCallDTO.setUpdateTime(new Date());
            inHospDepostPayCallDTO.setPayStatus(BusinessOrderStatusEnum.WAIT_CONFIRM.getValue().byteValue());
            inHospDepostPayCallDTO.setInpatientIepositId(String.valueOf(inpatientDepositDetailEntity.getId()));
            // Bank trade number is written as an empty string.
            inHospDepostPayCallDTO.setBankTradeNo("");
            inHospDepostPayCallDTO.setMerchantId(responseNotifyRestVo.getMchId());
            inHospDepostPayCallDTO.setPaymentSeq(responseNotifyRestVo.getPayChannel());
            inHospDepostPayCallDTO.setPayBillNo(responseNotifyRestVo.getTradeNo());
            inHospDepostPayCallDTO.setDealSeq(responseNotifyRestVo.getDealTradeNo());
            inpatientDepositDetailEntityMapper.updateByOrderSeq(inHospDepostPayCallDTO);
            inpatientPayorderEntityMapper.updateByInpatientDepositId(inHospDepostPayCallDTO);
            // 组装请求预交金参数
            FrontRequest<DepositReq> depositReqFrontRequest = buildDepositReq(inpatientDepositDetailEntity, responseNotifyRestVo);
            log.info("调用his住院预交金充值入参{}", JSON.toJSONString(depositReqFrontRequest, SerializerFeature.WriteMapNullValue));
            FrontResponse<DepositRes> deposit = hospitalizationCline.deposit(depositReqFrontRequest);
            log.info("调用his住院预交金充值出参{}", JSON.toJSONString(deposit, SerializerFeature.WriteMapNullValue));
            // A null response or code "0" counts as failure; any other code goes on to the receipt
            // check.
            if (null == deposit || "0".equals(deposit.getCode())) {
                log.error("住院预交充值失败");
                return;
            }
            if (null == deposit.getBody() || null == deposit.getBody().getReceiptId()) {
                log.error("住院预交充值失败 his暂未返回订单发票");
                return;
            }
            // Receipt id, PAID status, a new update time and the remark are set on the same DTO
            // and passed to updateByOrderSeqToHisPaid, keyed by the order sequence.
            inHospDepostPayCallDTO.setReceiptId(deposit.getBody().getReceiptId());
            inHospDepostPayCallDTO.setPayStatus(BusinessOrderStatusEnum.PAID.getValue().byteValue());
            inHospDepostPayCallDTO.setUpdateTime(new Date());
            inHospDepostPayCallDTO.setRemark("已支付，his成功确认");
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
            servicePayBillEntity.setServiceCode(serviceMerchantConfigEntity.getAppCode() + "_" + serviceMerchantConfigEntity.getOrganName() + "_" + serviceMerchantConfigEntity.getBizSysSeq());
            servicePayBillEntity.setDealTradeNo(responseNotifyRestVo.getDealTradeNo());
            servicePayBillMapper.insertSelective(servicePayBillEntity);
        } else {
            throw new InHospitalException("业务配置信息为空，支付回调失败^n^");
        }
    }

    /**
     * 病案复印支付回调
     *
     * @param responseNotifyRestVo
     * @return void
     */
    @Override
    public void medicalrecordCallback(ResponseNotifyRestVo responseNotifyRestVo) throws Exception{
        // Medical-record copy notice. The config comes from the injected merchant code and copy
        // business sequence. The order is found by its orderNumber column equal to the out trade
        // number. When found, the trade number and the current time as text are saved, and
        // MedicalAppointmentInfoService completes the paid handling for the appointment method. A
        // missing order is only logged. There is no status check, so a repeated notice repeats
        // these steps.
        log.info("病案复印支付回调responseNotifyRestVo: " + responseNotifyRestVo.toString());
        ServiceMerchantConfigEntity serviceMerchantConfigEntity = serviceMerchantConfigMapper.selectByMerSeqAndSysSeq(mchCode,bizSysSeqFy);
        if (null != serviceMerchantConfigEntity) {
            // 验签
            Map<String, String> params = SignUtil.getKeyAndValue(responseNotifyRestVo);
            if (!SignUtil.checkSign(params, serviceMerchantConfigEntity.getApplyKey())) {
                throw new AppointmentException("验签失败，支付回调信息可能被篡改");
            }
            QueryWrapper<MedicalAppointmentInfoEntity> queryWrapper = new QueryWrapper<>();
            queryWrapper.eq("orderNumber",responseNotifyRestVo.getOutTradeNo());
            MedicalAppointmentInfoEntity medicalAppointmentInfoEntity = medicalAppointmentInfoMapper.selectOne(queryWrapper);
            log.info("病案复印支付查询订单->{}",JSON.toJSONString(medicalAppointmentInfoEntity, SerializerFeature.WriteMapNullValue));
            if (null != medicalAppointmentInfoEntity){
                medicalAppointmentInfoEntity.setTransactionId(responseNotifyRestVo.getTradeNo());
                // hutool DateUtil.now() gives the current time as text in yyyy-MM-dd HH:mm:ss.
                medicalAppointmentInfoEntity.setOrderPayTime(DateUtil.now());
                medicalAppointmentInfoMapper.updateById(medicalAppointmentInfoEntity);
                medicalAppointmentInfoService.medicalRecordsPaidSuccessfully(responseNotifyRestVo.getOutTradeNo(),medicalAppointmentInfoEntity.getAppointmentMethod());
            }else {
                log.error("病案复印支付查询订单空->{}",responseNotifyRestVo.getOutTradeNo());
            }
        }else{
            throw new AppointmentException("业务配置信息为空，支付回调失败");
        }
    }

    /**
     * 生成住院预交金充值请求
     *
     * @param inpatientDepositDetailEntity 住院明细实体
     * @param responseNotifyRestVo         支付回调数据
     * @return his预交金充值请求
     */
    private FrontRequest<DepositReq> buildDepositReq(InpatientDepositDetailEntity inpatientDepositDetailEntity, ResponseNotifyRestVo responseNotifyRestVo) {
        // Builds the HIS deposit request from the detail and the notice. It carries the admission
        // number, patient name, visit id, patient organ id as admID, the notice total as text and
        // the pay channel code. The pay message's order id is the platform deal trade number, and
        // its trade date is the current time rather than the notice pay time.
        FrontRequest<DepositReq> frontRequest = new FrontRequest();
        DepositReq depositReq = new DepositReq();
        depositReq.setInHospNo(inpatientDepositDetailEntity.getUserId());
        depositReq.setFlowNo(responseNotifyRestVo.getTradeNo());
        depositReq.setInHospNo(inpatientDepositDetailEntity.getAdmissionNo());
        depositReq.setName(inpatientDepositDetailEntity.getPatientName());
        DepositRespmsg depositRespmsg = new DepositRespmsg();
        depositRespmsg.setOrderid(responseNotifyRestVo.getDealTradeNo());
        // 交易时间
        depositRespmsg.setAccDate(DateUtil.now());
        depositReq.setRespmsg(depositRespmsg);
        depositReq.setVisitId(inpatientDepositDetailEntity.getVisitId());
        depositReq.setAmount(Convert.toStr(responseNotifyRestVo.getTotalAmount()));
        depositReq.setAdmID(inpatientDepositDetailEntity.getPatientOrganId());
        depositReq.setPayChannel(responseNotifyRestVo.getPayChannel());
        frontRequest.setTransactionId(Convert.toStr(snowflakeIdWorker.nextId()));
        frontRequest.setBody(depositReq);
        return frontRequest;
    }

    /**
     * 构建门诊指南
     *
     * @param opBusinessOrderEntity
     * @param gatewayResponse
     * @return OpGuideEntity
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
     * @param opBusinessOrderEntity
     * @param opRechargePaymentOrderEntity
     * @param responseNotifyRestVo
     * @return his门诊缴费确认请求
     */
    private FrontRequest<OutpatientPaymentReq> buildComfirmPayNewReq(OpBusinessOrderEntity opBusinessOrderEntity, OpRechargePaymentOrderEntity opRechargePaymentOrderEntity, ResponseNotifyRestVo responseNotifyRestVo) {
        // Amount is the business order money, while the transaction pay amount is the payment
        // order's deal money; the trans flag is the notice return code.
        OutpatientPaymentReq outpatientPaymentReq = new OutpatientPaymentReq();
        outpatientPaymentReq.setAmount(opBusinessOrderEntity.getMoney().toString());
        outpatientPaymentReq.setClinicNo(opBusinessOrderEntity.getAdmId());
        outpatientPaymentReq.setCardNo(opBusinessOrderEntity.getCardNo());
        outpatientPaymentReq.setPrescriptionNos(opBusinessOrderEntity.getAdmIds());
        outpatientPaymentReq.setOrderId(opBusinessOrderEntity.getOutPatientId());
        // Pay type 2 is sent on this self-pay path; the WeChat insurance builder sends 1.
        outpatientPaymentReq.setPayType("2");

        OutpatientPaymentTransReq transInfo = new OutpatientPaymentTransReq();
        transInfo.setTransFlag(responseNotifyRestVo.getReturnCode());
        transInfo.setPayChannel(responseNotifyRestVo.getPayChannel());
        transInfo.setPayAmount(opRechargePaymentOrderEntity.getDealMoney().toString());
        // 缴费日期
        transInfo.setPayTime(DateUtils.dateToFullString(responseNotifyRestVo.getPayTime()));
        transInfo.setTradNo(responseNotifyRestVo.getTradeNo());
        outpatientPaymentReq.setTransInfo(transInfo);
        outpatientPaymentReq.setMedicalInfo(null);

        FrontRequest<OutpatientPaymentReq> gatewayRequest = new FrontRequest<>();
        gatewayRequest.setBody(outpatientPaymentReq);
        gatewayRequest.setTransactionId(String.valueOf(snowflakeIdWorker.nextId()));
        return gatewayRequest;
    }

    /**
     * @param opBusinessOrderEntity
     * @param opRechargePaymentOrderEntity
     * @return his门诊医保缴费确认请求
     */
    private FrontRequest<OutpatientPaymentReq> buildComfirTencentPayNewReq(OpBusinessOrderEntity opBusinessOrderEntity, OpRechargePaymentOrderEntity opRechargePaymentOrderEntity,QueryMedicalSettlementOrderResponse queryMedicalSettlementOrderResponse) {
        // Builds the insurance outpatient confirm from the polled settlement. Pay order id,
        // settlement type, fee total, personal account pay and medical organisation order number
        // are copied across, with fund pay sent as public cost and own pay as own cost; the raw
        // ext data is passed along unchanged.
        OutpatientPaymentReq outpatientPaymentReq = new OutpatientPaymentReq();
        outpatientPaymentReq.setAmount(opBusinessOrderEntity.getMoney().toString());
        outpatientPaymentReq.setClinicNo(opBusinessOrderEntity.getAdmId());
        outpatientPaymentReq.setCardNo(opBusinessOrderEntity.getCardNo());
        outpatientPaymentReq.setPrescriptionNos(opBusinessOrderEntity.getAdmIds());
        outpatientPaymentReq.setOrderId(opBusinessOrderEntity.getOutPatientId());
        outpatientPaymentReq.setPayType("1");
        OutpatientPaymentMedicalReq medicalInfo = new OutpatientPaymentMedicalReq();
        medicalInfo.setPayOrdId(queryMedicalSettlementOrderResponse.getPayOrdId());
        medicalInfo.setSetlType(queryMedicalSettlementOrderResponse.getSetlType());
        medicalInfo.setFeeSumamt(queryMedicalSettlementOrderResponse.getFeeSumamt());
        medicalInfo.setPsnAcctPay(queryMedicalSettlementOrderResponse.getPsnAcctPay());
        medicalInfo.setPubCost(queryMedicalSettlementOrderResponse.getFundPay());
        medicalInfo.setOwnCost(queryMedicalSettlementOrderResponse.getOwnPayAmt());
        medicalInfo.setMedOrgOrd(queryMedicalSettlementOrderResponse.getMedOrgOrd());
        medicalInfo.setExtData(queryMedicalSettlementOrderResponse.getExtData());
        BigDecimal decimal = new BigDecimal(queryMedicalSettlementOrderResponse.getOwnPayAmt());
        OutpatientPaymentTransReq paymentTransReq = new OutpatientPaymentTransReq();
        // BigDecimal.compareTo ignores scale, so "0.00" and "0" both select YB alone while e.g.
        // "12.30" selects WECHAT,YB; own-pay text that is not a number makes the constructor
        // throw.
        if(decimal.compareTo(BigDecimal.ZERO)==0){
            paymentTransReq.setPayChannel("YB");
        }else {
            paymentTransReq.setPayChannel("WECHAT,YB");
        }
        // The transaction pay amount is the own-pay part only, not the fee total.
        paymentTransReq.setPayAmount(queryMedicalSettlementOrderResponse.getOwnPayAmt());
        outpatientPaymentReq.setTransInfo(paymentTransReq);
        outpatientPaymentReq.setMedicalInfo(medicalInfo);
        FrontRequest<OutpatientPaymentReq> gatewayRequest = new FrontRequest<>();
        gatewayRequest.setBody(outpatientPaymentReq);
        gatewayRequest.setTransactionId(String.valueOf(snowflakeIdWorker.nextId()));
        return gatewayRequest;
    }

    /**
     * 退款成功回调his
     *
     * @param responseRefundNotifyRestVo
     * @param orderNo
     * @param trandNo  交易流水号
     * @return boolean
     */
    private boolean refundCallBackToHis(ResponseRefundNotifyRestVo responseRefundNotifyRestVo, String orderNo, String trandNo, String refundSerialNo) {
        return false;
    }

    /**
     * 处理退款时候，回调his
     * @param responseNotifyRestVo 支付响应信息
     *  opBusinessOrderEntity 缓存订单
     * @return void
     */
    private void outPatientRepeatCallBackHis(ResponseRefundNotifyRestVo responseNotifyRestVo, OpBusinessOrderEntity opBusinessOrderEntity, OpRechargePaymentOrderEntity opRechargePaymentOrderEntity, String refundSerialNo) {
        boolean flag = refundCallBackToHis(responseNotifyRestVo, opBusinessOrderEntity.getOutPatientId(), opRechargePaymentOrderEntity.getPayBillNo(), refundSerialNo);
        if (!flag) {
            opBusinessOrderEntity.setRemark("退款成功，回调his失败");
            opBusinessOrderEntityMapper.updateByPrimaryKey(opBusinessOrderEntity);
        }
    }

    /**
     * 住院退款回调his
     * @param responseNotifyRestVo 支付回调数据
     *  inpatientDepositDetailEntity 缓存
     * @return void
     */
    private void inHospRepeatCallBackHis(ResponseRefundNotifyRestVo responseNotifyRestVo, InpatientDepositDetailEntity inpatientDepositDetailEntity, String trandNo, String refundSerialNo) {
        boolean flag = refundCallBackToHis(responseNotifyRestVo, inpatientDepositDetailEntity.getOrderSeq(), trandNo, refundSerialNo);
        if (!flag) {
            inpatientDepositDetailEntity.setRemark("退款成功，回调his失败");
            inpatientDepositDetailEntityMapper.updateByPrimaryKey(inpatientDepositDetailEntity);
        }
    }

    /**
     * 退款成功回调his
     * @param responseNotifyRestVo 支付回调数据
     *  appointmentRecordEntity 缓存
     * @return void
     */
    private void appointRepeatCallBackHis(ResponseRefundNotifyRestVo responseNotifyRestVo, AppointmentRecordEntity appointmentRecordEntity, String refundSerialNo) {
        boolean flag = refundCallBackToHis(responseNotifyRestVo, appointmentRecordEntity.getSysAppointmentId(), appointmentRecordEntity.getPayTransationId(), refundSerialNo);
        if (!flag) {
            appointmentRecordEntity.setRemark("退款成功，回调his失败");
            appointmentRecordMapper.updateByPrimaryKeySelective(appointmentRecordEntity);
        }
    }
}
