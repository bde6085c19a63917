/*
 * Handles payment-platform success notifications for four kinds of order: same-day registration,
 * advance appointment, outpatient fees and inpatient deposits. Each callback loads the local order
 * by the notification's out trade number, records the payment and moves the order to a
 * waiting-for-his status. It then calls the his API to confirm and, on success, inserts a paid
 * ServicePayBillEntity row. The two registration callbacks guard on WAIT_PAY status plus a
 * per-order Redis setnx lock, so a repeated notification does not confirm twice. When a same-day
 * registration fails on the his side, dayRegisterFail posts a refund through refund and records
 * whether the refund was accepted.
 */
package com.tormeria.wisdommedical.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tormeria.framework.response.BaseResponse;
import com.tormeria.his.api.AppointApi;
import com.tormeria.his.api.OutpatientPaymentApi;
import com.tormeria.his.pojo.vo.appoint.MakeAnAppointmentNewReqDTO;
import com.tormeria.his.pojo.vo.appoint.MakeAnAppointmentNewResVO;
import com.tormeria.his.pojo.vo.appoint.PayRegistrationMsg;
import com.tormeria.his.pojo.vo.appoint.PayRegistrationReq;
import com.tormeria.his.pojo.vo.appoint.PreAnAppointmentNewReqDTO;
import com.tormeria.his.pojo.vo.appoint.PreAnAppointmentNewResVO;
import com.tormeria.his.pojo.vo.base.FrontRequest;
import com.tormeria.his.pojo.vo.base.FrontResponse;
import com.tormeria.his.pojo.vo.base.GatewayRequest;
import com.tormeria.his.pojo.vo.base.GatewayResponse;
import com.tormeria.his.pojo.vo.hospitalization.DepositRes;
import com.tormeria.his.pojo.vo.outpatient.ComfirmPayNewReq;
import com.tormeria.his.pojo.vo.outpatient.ComfirmPayNewRes;
import com.tormeria.his.pojo.vo.outpatient.ComfirmPayPreNewReq;
import com.tormeria.his.pojo.vo.outpatient.PreComfirePayRes;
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
import com.tormeria.wisdommedical.model.InpatientDepositDetailEntity;
import com.tormeria.wisdommedical.model.OpBusinessOrderEntity;
import com.tormeria.wisdommedical.model.OpGuideEntity;
import com.tormeria.wisdommedical.model.OpRechargePaymentOrderEntity;
import com.tormeria.wisdommedical.model.ServicePayBillEntity;
import com.tormeria.wisdommedical.pojo.dto.InHospDepostPayCallDTO;
import com.tormeria.wisdommedical.pojo.paymentPlatforms.dto.PaymentResultsDTO;
import com.tormeria.wisdommedical.pojo.vo.PayPlatformCallBackVoRes;
import com.tormeria.wisdommedical.pojo.vo.RequestPaymentRefundVO;
import com.tormeria.wisdommedical.pojo.vo.RequestRefundOrderVoReq;
import com.tormeria.wisdommedical.pojo.vo.ResponseNotifyRestVo;
import com.tormeria.wisdommedical.pojo.vo.ResponseRefundNotifyRestVo;
import com.tormeria.wisdommedical.pojo.vo.repsvo.PaymentCallRepVo;
import com.tormeria.wisdommedical.service.AppointmentService;
import com.tormeria.wisdommedical.service.InHospitalService;
import com.tormeria.wisdommedical.service.PayCallBackService;
import com.tormeria.wisdommedical.service.PushService;
import com.tormeria.wisdommedical.util.DateUtils;
import com.tormeria.wisdommedical.util.GetUserInfoUtil;
import com.tormeria.wisdommedical.util.HttpKit;
import com.tormeria.wisdommedical.util.PayUtil;
import com.tormeria.wisdommedical.util.SdyPayUtils;
import com.tormeria.wisdommedical.util.SignUtil;
import com.tormeria.wisdommedical.util.SnowflakeIdWorker;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.amqp.rabbit.core.RabbitTemplate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.task.TaskExecutor;
import org.springframework.stereotype.Service;

import redis.clients.jedis.JedisCluster;

@Service
public class PayCallBackServiceImpl implements PayCallBackService {
    private static final Logger log = LoggerFactory.getLogger(PayCallBackServiceImpl.class);

    public static final String ACCEPT_REQUEST="0";

    /**
     * Order status stored on every newly inserted appointment pay order; saveAppointmentPayorder
     * turns it into a Byte, so it must stay a valid byte literal.
     */
    public static final String PAY_SUCCESS="3";

    /**
     * Success flag placed in the PayRegistrationMsg that appointRegisGateway attaches to the
     * registration request.
     */
    public static final String SUCCESS = "Y";

    /**
     * Code that dayAppointmentCallBack requires on both his responses (pre-pay and confirm). Any
     * other code, or a null response, sends the order to dayRegisterFail and a refund.
     */
    public static final String HIS_SUCCESS = "1";

    public static final byte TO_BE_PAID = 0;
    /**
     * Pay status written onto the recharge order when the outpatient callback marks it paid.
     */
    public static final byte PAID = 1;

    /**
     * Lifetime in seconds given to the callback lock key. The key is never deleted here, so a
     * second notification for the same order within 300 seconds finds the lock held. After the key
     * lapses, the WAIT_PAY status check alone stops a late repeat.
     */
    private static final long REDIS_LOCK_TIMEOUT = 300;
    @Autowired
    private PayUtil payUtil;

    @Autowired
    private RabbitTemplate rabbitTemplate;

    @Autowired
    private JedisCluster jedisCluster;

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

    @Autowired
    private ScheduleRecordMapper scheduleRecordMapper;

    @Autowired
    private BusinessResultMapper businessResultMapper;

    @Autowired
    private PushService pushService;

    @Autowired
    private TaskExecutor taskExecutor;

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
    private AppointmentService appointmentService;

    @Autowired
    private AppointmentServiceImpl appointmentServiceimpl;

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


    /**
     * applyCode sent on refund requests and stored on every pay bill row this class writes.
     */
    public static final String APPCODE = "SDFYY";




    /**
     * Same-day registration callback. The pay order is saved first, then the status and lock guard
     * runs and the record is moved to WAIT_HIS_CONFIRM. Next come the his pre-pay call and the his
     * confirm call, with the confirm request and response stored in a business result row. Failure
     * at either his step ends in dayRegisterFail. Success updates the record and pay order, writes
     * the bill and pushes a message asynchronously.
     */
    @Override
    public void dayAppointmentCallBack(ResponseNotifyRestVo responseNotifyRestVo) throws AppointmentException {
        log.info("当日挂号支付回调responseNotifyRestVo: "+ JSON.toJSONString(responseNotifyRestVo.toString()));
        String sysAppointmentId = responseNotifyRestVo.getOutTradeNo();
        // The out trade number sent to the payment platform is the system appointment id, so it
        // finds the registration record directly.
        AppointmentRecordEntity appointmentRecordEntity = appointmentRecordMapper.selectBySysAppointId(sysAppointmentId);
        // Runs before the status guard, so even a repeated notification reaches the duplicate
        // check in saveAppointmentPayorder. The returned entity is the one that
        // updateAppointmentPayorder fills in later with the his result.
        AppointmentPayorderEntity payOrderEntity = saveAppointmentPayorder(responseNotifyRestVo, appointmentRecordEntity);

		// 只处理待支付状态的记录
		if (AppointmentStatusEnum.WAIT_PAY.getValue() != appointmentRecordEntity.getAppointStatus().intValue()
                || !acquireCallbackLock("payCallBack:dayAppointment:" + sysAppointmentId))
        {
            // Both conditions matter. The status check drops notifications that arrive after the
            // record has left WAIT_PAY. The lock stops two deliveries that both read WAIT_PAY at
            // the same moment. Because || short-circuits, the lock is only tried while the status
            // is still WAIT_PAY, so finished orders leave no key behind.
            return;
        }
        // 将当前预约挂号记录修改为待his确认
        waitHisConfirm(responseNotifyRestVo, appointmentRecordEntity);

        // Pre-pay request built from the stored patient data: certificate number, patient card
        // number and the his order number still held in appointmentId. The fixed type codes "1",
        // "1" and "2" are passed as they stand.
        PreAnAppointmentNewReqDTO preAnAppointmentNewReqDTO =new PreAnAppointmentNewReqDTO();
        preAnAppointmentNewReqDTO.setHospitalCode(appointmentRecordEntity.getHospitalCode());
        //证件类型
        preAnAppointmentNewReqDTO.setCertNo(appointmentRecordEntity.getPatientIdCard());
        preAnAppointmentNewReqDTO.setCertType("1");
        preAnAppointmentNewReqDTO.setResponseType("1");
        //挂号类型
        preAnAppointmentNewReqDTO.setRegType("2");
        preAnAppointmentNewReqDTO.setOrderNo(appointmentRecordEntity.getAppointmentId());
        preAnAppointmentNewReqDTO.setPID(appointmentRecordEntity.getPatientCardNo());

        //调用his当日预约挂号预支付接口
        log.info("当日挂号预支付请求his入参："+JSON.toJSONString(preAnAppointmentNewReqDTO));
        // A null response or any code other than HIS_SUCCESS refunds and stops. The record then
        // carries the refund status set by dayRegisterFail instead of WAIT_HIS_CONFIRM.
        FrontResponse<PreAnAppointmentNewResVO> preAnAppointmentNewResVOFrontResponse = appointApi.preConfirmNewRegister(preAnAppointmentNewReqDTO);
        log.info("当日挂号预支付请求his出参："+JSON.toJSONString(preAnAppointmentNewResVOFrontResponse));
        if (null == preAnAppointmentNewResVOFrontResponse || !HIS_SUCCESS.equals(preAnAppointmentNewResVOFrontResponse.getCode())) {
            dayRegisterFail(appointmentRecordEntity, responseNotifyRestVo, "his预支付失败,退款");
            return;
        }

        // Confirm request taking the paid amount from the notification and the transaction number
        // from the system appointment id, so the his side can tie the payment to this order.
        MakeAnAppointmentNewReqDTO gatewayRequest = buildDayRegisterParams(appointmentRecordEntity, responseNotifyRestVo);

        log.info("当日挂号支付回调gatewayRequest: "+ JSON.toJSONString(gatewayRequest.toString()));
        // The business result row is inserted before the his confirm call, so the request JSON is
        // kept even if the call throws. The same entity object is updated afterwards with the
        // response.
        BusinessResultEntity businessResultEntity = new BusinessResultEntity();
        businessResultEntity.setChannelCode(appointmentRecordEntity.getChannelCode());
        // The enum value is turned into a String and parsed as a Byte. A value outside -128..127
        // would throw NumberFormatException here, before any his call.
        businessResultEntity.setBusinessType(new Byte(BusinessTypeEnums.PAI_CONFIRM.getValue().toString()));
        // 将入参存入数据库
        businessResultEntity.setHisRequest(JSON.toJSONString(gatewayRequest));
        businessResultMapper.insertSelective(businessResultEntity);
        //调用his当日预约挂号接口
        log.info("当日挂号支付请求his入参："+JSON.toJSONString(gatewayRequest));
        FrontResponse<MakeAnAppointmentNewResVO> dayRegisterGatewayRes =  appointApi.confirmNewRegister(gatewayRequest);
        log.info("当日挂号支付请求his出参："+JSON.toJSONString(dayRegisterGatewayRes));
        // Error code, message and transaction id are filled only when a response came back. The
        // raw response JSON is stored in either case.
        if(null != dayRegisterGatewayRes){
            businessResultEntity.setErrorCode(dayRegisterGatewayRes.getErrCode());
            businessResultEntity.setErrorMsg(dayRegisterGatewayRes.getMessage());
            businessResultEntity.setTransationId(responseNotifyRestVo.getOutTradeNo());
        }
        businessResultEntity.setHisResponse(JSON.toJSONString(dayRegisterGatewayRes));
        // Status 0 is written after every confirm call, whatever its outcome.
        businessResultEntity.setStatus(new Byte("0"));
        businessResultMapper.updateByPrimaryKeySelective(businessResultEntity);
        // Success needs a response, a body and code HIS_SUCCESS. The body is required because the
        // next steps read registerSn, invoiceNo and deptLocDesc from it.
        if (null == dayRegisterGatewayRes || null == dayRegisterGatewayRes.getBody() || !HIS_SUCCESS.equals(dayRegisterGatewayRes.getCode())) {
            dayRegisterFail(appointmentRecordEntity, responseNotifyRestVo, "his挂号确认失败,退款");
            return;
        }
        MakeAnAppointmentNewResVO dayRegisterRes = dayRegisterGatewayRes.getBody();
        // 更新his返回信息 更新当前的挂号id
        updateHisReturnMsg(appointmentRecordEntity, dayRegisterRes);
        // 更新当前的挂号缴费信息
        updateAppointmentPayorder(appointmentRecordEntity, payOrderEntity,dayRegisterRes);
        // Bill row recording the completed payment. Its amounts come from the notification total,
        // not from the record's payAmount.
        ServicePayBillEntity servicePayBillEntity = new ServicePayBillEntity();
        servicePayBillEntity.setBillType(ServiceBillTypeEnum.PAY_BILL.getValue());
        servicePayBillEntity.setStatus(ServicePayBillStatusEnum.PAID.getValue());
        servicePayBillEntity.setAppCode(propertiesConstant.getAppCode());
        servicePayBillEntity.setOrganId(appointmentRecordEntity.getHospitalCode());
        servicePayBillEntity.setWorkServiceCode(responseNotifyRestVo.getServiceCode());
        servicePayBillEntity.setApplyCode(APPCODE);
        servicePayBillEntity.setPayChannel(responseNotifyRestVo.getPayChannel());
        servicePayBillEntity.setTradeTime(responseNotifyRestVo.getPayTime());
        servicePayBillEntity.setOutTradeNo(responseNotifyRestVo.getOutTradeNo());
        // The BigDecimal total becomes a double for the bill, for example 12.50 is stored as 12.5.
        servicePayBillEntity.setOrderAmount(responseNotifyRestVo.getTotalAmount().doubleValue());
        servicePayBillEntity.setDealAmount(responseNotifyRestVo.getTotalAmount().doubleValue());
        servicePayBillEntity.setDealTradeNo(responseNotifyRestVo.getDealTradeNo());
        servicePayBillMapper.insertSelective(servicePayBillEntity);
        // 当日挂号成功的信息推送
        taskExecutor.execute(()->{
            pushService.appointmentSuccessMsgPush(appointmentRecordEntity);
        });
    }

    /**
     * 退款请求
     * @param appointmentRecordEntity 订单信息
     * @param responseNotifyRestVo 微信侧支付流水
     */
    private BaseResponse<String>  appointRefund(AppointmentRecordEntity appointmentRecordEntity,ResponseNotifyRestVo responseNotifyRestVo) {
        // Refund request for the full paid amount: total and refund amount both come from the
        // record's payAmount, so a payAmount of 12.50 refunds 12.50 of 12.50. outTradeNo is the
        // system appointment id and dealTradeNo is the platform's transaction number from the
        // notification, which together identify the original payment.
        RequestRefundOrderVoReq requestRefundOrderVoReq = new RequestRefundOrderVoReq();
        requestRefundOrderVoReq.setPayChannel(appointmentRecordEntity.getPayChannelCode());
        requestRefundOrderVoReq.setMchCode(propertiesConstant.getMchCode());
        requestRefundOrderVoReq.setOutTradeNo(appointmentRecordEntity.getSysAppointmentId());
        requestRefundOrderVoReq.setDealTradeNo(responseNotifyRestVo.getDealTradeNo());
        requestRefundOrderVoReq.setTotalAmount(new BigDecimal(appointmentRecordEntity.getPayAmount()));
        requestRefundOrderVoReq.setRefundAmount(new BigDecimal(appointmentRecordEntity.getPayAmount()));
        // A fresh nonce is made for each refund request.
        requestRefundOrderVoReq.setNonceStr(SignUtil.getNonceStr());
        requestRefundOrderVoReq.setApplyCode(APPCODE);
        requestRefundOrderVoReq.setRefundNotifyUrl(propertiesConstant.getRefundNotifyUrl());
        log.info("当日挂号自动退款请求参数为:{}", JSON.toJSONString(requestRefundOrderVoReq));
        return refund(requestRefundOrderVoReq);
    }

    /**
     * 当日挂号his处理失败：发起退款并记录原因
     */
    private void dayRegisterFail(AppointmentRecordEntity appointmentRecordEntity, ResponseNotifyRestVo responseNotifyRestVo, String remark) {
        // Called only after the record was moved to WAIT_HIS_CONFIRM. A refund is counted as
        // accepted only when a response came back with code "1".
        BaseResponse<String> refundResponse = appointRefund(appointmentRecordEntity, responseNotifyRestVo);
        log.info("当日挂号his处理失败，退款结果:{}", JSON.toJSONString(refundResponse));
        boolean refunded = null != refundResponse && "1".equals(refundResponse.getCode());
        // The record moves to an auto-refund status, or to its failure variant. Neither is
        // WAIT_PAY, so later notifications for this order stop at the status guard.
        appointmentRecordEntity.setAppointStatus(refunded ? AppointmentStatusEnum.LAUNCH_AUTO_REFUND.getValue() : AppointmentStatusEnum.LAUNCH_AUTO_REFUND_FAIL.getValue());
        // On refund failure the remark gets the failure status's display text appended, so it
        // records both the his step that failed and the refund outcome.
        appointmentRecordEntity.setRemark(refunded ? remark : remark + AppointmentStatusEnum.LAUNCH_AUTO_REFUND_FAIL.getDisplay());
        appointmentRecordMapper.updateByPrimaryKeySelective(appointmentRecordEntity);
    }

    /**
     * 获取支付回调处理锁
     */
    private boolean acquireCallbackLock(String lockKey) {
        // setnx returns 1 only to the caller that created the key. Only that caller sets the
        // expiry and proceeds, and every other concurrent caller gets false. The stored value "1"
        // is never read.
        if (jedisCluster.setnx(lockKey, "1") == 1L) {
            jedisCluster.expire(lockKey, (int) REDIS_LOCK_TIMEOUT);
            return true;
        }
        return false;
    }

    /**
     * 退款请求
     * @param appointmentRecordEntity 订单信息
     */
    private BaseResponse<String>  appointnewRefund(AppointmentRecordEntity appointmentRecordEntity) throws Exception {
        RequestPaymentRefundVO requestPaymentRefundVO = new RequestPaymentRefundVO();
        PaymentResultsDTO paymentResultsDTO = SdyPayUtils.paymentRefund(requestPaymentRefundVO);
        log.info("退款返回参数："+ JSON.toJSONString(paymentResultsDTO));
        // A null result from the payment utility maps to an error response. Otherwise the platform
        // refund id is returned as the success data.
        if(Objects.isNull(paymentResultsDTO)){
            return BaseResponse.error("退款失败");
        }
        return BaseResponse.success(paymentResultsDTO.getTsRefundId());
    }

    /**
     * 退款请求
     * @param requestRefundOrderVoReq 订单信息
     */
    private BaseResponse<String>  refund(RequestRefundOrderVoReq requestRefundOrderVoReq) {
        // Posts the request as JSON to the configured refund URL and maps the reply body onto
        // BaseResponse. Network and parse exceptions are caught and turned into BaseResponse.error
        // with the exception message, so callers always get a response object instead of an
        // exception.
        try {
            String body = HttpKit.jsonPost(propertiesConstant.getRefundUrl(), JSON.toJSONString(requestRefundOrderVoReq));
            BaseResponse<String> response = JSONObject.toJavaObject(JSONObject.parseObject(body),BaseResponse.class);
            return response;
        } catch (Exception e) {
            log.error("退款请求失败，原因是:{}", e.getMessage());
            return BaseResponse.error(e.getMessage());
        }
    }

    /**
     * 当日挂号 以及 预约挂号 保存支付结果
     * @param responseNotifyRestVo
     * @param appointmentRecordEntity
     * @return
     */
    private AppointmentPayorderEntity saveAppointmentPayorder(ResponseNotifyRestVo responseNotifyRestVo, AppointmentRecordEntity appointmentRecordEntity) {
        // 同一笔交易重复回调时不再新增支付记录
        AppointmentPayorderEntity savedPayOrder = appointmentPayOrderMapper.selectBySysAppointmentId(appointmentRecordEntity.getSysAppointmentId());
        // A stored pay order is reused only when its dealSeq equals this notification's
        // dealTradeNo. For example, a repeat notification with trade number T1 against a stored T1
        // returns the stored row. A missing row, or a stored row with a different trade number,
        // leads to a new insert.
        if (null != savedPayOrder && null != savedPayOrder.getDealSeq() && savedPayOrder.getDealSeq().equals(responseNotifyRestVo.getDealTradeNo())) {
            return savedPayOrder;
        }
        AppointmentPayorderEntity payOrderEntity = new AppointmentPayorderEntity();
        payOrderEntity.setDealSeq(responseNotifyRestVo.getDealTradeNo());
        payOrderEntity.setBizSysSeq(responseNotifyRestVo.getServiceCode());
        payOrderEntity.setPaymentTime(responseNotifyRestVo.getPayTime());
        // A new pay order is stored as already paid. Its amount is taken from the record's
        // payAmount rather than the notification total, and bizDealSeq is a new snowflake id.
        payOrderEntity.setOrderStatus(new Byte(PAY_SUCCESS));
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
     * 更新挂号支付订单表
     *
     * @param appointmentRecordEntity
     * @param payOrderEntity
     * @param dayRegisterRes
     */
    private void updateAppointmentPayorder(AppointmentRecordEntity appointmentRecordEntity, AppointmentPayorderEntity payOrderEntity, MakeAnAppointmentNewResVO dayRegisterRes) {
        // Fills the pay order with the his confirm result serialized as JSON and copies the pay
        // channel code into paymentSeq. It then updates the row by primary key, so payOrderEntity
        // must be the row returned by saveAppointmentPayorder.
        payOrderEntity.setUserId(appointmentRecordEntity.getUserId());
        payOrderEntity.setHospitalCode(appointmentRecordEntity.getHospitalCode());
        payOrderEntity.setBusinessByToDay(JSON.toJSONString(dayRegisterRes));
        payOrderEntity.setChannelCode(appointmentRecordEntity.getChannelCode());
        payOrderEntity.setPatientId(appointmentRecordEntity.getPatientId());
        payOrderEntity.setPaymentSeq(appointmentRecordEntity.getPayChannelCode());
        appointmentPayOrderMapper.updateByPrimaryKey(payOrderEntity);
    }

    /**
     * 更新医院回调信息
     *
     * @param appointmentRecordEntity
     * @param dayRegisterRes
     */
    private void updateHisReturnMsg(AppointmentRecordEntity appointmentRecordEntity, MakeAnAppointmentNewResVO dayRegisterRes) {
        // Marks the registration as paid and replaces appointmentId with the his registerSn and
        // receptId with the invoice number. These values must come from a successful confirm body.
        appointmentRecordEntity.setAppointStatus(AppointmentStatusEnum.PAY.getValue());
        appointmentRecordEntity.setAppointmentId(dayRegisterRes.getRegisterSn());
        appointmentRecordEntity.setReceptId(dayRegisterRes.getInvoiceNo());
        //科室地址及描述
        appointmentRecordEntity.setAdmAddress(dayRegisterRes.getDeptLocDesc());
        appointmentRecordEntity.setRemark("支付成功，his挂号确认成功");
        // 回调成功后，将当日挂号订单收款确认 返回的receiptId记录下来
        log.info("当日挂号支付保存his返回receiptId订单:"+ JSON.toJSONString(appointmentRecordEntity));
        appointmentRecordMapper.updateByPrimaryKeySelective(appointmentRecordEntity);
    }

    /**
     * 更新状态待his回调确认
     *
     * @param responseNotifyRestVo
     * @param appointmentRecordEntity
     */
    private void waitHisConfirm(ResponseNotifyRestVo responseNotifyRestVo, AppointmentRecordEntity appointmentRecordEntity) {
        // The pay time is stored as a formatted string. The channel is stored both as its display
        // name from PayChannelEnum and as the raw code, which appointRefund later sends back to
        // the refund API.
        appointmentRecordEntity.setPayAccdate(DateUtils.dateToString(responseNotifyRestVo.getPayTime(),"yyyy-MM-dd HH:mm:ss"));
        appointmentRecordEntity.setPayChannel(PayChannelEnum.getDisplay(responseNotifyRestVo.getPayChannel()));
        appointmentRecordEntity.setPayChannelCode(responseNotifyRestVo.getPayChannel());
        // Leaving WAIT_PAY here is what lets the status guard turn away later notifications once
        // the lock key has expired.
        appointmentRecordEntity.setAppointStatus(AppointmentStatusEnum.WAIT_HIS_CONFIRM.getValue());
        appointmentRecordEntity.setRemark(AppointmentStatusEnum.WAIT_HIS_CONFIRM.getDisplay());
        log.info("预约挂号支付成功，待his确认："+ JSON.toJSONString(appointmentRecordEntity));
        appointmentRecordMapper.updateByPrimaryKeySelective(appointmentRecordEntity);
    }

    /**
     * 构建当日挂号请求参数
     *
     * @param appointmentRecordEntity
     * @param responseNotifyRestVo
     * @return
     */
    private MakeAnAppointmentNewReqDTO buildDayRegisterParams(AppointmentRecordEntity appointmentRecordEntity, ResponseNotifyRestVo responseNotifyRestVo) {
        // ownCost is built by string concatenation of the BigDecimal total, which keeps its scale:
        // 12.50 becomes "12.50". The order number is the his order number still stored in
        // appointmentId at this point.
        MakeAnAppointmentNewReqDTO payRegistrationReq = new MakeAnAppointmentNewReqDTO();
        //医院编码
        payRegistrationReq.setHospitalCode(appointmentRecordEntity.getHospitalCode());
        payRegistrationReq.setResponseType("1");
        payRegistrationReq.setRegType("2");
        payRegistrationReq.setOwnPayType("3");
        payRegistrationReq.setOwnCost(responseNotifyRestVo.getTotalAmount()+"");
        payRegistrationReq.setOrderNo(appointmentRecordEntity.getAppointmentId());
        payRegistrationReq.setOwnPayTransNo(appointmentRecordEntity.getSysAppointmentId());
        return payRegistrationReq;

    }

    /**
     * 预约挂号回调实体类
     *
     * @param appointmentRecordEntity
     * @param repVo
     * @return
     */
    private GatewayRequest<PayRegistrationReq> appointRegisGateway(AppointmentRecordEntity appointmentRecordEntity, PaymentCallRepVo repVo) {
        // Wraps a PayRegistrationReq in a GatewayRequest. The platform pay flow number is used as
        // the message order id, the registration fee comes from the record's payAmount, and each
        // call gets a new snowflake transaction id.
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
     * Advance-appointment callback. It follows the same save, guard and wait-for-his steps as the
     * same-day callback, but under its own lock prefix, and hands the his work to
     * AppointmentService.payAppointmentPayToHis.
     */
    @Override
    public void appointmentCallBack(ResponseNotifyRestVo responseNotifyRestVo) throws AppointmentException {
        log.info("预约挂号支付回调responseNotifyRestVo: "+ responseNotifyRestVo.toString());
        String sysAppointmentId = responseNotifyRestVo.getOutTradeNo();
        log.info("支付成功------>{}",sysAppointmentId);
        AppointmentRecordEntity appointmentRecordEntity = appointmentRecordMapper.selectBySysAppointId(sysAppointmentId);
        log.info("支付成功------>{}",appointmentRecordEntity);
        AppointmentPayorderEntity payOrderEntity = this.saveAppointmentPayorder(responseNotifyRestVo,appointmentRecordEntity);

        if (AppointmentStatusEnum.WAIT_PAY.getValue() != appointmentRecordEntity.getAppointStatus().intValue()
                || !acquireCallbackLock("payCallBack:appointment:" + sysAppointmentId)) {
            return ;
        }
        // 将当前预约挂号记录修改为待his确认
        this.waitHisConfirm(responseNotifyRestVo,appointmentRecordEntity);

        // Nothing here catches an exception from this call. If it throws, the bill row and the
        // push are skipped and the record stays at the status the service left.
        appointmentService.payAppointmentPayToHis(appointmentRecordEntity, responseNotifyRestVo,payOrderEntity);
        log.info("========>生成账单信息");

        // The bill is written after the his step returns, with the same fields as the same-day
        // registration bill.
        ServicePayBillEntity servicePayBillEntity = new ServicePayBillEntity();
        servicePayBillEntity.setBillType(ServiceBillTypeEnum.PAY_BILL.getValue());
        servicePayBillEntity.setStatus(ServicePayBillStatusEnum.PAID.getValue());
        servicePayBillEntity.setAppCode(propertiesConstant.getAppCode());
        servicePayBillEntity.setOrganId(appointmentRecordEntity.getHospitalCode());
        servicePayBillEntity.setWorkServiceCode(responseNotifyRestVo.getServiceCode());
        servicePayBillEntity.setApplyCode(APPCODE);
        servicePayBillEntity.setPayChannel(responseNotifyRestVo.getPayChannel());
        servicePayBillEntity.setTradeTime(responseNotifyRestVo.getPayTime());
        servicePayBillEntity.setOutTradeNo(responseNotifyRestVo.getOutTradeNo());
        servicePayBillEntity.setOrderAmount(responseNotifyRestVo.getTotalAmount().doubleValue());
        servicePayBillEntity.setDealAmount(responseNotifyRestVo.getTotalAmount().doubleValue());
        servicePayBillEntity.setDealTradeNo(responseNotifyRestVo.getDealTradeNo());
        servicePayBillMapper.insertSelective(servicePayBillEntity);

        // 预约挂号成功的信息推送
        taskExecutor.execute(()->{
            pushService.appointmentSuccessMsgPush(appointmentRecordEntity);
        });
    }

    /**
     * Lists appointment records matched by the platform position id and transaction date, limited
     * to the configured organ code.
     */
    @Override
    public List<PayPlatformCallBackVoRes> payPlatformCallBack(String posId, String tranDate) {
        return appointmentRecordMapper.selectByPayPosIdAndDate(posId, tranDate, propertiesConstant.getOrganCode());
    }

    @Override
    public void outpatientPaymentCallBack(ResponseNotifyRestVo responseNotifyRestVo) throws OutpatientPaymentException {
        log.info("缴费支付回调responseNotifyRestVo: "+ responseNotifyRestVo.toString());
        String outPatientId = responseNotifyRestVo.getOutTradeNo();
        OpBusinessOrderEntity opBusinessOrderEntity = opBusinessOrderEntityMapper.selectByOutPatientId(outPatientId);
        OpRechargePaymentOrderEntity opRechargePaymentOrderEntity = opRechargePaymentOrderEntityMapper.selectByOutPatientId(outPatientId);
        // Only an order already PAID is skipped. Any other status, including WAIT_CONFIRM left by
        // an earlier notification, runs the whole flow again.
        if (BusinessOrderStatusEnum.PAID.getValue().equals(opBusinessOrderEntity.getStatus())) {
            return;
        }

        opBusinessOrderEntity.setStatus(BusinessOrderStatusEnum.WAIT_CONFIRM.getValue());
        opBusinessOrderEntityMapper.updateByPrimaryKey(opBusinessOrderEntity);

        // The recharge order records the platform settlement number as dealSeq and the
        // notification's pay time before any his call is made.
        opRechargePaymentOrderEntity.setPayStatus(PAID);//更改支付状态
        opRechargePaymentOrderEntity.setPaymentTime(responseNotifyRestVo.getPayTime());//支付时间
        opRechargePaymentOrderEntity.setUpdateTime(new Date());
        opRechargePaymentOrderEntity.setDealSeq(responseNotifyRestVo.getDealTradeNo());//微信回调的结算流水
        opRechargePaymentOrderEntity.setRemark("已支付");
        log.info("更新支付信息，参数为opRechargePaymentOrderEntity：{}", opRechargePaymentOrderEntity);
        opRechargePaymentOrderEntityMapper.updateByPrimaryKey(opRechargePaymentOrderEntity);

        // The pre-pay request identifies the visit by the order's admId and the patient by ID card
        // and name.
        FrontRequest<ComfirmPayPreNewReq> param =new FrontRequest<>();
        ComfirmPayPreNewReq comfirmPayPreNewReq=new ComfirmPayPreNewReq();
        comfirmPayPreNewReq.setHospitalCode(opBusinessOrderEntity.getHospitalCode());
        comfirmPayPreNewReq.setOrderNo(opBusinessOrderEntity.getAdmId());
        comfirmPayPreNewReq.setMdtrtCertNo(opBusinessOrderEntity.getIdCard());
        comfirmPayPreNewReq.setPsnName(opBusinessOrderEntity.getPatientName());
        comfirmPayPreNewReq.setResponseType("1");

        param.setBody(comfirmPayPreNewReq);

        //预支付
        log.info("门诊预支付IN===》{}", JSON.toJSONString(param));
        FrontResponse<PreComfirePayRes> preComfirePayResFrontResponse = outpatientPaymentApi.pendingPayItems(param);
        log.info("门诊预支付OUT===》{}", JSON.toJSONString(preComfirePayResFrontResponse));
        // Stops when the body is null or the code is "0". The business order then stays at
        // WAIT_CONFIRM while the recharge order is already marked paid.
        if(preComfirePayResFrontResponse.getBody()==null || "0".equals(preComfirePayResFrontResponse.getCode())){//判断医院接口预支付是否成功
            log.info("门诊预支付失败");
            return ;
        }
        FrontRequest<ComfirmPayNewReq> gatewayRequest =new FrontRequest<>();

        ComfirmPayNewReq comfirmPayNewReq =new ComfirmPayNewReq();
        comfirmPayNewReq.setResponseType("1");
        // The amount sent to his is the order's stored money, not the notification total. The
        // pre-settlement number reuses admId, and the flow number is the out trade number.
        comfirmPayNewReq.setAmount(String.valueOf(opBusinessOrderEntity.getMoney()));
        comfirmPayNewReq.setFlowNo(outPatientId);
        comfirmPayNewReq.setPaychannel("3");
        comfirmPayNewReq.setPreSettlementNo(opBusinessOrderEntity.getAdmId());

        comfirmPayNewReq.setHospitalCode(opBusinessOrderEntity.getHospitalCode());

        gatewayRequest.setBody(comfirmPayNewReq);

        log.info("门诊支付IN===》{}", JSON.toJSONString(gatewayRequest));
        FrontResponse<ComfirmPayNewRes> gatewayResponse = comfirmPayNew(gatewayRequest);
        log.info("门诊支付OUT===》{}", JSON.toJSONString(gatewayResponse));

        // Success needs a non-null body and code "1". On any other result nothing further is
        // written and the order stays at WAIT_CONFIRM.
        if(Objects.nonNull(gatewayResponse.getBody()) && "1".equals(gatewayResponse.getCode())){

            String receiptId = gatewayResponse.getBody().getReceiptId();
            opBusinessOrderEntity.setReceiptId(receiptId);

            // The success message is pushed only for orders from the USER_APPLETS channel, and it
            // carries the formatted pay time.
            if(ChannelEnum.USER_APPLETS.getValue().equals(opBusinessOrderEntity.getChannelCode())){
                taskExecutor.execute(()->{
                    pushService.outPatientSuccessMsgPush(opBusinessOrderEntity, DateUtils.dateToFullString(responseNotifyRestVo.getPayTime()));
                });
            }

            if (Objects.isNull(gatewayResponse.getBody()) || "0".equals(gatewayResponse.getCode())) {
                log.info("门诊支付失败");
                return;
            }

            // The receipt id set above is persisted together with the PAID status in this single
            // primary-key update.
            opBusinessOrderEntity.setStatus(BusinessOrderStatusEnum.PAID.getValue());
            opBusinessOrderEntity.setPayTime(responseNotifyRestVo.getPayTime());

            opBusinessOrderEntity.setRemark("已支付");
            opBusinessOrderEntityMapper.updateByPrimaryKey(opBusinessOrderEntity);

            ServicePayBillEntity servicePayBillEntity = new ServicePayBillEntity();
            servicePayBillEntity.setBillType(ServiceBillTypeEnum.PAY_BILL.getValue());
            servicePayBillEntity.setStatus(ServicePayBillStatusEnum.PAID.getValue());
            servicePayBillEntity.setAppCode(propertiesConstant.getAppCode());
            // The organ id comes from configuration rather than from the order, unlike the
            // registration bills, which use the record's hospital code.
            servicePayBillEntity.setOrganId(propertiesConstant.getOrganCode());
            servicePayBillEntity.setWorkServiceCode(responseNotifyRestVo.getServiceCode());
            servicePayBillEntity.setApplyCode(APPCODE);
            servicePayBillEntity.setPayChannel(responseNotifyRestVo.getPayChannel());
            servicePayBillEntity.setTradeTime(responseNotifyRestVo.getPayTime());
            servicePayBillEntity.setOutTradeNo(responseNotifyRestVo.getOutTradeNo());
            servicePayBillEntity.setOrderAmount(responseNotifyRestVo.getTotalAmount().doubleValue());
            servicePayBillEntity.setDealAmount(responseNotifyRestVo.getTotalAmount().doubleValue());
            servicePayBillEntity.setDealTradeNo(responseNotifyRestVo.getDealTradeNo());
            servicePayBillMapper.insertSelective(servicePayBillEntity);
        }

    }

    @Override
    public void inHospDepositPayCallBack(ResponseNotifyRestVo responseNotifyRestVo) throws InHospitalException {
        log.info("住院充值支付回调responseNotifyRestVo: "+ responseNotifyRestVo.toString());

        InpatientDepositDetailEntity inpatientDepositDetailEntity = inpatientDepositDetailEntityMapper.selectByOrderSeq(responseNotifyRestVo.getOutTradeNo());
        log.info("门诊详情表数据===---》{}",inpatientDepositDetailEntity);
        // The enum value is narrowed to a byte and boxed so that equals can compare it with the
        // stored status. Only a PAID deposit is skipped.
        if (Byte.valueOf(BusinessOrderStatusEnum.PAID.getValue().byteValue()).equals(inpatientDepositDetailEntity.getStatus())) {
            return;
        }

        // One DTO serves both updates. Its first state marks the deposit and pay order as
        // WAIT_CONFIRM with the settlement number. It is then overwritten with the receipt id and
        // PAID status for the second update.
        InHospDepostPayCallDTO inHospDepostPayCallDTO = new InHospDepostPayCallDTO();
        inHospDepostPayCallDTO.setPayTime(DateUtils.dateToString(responseNotifyRestVo.getPayTime(),"yyyy-MM-dd HH:mm:ss"));
        inHospDepostPayCallDTO.setRemark("支付回调成功，支付完成");
        inHospDepostPayCallDTO.setOrderSeq(inpatientDepositDetailEntity.getOrderSeq());
        inHospDepostPayCallDTO.setUpdateTime(new Date());
        inHospDepostPayCallDTO.setPayStatus(BusinessOrderStatusEnum.WAIT_CONFIRM.getValue().byteValue());
        inHospDepostPayCallDTO.setInpatientIepositId(String.valueOf(inpatientDepositDetailEntity.getId()));
        inHospDepostPayCallDTO.setPaymentSeq(responseNotifyRestVo.getPayChannel());
        inHospDepostPayCallDTO.setDealSeq(responseNotifyRestVo.getDealTradeNo());
        inpatientDepositDetailEntityMapper.updateByOrderSeq(inHospDepostPayCallDTO);
        inpatientPayorderEntityMapper.updateByInpatientDepositId(inHospDepostPayCallDTO);

        // An exception from the his deposit call propagates. That leaves both rows at WAIT_CONFIRM
        // and writes no bill.
        DepositRes depositRes = inHospitalService.InHospDeposit(inpatientDepositDetailEntity,responseNotifyRestVo);

        inHospDepostPayCallDTO.setReceiptId(depositRes.getReceiptId());
        inHospDepostPayCallDTO.setPayStatus(BusinessOrderStatusEnum.PAID.getValue().byteValue());
        inHospDepostPayCallDTO.setUpdateTime(new Date());
        inHospDepostPayCallDTO.setRemark("已支付，his成功确认");
        inpatientDepositDetailEntityMapper.updateByOrderSeqToHisPaid(inHospDepostPayCallDTO);

        ServicePayBillEntity servicePayBillEntity = new ServicePayBillEntity();
        servicePayBillEntity.setBillType(ServiceBillTypeEnum.PAY_BILL.getValue());
        servicePayBillEntity.setStatus(ServicePayBillStatusEnum.PAID.getValue());
        servicePayBillEntity.setAppCode(propertiesConstant.getAppCode());
        servicePayBillEntity.setOrganId(propertiesConstant.getOrganCode());
        servicePayBillEntity.setWorkServiceCode(responseNotifyRestVo.getServiceCode());
        servicePayBillEntity.setApplyCode(APPCODE);
        servicePayBillEntity.setPayChannel(responseNotifyRestVo.getPayChannel());
        servicePayBillEntity.setTradeTime(responseNotifyRestVo.getPayTime());
        servicePayBillEntity.setOutTradeNo(responseNotifyRestVo.getOutTradeNo());
        servicePayBillEntity.setOrderAmount(responseNotifyRestVo.getTotalAmount().doubleValue());
        servicePayBillEntity.setDealAmount(responseNotifyRestVo.getTotalAmount().doubleValue());
        servicePayBillEntity.setDealTradeNo(responseNotifyRestVo.getDealTradeNo());
        servicePayBillMapper.insertSelective(servicePayBillEntity);
    }

    /**
     * Builds a guide record from the his confirm response's remark and the outpatient order's
     * patient and organ fields. Creation and update time share one timestamp, and the id comes
     * from the snowflake worker.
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
     * 汇总收费
     * @param gatewayRequest
     * @return
     * @throws OutpatientPaymentException
     */
    private FrontResponse<ComfirmPayNewRes> comfirmPayNew(FrontRequest<ComfirmPayNewReq> gatewayRequest) throws OutpatientPaymentException {
        // Logs the confirm request and passes it unchanged to the outpatient payment API; the
        // caller checks the response.
        log.info("门诊收费确认接口,请求his参数 gatewayRequest:{}",gatewayRequest);
        FrontResponse<ComfirmPayNewRes> gatewayResponse = outpatientPaymentApi.comfirmPayNew(gatewayRequest);
        return gatewayResponse;
    }

    /**
     * 退款回调
     * @param responseRefundNotifyRestVo 回调his接口响应体
     * @param orderNo 订单编号
     * @param trandNo 交易流水号
     * @param refundSerialNo 退款流水号
     * @return
     */
    private boolean refundCallBackToHis(ResponseRefundNotifyRestVo responseRefundNotifyRestVo,String orderNo ,String trandNo, String refundSerialNo){
        return false;
    }

    /**
     * 门诊缴费退款回调
     * @param responseNotifyRestVo
     * @param opBusinessOrderEntity
     * @param opRechargePaymentOrderEntity
     */
    private void outPatientRepeatCallBackHis(ResponseRefundNotifyRestVo responseNotifyRestVo,OpBusinessOrderEntity opBusinessOrderEntity,OpRechargePaymentOrderEntity opRechargePaymentOrderEntity,String refundSerialNo) {
        // Reports the refund to his using the outpatient id as the order number and the recharge
        // order's payBillNo as the transaction number. On a false result it writes a remark and
        // updates the whole business order by primary key.
        boolean flag  = refundCallBackToHis(responseNotifyRestVo,opBusinessOrderEntity.getOutPatientId(),opRechargePaymentOrderEntity.getPayBillNo(),refundSerialNo);
        if(!flag){
            opBusinessOrderEntity.setRemark("退款成功，回调his失败");
            opBusinessOrderEntityMapper.updateByPrimaryKey(opBusinessOrderEntity);
        }
    }

    /**
     * 住院充值退款回调
     * @param responseNotifyRestVo
     * @param inpatientDepositDetailEntity
     */
    private void inHospRepeatCallBackHis(ResponseRefundNotifyRestVo responseNotifyRestVo,InpatientDepositDetailEntity inpatientDepositDetailEntity,String trandNo,String refundSerialNo) {
        // Same pattern for inpatient deposits, keyed by the deposit's order sequence. The caller
        // supplies the transaction number, and a false result is recorded in the deposit's remark.
        boolean flag  = refundCallBackToHis(responseNotifyRestVo,inpatientDepositDetailEntity.getOrderSeq(),trandNo,refundSerialNo);
        if(!flag){
            inpatientDepositDetailEntity.setRemark("退款成功，回调his失败");
            inpatientDepositDetailEntityMapper.updateByPrimaryKey(inpatientDepositDetailEntity);
        }
    }

    /**
     * 预约挂号 退款失败信息回调
     * @param responseNotifyRestVo
     * @param appointmentRecordEntity
     */
    private void appointRepeatCallBackHis(ResponseRefundNotifyRestVo responseNotifyRestVo,AppointmentRecordEntity appointmentRecordEntity,String refundSerialNo) {
        // Same pattern for registrations, passing the system appointment id and the stored pay
        // transaction id. A false result is saved through a selective update of the record's
        // remark.
        boolean flag  = refundCallBackToHis(responseNotifyRestVo,appointmentRecordEntity.getSysAppointmentId(),appointmentRecordEntity.getPayTransationId(),refundSerialNo);
        if(!flag){
            appointmentRecordEntity.setRemark("退款成功，回调his失败");
            appointmentRecordMapper.updateByPrimaryKeySelective(appointmentRecordEntity);
        }
    }

}
