/*
 * Handles payment-platform notifications for same-day, scheduled and nucleic registrations,
 * outpatient fee payments (platform, medical-settlement and XML-notified flows), inpatient deposit
 * top-ups and medical-appointment orders, moving each local order from awaiting payment through
 * awaiting HIS confirmation to paid. Most handlers check the notification signature with the
 * merchant configuration's applyKey, record the payment, call the HIS gateway or front-end client,
 * and on success insert a paid ServicePayBillEntity. Repeat notifications are turned away by
 * order-status checks, Redis locks and, for the outpatient, deposit and medical-appointment
 * handlers, a PaymentCallback row keyed by trade number whose status moves 0, 1, then 2 or 3. The
 * same-day and nucleic handlers refund through the payment platform when the HIS cannot confirm,
 * and the medical-settlement handlers read Redis values stored before payment under the key
 * prefixes held in the fields below.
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
import com.tormeria.api.HospitalizationCline;
import com.tormeria.api.OutpatientPaymentClient;
import com.tormeria.framework.response.BaseResponse;
import com.tormeria.his.model.appoint.PayRegistrationMsg;
import com.tormeria.his.model.appoint.PayRegistrationReq;
import com.tormeria.his.model.appoint.PayRegistrationRes;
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
import com.tormeria.his.model.outpatient.OutpatientYbPaymentResDTO;
import com.tormeria.his.model.outpatient.respmsg.ComfirmPayNewReqMsg;
import com.tormeria.his.model.outpatient.respmsg.ComfirmPaySetldetailYbNewReq;
import com.tormeria.wisdommedical.common.constant.ProPropertiesConstant;
import com.tormeria.wisdommedical.common.enums.AppointmentStatusEnum;
import com.tormeria.wisdommedical.common.enums.BusinessTypeEnums;
import com.tormeria.wisdommedical.common.enums.ChannelEnum;
import com.tormeria.wisdommedical.common.enums.DayAppointRefundCodeEnum;
import com.tormeria.wisdommedical.common.enums.MedicalAppointmentStatusEnum;
import com.tormeria.wisdommedical.common.enums.PayChannelEnum;
import com.tormeria.wisdommedical.common.enums.ServiceBillTypeEnum;
import com.tormeria.wisdommedical.common.enums.ServicePayBillStatusEnum;
import com.tormeria.wisdommedical.common.enums.medical.BusinessOrderStatusEnum;
import com.tormeria.wisdommedical.exception.AppointmentException;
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
import com.tormeria.wisdommedical.mapper.PaymentCallbackMapper;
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
import com.tormeria.wisdommedical.model.PaymentCallback;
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
import com.tormeria.wisdommedical.service.CacheService;
import com.tormeria.wisdommedical.service.InHospitalService;
import com.tormeria.wisdommedical.service.MedicalService;
import com.tormeria.wisdommedical.service.PayCallBackService;
import com.tormeria.wisdommedical.service.PushService;
import com.tormeria.wisdommedical.util.DateUtils;
import com.tormeria.wisdommedical.util.GetUserInfoUtil;
import com.tormeria.wisdommedical.util.HttpKit;
import com.tormeria.wisdommedical.util.RedisLock;
import com.tormeria.wisdommedical.util.SignUtil;
import com.tormeria.wisdommedical.util.SnowflakeIdWorker;
import com.tormeria.wisdommedical.util.XmlUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.task.TaskExecutor;
import org.springframework.dao.DuplicateKeyException;
import org.springframework.stereotype.Service;

import redis.clients.jedis.JedisCluster;

/**
 * Spring singleton shared by all request threads. It holds only injected beans and constant
 * fields, so per-notification state lives in locals, database rows and Redis keys, never on the
 * instance.
 */
@Service
public class PayCallBackServiceImpl implements PayCallBackService {
    private static final Logger log = LoggerFactory.getLogger(PayCallBackServiceImpl.class);
    /**
     * Compared with the code of the settlement query result in both medical-settlement handlers; a
     * match ends processing as a failed query.
     */
    public static final String ACCEPT_REQUEST = "0";
    public static final String PAY_SUCCESS = "3";
    public static final String SUCCESS = "Y";
    public static final String HIS_SUCCESS = "1";
    public static final byte TO_BE_PAID = 0;
    /**
     * Byte written to the recharge payment order's payStatus as soon as a notification is
     * accepted, before the HIS has confirmed anything; TO_BE_PAID holds the value for the unpaid
     * state.
     */
    public static final byte PAID = 1;

    @Autowired
    MedicalService medicalService;

    @Autowired
    private AppointmentRecordMapper appointmentRecordMapper;

    @Autowired
    private ScheduleDetailRecordMapper scheduleDetailRecordMapper;

    @Autowired
    private SnowflakeIdWorker snowflakeIdWorker;

    @Autowired
    private AppointmentPayorderMapper appointmentPayOrderMapper;

    @Autowired
    private MedicalAppointmentInfoMapper medicalAppointmentInfoMapper;

    /**
     * Prefix of a Redis key, followed by the outpatient order id. Its value is the JSON of a
     * CreatePayMedicalOrderRequest, which buildQueryMedicalSettlementOrderRequest turns into the
     * settlement query.
     */
    private final String redisKeyMedicalInsuranceWithdrawal = "ybcx";

    /**
     * Prefix of a Redis key, followed by the outpatient order id. Its value is sent unchanged as
     * medOrgOrd in the settlement confirmation, and a missing key sends null.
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
     * Prefix of a Redis key, followed by the outpatient order id, holding a HisDetailsUploadReq
     * JSON. A blank value stops both medical-settlement handlers before the HIS settlement call.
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

    /**
     * Direct Redis access for the prefixed keys above and for the deletes at the end of the
     * outpatient handlers. Those deletes use the bare order id as the key, not the prefixed keys.
     */
    @Autowired
    private JedisCluster jedisCluster;
    @Autowired
    private PaymentHistoryMapper paymentHistoryMapper;
    @Autowired
    private CacheService cacheService;

    /**
     * Idempotency table whose id is the notification's trade number. isCallbackProcessed inserts a
     * row and updateCallbackStatus moves its status through 0 pending, 1 in progress, 2 done, 3
     * failed.
     */
    @Autowired
    private PaymentCallbackMapper paymentCallbackMapper;

    /**
     * Locks keyed "payCallBack:" plus appointment id in the registration handlers, and
     * "payment:callback:" plus trade number in the outpatient, deposit and medical-appointment
     * handlers. Only the second group releases its locks, in their finally blocks.
     */
    @Autowired
    private RedisLock redisLock;


    /**
     * Same-day registration notification. Order of work: load the registration merchant config and
     * check the signature, save the pay order, pass the WAIT_PAY and lock guard, mark the record
     * as waiting for the HIS, confirm with the HIS, then either refund and throw, or store the
     * receipt, write the bill and push a message asynchronously.
     */
    @Override
    public void dayAppointmentCallBack(ResponseNotifyRestVo responseNotifyRestVo) throws AppointmentException {
        log.info("当日挂号支付回调responseNotifyRestVo: {}", JSON.toJSONString(responseNotifyRestVo.toString()));
        // The config row found by merchant code and the registration system sequence gives the
        // signing key, the refund's applyCode and the bill's codes. A missing row skips everything
        // and ends in the exception at the bottom of the method.
        ServiceMerchantConfigEntity serviceMerchantConfigEntity = serviceMerchantConfigMapper.selectByMerSeqAndSysSeq(propertiesConstant.getMchCode(), propertiesConstant.getBizSysSeqGH());
        if (null != serviceMerchantConfigEntity) {
            // 验签
            Map<String, String> params = SignUtil.getKeyAndValue(responseNotifyRestVo);
            String applyKey = serviceMerchantConfigEntity.getApplyKey();
            if (!SignUtil.checkSign(params, applyKey)) {
                throw new AppointmentException("验签失败，支付回调信息可能被篡改");
            }
            // 查询预约记录
            String sysAppointmentId = responseNotifyRestVo.getOutTradeNo();
            // The notification's outTradeNo is the local sysAppointmentId. The record's fields are
            // read directly from here on, so the appointment must exist.
            AppointmentRecordEntity appointmentRecordEntity = appointmentRecordMapper.selectBySysAppointId(sysAppointmentId);
            // 保存支付订单
            AppointmentPayorderEntity payOrderEntity = saveAppointmentPayorder(responseNotifyRestVo, appointmentRecordEntity);
            // 更新status(待确认)
            if (AppointmentStatusEnum.WAIT_PAY.getValue() != appointmentRecordEntity.getAppointStatus().intValue() || !redisLock.tryLock("payCallBack:" + sysAppointmentId, 30, TimeUnit.SECONDS)) {
                return;
            }
            // Reaching here needs the record still in WAIT_PAY and the "payCallBack:" lock. The ||
            // short-circuits, so the lock is tried only for WAIT_PAY records.
            // saveAppointmentPayorder has already run, so a duplicate notification reuses or adds
            // its pay order before returning at the guard. waitHisConfirm saves WAIT_HIS_CONFIRM,
            // which sends every later duplicate back at the guard even without the lock. Nothing
            // in this method releases the lock.
            waitHisConfirm(responseNotifyRestVo, appointmentRecordEntity);
            // 调用his接口
            GatewayRequest<PayRegistrationReq> gatewayRequest = buildDayRegisterParams(appointmentRecordEntity, responseNotifyRestVo);
            // An audit row holding the HIS request is inserted before the call and updated by
            // primary key after it, so a request whose call never returns is still on record.
            BusinessResultEntity businessResultEntity = new BusinessResultEntity();
            businessResultEntity.setChannelCode(appointmentRecordEntity.getChannelCode());
            businessResultEntity.setBusinessType(new Byte(BusinessTypeEnums.PAI_CONFIRM.getValue().toString()));
            businessResultEntity.setHisRequest(JSON.toJSONString(gatewayRequest));
            businessResultMapper.insertSelective(businessResultEntity);
            log.info("当日挂号支付请求his入参================-^.^-：{}", JSON.toJSONString(gatewayRequest));
            // The first argument is a fresh snowflake id, separate from the transactionId that
            // buildDayRegisterParams put on the request. The route REGISTERHT_PAY selects the HIS
            // service.
            GatewayResponse<PayRegistrationRes> dayRegisterGatewayRes = new GateWayCommonUtil<PayRegistrationRes>().
                    requestHis(String.valueOf(snowflakeIdWorker.nextId()),
                            gatewayRequest.getOrganCode(), RouteEnum.REGISTERHT_PAY.getValue(),
                            gatewayRequest, PayRegistrationRes.class);
            log.info("当日挂号支付请求his出参================-^.^-：{}", JSON.toJSONString(dayRegisterGatewayRes));
            if (null != dayRegisterGatewayRes) {
                businessResultEntity.setErrorCode(dayRegisterGatewayRes.getErrCode());
                businessResultEntity.setErrorMsg(dayRegisterGatewayRes.getMsg());
                businessResultEntity.setTransationId(dayRegisterGatewayRes.getTransactionId());
            }
            businessResultEntity.setHisResponse(JSON.toJSONString(dayRegisterGatewayRes));
            // Status 0 and the serialized response are stored whether or not the HIS answered; a
            // null response is serialized as well.
            businessResultEntity.setStatus(new Byte("0"));
            businessResultMapper.updateByPrimaryKeySelective(businessResultEntity);
            // No HIS response: refund the full pay amount. Refund code "1" sets
            // LAUNCH_AUTO_REFUND; any other code sets LAUNCH_AUTO_REFUND_FAIL with that status's
            // display text appended to the remark. The record is saved before the exception so the
            // refund outcome is kept in the row.
            if (null == dayRegisterGatewayRes) {
                log.error("当日挂号支付 dayRegister -> 请求his不通,退款");
                BaseResponse<String> baseResponse = appointRefund(appointmentRecordEntity, responseNotifyRestVo, serviceMerchantConfigEntity);
                if ("1".equals(baseResponse.getCode())) {        // 退款成功
                    appointmentRecordEntity.setAppointStatus(AppointmentStatusEnum.LAUNCH_AUTO_REFUND.getValue());
                    appointmentRecordEntity.setRemark("请求his不通,退款");
                } else {                                    // 退款失败
                    appointmentRecordEntity.setAppointStatus(AppointmentStatusEnum.LAUNCH_AUTO_REFUND_FAIL.getValue());
                    appointmentRecordEntity.setRemark("请求his不通，退款" + AppointmentStatusEnum.LAUNCH_AUTO_REFUND_FAIL.getDisplay());
                }
                appointmentRecordMapper.updateByPrimaryKeySelective(appointmentRecordEntity);
                throw new AppointmentException("请求his不通,退款");
            }
            // The HIS answered with a code other than "1". errCode is parsed as an int and mapped
            // through DayAppointRefundCodeEnum to the remark, so it must be numeric text;
            // otherwise parseInt throws NumberFormatException before any refund is tried. The
            // refund branches then match the no-response case.
            if (!"1".equals(dayRegisterGatewayRes.getCode())) {
                String remark = DayAppointRefundCodeEnum.getDisplay(Integer.parseInt(dayRegisterGatewayRes.getErrCode()));
                // 退款成功吧状态改为自动退款
                BaseResponse<String> baseResponse = appointRefund(appointmentRecordEntity, responseNotifyRestVo, serviceMerchantConfigEntity);
                if ("1".equals(baseResponse.getCode())) {        // 退款成功
                    appointmentRecordEntity.setAppointStatus(AppointmentStatusEnum.LAUNCH_AUTO_REFUND.getValue());
                    appointmentRecordEntity.setRemark(remark);
                } else {                                    // 退款失败
                    appointmentRecordEntity.setAppointStatus(AppointmentStatusEnum.LAUNCH_AUTO_REFUND_FAIL.getValue());
                    appointmentRecordEntity.setRemark(remark + AppointmentStatusEnum.LAUNCH_AUTO_REFUND_FAIL.getDisplay());
                }
                appointmentRecordMapper.updateByPrimaryKeySelective(appointmentRecordEntity);
                log.error("当日挂号 dayRegister -> his挂号失败 err_code:{},mag:{}",
                        dayRegisterGatewayRes.getErrCode(), dayRegisterGatewayRes.getMsg());
                throw new AppointmentException(dayRegisterGatewayRes.getMsg());
            }

            // Success path, in order: record to PAY with the HIS receipt, pay order enriched with
            // the response JSON, paid bill inserted, push queued. The push runs on taskExecutor,
            // so an exception in it never reaches this method.
            PayRegistrationRes dayRegisterRes = dayRegisterGatewayRes.getData();
            updateHisReturnMsg(appointmentRecordEntity, dayRegisterRes);
            // 更新AppointmentPayorder
            updateAppointmentPayorder(appointmentRecordEntity, payOrderEntity, dayRegisterRes);
            // 生成账单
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
            // Order and deal amounts both take the notification's totalAmount as a double, while
            // the refund above uses the record's payAmount.
            servicePayBillEntity.setOrderAmount(responseNotifyRestVo.getTotalAmount().doubleValue());
            servicePayBillEntity.setDealAmount(responseNotifyRestVo.getTotalAmount().doubleValue());
            // serviceCode joins appCode, organName and bizSysSeq with underscores, e.g. "A", "B"
            // and "C" give "A_B_C".
            servicePayBillEntity.setServiceCode(serviceMerchantConfigEntity.getAppCode() + "_" + serviceMerchantConfigEntity.getOrganName() + "_" + serviceMerchantConfigEntity.getBizSysSeq());
            servicePayBillEntity.setDealTradeNo(responseNotifyRestVo.getDealTradeNo());
            servicePayBillMapper.insertSelective(servicePayBillEntity);
            taskExecutor.execute(() -> pushService.appointmentSuccessMsgPush(appointmentRecordEntity));
            return;
        }
        throw new AppointmentException("业务配置信息为空，支付回调失败");
    }

    /**
     * 核酸挂号支付回调
     *
     * @param responseNotifyRestVo 支付平台回调信息
     */
    @Override
    public void nucleicPayCallBack(ResponseNotifyRestVo responseNotifyRestVo) throws AppointmentException {
        // Nucleic registration notification. It uses the same guard, audit, refund and bill steps
        // as dayAppointmentCallBack, but the HIS request comes from buildDayNucleicRegisterParams
        // on route OUT_PAY. Success goes through the "New" helpers, which store no receipt number
        // or address on the record. It shares the "payCallBack:" lock namespace with the other
        // registration handlers.
        log.info("核酸挂号支付回调responseNotifyRestVo: {}", JSON.toJSONString(responseNotifyRestVo.toString()));
        ServiceMerchantConfigEntity serviceMerchantConfigEntity = serviceMerchantConfigMapper.selectByMerSeqAndSysSeq(propertiesConstant.getMchCode(), propertiesConstant.getBizSysSeqGH());
        if (null != serviceMerchantConfigEntity) {
            // 验签
            Map<String, String> params = SignUtil.getKeyAndValue(responseNotifyRestVo);
            String applyKey = serviceMerchantConfigEntity.getApplyKey();
            if (!SignUtil.checkSign(params, applyKey)) {
                throw new AppointmentException("验签失败，支付回调信息可能被篡改");
            }
            // 查询预约记录
            String sysAppointmentId = responseNotifyRestVo.getOutTradeNo();
            AppointmentRecordEntity appointmentRecordEntity = appointmentRecordMapper.selectBySysAppointId(sysAppointmentId);
            // 保存支付订单
            AppointmentPayorderEntity payOrderEntity = saveAppointmentPayorder(responseNotifyRestVo, appointmentRecordEntity);
            // 更新status(待确认)
            if (AppointmentStatusEnum.WAIT_PAY.getValue() != appointmentRecordEntity.getAppointStatus().intValue() || !redisLock.tryLock("payCallBack:" + sysAppointmentId, 30, TimeUnit.SECONDS)) {
                return;
            }
            waitHisConfirm(responseNotifyRestVo, appointmentRecordEntity);
            // 调用his接口
            GatewayRequest<ComfirmPayNewReq> gatewayRequest = buildDayNucleicRegisterParams(appointmentRecordEntity, responseNotifyRestVo);
            log.info("核酸缴费挂号支付请求his入参：{}", JSON.toJSONString(gatewayRequest));
            BusinessResultEntity businessResultEntity = new BusinessResultEntity();
            businessResultEntity.setChannelCode(appointmentRecordEntity.getChannelCode());
            businessResultEntity.setBusinessType(new Byte(BusinessTypeEnums.PAI_CONFIRM.getValue().toString()));
            businessResultEntity.setHisRequest(JSON.toJSONString(gatewayRequest));
            businessResultMapper.insertSelective(businessResultEntity);
            log.info("======>调用his接口begin");
            // OUT_PAY here, where dayAppointmentCallBack uses REGISTERHT_PAY. The response is read
            // as ComfirmPayNewRes.
            GatewayResponse<ComfirmPayNewRes> dayRegisterGatewayRes = new GateWayCommonUtil<ComfirmPayNewRes>().
                    requestHis(String.valueOf(snowflakeIdWorker.nextId()),
                            gatewayRequest.getOrganCode(), RouteEnum.OUT_PAY.getValue(),
                            gatewayRequest, ComfirmPayNewRes.class);
            log.info("======>调用his接口end" + JSON.toJSONString(dayRegisterGatewayRes));
            log.info("核酸缴费挂号支付请求his出参：{}", JSON.toJSONString(dayRegisterGatewayRes));
            if (null != dayRegisterGatewayRes) {
                businessResultEntity.setErrorCode(dayRegisterGatewayRes.getErrCode());
                businessResultEntity.setErrorMsg(dayRegisterGatewayRes.getMsg());
                businessResultEntity.setTransationId(dayRegisterGatewayRes.getTransactionId());
            }
            businessResultEntity.setHisResponse(JSON.toJSONString(dayRegisterGatewayRes));
            businessResultEntity.setStatus(new Byte("0"));
            businessResultMapper.updateByPrimaryKeySelective(businessResultEntity);
            if (null == dayRegisterGatewayRes) {
                log.error("当日挂号支付 dayRegister -> 请求his不通,退款");
                BaseResponse<String> baseResponse = appointRefund(appointmentRecordEntity, responseNotifyRestVo, serviceMerchantConfigEntity);
                if ("1".equals(baseResponse.getCode())) {        // 退款成功
                    appointmentRecordEntity.setAppointStatus(AppointmentStatusEnum.LAUNCH_AUTO_REFUND.getValue());
                    appointmentRecordEntity.setRemark("请求his不通,退款");
                } else {                                    // 退款失败
                    appointmentRecordEntity.setAppointStatus(AppointmentStatusEnum.LAUNCH_AUTO_REFUND_FAIL.getValue());
                    appointmentRecordEntity.setRemark("请求his不通，退款" + AppointmentStatusEnum.LAUNCH_AUTO_REFUND_FAIL.getDisplay());
                }
                appointmentRecordMapper.updateByPrimaryKeySelective(appointmentRecordEntity);
                throw new AppointmentException("请求his不通,退款");
            }
            // Same errCode rule as the same-day handler: the code must parse as an int, or the
            // exception comes before the refund.
            if (!"1".equals(dayRegisterGatewayRes.getCode())) {
                String remark = DayAppointRefundCodeEnum.getDisplay(Integer.parseInt(dayRegisterGatewayRes.getErrCode()));
                // 退款成功吧状态改为自动退款
                BaseResponse<String> baseResponse = appointRefund(appointmentRecordEntity, responseNotifyRestVo, serviceMerchantConfigEntity);
                if ("1".equals(baseResponse.getCode())) {        // 退款成功
                    appointmentRecordEntity.setAppointStatus(AppointmentStatusEnum.LAUNCH_AUTO_REFUND.getValue());
                    appointmentRecordEntity.setRemark(remark);
                } else {                                    // 退款失败
                    appointmentRecordEntity.setAppointStatus(AppointmentStatusEnum.LAUNCH_AUTO_REFUND_FAIL.getValue());
                    appointmentRecordEntity.setRemark(remark + AppointmentStatusEnum.LAUNCH_AUTO_REFUND_FAIL.getDisplay());
                }
                appointmentRecordMapper.updateByPrimaryKeySelective(appointmentRecordEntity);
                log.error("当日挂号 dayRegister -> his挂号失败 err_code:{},mag:{}",
                        dayRegisterGatewayRes.getErrCode(), dayRegisterGatewayRes.getMsg());
                throw new AppointmentException(dayRegisterGatewayRes.getMsg());
            }

            // The response data is used only as JSON for the pay order; updateHisReturnMsgNew does
            // not read it.
            ComfirmPayNewRes dayRegisterRes = dayRegisterGatewayRes.getData();
            updateHisReturnMsgNew(appointmentRecordEntity);
            // 更新AppointmentPayorder
            updateAppointmentPayorderNew(appointmentRecordEntity, payOrderEntity, dayRegisterRes);
            // 生成账单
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
            taskExecutor.execute(() -> pushService.appointmentSuccessMsgPush(appointmentRecordEntity));
            return;
        }
        throw new AppointmentException("业务配置信息为空，支付回调失败");

    }

    /**
     * Same as updateAppointmentPayorder but stores a ComfirmPayNewRes as JSON. paymentSeq takes
     * the payChannelCode that waitHisConfirm copied from the notification.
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
     * Marks the record PAY with a success remark. Unlike updateHisReturnMsg it leaves
     * appointmentId, receptId and admAddress as they were.
     */
    private void updateHisReturnMsgNew(AppointmentRecordEntity appointmentRecordEntity) {
        appointmentRecordEntity.setAppointStatus(AppointmentStatusEnum.PAY.getValue());
        appointmentRecordEntity.setRemark("支付成功，his挂号确认成功");
        log.info("当日挂号支付保存his返回receiptId订单:" + JSON.toJSONString(appointmentRecordEntity));
        appointmentRecordMapper.updateByPrimaryKeySelective(appointmentRecordEntity);
    }

    /**
     * Builds the nucleic confirmation. id takes the receptId already stored on the record, and
     * paychannel takes the display name that waitHisConfirm wrote, so this must run after
     * waitHisConfirm. cardNo and patientId both get the patient id. The organ code comes from
     * properties, not from the record's hospital code.
     */
    private GatewayRequest<ComfirmPayNewReq> buildDayNucleicRegisterParams(AppointmentRecordEntity appointmentRecordEntity, ResponseNotifyRestVo responseNotifyRestVo) {
        ComfirmPayNewReq comfirmPayNewReq = new ComfirmPayNewReq();
        comfirmPayNewReq.setId(appointmentRecordEntity.getReceptId());
        comfirmPayNewReq.setAmount(appointmentRecordEntity.getPayAmount());
        comfirmPayNewReq.setPaychannel(appointmentRecordEntity.getPayChannel());
        comfirmPayNewReq.setFlowNo(responseNotifyRestVo.getTradeNo());
        comfirmPayNewReq.setCardNo(appointmentRecordEntity.getPatientId());
        comfirmPayNewReq.setPatientId(appointmentRecordEntity.getPatientId());
        ComfirmPayNewReqMsg comfirmPayNewReqMsg = new ComfirmPayNewReqMsg();
        comfirmPayNewReqMsg.setPosid(responseNotifyRestVo.getTradeNo());
        comfirmPayNewReqMsg.setOrderid(appointmentRecordEntity.getSysAppointmentId());
        comfirmPayNewReqMsg.setPayment(appointmentRecordEntity.getPayAmount().toString());
        comfirmPayNewReqMsg.setAccdate(DateUtils.dateToFullString(responseNotifyRestVo.getPayTime()));
        comfirmPayNewReq.setRespmsg(comfirmPayNewReqMsg);
        GatewayRequest<ComfirmPayNewReq> gatewayRequest = new GatewayRequest<>();//创建一个新的his请求参数
        gatewayRequest.setKeyWord("comfirmPayNew");
        gatewayRequest.setChannelName(ChannelEnum.getDisplay(appointmentRecordEntity.getChannelCode()));
        gatewayRequest.setChannel(appointmentRecordEntity.getChannelCode());
        gatewayRequest.setOrganCode(propertiesConstant.getOrganCode());
        gatewayRequest.setBody(comfirmPayNewReq);
        gatewayRequest.setTransactionId(String.valueOf(snowflakeIdWorker.nextId()));
        return gatewayRequest;
    }

    /**
     * Same-day registration paid through the medical channel. It reads no merchant config and does
     * no refund. It uses the same pay-order save, WAIT_PAY and lock guard, and audit row, with
     * route DAY_REGISTERHT_PAY.
     */
    @Override
    public void yBdayAppointment(ResponseNotifyRestVo responseNotifyRestVo) throws AppointmentException {
        log.info("当日挂号医保支付回调responseNotifyRestVo: {}", JSON.toJSONString(responseNotifyRestVo.toString()));
        // 查询预约记录
        String sysAppointmentId = responseNotifyRestVo.getOutTradeNo();
        AppointmentRecordEntity appointmentRecordEntity = appointmentRecordMapper.selectBySysAppointId(sysAppointmentId);
        // 保存支付订单
        AppointmentPayorderEntity payOrderEntity = saveAppointmentPayorder(responseNotifyRestVo, appointmentRecordEntity);
        // 更新status(待确认)
        if (AppointmentStatusEnum.WAIT_PAY.getValue() != appointmentRecordEntity.getAppointStatus().intValue() || !redisLock.tryLock("payCallBack:" + sysAppointmentId, 30, TimeUnit.SECONDS)) {
            return;
        }
        waitHisConfirm(responseNotifyRestVo, appointmentRecordEntity);
        // 调用his接口
        GatewayRequest<PayRegistrationReq> gatewayRequest = buildDayRegisterParams(appointmentRecordEntity, responseNotifyRestVo);
        BusinessResultEntity businessResultEntity = new BusinessResultEntity();
        businessResultEntity.setChannelCode(appointmentRecordEntity.getChannelCode());
        businessResultEntity.setBusinessType(new Byte(BusinessTypeEnums.PAI_CONFIRM.getValue().toString()));
        businessResultEntity.setHisRequest(JSON.toJSONString(gatewayRequest));
        businessResultMapper.insertSelective(businessResultEntity);
        log.info("当日挂号支付请求his入参：{}", JSON.toJSONString(gatewayRequest));
        GatewayResponse<PayRegistrationRes> dayRegisterGatewayRes = new GateWayCommonUtil<PayRegistrationRes>().
                requestHis(String.valueOf(snowflakeIdWorker.nextId()),
                        gatewayRequest.getOrganCode(), RouteEnum.DAY_REGISTERHT_PAY.getValue(),
                        gatewayRequest, PayRegistrationRes.class);
        log.info("当日挂号支付请求his出参：{}", JSON.toJSONString(dayRegisterGatewayRes));
        if (null != dayRegisterGatewayRes) {
            businessResultEntity.setErrorCode(dayRegisterGatewayRes.getErrCode());
            businessResultEntity.setErrorMsg(dayRegisterGatewayRes.getMsg());
            businessResultEntity.setTransationId(dayRegisterGatewayRes.getTransactionId());
        }
        businessResultEntity.setHisResponse(JSON.toJSONString(dayRegisterGatewayRes));
        businessResultEntity.setStatus(new Byte("0"));
        businessResultMapper.updateByPrimaryKeySelective(businessResultEntity);
        // A missing response and a code other than "1" both only throw. The record stays in
        // WAIT_HIS_CONFIRM as waitHisConfirm left it, and the pay order stays without the HIS
        // response.
        if (null == dayRegisterGatewayRes || !"1".equals(dayRegisterGatewayRes.getCode())) {
            log.error("当日挂号医保支付 his挂号确认失败");
            throw new AppointmentException("his挂号确认失败");
        }

        PayRegistrationRes dayRegisterRes = dayRegisterGatewayRes.getData();
        updateHisReturnMsg(appointmentRecordEntity, dayRegisterRes);
        // 更新AppointmentPayorder
        updateAppointmentPayorder(appointmentRecordEntity, payOrderEntity, dayRegisterRes);
        // 生成账单
        ServicePayBillEntity servicePayBillEntity = new ServicePayBillEntity();
        // No merchant config is loaded here, so this bill carries no appCode, applyCode,
        // workServiceCode or serviceCode.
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
        taskExecutor.execute(() -> pushService.appointmentSuccessMsgPush(appointmentRecordEntity));
    }

    /**
     * 支付成功后his确认失败时自动退款
     *
     * @param appointmentRecordEntity
     * @param responseNotifyRestVo
     */
    private BaseResponse<String> appointRefund(AppointmentRecordEntity appointmentRecordEntity,
                                               ResponseNotifyRestVo responseNotifyRestVo, ServiceMerchantConfigEntity serviceMerchantConfigEntity) {
        // 发起退款
        RequestRefundOrderVoReq requestRefundOrderVoReq = new RequestRefundOrderVoReq();
        // Full refund for the appointment: totalAmount and refundAmount are both the record's
        // payAmount. outTradeNo is the sysAppointmentId, and the channel is the payChannelCode
        // that waitHisConfirm copied from the notification.
        requestRefundOrderVoReq.setPayChannel(appointmentRecordEntity.getPayChannelCode());
        requestRefundOrderVoReq.setMchCode(propertiesConstant.getMchCode());
        requestRefundOrderVoReq.setOutTradeNo(appointmentRecordEntity.getSysAppointmentId());
        requestRefundOrderVoReq.setDealTradeNo(responseNotifyRestVo.getDealTradeNo());
        requestRefundOrderVoReq.setTotalAmount(new BigDecimal(appointmentRecordEntity.getPayAmount()));
        requestRefundOrderVoReq.setRefundAmount(new BigDecimal(appointmentRecordEntity.getPayAmount()));
        requestRefundOrderVoReq.setNonceStr(SignUtil.getNonceStr());
        requestRefundOrderVoReq.setApplyCode(serviceMerchantConfigEntity.getMerchantSeq());
        requestRefundOrderVoReq.setRefundNotifyUrl(propertiesConstant.getRefundNotifyUrl());
        // The signature covers the fields set above and is then attached. Anything set on the
        // request after setSign would not be covered. The nonce makes each signed request
        // different.
        Map<String, String> map = SignUtil.getKeyAndValue(requestRefundOrderVoReq);
        String sign = SignUtil.createSign(map, serviceMerchantConfigEntity.getApplyKey());
        requestRefundOrderVoReq.setSign(sign);
        log.info("当日挂号自动退款请求参数为:{}", JSON.toJSONString(requestRefundOrderVoReq));
        return refund(requestRefundOrderVoReq);
    }

    /**
     * 请求支付平台退款
     *
     * @param requestRefundOrderVoReq
     * @return
     */
    private BaseResponse<String> refund(RequestRefundOrderVoReq requestRefundOrderVoReq) {
        // Posts the signed request as JSON to the refund URL and maps the reply onto BaseResponse.
        // A network or parse exception becomes BaseResponse.error with the message, and callers
        // count only code "1" as refunded.
        try {
            String body = HttpKit.jsonPost(propertiesConstant.getRefundUrl(), JSON.toJSONString(requestRefundOrderVoReq));
            BaseResponse<String> response = JSONObject.toJavaObject(JSONObject.parseObject(body), BaseResponse.class);
            return response;
        } catch (Exception e) {
            log.error("退款请求失败，原因是:{}", e.getMessage());
            return BaseResponse.error(e.getMessage());
        }
    }

    /**
     * 保存AppointPayOrder状态
     *
     * @param responseNotifyRestVo
     * @param appointmentRecordEntity
     * @return
     */
    private AppointmentPayorderEntity saveAppointmentPayorder(ResponseNotifyRestVo responseNotifyRestVo, AppointmentRecordEntity appointmentRecordEntity) {
        // 同一笔交易重复回调时不再新增支付记录
        AppointmentPayorderEntity savedPayOrder = appointmentPayOrderMapper.selectBySysAppointmentId(appointmentRecordEntity.getSysAppointmentId());
        // Dedupe by trade number. If the appointment's saved pay order has payBillNo equal to this
        // notification's tradeNo, that row is returned unchanged. Example: tradeNo T1 inserts a
        // row, a repeat T1 returns it, and a later T2 for the same appointment inserts a second
        // row.
        if (null != savedPayOrder && null != savedPayOrder.getPayBillNo() && savedPayOrder.getPayBillNo().equals(responseNotifyRestVo.getTradeNo())) {
            return savedPayOrder;
        }
        AppointmentPayorderEntity payOrderEntity = new AppointmentPayorderEntity();
        payOrderEntity.setDealSeq(responseNotifyRestVo.getDealTradeNo());
        payOrderEntity.setMerchantId(responseNotifyRestVo.getMchId());
        payOrderEntity.setBizSysSeq("ZHJYGH");
        // paymentTime is the server's current time, not the notification's payTime, and dealMoney
        // is the record's payAmount rather than the notified total. bizDealSeq is a new snowflake
        // id on each insert.
        payOrderEntity.setPaymentTime(DateUtils.getCurrentDate());
        payOrderEntity.setPayBillNo(responseNotifyRestVo.getTradeNo());
        payOrderEntity.setOrderStatus(new Byte("3"));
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
     * 更新AppointPayOrder
     *
     * @param appointmentRecordEntity
     * @param payOrderEntity
     * @param dayRegisterRes
     */
    private void updateAppointmentPayorder(AppointmentRecordEntity appointmentRecordEntity, AppointmentPayorderEntity payOrderEntity, PayRegistrationRes dayRegisterRes) {
        // Adds user, hospital, channel, patient and channel code to the pay order, plus the HIS
        // response as JSON in businessByToDay, then writes it back by primary key.
        payOrderEntity.setUserId(appointmentRecordEntity.getUserId());
        payOrderEntity.setHospitalCode(appointmentRecordEntity.getHospitalCode());
        payOrderEntity.setBusinessByToDay(JSON.toJSONString(dayRegisterRes));
        payOrderEntity.setChannelCode(appointmentRecordEntity.getChannelCode());
        payOrderEntity.setPatientId(appointmentRecordEntity.getPatientId());
        payOrderEntity.setPaymentSeq(appointmentRecordEntity.getPayChannelCode());
        appointmentPayOrderMapper.updateByPrimaryKey(payOrderEntity);
    }

    /**
     * 更新his返回信息
     *
     * @param appointmentRecordEntity
     * @param dayRegisterRes
     */
    private void updateHisReturnMsg(AppointmentRecordEntity appointmentRecordEntity, PayRegistrationRes dayRegisterRes) {
        // Marks the record PAY and stores the HIS receiptId in both appointmentId and receptId,
        // along with the admission address, in one selective update.
        appointmentRecordEntity.setAppointStatus(AppointmentStatusEnum.PAY.getValue());
        appointmentRecordEntity.setAppointmentId(dayRegisterRes.getReceiptId());
        appointmentRecordEntity.setReceptId(dayRegisterRes.getReceiptId());
        appointmentRecordEntity.setAdmAddress(dayRegisterRes.getAdmitAddress());
        appointmentRecordEntity.setRemark("支付成功，his挂号确认成功");
        log.info("当日挂号支付保存his返回receiptId订单:" + JSON.toJSONString(appointmentRecordEntity));
        appointmentRecordMapper.updateByPrimaryKeySelective(appointmentRecordEntity);
    }

    /**
     * 配置待确认his
     *
     * @param responseNotifyRestVo
     * @param appointmentRecordEntity
     */
    private void waitHisConfirm(ResponseNotifyRestVo responseNotifyRestVo, AppointmentRecordEntity appointmentRecordEntity) {
        // Copies the payment facts onto the record: accdate formatted as yyyy-MM-dd HH:mm:ss,
        // payPostId from mchId, payTransationId from tradeNo, and the channel code plus its
        // display name. It then saves WAIT_HIS_CONFIRM. appointRefund and
        // buildDayNucleicRegisterParams read the channel fields written here, and the saved status
        // is what turns later duplicates away at the WAIT_PAY guard.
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
     * 构建挂号his请求入参
     *
     * @param appointmentRecordEntity
     * @return
     */
    private GatewayRequest<PayRegistrationReq> buildDayRegisterParams(AppointmentRecordEntity appointmentRecordEntity, ResponseNotifyRestVo responseNotifyRestVo) {
        // Registration confirmation for the HIS. appointId is the record's appointmentId,
        // payChannel is a fixed literal, flowNo is the platform tradeNo, and orderid is outTradeNo
        // with success "Y". accdate uses the same format as payAccdate. cardNo is set twice to the
        // same value, and the organ code is the record's hospital code.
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
        payRegistrationMsg.setSuccess("Y");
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

    /**
     * Variant of the registration request keyed by sysAppointmentId, with the record's pay channel
     * and admission date. orderid comes from the PaymentCallRepVo's payFlowNo, and no accdate or
     * channel name is set.
     */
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
        payRegistrationMsg.setSuccess("Y");
        payRegistrationReq.setRespMsg(payRegistrationMsg);
        gatewayRequest.setBody(payRegistrationReq);
        gatewayRequest.setChannel(appointmentRecordEntity.getChannelCode());
        gatewayRequest.setOrganCode(appointmentRecordEntity.getHospitalCode());
        gatewayRequest.setKeyWord("buildnewDayRegisterParams");
        gatewayRequest.setTransactionId(String.valueOf(snowflakeIdWorker.nextId()));
        return gatewayRequest;
    }

    /**
     * Scheduled registration notification. Signature, pay-order save and the WAIT_PAY and lock
     * guard match the same-day handler, but HIS confirmation is handed entirely to
     * appointmentService.payAppointmentPayToHis. No audit row or refund is written here.
     */
    @Override
    public void appointmentCallBack(ResponseNotifyRestVo responseNotifyRestVo) throws AppointmentException {
        log.info("预约挂号支付回调responseNotifyRestVo: " + responseNotifyRestVo.toString());
        ServiceMerchantConfigEntity serviceMerchantConfigEntity = serviceMerchantConfigMapper.selectByMerSeqAndSysSeq(propertiesConstant.getMchCode(), propertiesConstant.getBizSysSeqGH());
        if (null != serviceMerchantConfigEntity) {
            Map<String, String> params = SignUtil.getKeyAndValue(responseNotifyRestVo);
            String applyKey = serviceMerchantConfigEntity.getApplyKey();
            if (!SignUtil.checkSign(params, applyKey)) {
                throw new AppointmentException("验签失败，支付回调信息可能被篡改");
            }
            // 查询预约记录
            String sysAppointmentId = responseNotifyRestVo.getOutTradeNo();
            log.info("支付成功------>{}", sysAppointmentId);

            AppointmentRecordEntity appointmentRecordEntity = appointmentRecordMapper.selectBySysAppointId(sysAppointmentId);
            log.info("支付成功------>{}", appointmentRecordEntity);
            // 保存支付订单
            AppointmentPayorderEntity payOrderEntity = saveAppointmentPayorder(responseNotifyRestVo, appointmentRecordEntity);

            log.info("保存支付信息================>END-^.^-" + JSONObject.toJSONString(payOrderEntity));
            // 更新status(待确认)
            if (AppointmentStatusEnum.WAIT_PAY.getValue() != appointmentRecordEntity.getAppointStatus().intValue() || !redisLock.tryLock("payCallBack:" + sysAppointmentId, 30, TimeUnit.SECONDS)) {
                return;
            }
            waitHisConfirm(responseNotifyRestVo, appointmentRecordEntity);

            log.info("预约挂号his支付确认================>BEGIN-^.^-");
            // The record, the notification and the saved pay order are passed on. If this call
            // throws, the bill and push below are skipped.
            appointmentService.payAppointmentPayToHis(appointmentRecordEntity, responseNotifyRestVo, payOrderEntity);
            log.info("预约挂号his支付确认================>END-^.^-");
            log.info("生成账单信息================>BEGIN-^.^-");
            // 生成账单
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
            log.info("预约挂号回调结束================>END-^.^-");
            taskExecutor.execute(() -> pushService.appointmentSuccessMsgPush(appointmentRecordEntity));
            return;
        }
        throw new AppointmentException("业务配置信息为空，支付回调失败");
    }

    /**
     * Scheduled registration paid through the medical channel. Like yBdayAppointment it loads no
     * merchant config, so its bill lacks the app, apply, work-service and service codes. HIS
     * confirmation goes through payAppointmentPayToHis.
     */
    @Override
    public void yBappointment(ResponseNotifyRestVo responseNotifyRestVo) throws AppointmentException {
        log.info("预约挂号支付回调responseNotifyRestVo: " + responseNotifyRestVo.toString());
        // 查询预约记录
        String sysAppointmentId = responseNotifyRestVo.getOutTradeNo();
        log.info("支付成功------>{}", sysAppointmentId);

        AppointmentRecordEntity appointmentRecordEntity = appointmentRecordMapper.selectBySysAppointId(sysAppointmentId);
        log.info("支付成功------>{}", appointmentRecordEntity);
        // 保存支付订单
        AppointmentPayorderEntity payOrderEntity = saveAppointmentPayorder(responseNotifyRestVo, appointmentRecordEntity);
        // 更新status(待确认)
        if (AppointmentStatusEnum.WAIT_PAY.getValue() != appointmentRecordEntity.getAppointStatus().intValue() || !redisLock.tryLock("payCallBack:" + sysAppointmentId, 30, TimeUnit.SECONDS)) {
            return;
        }
        waitHisConfirm(responseNotifyRestVo, appointmentRecordEntity);
        appointmentService.payAppointmentPayToHis(appointmentRecordEntity, responseNotifyRestVo, payOrderEntity);
        // 生成账单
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
        taskExecutor.execute(() -> pushService.appointmentSuccessMsgPush(appointmentRecordEntity));
    }

    @Override
    public List<PayPlatformCallBackVoRes> payPlatformCallBack(String posId, String tranDate) {
        // Read-only lookup of appointment payments by POS id and transaction date string, limited
        // to the organ code from properties.
        return appointmentRecordMapper.selectByPayPosIdAndDate(posId, tranDate, propertiesConstant.getOrganCode());
    }

    /**
     * 医保回调通知接口
     *
     * @param outpatientYbPaymentCallback
     */
    @Override
    public void outpatientYbPaymentCallback(OutpatientYbPaymentCallback outpatientYbPaymentCallback) throws Exception {
        // Medical-settlement outpatient notification. It checks the signature with the fee
        // system's key, marks the order as waiting and the payment as paid, then polls the
        // settlement until it is complete. It records a PaymentHistory row, uploads the cached fee
        // details, asks the HIS to settle, and finally marks the order PAID and writes the bill.
        // Every early return leaves the order in WAIT_CONFIRM.
        ServiceMerchantConfigEntity serviceMerchantConfigEntity = serviceMerchantConfigMapper.selectByMerSeqAndSysSeq(propertiesConstant.getMchCode(), propertiesConstant.getBizSysSeqJF());
        if (null != serviceMerchantConfigEntity) {
            // 验签
            Map<String, String> params = SignUtil.getKeyAndValue(outpatientYbPaymentCallback);
            String applyKey = serviceMerchantConfigEntity.getApplyKey();
            if (!SignUtil.checkSign(params, applyKey)) {
                throw new OutpatientPaymentException("验签失败，支付回调信息可能被篡改");
            }

            log.info("======>payment表begin");
            // out_trade_no is the outpatient order id. It keys both order tables and every Redis
            // key read below, and both rows are used without a null check, so both must exist.
            String outPatientId = outpatientYbPaymentCallback.getOut_trade_no();
            OpBusinessOrderEntity opBusinessOrderEntity = opBusinessOrderEntityMapper.selectByOutPatientId(outPatientId);
            OpRechargePaymentOrderEntity opRechargePaymentOrderEntity = opRechargePaymentOrderEntityMapper.selectByOutPatientId(outPatientId);
            // WAIT_CONFIRM is stamped with the server's current time, and that same time becomes
            // the payment's paymentTime and, at the end, the bill's tradeTime.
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

            log.info("======>组装调用his参数begin");
            // When the Redis entry is missing the builder returns a new empty request, and
            // BeanUtil.isEmpty catches that here.
            QueryMedicalSettlementOrderRequest queryMedicalSettlementOrderRequest = buildQueryMedicalSettlementOrderRequest(outpatientYbPaymentCallback);
            if (BeanUtil.isEmpty(queryMedicalSettlementOrderRequest)) {
                log.error("获取查询医保缴费订单参数失败缴费异常");
                return;
            }
            PaymentHistory record = new PaymentHistory();
            // record is filled in place by the settlement query with the name, id number and
            // amounts. sum starts the retry counter at 0, so the query runs at most 19 times.
            int sum = 0;
            ResultResponse<BaseMoveResponse<QueryMedicalSettlementOrderResponse>> baseMoveResponseResultResponse = buildQueryMedicalSettlementOrderResponse(queryMedicalSettlementOrderRequest, sum, record);
            // Processing stops when the query result's code equals ACCEPT_REQUEST or the result
            // has no body.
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
            // The details-upload request must already be cached under the "hisybjfmx" prefix; a
            // blank value ends processing.
            String s = jedisCluster.get(redisKeyYbHisPaymentDetails + outPatientId);
            if (StrUtil.isBlank(s)) {
                log.error("支付回调内获取明细上传出参为空缴费异常");
                return;
            }
            HisDetailsUploadReq hisDetailsUploadReq = JSON.parseObject(s, HisDetailsUploadReq.class);
            FrontRequest<HisDetailsUploadReq> frontRequest = new FrontRequest<>();
            // The HIS transaction id is the mdtrtId from the cached request, and the settlement
            // request below does the same with its own mdtrtId.
            frontRequest.setTransactionId(hisDetailsUploadReq.getMdtrtId());
            frontRequest.setBody(hisDetailsUploadReq);
            log.info("请求his明细上传入参->{}", JSON.toJSONString(frontRequest.getBody()));
            FrontResponse<DetailsUploadResDTO> detailsUpload = outpatientPaymentClient.hisDetailsUpload(frontRequest);
            log.info("请求his明细上传出参->{}", JSON.toJSONString(detailsUpload.getBody()));
            // Code "0" counts as failure; any other code, including a missing one, continues.
            if ("0".equals(detailsUpload.getCode())) {
                log.error("his明细上传失败 缴费异常");
                return;
            }
            FrontRequest<ComfirmPayYbNewReq> frontRequest1 = new FrontRequest<>();
            String hisyylsh = jedisCluster.get(yylsh + outPatientId);
            log.info("his医院流水号为->{}", hisyylsh);
            // The builder reads organcode, totlrefdamt, outtradeno and tradeno from record. On a
            // repeat notification the setters in the try block above are skipped, so only the
            // fields the settlement query filled are set.
            ComfirmPayYbNewReq comfirmPayYbNewReq = buledComfirmPayYbNewReq(baseMoveResponseResultResponse, hisyylsh, record);
            frontRequest1.setBody(comfirmPayYbNewReq);
            frontRequest1.setTransactionId(comfirmPayYbNewReq.getMdtrtId());
            log.info("请求his医保结算入参->{}", JSON.toJSONString(JSON.toJSONString(comfirmPayYbNewReq)));
            FrontResponse<OutpatientYbPaymentResDTO> outpatientYbPaymentResDTOFrontResponse = outpatientPaymentClient.ybComfirmPayReal(frontRequest1);
            log.info("请求his医保结算出参->{}", JSON.toJSONString(JSON.toJSONString(outpatientYbPaymentResDTOFrontResponse.getBody())));
            // Code "0" from the settlement call ends processing with the order still in
            // WAIT_CONFIRM.
            if ("0".equals(outpatientYbPaymentResDTOFrontResponse.getCode())) {
                log.error("his明细上传失败 缴费异常");
                return;
            }
            // The pay time is written back unchanged, keeping the time stamped when the order
            // entered WAIT_CONFIRM.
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
            // Deletes the key named by the bare out_trade_no. The prefixed keys read above stay in
            // Redis.
            jedisCluster.del(outpatientYbPaymentCallback.getOut_trade_no());
            log.info("生成账单信息======回调结束=====>END-^v^");
        } else {
            throw new OutpatientPaymentException("业务配置信息为空，支付回调失败");
        }
    }

    /**
     * 医保回调通知接口
     *
     * @param response
     */
    @Override
    public void outpatientYbPaymentTencentCallback(String response) throws Exception {
        // XML-notified variant of the medical-settlement flow. It has no signature check or lock,
        // and it dedupes only by the order already being PAID. It does not upload the cached
        // details itself; it checks that they exist and then asks the HIS to settle.
        TencentNotifyResponse tencentNotifyResponse = XmlUtils.xmlToJavaBean(response, TencentNotifyResponse.class);
        log.info("======>微信医保支付回调-入参:{}", JSONObject.toJSONString(tencentNotifyResponse));
        log.info("======>传参转换TencentNotifyResponse完成----begin");
        // serial_no is the outpatient order id used for both order tables and every Redis key
        // below.
        String outPatientId = tencentNotifyResponse.getSerial_no();
        OpBusinessOrderEntity opBusinessOrderEntity = opBusinessOrderEntityMapper.selectByOutPatientId(outPatientId);
        OpRechargePaymentOrderEntity opRechargePaymentOrderEntity = opRechargePaymentOrderEntityMapper.selectByOutPatientId(outPatientId);
        // Only an order already in PAID counts as a repeat, so a notification for an order left in
        // WAIT_CONFIRM by an earlier failure runs the whole flow again.
        if (BusinessOrderStatusEnum.PAID.getValue().equals(opBusinessOrderEntity.getStatus())) {
            log.info("重复回调");
            return;
        }
        // 获取那个商户信息
        ServiceMerchantConfigEntity serviceMerchantConfigEntity = serviceMerchantConfigMapper.selectByMerSeqAndSysSeq(propertiesConstant.getMchCode(), propertiesConstant.getBizSysSeqJF());

        // The merchant config loaded just above is used only for the bill's codes at the end.
        // payBillNo takes bill_no, and dealSeq takes med_trans_id.
        opBusinessOrderEntity.setStatus(BusinessOrderStatusEnum.WAIT_CONFIRM.getValue());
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
        //更新payment表状态
        opRechargePaymentOrderEntityMapper.updateByPrimaryKey(opRechargePaymentOrderEntity);
        log.info("======>payment表end");

        log.info("======>组装调用his参数begin");
        // buildQueryMedicalSettlementOrderRequest reads only out_trade_no, so a bare callback
        // carrying the serial number is enough to reuse it.
        OutpatientYbPaymentCallback out = new OutpatientYbPaymentCallback();
        out.setOut_trade_no(outPatientId);
        QueryMedicalSettlementOrderRequest queryMedicalSettlementOrderRequest = buildQueryMedicalSettlementOrderRequest(out);
        if (BeanUtil.isEmpty(queryMedicalSettlementOrderRequest)) {
            log.error("获取查询医保缴费订单参数失败缴费异常");
            return;
        }
        PaymentHistory record = new PaymentHistory();
        int sum = 0;
        ResultResponse<BaseMoveResponse<QueryMedicalSettlementOrderResponse>> baseMoveResponseResultResponse = buildQueryMedicalSettlementOrderResponse(queryMedicalSettlementOrderRequest, sum, record);
        // Only a code equal to ACCEPT_REQUEST stops processing here. The body is not checked,
        // unlike the first medical-settlement handler.
        if (baseMoveResponseResultResponse.getCode().equals(ACCEPT_REQUEST)) {
            log.error("医保收费信息查询异常");
            return;
        }
        //增加存储支付参数表
        try {
            //查询有没有重复
            List<PaymentHistory> paymentHistories = paymentHistoryMapper.selectListByOuttradeno(outPatientId);
            // A new history row gets type 4, ectoken from mch_id, and appcode and organcode from
            // properties. Insert failures are only logged.
            if (CollectionUtil.isEmpty(paymentHistories)) {
                record.setEctoken(tencentNotifyResponse.getMch_id());
                record.setAppcode(propertiesConstant.getAppCode());
                record.setOuttradeno(tencentNotifyResponse.getSerial_no());
                record.setTradeno(tencentNotifyResponse.getMed_trans_id());
                //微信为4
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
        // The cached details are only checked for being non-blank; this path never sends them to
        // the HIS.
        String s = jedisCluster.get(redisKeyYbHisPaymentDetails + outPatientId);
        if (StrUtil.isBlank(s)) {
            log.error("支付回调内获取明细上传出参为空缴费异常");
            return;
        }
        log.info("======>组装调用his参数begin");
        FrontRequest<ComfirmPayYbNewReq> frontRequest1 = new FrontRequest<>();
        String hisyylsh = jedisCluster.get(yylsh + outPatientId);
        log.info("his医院流水号为->{}", hisyylsh);
        ComfirmPayYbNewReq comfirmPayYbNewReq = buledComfirmPayYbNewReq(baseMoveResponseResultResponse, hisyylsh, record);
        frontRequest1.setBody(comfirmPayYbNewReq);
        frontRequest1.setTransactionId(comfirmPayYbNewReq.getMdtrtId());
        log.info("请求his医保结算入参->{}", JSON.toJSONString(JSON.toJSONString(comfirmPayYbNewReq)));
        FrontResponse<OutpatientYbPaymentResDTO> outpatientYbPaymentResDTOFrontResponse = outpatientPaymentClient.ybComfirmPayReal(frontRequest1);
        log.info("请求his医保结算出参->{}", JSON.toJSONString(JSON.toJSONString(outpatientYbPaymentResDTOFrontResponse.getBody())));
        if ("0".equals(outpatientYbPaymentResDTOFrontResponse.getCode())) {
            log.error("his明细上传失败 缴费异常");
            return;
        }
        // Runs only after a settlement response whose code is not "0". It deletes the bare-id key
        // and leaves the prefixed keys in place.
        jedisCluster.del(outPatientId);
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
        servicePayBillEntity.setPayChannel("WECHAT");
        servicePayBillEntity.setTradeTime(opBusinessOrderEntity.getPayTime());
        servicePayBillEntity.setTradeNo(tencentNotifyResponse.getMed_trans_id());
        servicePayBillEntity.setOutTradeNo(outPatientId);
        servicePayBillEntity.setTradeStatus(tencentNotifyResponse.getResult_code());
        // total_fee is divided by 100 for the bill amounts, so a total_fee of "1250" is billed as
        // 12.5.
        servicePayBillEntity.setOrderAmount(Convert.toDouble(tencentNotifyResponse.getTotal_fee()) / Double.valueOf(100.00));
        servicePayBillEntity.setDealAmount(Convert.toDouble(tencentNotifyResponse.getTotal_fee()) / Double.valueOf(100.00));
        servicePayBillEntity.setServiceCode(serviceMerchantConfigEntity.getAppCode() + "_" + serviceMerchantConfigEntity.getOrganName() + "_" + serviceMerchantConfigEntity.getBizSysSeq());
        servicePayBillEntity.setDealTradeNo(tencentNotifyResponse.getMed_trans_id());
        servicePayBillMapper.insertSelective(servicePayBillEntity);
        log.info("生成账单信息======回调结束=====>END-^v^");
    }

    /**
     * Builds the HIS settlement confirmation from three sources: the settlement query's data, its
     * extData JSON (setlinfo, setldetail, payChnlInfo, acctFlag), and the PaymentHistory record.
     * The hospital area code is looked up by the record's organcode, and userId is a fixed
     * literal.
     */
    private ComfirmPayYbNewReq buledComfirmPayYbNewReq(ResultResponse<BaseMoveResponse<QueryMedicalSettlementOrderResponse>> baseMoveResponseResultResponse, String hisyylsh, PaymentHistory record) {
        ComfirmPayYbNewReq comfirmPayYbNewReq = new ComfirmPayYbNewReq();
        comfirmPayYbNewReq.setUserId("WXZF");
        String hospAreaCode = cacheService.getHospAreaCode(record.getOrgancode());
        comfirmPayYbNewReq.setHospAreaCode(hospAreaCode);
        // The regex "\\\\" in Java source matches a single backslash, so every backslash is
        // removed before parsing; for example {\"a\":\"b\"} becomes {"a":"b"}. extData must be
        // non-blank JSON, which buildQueryMedicalSettlementOrderResponse checks before returning
        // it.
        QueryMedicalSettlementOrderExtData queryMedicalSettlementOrderExtData = JSON.parseObject(baseMoveResponseResultResponse.getBody().getData().getExtData().replaceAll("\\\\", ""), QueryMedicalSettlementOrderExtData.class);
        List<ComfirmPaySetldetailYbNewReq> comfirmPaySetldetailYbNewReqList = new ArrayList<>();
        // Each settlement detail is copied into a ComfirmPaySetldetailYbNewReq, keeping fund pay
        // type, its name, fund amount and in-scope amount in their original order.
        queryMedicalSettlementOrderExtData.getSetldetail().forEach(iter -> {
            ComfirmPaySetldetailYbNewReq comfirmPaySetldetailYbNewReq = new ComfirmPaySetldetailYbNewReq();
            comfirmPaySetldetailYbNewReq.setFundPayType(iter.getFund_pay_type());
            comfirmPaySetldetailYbNewReq.setFundPayTypeName(iter.getFund_pay_type_name());
            comfirmPaySetldetailYbNewReq.setFundPayamt(iter.getFund_payamt());
            comfirmPaySetldetailYbNewReq.setInscpScpAmt(iter.getInscp_scp_amt());
            comfirmPaySetldetailYbNewReqList.add(comfirmPaySetldetailYbNewReq);
        });
        comfirmPayYbNewReq.setSetldetail(comfirmPaySetldetailYbNewReqList);
        // The setlinfo fields are copied one for one; inscpScpAmt goes to setInscpScpAmt2, and the
        // payment-channel id and name come from payChnlInfo.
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
        comfirmPayYbNewReq.setFeeSumamt(baseMoveResponseResultResponse.getBody().getData().getFeeSumamt());
        comfirmPayYbNewReq.setFundPay(baseMoveResponseResultResponse.getBody().getData().getFundPay());
        comfirmPayYbNewReq.setHiChrgTime(baseMoveResponseResultResponse.getBody().getData().getHiChrgTime());
        comfirmPayYbNewReq.setHiDocSn(baseMoveResponseResultResponse.getBody().getData().getHiDocSn());
        // hiPlafSn gets the same hiDocSn value as the line above. After hiRgstSn, medOrgOrd takes
        // the Redis serial, and orgCodg and orgName take fixed literals.
        comfirmPayYbNewReq.setHiPlafSn(baseMoveResponseResultResponse.getBody().getData().getHiDocSn());
        comfirmPayYbNewReq.setHiRgstSn(baseMoveResponseResultResponse.getBody().getData().getHiRgstSn());
        // 医院订单号
        comfirmPayYbNewReq.setMedOrgOrd(hisyylsh);
        // 医疗机构编码
        comfirmPayYbNewReq.setOrgCodg("H62098100289");
        // 医疗机构名称
        comfirmPayYbNewReq.setOrgName("示例诊疗中心");
        comfirmPayYbNewReq.setOwnpayAmt(baseMoveResponseResultResponse.getBody().getData().getOwnPayAmt());
        comfirmPayYbNewReq.setPayOrdId(baseMoveResponseResultResponse.getBody().getData().getPayOrdId());
        comfirmPayYbNewReq.setPsnAcctPay(baseMoveResponseResultResponse.getBody().getData().getPsnAcctPay());
        comfirmPayYbNewReq.setRevsToken(baseMoveResponseResultResponse.getBody().getData().getRevsToken());
        comfirmPayYbNewReq.setTraceTime(baseMoveResponseResultResponse.getBody().getData().getTraceTime());
        // Epoch seconds at the moment the request is built, as text.
        comfirmPayYbNewReq.setTimestamp(String.valueOf(DateUtil.currentSeconds()));
        // refundAmount is record.totlrefdamt, which the settlement query set to the fee sum;
        // outTradeNo and tradeNo come from the history record.
        comfirmPayYbNewReq.setRefundAmount(record.getTotlrefdamt());
        comfirmPayYbNewReq.setOutTradeNo(record.getOuttradeno());
        comfirmPayYbNewReq.setTradeNo(record.getTradeno());
        return comfirmPayYbNewReq;
    }

    /**
     * Reads the CreatePayMedicalOrderRequest stored under "ybcx" plus out_trade_no and copies
     * organ code, payOrdId, payToken, id number and user name into the query. A missing key
     * returns a new empty request, which callers catch with BeanUtil.isEmpty.
     */
    private QueryMedicalSettlementOrderRequest buildQueryMedicalSettlementOrderRequest(OutpatientYbPaymentCallback outpatientYbPaymentCallback) {
        QueryMedicalSettlementOrderRequest queryMedicalSettlementOrderRequest = new QueryMedicalSettlementOrderRequest();
        String s = jedisCluster.get(redisKeyMedicalInsuranceWithdrawal + outpatientYbPaymentCallback.getOut_trade_no());
        if (null == s) {
            log.error("获取his医保缴费信息失败");
            return new QueryMedicalSettlementOrderRequest();
        }
        CreatePayMedicalOrderRequest createPayMedicalOrderRequest = JSON.parseObject(s, CreatePayMedicalOrderRequest.class);
        queryMedicalSettlementOrderRequest.setOrganCode(createPayMedicalOrderRequest.getOrganCode());
        queryMedicalSettlementOrderRequest.setPayOrdId(createPayMedicalOrderRequest.getPayOrdId());
        // orgCodg is always an empty string and idType a fixed code; neither comes from the stored
        // order.
        queryMedicalSettlementOrderRequest.setOrgCodg("");
        queryMedicalSettlementOrderRequest.setPayToken(createPayMedicalOrderRequest.getPayToken());
        queryMedicalSettlementOrderRequest.setIdNo(createPayMedicalOrderRequest.getIdNo());
        queryMedicalSettlementOrderRequest.setUserName(createPayMedicalOrderRequest.getUserName());
        queryMedicalSettlementOrderRequest.setIdType("01");
        return queryMedicalSettlementOrderRequest;
    }

    /**
     * Polls the settlement query until its extData carries settlement info with both clrOptins and
     * clrWay non-blank. On success it fills record with the person's name, id number and amounts
     * and returns the raw result. A result code of "0" returns an error at once without retrying.
     */
    private ResultResponse<BaseMoveResponse<QueryMedicalSettlementOrderResponse>> buildQueryMedicalSettlementOrderResponse(QueryMedicalSettlementOrderRequest queryMedicalSettlementOrderRequest, int sum, PaymentHistory record) {
        // sum is incremented before the check and passed on to each retry. Starting from 0, the
        // calls see 1 to 19 and query each time; the call that reaches 20 returns an error, so
        // there are at most 19 queries.
        if (++sum >= 20) {
            log.error("递归到最大次数 查询失败");
            return ResultResponse.error("查询失败");
        }
        try {
            // A 10-second sleep comes before every query, the first included, so a settlement that
            // never completes blocks the notification thread for about 190 seconds. An interrupt
            // is only logged.
            Thread.sleep(10000);
        } catch (InterruptedException e) {
            log.error("暂停失败->{}", e);
        }
        ResultResponse<BaseMoveResponse<QueryMedicalSettlementOrderResponse>> baseMoveResponseResultResponse = medicalService.queryMedicalSettlementOrder(queryMedicalSettlementOrderRequest);
        if ("0".equals(baseMoveResponseResultResponse.getCode())) {
            log.error("获取医保成功缴费信息为空");
            return ResultResponse.error("查询失败");
        }
        QueryMedicalSettlementOrderResponse queryMedicalSettlementOrderResponse = baseMoveResponseResultResponse.getBody().getData();
        String extData = queryMedicalSettlementOrderResponse.getExtData();
        // 结算信息未就绪时重新查询
        if (StrUtil.isBlank(extData)) {
            // Blank extData, JSON that parses to an empty bean, empty setlinfo, and blank
            // clrOptins or clrWay each trigger another poll with the incremented counter.
            return buildQueryMedicalSettlementOrderResponse(queryMedicalSettlementOrderRequest, sum, record);
        }
        QueryMedicalSettlementOrderExtData queryMedicalSettlementOrderExtData = JSON.parseObject(extData.replaceAll("\\\\", ""), QueryMedicalSettlementOrderExtData.class);
        if (BeanUtil.isEmpty(queryMedicalSettlementOrderExtData)) {
            return buildQueryMedicalSettlementOrderResponse(queryMedicalSettlementOrderRequest, sum, record);
        }

        if (BeanUtil.isEmpty(queryMedicalSettlementOrderExtData.getSetlinfo())) {
            return buildQueryMedicalSettlementOrderResponse(queryMedicalSettlementOrderRequest, sum, record);
        }
        if (StrUtil.isBlank(queryMedicalSettlementOrderExtData.getSetlinfo().getClrOptins()) || StrUtil.isBlank(queryMedicalSettlementOrderExtData.getSetlinfo().getClrWay())) {
            return buildQueryMedicalSettlementOrderResponse(queryMedicalSettlementOrderRequest, sum, record);
        }

        // The PaymentHistory amount fields are named as refund amounts but take the paid totals:
        // fee sum, own-pay amount, fund pay and personal-account pay, plus the payOrdId.
        record.setUsername(queryMedicalSettlementOrderExtData.getSetlinfo().getPsnName());
        record.setIdno(queryMedicalSettlementOrderExtData.getSetlinfo().getCertno());
        //总退款金额
        record.setTotlrefdamt(baseMoveResponseResultResponse.getBody().getData().getFeeSumamt());
        //自费退款金额
        record.setCashrefdamt(baseMoveResponseResultResponse.getBody().getData().getOwnPayAmt());
        //基金退款金额
        record.setFundrefdamt(baseMoveResponseResultResponse.getBody().getData().getFundPay());
        //个账退款金额
        record.setPsnacctrefdamt(baseMoveResponseResultResponse.getBody().getData().getPsnAcctPay());
        // 医保支付单号
        record.setPayordid(baseMoveResponseResultResponse.getBody().getData().getPayOrdId());
        return baseMoveResponseResultResponse;
    }

    /**
     * 缴费支付回调方法
     *
     * @param responseNotifyRestVo
     */
    @Override
    public void outpatientPaymentCallBack(ResponseNotifyRestVo responseNotifyRestVo) throws Exception {
        // Outpatient fee notification. After the signature check it uses the PaymentCallback row
        // and a trade-number lock to run once, marks the order and the payment, builds the
        // pipe-delimited postransNo, asks the HIS to confirm, then sets PAID, queues the push and
        // writes the bill. Failures set callback status 3 and return normally rather than
        // throwing.
        log.info("缴费支付回调responseNotifyRestVo: " + responseNotifyRestVo.toString());
        ServiceMerchantConfigEntity signConfig = serviceMerchantConfigMapper.selectByMerSeqAndSysSeq(propertiesConstant.getMchCode(), propertiesConstant.getBizSysSeqJF());
        // A missing fee-system config is rejected the same way as a bad signature.
        if (null == signConfig || !SignUtil.checkSign(SignUtil.getKeyAndValue(responseNotifyRestVo), signConfig.getApplyKey())) {
            throw new OutpatientPaymentException("验签失败，支付回调信息可能被篡改");
        }
        // The platform trade number is the PaymentCallback id and part of the lock key.
        // isCallbackProcessed inserts the row with status 0 on first sight and returns true for
        // rows already in status 2 or 3.
        String callbackId = responseNotifyRestVo.getTradeNo();

        // 快速失败检查
        if (isCallbackProcessed(responseNotifyRestVo)) {
            log.info("回调已处理，快速失败1");
            return;
        }

        // 获取分布式锁
        String lockKey = "payment:callback:" + callbackId;
        // locked starts false so the finally block releases only a lock this call acquired.
        boolean locked = false;
        // The finally block deletes the Redis key named by outTradeNo on every exit, including the
        // return when the lock is not acquired.
        try {
            locked = redisLock.tryLock(lockKey, 30, TimeUnit.SECONDS);
            if (!locked) {
                log.info("获取锁失败，快速失败");
                return;
            }

            // 主处理逻辑
            try {
                // 状态：处理中
                updateCallbackStatus(callbackId, 1, "回调处理中");

                // Status 1 marks the callback as in progress. isProcessedStatus does not count 1
                // as finished, so after any early return that leaves status 1, a later
                // notification runs the flow again.
                log.info("======>payment表begin");
                String outPatientId = responseNotifyRestVo.getOutTradeNo();
                OpBusinessOrderEntity opBusinessOrderEntity = opBusinessOrderEntityMapper.selectByOutPatientId(outPatientId);
                // A missing order or one already PAID returns with the callback still in status 1.
                // Only the HIS failure and exception paths set status 3.
                if (null == opBusinessOrderEntity) {
                    log.error("未找到对应的订单信息");
                    return;
                }

                // 幂等性检查
                if (opBusinessOrderEntity.getStatus() == BusinessOrderStatusEnum.PAID.getValue()) {
                    log.info("订单已支付");
                    return;
                }

                // 更新订单状态
                opBusinessOrderEntity.setStatus(BusinessOrderStatusEnum.WAIT_CONFIRM.getValue());
                // Unlike the medical-settlement handlers, the order and the payment take the
                // notification's payTime, not server time.
                opBusinessOrderEntity.setPayTime(responseNotifyRestVo.getPayTime());
                opBusinessOrderEntityMapper.updateByPrimaryKey(opBusinessOrderEntity);

                // The recharge payment row is used without a null check, so it must exist
                // alongside the order; if it is missing the exception lands in the catch below.
                OpRechargePaymentOrderEntity opRechargePaymentOrderEntity = opRechargePaymentOrderEntityMapper.selectByOutPatientId(outPatientId);
                opRechargePaymentOrderEntity.setPayStatus(PAID);
                opRechargePaymentOrderEntity.setPayBillNo(responseNotifyRestVo.getTradeNo());
                opRechargePaymentOrderEntity.setPaymentTime(responseNotifyRestVo.getPayTime());
                opRechargePaymentOrderEntity.setMerchantId(responseNotifyRestVo.getMchId());
                opRechargePaymentOrderEntity.setUpdateTime(new Date());
                opRechargePaymentOrderEntity.setDealSeq(responseNotifyRestVo.getDealTradeNo());
                opRechargePaymentOrderEntity.setRemark("已支付");
                log.info("更新支付信息，参数为opRechargePaymentOrderEntity：{}", opRechargePaymentOrderEntity);

                //更新payment表状态
                opRechargePaymentOrderEntityMapper.updateByPrimaryKey(opRechargePaymentOrderEntity);
                log.info("======>payment表end");

                //增加存储支付参数表
                List<PaymentHistory> paymentHistories = paymentHistoryMapper.selectListByOuttradeno(responseNotifyRestVo.getOutTradeNo());
                // The history row is written only when none exists for this outTradeNo: type 1,
                // with the notified total as both the total and the cash amount, plus the
                // patient's name and id from the order.
                if (CollectionUtil.isEmpty(paymentHistories)) {
                    PaymentHistory record = new PaymentHistory();
                    record.setAppcode(responseNotifyRestVo.getMchCode());
                    record.setStatus((byte) 1);
                    record.setOuttradeno(responseNotifyRestVo.getOutTradeNo());
                    record.setType((byte) 1);
                    record.setPaystatus((byte) 1);
                    record.setUsername(opBusinessOrderEntity.getPatientName());
                    record.setIdno(opBusinessOrderEntity.getIdCard());
                    record.setTotlrefdamt(responseNotifyRestVo.getTotalAmount().toString());
                    record.setCashrefdamt(responseNotifyRestVo.getTotalAmount().toString());
                    record.setOrgancode(opBusinessOrderEntity.getOrganCode());
                    record.setCancelbillnol(responseNotifyRestVo.getOutTradeNo());
                    record.setCancelserialno(responseNotifyRestVo.getOutTradeNo());
                    record.setTradeno(responseNotifyRestVo.getTradeNo());
                    paymentHistoryMapper.insert(record);
                }
                log.info("======>组装调用his参数begin");

                // 前置机流水格式：支付方式|商户名称|appId|金额|交易日期|交易时间|WXZF|商户号|appId|平台订单号|交易流水号|WXZF
                StringBuffer buf1 = new StringBuffer();
                // postransNo has 12 pipe-separated fields: channel, channel name, app id, order
                // money, pay date, pay time, a channel code, merchant id, app id again,
                // dealTradeNo, tradeNo and a closing code.
                Date payTime = responseNotifyRestVo.getPayTime();
                String successTime = DateUtils.dateToFullString(payTime);
                // These offsets assume dateToFullString puts the date in the first 10 characters
                // and the time from index 11 onward, so the separator at index 10 is dropped.
                String successTimeDateStr = successTime.substring(0, 10);
                String successTimeStr = successTime.substring(11);
                buf1.append("wechat");
                buf1.append("|").append("微信支付");
                buf1.append("|YOUR_WX_APPID");
                buf1.append("|").append(opBusinessOrderEntity.getMoney());
                buf1.append("|").append(successTimeDateStr);
                buf1.append("|").append(successTimeStr);
                buf1.append("|WXZF".toUpperCase());
                buf1.append("|YOUR_MCH_ID");
                buf1.append("|YOUR_WX_APPID");
                buf1.append("|").append(responseNotifyRestVo.getDealTradeNo());
                buf1.append("|").append(responseNotifyRestVo.getTradeNo());
                buf1.append("|WXZF");
                String postTransNo = buf1.toString();
                // postransNo is set before retstr, so the retstr JSON contains it.
                // buildComfirmPayNewReq reads both from this notification object, so both must be
                // set before that call.
                responseNotifyRestVo.setPostransNo(postTransNo);
                responseNotifyRestVo.setRetstr(JSONObject.toJSONString(responseNotifyRestVo));
                FrontRequest<ComfirmPayNewReq> gatewayRequest = buildComfirmPayNewReq(opBusinessOrderEntity, opRechargePaymentOrderEntity, responseNotifyRestVo);
                log.info("======>组装调用his参数end");

                log.info("调用his门诊缴费支付入参->{}", JSON.toJSONString(gatewayRequest, SerializerFeature.WriteMapNullValue));
                //调用his接口
                FrontResponse<ComfirmPayNewRes> comfirmPayNewResFrontResponse = outpatientPaymentClient.comfirmPayReal(gatewayRequest);
                log.info("调用his门诊缴费支付出参->{}", JSON.toJSONString(comfirmPayNewResFrontResponse, SerializerFeature.WriteMapNullValue));
                // Any code other than "1" sets callback status 3, so later notifications with the
                // same trade number stop at isCallbackProcessed. The order stays in WAIT_CONFIRM.
                if (!"1".equals(comfirmPayNewResFrontResponse.getCode())) {
                    log.error("门诊缴费支付失败");
                    updateCallbackStatus(callbackId, 3, "调用his失败：" + comfirmPayNewResFrontResponse.getMessage());
                    return;
                }
                // A reply without a receipt id keeps the order in WAIT_CONFIRM with a "paid, to be
                // confirmed" remark, and the callback stays at status 1.
                if (null == comfirmPayNewResFrontResponse.getBody() || null == comfirmPayNewResFrontResponse.getBody().getReceiptId()) {
                    log.error("门诊缴费失败 没有返回his唯一收据号");
                    opBusinessOrderEntity.setStatus(BusinessOrderStatusEnum.WAIT_CONFIRM.getValue());
                    opBusinessOrderEntity.setPayTime(responseNotifyRestVo.getPayTime());
                    opBusinessOrderEntity.setRemark("已支付 待确认");
                    opBusinessOrderEntityMapper.updateByPrimaryKey(opBusinessOrderEntity);
                    return;
                }

                // Status 2 is saved before the order becomes PAID and the bill is inserted, so a
                // failure after this line still shows the callback as done while the catch below
                // moves it to 3.
                updateCallbackStatus(callbackId, 2, "调用his成功返回");

                String receiptId = comfirmPayNewResFrontResponse.getBody().getReceiptId();
                opBusinessOrderEntity.setReceiptId(receiptId);
                // 发送推送消息
                if (ChannelEnum.USER_APPLETS.getValue().equals(opBusinessOrderEntity.getChannelCode())) {
                    // The push is queued only for the USER_APPLETS channel. It runs on
                    // taskExecutor with the same entity object that is set to PAID on the
                    // following lines.
                    taskExecutor.execute(() -> pushService.outPatientSuccessMsgPush(opBusinessOrderEntity, DateUtils.dateToFullString(responseNotifyRestVo.getPayTime())));
                }
                opBusinessOrderEntity.setStatus(BusinessOrderStatusEnum.PAID.getValue());
                opBusinessOrderEntity.setPayTime(responseNotifyRestVo.getPayTime());
                opBusinessOrderEntity.setRemark("已支付");
                opBusinessOrderEntityMapper.updateByPrimaryKey(opBusinessOrderEntity);

                log.info("生成账单信息================>BEGIN-^.^");
                // 生成账单
                ServicePayBillEntity servicePayBillEntity = new ServicePayBillEntity();
                servicePayBillEntity.setBillType(ServiceBillTypeEnum.PAY_BILL.getValue());
                servicePayBillEntity.setStatus(ServicePayBillStatusEnum.PAID.getValue());
                servicePayBillEntity.setOrganId(opBusinessOrderEntity.getOrganCode());
                servicePayBillEntity.setPayChannel(responseNotifyRestVo.getPayChannel());
                servicePayBillEntity.setTradeTime(responseNotifyRestVo.getPayTime());
                servicePayBillEntity.setTradeNo(responseNotifyRestVo.getTradeNo());
                servicePayBillEntity.setOutTradeNo(responseNotifyRestVo.getOutTradeNo());
                servicePayBillEntity.setTradeStatus(responseNotifyRestVo.getErrCode());
                servicePayBillEntity.setOrderAmount(responseNotifyRestVo.getTotalAmount().doubleValue());
                servicePayBillEntity.setDealAmount(responseNotifyRestVo.getTotalAmount().doubleValue());
                servicePayBillEntity.setDealTradeNo(responseNotifyRestVo.getDealTradeNo());
                // Bill codes come from the config matched by the order's organ code and a fixed
                // fee-system literal. Without a match the bill is still inserted without them.
                ServiceMerchantConfigEntity serviceMerchantConfigEntity = serviceMerchantConfigMapper.selectByOrganIdAndSysSeq(opBusinessOrderEntity.getOrganCode(), "ZHJYJF");
                if (null != serviceMerchantConfigEntity) {
                    servicePayBillEntity.setServiceCode(serviceMerchantConfigEntity.getAppCode() + "_" + serviceMerchantConfigEntity.getOrganName() + "_" + serviceMerchantConfigEntity.getBizSysSeq());
                    servicePayBillEntity.setApplyCode(serviceMerchantConfigEntity.getMerchantSeq());
                    servicePayBillEntity.setWorkServiceCode(serviceMerchantConfigEntity.getBizSysSeq());
                    servicePayBillEntity.setAppCode(serviceMerchantConfigEntity.getAppCode());
                }
                servicePayBillMapper.insertSelective(servicePayBillEntity);
                log.info("生成账单信息======回调结束=====>END-^v^");
            } catch (Exception e) {
                // Any exception in the main steps becomes callback status 3 with its message and
                // is not rethrown, so the caller sees a normal return.
                log.error("处理支付回调失败", e);
                updateCallbackStatus(callbackId, 3, "处理失败: " + e.getMessage());
                return;
            }
        } finally {
            // The bare outTradeNo key is deleted whether the flow succeeded, failed or never got
            // the lock.
            jedisCluster.del(responseNotifyRestVo.getOutTradeNo());
            if (locked) {
                redisLock.unlock(lockKey);
            }
        }
    }

    @Override
    public void inHospDepositPayCallBack(ResponseNotifyRestVo responseNotifyRestVo) throws Exception {
        // Inpatient deposit notification. It uses the same signature, PaymentCallback and lock
        // pattern as the outpatient handler, with the ZY system's key. It writes the waiting state
        // to the deposit detail and pay order, asks the HIS to book the deposit, then records the
        // receipt as paid and inserts the bill.
        log.info("住院充值支付回调responseNotifyRestVo->{}", JSON.toJSONString(responseNotifyRestVo, SerializerFeature.WriteMapNullValue));
        ServiceMerchantConfigEntity signConfig = serviceMerchantConfigMapper.selectByMerSeqAndSysSeq(propertiesConstant.getMchCode(), propertiesConstant.getBizSysSeqZY());
        if (null == signConfig || !SignUtil.checkSign(SignUtil.getKeyAndValue(responseNotifyRestVo), signConfig.getApplyKey())) {
            // A missing config or bad signature throws a plain Exception here, where the
            // outpatient handler throws OutpatientPaymentException.
            throw new Exception("验签失败，支付回调信息可能被篡改");
        }
        String callbackId = responseNotifyRestVo.getTradeNo();

        // 快速失败检查
        if (isCallbackProcessed(responseNotifyRestVo)) {
            log.info("回调已处理，快速失败1");
            return;
        }

        // 获取分布式锁
        String lockKey = "payment:callback:" + responseNotifyRestVo.getTradeNo();
        boolean locked = false;
        try {
            locked = redisLock.tryLock(lockKey, 30, TimeUnit.SECONDS);
            if (!locked) {
                log.info("获取锁失败，快速失败");
                return;
            }

            // 主处理逻辑
            try {
                // 状态：处理中
                updateCallbackStatus(callbackId, 1, "回调处理中");

                // 查询业务数据
                InpatientDepositDetailEntity inpatientDepositDetailEntity = inpatientDepositDetailEntityMapper.selectByOrderSeq(responseNotifyRestVo.getOutTradeNo());
                log.info("住院预交金订单为->{}", JSON.toJSONString(inpatientDepositDetailEntity, SerializerFeature.WriteMapNullValue));

                // One DTO carries the WAIT_CONFIRM update to both the deposit detail (matched by
                // order sequence) and the pay order (matched by deposit id) before the HIS call.
                // The detail row must exist, since its id and order sequence are read directly.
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
                inpatientPayorderEntityMapper.updateByInpatientDepositId(inHospDepostPayCallDTO);
                FrontRequest<DepositReq> depositReqFrontRequest = buildDepositReq(inpatientDepositDetailEntity, responseNotifyRestVo);
                log.info("调用his住院预交金充值入参{}", JSON.toJSONString(depositReqFrontRequest, SerializerFeature.WriteMapNullValue));
                FrontResponse<DepositRes> deposit = hospitalizationCline.deposit(depositReqFrontRequest);
                log.info("调用his住院预交金充值出参{}", JSON.toJSONString(deposit, SerializerFeature.WriteMapNullValue));
                // The call fails on code "0", a missing body or a missing receipt id. Each case
                // sets callback status 3 and leaves both rows in WAIT_CONFIRM.
                if (Objects.equals(deposit.getCode(), "0") || null == deposit.getBody() || null == deposit.getBody().getReceiptId()) {
                    log.error("住院预交充值失败");
                    updateCallbackStatus(callbackId, 3, "处理失败: " + deposit.getMessage());
                    return;
                }
                // The same DTO is reused with the receipt, PAID status and a new remark;
                // updateByOrderSeqToHisPaid writes them to the deposit detail only.
                inHospDepostPayCallDTO.setReceiptId(deposit.getBody().getReceiptId());
                inHospDepostPayCallDTO.setPayStatus(BusinessOrderStatusEnum.PAID.getValue().byteValue());
                inHospDepostPayCallDTO.setUpdateTime(new Date());
                inHospDepostPayCallDTO.setRemark("已支付，his成功确认");
                inpatientDepositDetailEntityMapper.updateByOrderSeqToHisPaid(inHospDepostPayCallDTO);
                updateCallbackStatus(callbackId, 2, "处理成功");
                // 生成流水账单
                ServicePayBillEntity servicePayBillEntity = new ServicePayBillEntity();
                servicePayBillEntity.setBillType(ServiceBillTypeEnum.PAY_BILL.getValue());
                servicePayBillEntity.setStatus(ServicePayBillStatusEnum.PAID.getValue());
                servicePayBillEntity.setOrganId(inpatientDepositDetailEntity.getOrganCode());
                servicePayBillEntity.setPayChannel(responseNotifyRestVo.getPayChannel());
                servicePayBillEntity.setTradeTime(responseNotifyRestVo.getPayTime());
                servicePayBillEntity.setTradeNo(responseNotifyRestVo.getTradeNo());
                servicePayBillEntity.setOutTradeNo(responseNotifyRestVo.getOutTradeNo());
                servicePayBillEntity.setTradeStatus(responseNotifyRestVo.getErrCode());
                servicePayBillEntity.setOrderAmount(responseNotifyRestVo.getTotalAmount().doubleValue());
                servicePayBillEntity.setDealAmount(responseNotifyRestVo.getTotalAmount().doubleValue());
                servicePayBillEntity.setDealTradeNo(responseNotifyRestVo.getDealTradeNo());
                // Bill codes come from the config for the deposit's organ code and the ZY system
                // sequence; without a match the bill is inserted without them.
                ServiceMerchantConfigEntity serviceMerchantConfigEntity = serviceMerchantConfigMapper.selectByOrganIdAndSysSeq(inpatientDepositDetailEntity.getOrganCode(), propertiesConstant.getBizSysSeqZY());
                if (null != serviceMerchantConfigEntity) {
                    servicePayBillEntity.setServiceCode(serviceMerchantConfigEntity.getAppCode() + "_" + serviceMerchantConfigEntity.getOrganName() + "_" + serviceMerchantConfigEntity.getBizSysSeq());
                    servicePayBillEntity.setApplyCode(serviceMerchantConfigEntity.getMerchantSeq());
                    servicePayBillEntity.setWorkServiceCode(serviceMerchantConfigEntity.getBizSysSeq());
                    servicePayBillEntity.setAppCode(serviceMerchantConfigEntity.getAppCode());
                }
                servicePayBillMapper.insertSelective(servicePayBillEntity);
            } catch (Exception e) {
                log.error("处理支付回调失败", e);
                updateCallbackStatus(callbackId, 3, "处理失败: " + e.getMessage());
                return;
            }
        } finally {
            // Only the lock is released here; this handler deletes no Redis key.
            if (locked) {
                redisLock.unlock(lockKey);
            }
        }
    }

    @Override
    public void medicalAppointPayCallBack(ResponseNotifyRestVo responseNotifyRestVo) {
        // Medical-appointment order notification. A bad signature or missing config is only logged
        // and the method returns normally. The callback row goes from 0 straight to 2 or 3, since
        // no in-progress status is set.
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
                // Matches the column "orderNumber" to outTradeNo. MyBatis-Plus selectOne fails
                // when more than one row matches, and that exception ends in status 3 via the
                // catch.
                QueryWrapper<MedicalAppointmentInfoEntity> queryWrapper = new QueryWrapper<>();
                queryWrapper.eq("orderNumber", responseNotifyRestVo.getOutTradeNo());
                MedicalAppointmentInfoEntity medicalAppointmentInfoEntity = medicalAppointmentInfoMapper.selectOne(queryWrapper);
                if (null == medicalAppointmentInfoEntity) {
                    log.error("未找到该订单");
                    return;
                }
                // Orders whose method equals the literal "邮寄" move to WAIT_FOR_DELIVERY. Every
                // other method moves to WAITING_FOR_PICK_UP, with a review remark naming the
                // organ's record room as the pick-up place.
                if (Objects.equals("邮寄", medicalAppointmentInfoEntity.getAppointmentMethod())) {
                    medicalAppointmentInfoEntity.setOrderStatus(MedicalAppointmentStatusEnum.WAIT_FOR_DELIVERY.getValue().toString());
                    medicalAppointmentInfoEntity.setRemarks("复印完成即将发货,请您注意消息通知");
                    medicalAppointmentInfoEntity.setOrderRemarks("复印完成即将发货,请您注意消息通知");
                } else {
                    medicalAppointmentInfoEntity.setOrderStatus(MedicalAppointmentStatusEnum.WAITING_FOR_PICK_UP.getValue().toString());
                    medicalAppointmentInfoEntity.setRemarks("请您尽快去医院病案室领取病案");
                    medicalAppointmentInfoEntity.setOrderRemarks("请您尽快去医院病案室领取病案");
                    medicalAppointmentInfoEntity.setReviewRemarks("自提地点:" + medicalAppointmentInfoEntity.getOrganName() + "病案室");
                }
                // The update reuses the lookup wrapper, so it applies to the rows matched by order
                // number.
                medicalAppointmentInfoMapper.update(medicalAppointmentInfoEntity, queryWrapper);

                updateCallbackStatus(callbackId, 2, "处理成功");

                // 生成流水账单
                ServicePayBillEntity servicePayBillEntity = new ServicePayBillEntity();
                servicePayBillEntity.setBillType(ServiceBillTypeEnum.PAY_BILL.getValue());
                servicePayBillEntity.setStatus(ServicePayBillStatusEnum.PAID.getValue());
                // appCode is a fixed literal here, and the service codes below come from the
                // config under the ZY system sequence rather than the BF sequence used for the
                // signature.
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
     * Builds the HIS deposit request. flowNo is outTradeNo, respmsg.orderid is dealTradeNo, and
     * the amount is the notified total as text. The postransNo has 12 pipe-separated fields, built
     * like the outpatient one but starting with an upper-case channel and using the notified
     * total.
     */
    private FrontRequest<DepositReq> buildDepositReq(InpatientDepositDetailEntity inpatientDepositDetailEntity,
                                                     ResponseNotifyRestVo responseNotifyRestVo) {
        FrontRequest<DepositReq> frontRequest = new FrontRequest<>();
        DepositReq depositReq = new DepositReq();
        String hospAreaCode = cacheService.getHospAreaCode(inpatientDepositDetailEntity.getOrganCode());
        depositReq.setHospAreaCode(hospAreaCode);
        depositReq.setPayChannel(responseNotifyRestVo.getPayChannel());
        // inHospNo is set twice; the admission number set two lines later is the value sent.
        depositReq.setInHospNo(inpatientDepositDetailEntity.getUserId());
        depositReq.setFlowNo(responseNotifyRestVo.getOutTradeNo());
        depositReq.setInHospNo(inpatientDepositDetailEntity.getAdmissionNo());
        depositReq.setName(inpatientDepositDetailEntity.getPatientName());
        DepositRespmsg depositRespmsg = new DepositRespmsg();
        depositRespmsg.setOrderid(responseNotifyRestVo.getDealTradeNo());
        // accDate is the server's current time from DateUtil.now, not the notification's payTime.
        depositRespmsg.setAccDate(DateUtil.now());
        depositReq.setRespmsg(depositRespmsg);
        depositReq.setVisitId(inpatientDepositDetailEntity.getVisitId());
        depositReq.setAmount(Convert.toStr(responseNotifyRestVo.getTotalAmount()));
        depositReq.setAdmID(inpatientDepositDetailEntity.getPatientOrganId());
        StringBuffer buf1 = new StringBuffer();
        Date payTime = responseNotifyRestVo.getPayTime();
        String successTime = DateUtils.dateToFullString(payTime);
        // Same offsets as in outpatientPaymentCallBack: date from characters 0 to 9, time from
        // index 11 on.
        String successTimeDateStr = successTime.substring(0, 10);
        String successTimeStr = successTime.substring(11);
        String postTransNo = buf1.append("WECHAT|")
                .append("微信支付|")
                .append("YOUR_WX_APPID")
                .append("|").append(Convert.toStr(responseNotifyRestVo.getTotalAmount()))
                .append("|").append(successTimeDateStr)
                .append("|").append(successTimeStr)
                .append("|").append("WXZF|")
                .append("YOUR_MCH_ID|")
                .append("YOUR_WX_APPID")
                .append("|").append(responseNotifyRestVo.getDealTradeNo())
                .append("|").append(responseNotifyRestVo.getTradeNo())
                .append("|").append("WXZF")
                .toString();
        depositReq.setPostransNo(postTransNo);
        depositReq.setRetstr(JSONObject.toJSONString(responseNotifyRestVo));
        frontRequest.setTransactionId(Convert.toStr(snowflakeIdWorker.nextId()));
        frontRequest.setBody(depositReq);
        return frontRequest;
    }

    /**
     * Builds a guide entry with a new snowflake id and the remark from the HIS response data as
     * guide text. Patient, card, user and organ fields are copied from the outpatient order, and
     * create and update times share one timestamp.
     */
    private OpGuideEntity buildOpGuideEntity
            (OpBusinessOrderEntity opBusinessOrderEntity, GatewayResponse
                    <ComfirmPayNewRes> gatewayResponse) {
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
     * 组装请求his入参
     *
     * @param opBusinessOrderEntity
     * @param opRechargePaymentOrderEntity
     * @param responseNotifyRestVo
     * @return
     */
    public FrontRequest<ComfirmPayNewReq> buildComfirmPayNewReq(OpBusinessOrderEntity opBusinessOrderEntity,
                                                                OpRechargePaymentOrderEntity opRechargePaymentOrderEntity,
                                                                ResponseNotifyRestVo responseNotifyRestVo) {
        // Outpatient confirmation for the HIS. id is the order's admIds, and preSettlementNo is
        // the receiptId the order held before payment. Amount is the order's money, but
        // respmsg.payment is the recharge order's dealMoney, so the two can differ.
        ComfirmPayNewReq comfirmPayNewReq = new ComfirmPayNewReq();
        comfirmPayNewReq.setId(opBusinessOrderEntity.getAdmIds());
        comfirmPayNewReq.setAmount(opBusinessOrderEntity.getMoney().toString());
        comfirmPayNewReq.setPaychannel(responseNotifyRestVo.getPayChannel());
        comfirmPayNewReq.setFlowNo(responseNotifyRestVo.getTradeNo());
        comfirmPayNewReq.setPreSettlementNo(opBusinessOrderEntity.getReceiptId());
        comfirmPayNewReq.setCardNo(opBusinessOrderEntity.getCardNo());
        comfirmPayNewReq.setPatientId(opBusinessOrderEntity.getPatientId());
        String hospAreaCode = cacheService.getHospAreaCode(opBusinessOrderEntity.getOrganCode());
        comfirmPayNewReq.setHospAreaCode(hospAreaCode);
        ComfirmPayNewReqMsg comfirmPayNewReqMsg = new ComfirmPayNewReqMsg();
        comfirmPayNewReqMsg.setPosid(responseNotifyRestVo.getTradeNo());
        comfirmPayNewReqMsg.setOrderid(opBusinessOrderEntity.getOutPatientId());
        comfirmPayNewReqMsg.setPayment(opRechargePaymentOrderEntity.getDealMoney().toString());
        comfirmPayNewReqMsg.setAccdate(DateUtils.dateToFullString(responseNotifyRestVo.getPayTime()));
        comfirmPayNewReq.setRespmsg(comfirmPayNewReqMsg);
        // iptOtpNo is outTradeNo, and postransNo and retstr are read from the notification, so the
        // caller must have set them first.
        comfirmPayNewReq.setIptOtpNo(responseNotifyRestVo.getOutTradeNo());
        comfirmPayNewReq.setPostransNo(responseNotifyRestVo.getPostransNo());
        comfirmPayNewReq.setRetstr(responseNotifyRestVo.getRetstr());
        FrontRequest<ComfirmPayNewReq> gatewayRequest = new FrontRequest<>();
        gatewayRequest.setBody(comfirmPayNewReq);
        gatewayRequest.setTransactionId(String.valueOf(snowflakeIdWorker.nextId()));
        return gatewayRequest;
    }

    /**
     * Returns false for every input, so each caller below always writes its "refund succeeded, HIS
     * callback failed" remark.
     */
    private boolean refundCallBackToHis(ResponseRefundNotifyRestVo
                                                responseRefundNotifyRestVo, String orderNo, String trandNo, String refundSerialNo) {
        return false;
    }

    private void outPatientRepeatCallBackHis(ResponseRefundNotifyRestVo
                                                     responseNotifyRestVo, OpBusinessOrderEntity opBusinessOrderEntity, OpRechargePaymentOrderEntity
                                                     opRechargePaymentOrderEntity, String refundSerialNo) {
        // Marks the outpatient order with the failure remark and saves the whole order by primary
        // key.
        boolean flag = refundCallBackToHis(responseNotifyRestVo, opBusinessOrderEntity.getOutPatientId(), opRechargePaymentOrderEntity.getPayBillNo(), refundSerialNo);
        if (!flag) {
            opBusinessOrderEntity.setRemark("退款成功，回调his失败");
            opBusinessOrderEntityMapper.updateByPrimaryKey(opBusinessOrderEntity);
        }

    }

    private void inHospRepeatCallBackHis(ResponseRefundNotifyRestVo
                                                 responseNotifyRestVo, InpatientDepositDetailEntity inpatientDepositDetailEntity, String
                                                 trandNo, String refundSerialNo) {
        // Same for a deposit detail: the order sequence is the order number, and trandNo is passed
        // through as given.
        boolean flag = refundCallBackToHis(responseNotifyRestVo, inpatientDepositDetailEntity.getOrderSeq(), trandNo, refundSerialNo);
        if (!flag) {
            inpatientDepositDetailEntity.setRemark("退款成功，回调his失败");
            inpatientDepositDetailEntityMapper.updateByPrimaryKey(inpatientDepositDetailEntity);
        }
    }

    private void appointRepeatCallBackHis(ResponseRefundNotifyRestVo
                                                  responseNotifyRestVo, AppointmentRecordEntity appointmentRecordEntity, String serialNo) {
        // Same for an appointment: sysAppointmentId and payTransationId identify it, and the
        // remark is saved with a selective update.
        boolean flag = refundCallBackToHis(responseNotifyRestVo, appointmentRecordEntity.getSysAppointmentId(), appointmentRecordEntity.getPayTransationId(), serialNo);
        if (!flag) {
            appointmentRecordEntity.setRemark("退款成功，回调his失败");
            appointmentRecordMapper.updateByPrimaryKeySelective(appointmentRecordEntity);
        }
    }

    /**
     * 快速预判
     *
     * @param request
     * @return
     */
    private boolean isCallbackProcessed(ResponseNotifyRestVo request) {
        // Returns true when the notification should be skipped. With no row for the trade number,
        // it inserts one in status 0 and returns false. If a concurrent insert wins, the
        // DuplicateKeyException returns true. An existing row counts as processed only in status 2
        // or 3, so statuses 0 and 1 let processing continue.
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

    /**
     * 2 is success and 3 is failure; both are final, so a failed callback is not reprocessed by a
     * repeat notification.
     */
    private boolean isProcessedStatus(int status) {
        return status == 2 || status == 3;
    }

    private PaymentCallback buildCallbackEntity(ResponseNotifyRestVo request) {
        // The row id is the tradeNo and orderId is the dealTradeNo. It starts in status 0 with the
        // full notification stored as JSON.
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

    private void updateCallbackStatus(String callbackId, int status, String remark) {
        // Reloads the row by id and rewrites status and remark. A missing row is a silent no-op.
        PaymentCallback callback = paymentCallbackMapper.selectById(callbackId);
        if (null != callback) {
            callback.setStatus(status);
            callback.setRemark(remark);
            paymentCallbackMapper.updateById(callback);
        }
    }
}
