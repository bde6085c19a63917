/*
 * Handles signed payment notifications for five kinds of order: same-day registration, advance
 * appointment, nucleic test appointment, outpatient payment and inpatient deposit. Each paid order
 * is then taken through confirmation with the HIS gateway APIs. Every callback first loads the
 * merchant configuration for its business sequence and checks the notification's signature with
 * that configuration's apply key. It then loads the local order by the notification's out trade
 * number, returns early for an order already handled, and records the payment before asking HIS to
 * confirm. On confirmation the order is marked paid and a PAY_BILL row is written; appointments
 * and applet-channel outpatient orders also get a success push on the task executor. The same-day
 * and outpatient paths can request a full refund, signed with the same key, when HIS does not
 * confirm, and separate helpers report a finished refund back to HIS.
 */
package com.tormeria.wisdommedical.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tormeria.framework.response.BaseResponse;
import com.tormeria.his.api.AppointApi;
import com.tormeria.his.api.HisBillApi;
import com.tormeria.his.api.OutpatientPaymentApi;
import com.tormeria.his.pojo.vo.appoint.PayRegistrationMsg;
import com.tormeria.his.pojo.vo.appoint.PayRegistrationReq;
import com.tormeria.his.pojo.vo.appoint.PayRegistrationRes;
import com.tormeria.his.pojo.vo.base.GatewayRequest;
import com.tormeria.his.pojo.vo.base.GatewayResponse;
import com.tormeria.his.pojo.vo.bill.RefundCallBackReq;
import com.tormeria.his.pojo.vo.bill.RefundCallBackRes;
import com.tormeria.his.pojo.vo.hospitalization.DepositRes;
import com.tormeria.his.pojo.vo.outpatient.ComfirmPayNewReq;
import com.tormeria.his.pojo.vo.outpatient.ComfirmPayNewRes;
import com.tormeria.his.pojo.vo.outpatient.request.GetPayRecordRes;
import com.tormeria.his.pojo.vo.outpatient.respmsg.ComfirmPayNewReqMsg;
import com.tormeria.his.pojo.vo.outpatient.response.GetPayRecordReq;
import com.tormeria.wisdommedical.common.constant.ProPropertiesConstant;
import com.tormeria.wisdommedical.common.enums.AppointmentStatusEnum;
import com.tormeria.wisdommedical.common.enums.BusinessTypeEnums;
import com.tormeria.wisdommedical.common.enums.ChannelEnum;
import com.tormeria.wisdommedical.common.enums.DayAppointRefundCodeEnum;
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
import com.tormeria.wisdommedical.model.ServiceMerchantConfigEntity;
import com.tormeria.wisdommedical.model.ServicePayBillEntity;
import com.tormeria.wisdommedical.pojo.dto.InHospDepostPayCallDTO;
import com.tormeria.wisdommedical.pojo.vo.PayPlatformCallBackVoRes;
import com.tormeria.wisdommedical.pojo.vo.RequestRefundOrderVoReq;
import com.tormeria.wisdommedical.pojo.vo.ResponseNotifyRestVo;
import com.tormeria.wisdommedical.pojo.vo.ResponseRefundNotifyRestVo;
import com.tormeria.wisdommedical.pojo.vo.reqvo.RefundOrderVoReq;
import com.tormeria.wisdommedical.service.AppointmentService;
import com.tormeria.wisdommedical.service.IWaitingQueueService;
import com.tormeria.wisdommedical.service.InHospitalService;
import com.tormeria.wisdommedical.service.PayCallBackService;
import com.tormeria.wisdommedical.service.PushService;
import com.tormeria.wisdommedical.util.DateUtils;
import com.tormeria.wisdommedical.util.GetUserInfoUtil;
import com.tormeria.wisdommedical.util.HttpKit;
import com.tormeria.wisdommedical.util.SignUtil;
import com.tormeria.wisdommedical.util.SnowflakeIdWorker;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.task.TaskExecutor;
import org.springframework.stereotype.Service;

/**
 * Spring service bean whose fields are all injected collaborators or constants, so per-callback
 * state travels only through parameters, local entities and database rows. The payment callbacks
 * below share one pattern: configuration lookup, signature check, idempotency guard, a pre-HIS
 * status write, the HIS call, then the pay bill row.
 */
@Service
public class PayCallBackServiceImpl implements PayCallBackService {

    private static final Logger log = LoggerFactory.getLogger(PayCallBackServiceImpl.class);
    /**
     * 状态：0：请求已受理
     */
    public static final String ACCEPT_REQUEST="0";

    /**
     * 状态：3：支付成功
     */
    public static final String PAY_SUCCESS="3";

    /**
     * Sent to HIS as the success flag inside the same-day registration message that
     * buildDayRegisterParams builds.
     */
    public static final String SUCCESS="Y";

    /**
     * Has the same text as the literal "1" that the methods below compare HIS gateway codes and
     * refund response codes against.
     */
    public static final String HIS_SUCCESS="1";

    /**
     * 待缴费
     */
    public static final byte TO_BE_PAID=0;

    /**
     * 已缴费
     */
    public static final byte PAID=1;

    @Autowired
    private AppointmentRecordMapper appointmentRecordMapper;

    @Autowired
    private AppointApi appointApi;

    @Autowired
    private HisBillApi hisBillApi;

    @Autowired
    private ScheduleDetailRecordMapper scheduleDetailRecordMapper;

    /**
     * Supplies fresh numeric ids as text for pay order business sequences, gateway transaction ids
     * and guide record ids; each call to nextId yields a new value.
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
     * Success pushes are handed to this executor, so the callback's database work is finished
     * before a push runs, and a push that throws on the executor thread does not reach the
     * callback's caller.
     */
    @Autowired
    private TaskExecutor taskExecutor;

    @Autowired
    private IWaitingQueueService iWaitingQueueService;

    /**
     * Source of the merchant code, the per-business system sequences (GH, JF, ZY), the refund URL
     * and notify URLs, and the organ code used for gateway requests and pay bills.
     */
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

    /**
     * Looked up by merchant code plus business system sequence at the start of every payment
     * callback; the row's apply key both checks incoming signatures and signs outgoing refund
     * requests.
     */
    @Autowired
    private ServiceMerchantConfigMapper serviceMerchantConfigMapper;

    /**
     * Receives one PAY_BILL row, with status PAID, at the end of each successful payment path,
     * holding the notification's trade numbers, channel, time and amount.
     */
    @Autowired
    private ServicePayBillMapper servicePayBillMapper;

    /**
     * Same-day registration callback. Unlike the advance appointment path, it calls HIS itself
     * and, when HIS is unreachable or rejects the registration, requests a full refund and then
     * throws, so the caller sees the failure.
     */
    @Override
    public void dayAppointmentCallBack(ResponseNotifyRestVo responseNotifyRestVo) throws AppointmentException {
        log.info("当日挂号支付回调responseNotifyRestVo: "+ JSON.toJSONString(responseNotifyRestVo.toString()));
        // The registration business sequence (GH) is shared with the advance appointment and
        // nucleic callbacks, so all three verify with the same apply key.
        ServiceMerchantConfigEntity serviceMerchantConfigEntity = serviceMerchantConfigMapper.selectByMerSeqAndSysSeq(propertiesConstant.getMchCode(), propertiesConstant.getBizSysSeqGH());
        if (null!=serviceMerchantConfigEntity){
            // Every field of the notification is turned into a key/value map and checked against
            // the apply key; a mismatch throws before any row is read or written.
            Map<String, String> params = SignUtil.getKeyAndValue(responseNotifyRestVo);
            if (!SignUtil.checkSign(params, serviceMerchantConfigEntity.getApplyKey())) {
                throw new AppointmentException("验签失败，支付回调信息可能被篡改");
            }

            // The out trade number is the local system appointment id. This path finds the record
            // through selectBySysAppointId, while the advance and nucleic paths parse it as a Long
            // primary key.
            String sysAppointmentId = responseNotifyRestVo.getOutTradeNo();
            AppointmentRecordEntity appointmentRecordEntity = appointmentRecordMapper.selectBySysAppointId(sysAppointmentId);
            // The pay order is saved before the status check, whatever the record's state; a
            // repeated callback of the same trade finds the row it wrote and adds none.
            AppointmentPayorderEntity payOrderEntity = saveAppointmentPayorder(responseNotifyRestVo, appointmentRecordEntity);
            // Only a record still in WAIT_PAY goes on. A repeated callback for a record already
            // moved on returns here silently.
            if(AppointmentStatusEnum.WAIT_PAY.getValue().intValue() != appointmentRecordEntity.getAppointStatus().intValue()){
                return;
            }
            // Must run before the HIS request is built: it copies the pay channel name and code
            // onto the record, and buildDayRegisterParams and appointRefund read those fields
            // back. Its WAIT_HIS_CONFIRM write also makes a later repeat of this notification stop
            // at the status check above.
            waitHisConfirm(responseNotifyRestVo, appointmentRecordEntity);
            //向his确认挂号
            GatewayRequest<PayRegistrationReq> gatewayRequest=buildDayRegisterParams(appointmentRecordEntity,responseNotifyRestVo);
            BusinessResultEntity businessResultEntity = new BusinessResultEntity();
            businessResultEntity.setChannelCode(appointmentRecordEntity.getChannelCode());
            businessResultEntity.setBusinessType(new Byte(BusinessTypeEnums.PAI_CONFIRM.getValue().toString()));
            businessResultEntity.setHisRequest(JSON.toJSONString(gatewayRequest));
            businessResultMapper.insertSelective(businessResultEntity);
            log.info("当日挂号支付请求his入参："+JSON.toJSONString(gatewayRequest));
            // The gateway answer has three outcomes handled below: null (HIS not reached), a code
            // other than "1" (HIS refused) and code "1" (registration confirmed).
            GatewayResponse<PayRegistrationRes> dayRegisterGatewayRes = appointApi.dayPayReg(gatewayRequest);
            log.info("当日挂号支付请求his出参："+JSON.toJSONString(dayRegisterGatewayRes));
            if (null != dayRegisterGatewayRes) {
                businessResultEntity.setErrorCode(dayRegisterGatewayRes.getErrCode());
                businessResultEntity.setErrorMsg(dayRegisterGatewayRes.getMsg());
                businessResultEntity.setTransationId(dayRegisterGatewayRes.getTransactionId());
            }
            businessResultEntity.setHisResponse(JSON.toJSONString(dayRegisterGatewayRes));
            businessResultEntity.setStatus((byte)0);
            businessResultMapper.updateByPrimaryKeySelective(businessResultEntity);
            // HIS could not be reached, so the whole pay amount is refunded. The record becomes
            // LAUNCH_AUTO_REFUND when the refund service answers "1" and LAUNCH_AUTO_REFUND_FAIL
            // otherwise, and the exception is thrown after that status is saved.
            if (null == dayRegisterGatewayRes) {
                log.error("当日挂号支付 dayRegister -> 请求his不通,退款");
                BaseResponse<String> baseResponse = appointRefund(appointmentRecordEntity, responseNotifyRestVo, serviceMerchantConfigEntity);
                // refund returns an error response instead of null or an exception, so its code
                // can be read here directly; "1" is the refund service's accepted code.
                if("1".equals(baseResponse.getCode())){
                    appointmentRecordEntity.setAppointStatus(AppointmentStatusEnum.LAUNCH_AUTO_REFUND.getValue());
                    appointmentRecordEntity.setRemark("请求his不通,退款");
                }else {
                    appointmentRecordEntity.setAppointStatus(AppointmentStatusEnum.LAUNCH_AUTO_REFUND_FAIL.getValue());
                    appointmentRecordEntity.setRemark("请求his不通，退款" + AppointmentStatusEnum.LAUNCH_AUTO_REFUND_FAIL.getDisplay());
                }
                appointmentRecordMapper.updateByPrimaryKeySelective(appointmentRecordEntity);
                throw new AppointmentException("请求his不通,退款");
            } else if (!"1".equals(dayRegisterGatewayRes.getCode())) {
                String remark = DayAppointRefundCodeEnum.getDisplay(Integer.parseInt(dayRegisterGatewayRes.getErrCode()));
                // 请求his失败
                BaseResponse<String> baseResponse = appointRefund(appointmentRecordEntity, responseNotifyRestVo, serviceMerchantConfigEntity);
                if("1".equals(baseResponse.getCode())){
                    appointmentRecordEntity.setAppointStatus(AppointmentStatusEnum.LAUNCH_AUTO_REFUND.getValue());
                    appointmentRecordEntity.setRemark(remark );
                }else {
                    appointmentRecordEntity.setAppointStatus(AppointmentStatusEnum.LAUNCH_AUTO_REFUND_FAIL.getValue());
                    appointmentRecordEntity.setRemark(remark +  AppointmentStatusEnum.LAUNCH_AUTO_REFUND_FAIL.getDisplay());
                }
                appointmentRecordMapper.updateByPrimaryKeySelective(appointmentRecordEntity);
                log.error("当日挂号 dayRegister -> his挂号失败 err_code:{},mag:{}", dayRegisterGatewayRes.getErrCode(), dayRegisterGatewayRes.getMsg());
                throw new AppointmentException(dayRegisterGatewayRes.getMsg());
            }
            // Only a code "1" response reaches this point, so the data is taken as the confirmed
            // registration that carries the HIS receipt id.
            PayRegistrationRes dayRegisterRes = dayRegisterGatewayRes.getData();

            // The record moves to PAY and gets the receipt id before the pay order is updated and
            // the pay bill is written, so an exception in the later steps still leaves the
            // registration confirmed.
            updateHisReturnMsg(appointmentRecordEntity, dayRegisterRes);
            updateAppointmentPayorder(appointmentRecordEntity, payOrderEntity,dayRegisterRes);
            // Pay bill fields come from the verified notification and the GH merchant
            // configuration. The organ is the record's hospital code, while the outpatient and
            // inpatient paths use the configured organ code.
            ServicePayBillEntity servicePayBillEntity=new ServicePayBillEntity();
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
            // Order and deal amounts are both the notification's total amount turned into a
            // double, so the bill shows the platform figure rather than the record's pay amount.
            servicePayBillEntity.setOrderAmount(responseNotifyRestVo.getTotalAmount().doubleValue());
            servicePayBillEntity.setDealAmount(responseNotifyRestVo.getTotalAmount().doubleValue());
            // Service code joins three configuration values with underscores; appCode "app",
            // organName "org" and bizSysSeq "42" give "app_org_42".
            servicePayBillEntity.setServiceCode(serviceMerchantConfigEntity.getAppCode()+"_"+serviceMerchantConfigEntity.getOrganName()+"_"+serviceMerchantConfigEntity.getBizSysSeq());
            servicePayBillEntity.setDealTradeNo(responseNotifyRestVo.getDealTradeNo());
            servicePayBillMapper.insertSelective(servicePayBillEntity);
            // The lambda captures the record as just updated, with status PAY and the receipt id,
            // and the push runs after every database write above.
            taskExecutor.execute(() -> {
                pushService.appointmentSuccessMsgPush(appointmentRecordEntity);
            });
        } else {
            throw new AppointmentException("业务配置信息为空，支付回调失败");
        }
    }

    /**
     * 业务退款
     * @param appointmentRecordEntity
     * @param responseNotifyRestVo
     * @param serviceMerchantConfigEntity
     * @return
     */
    private BaseResponse<String> appointRefund(AppointmentRecordEntity appointmentRecordEntity, ResponseNotifyRestVo responseNotifyRestVo, ServiceMerchantConfigEntity serviceMerchantConfigEntity) {
        // Builds a full refund for a same-day registration: total and refund amount both come from
        // the record's pay amount. The channel comes from the pay channel code that waitHisConfirm
        // stored, and the deal trade number comes from the notification; the result is then signed
        // and posted.
        RequestRefundOrderVoReq requestRefundOrderVoReq = new RequestRefundOrderVoReq();
        requestRefundOrderVoReq.setPayChannel(appointmentRecordEntity.getPayChannelCode());
        requestRefundOrderVoReq.setMchCode(propertiesConstant.getMchCode());
        requestRefundOrderVoReq.setOutTradeNo(appointmentRecordEntity.getSysAppointmentId());
        requestRefundOrderVoReq.setDealTradeNo(responseNotifyRestVo.getDealTradeNo());
        // Both amounts are built from the same pay amount, so this path cannot request a partial
        // refund.
        requestRefundOrderVoReq.setTotalAmount(new BigDecimal(appointmentRecordEntity.getPayAmount()));
        requestRefundOrderVoReq.setRefundAmount(new BigDecimal(appointmentRecordEntity.getPayAmount()));
        requestRefundOrderVoReq.setNonceStr(SignUtil.getNonceStr());
        requestRefundOrderVoReq.setApplyCode(serviceMerchantConfigEntity.getMerchantSeq());
        requestRefundOrderVoReq.setRefundNotifyUrl(propertiesConstant.getRefundNotifyUrl());
        // The signature covers the fields set above, so a field set after createSign would not be
        // part of it; the sign itself is attached last.
        Map<String, String> map = SignUtil.getKeyAndValue(requestRefundOrderVoReq);
        String sign = SignUtil.createSign(map, serviceMerchantConfigEntity.getApplyKey());
        requestRefundOrderVoReq.setSign(sign);
        log.info("当日挂号自动退款请求参数为:{}",JSON.toJSONString(requestRefundOrderVoReq));
        return refund(requestRefundOrderVoReq);
    }

    /**
     * Posts the request as JSON to the configured refund URL and reads the body back as a
     * BaseResponse. A null parse result becomes an error response with a fixed message, and any
     * exception becomes an error response that carries the exception's message.
     */
    private BaseResponse<String> refund(RequestRefundOrderVoReq requestRefundOrderVoReq){
        try {
            // The same refund URL serves the same-day and outpatient refunds; only the notify URL
            // inside each request tells them apart.
            String body = HttpKit.jsonPost(propertiesConstant.getRefundUrl(), JSON.toJSONString(requestRefundOrderVoReq));
            BaseResponse<String> response = JSONObject.toJavaObject(JSONObject.parseObject(body), BaseResponse.class);
            if(null == response){
                return BaseResponse.error("调用失败");
            }
            return  response;
        } catch (Exception e) {
            log.error("退款请求失败，原因是:{}",e.getMessage());
            return BaseResponse.error(e.getMessage());
        }
    }

    /**
     * Writes one pay order per trade. If the stored pay order for this appointment already has the
     * notification's trade number as its pay bill number, that row is returned unchanged.
     * Otherwise a new row is inserted: trade T1 inserts once and a repeat of T1 reuses it, while a
     * different trade T2 inserts another row.
     */
    private AppointmentPayorderEntity saveAppointmentPayorder(ResponseNotifyRestVo responseNotifyRestVo, AppointmentRecordEntity appointmentRecordEntity) {
        // 同一笔交易重复回调时不再新增支付记录
        AppointmentPayorderEntity savedPayOrder = appointmentPayOrderMapper.selectBySysAppointmentId(appointmentRecordEntity.getSysAppointmentId());
        // A stored order with a null pay bill number never matches, so it leads to a fresh insert
        // rather than reuse.
        if (null != savedPayOrder && null != savedPayOrder.getPayBillNo() && savedPayOrder.getPayBillNo().equals(responseNotifyRestVo.getTradeNo())) {
            return savedPayOrder;
        }
        AppointmentPayorderEntity payOrderEntity = new AppointmentPayorderEntity();

        payOrderEntity.setDealSeq(responseNotifyRestVo.getDealTradeNo());
        payOrderEntity.setMerchantId(responseNotifyRestVo.getMchId());
        payOrderEntity.setBizSysSeq(responseNotifyRestVo.getServiceCode());
        payOrderEntity.setPaymentTime(responseNotifyRestVo.getPayTime());
        payOrderEntity.setPayBillNo(responseNotifyRestVo.getTradeNo());
        // PAY_SUCCESS is the text "3", stored as the byte 3 through new Byte.
        payOrderEntity.setOrderStatus(new Byte(PAY_SUCCESS));

        // The deal money is the record's own pay amount, not the notification's total amount, so
        // the two can differ only if the record and platform disagree.
        payOrderEntity.setDealMoney(new BigDecimal(appointmentRecordEntity.getPayAmount()));
        payOrderEntity.setSysAppointmentId(appointmentRecordEntity.getSysAppointmentId());

        // Every insert draws a new business deal sequence from the id worker, so two inserted rows
        // for the same appointment never share one.
        payOrderEntity.setBizDealSeq(String.valueOf(snowflakeIdWorker.nextId()));
        payOrderEntity.setUserId(appointmentRecordEntity.getUserId());
        payOrderEntity.setChannelCode(appointmentRecordEntity.getChannelCode());
        payOrderEntity.setHospitalCode(appointmentRecordEntity.getHospitalCode());
        appointmentPayOrderMapper.insertSelective(payOrderEntity);
        return payOrderEntity;
    }

    /**
     * Called only after HIS confirmation. It stores the HIS response as JSON in businessByToDay
     * and copies user, hospital, channel, patient and pay channel code onto the pay order returned
     * by saveAppointmentPayorder.
     */
    private void updateAppointmentPayorder(AppointmentRecordEntity appointmentRecordEntity, AppointmentPayorderEntity payOrderEntity, PayRegistrationRes dayRegisterRes) {
        payOrderEntity.setUserId(appointmentRecordEntity.getUserId());
        payOrderEntity.setHospitalCode(appointmentRecordEntity.getHospitalCode());
        payOrderEntity.setBusinessByToDay(JSON.toJSONString(dayRegisterRes));
        payOrderEntity.setChannelCode(appointmentRecordEntity.getChannelCode());
        payOrderEntity.setPatientId(appointmentRecordEntity.getPatientId());
        payOrderEntity.setPaymentSeq(appointmentRecordEntity.getPayChannelCode());
        // The update targets the row found or inserted by saveAppointmentPayorder, so that method
        // must have run first on the same entity.
        appointmentPayOrderMapper.updateByPrimaryKey(payOrderEntity);
    }

    /**
     * Marks the record PAY and stores the HIS receipt id in both the appointment id and the
     * receipt id fields, with a success remark; dayRegisterRes must be non-null.
     */
    private void updateHisReturnMsg(AppointmentRecordEntity appointmentRecordEntity, PayRegistrationRes dayRegisterRes) {
        appointmentRecordEntity.setAppointStatus(AppointmentStatusEnum.PAY.getValue());
        // After this write the appointment id field holds the HIS receipt, so
        // buildDayRegisterParams would read a different value if it were called again for the same
        // record.
        appointmentRecordEntity.setAppointmentId(dayRegisterRes.getReceiptId());
        appointmentRecordEntity.setReceptId(dayRegisterRes.getReceiptId());
        appointmentRecordEntity.setRemark("支付成功，his当日挂号确认成功");
        log.info("当日挂号支付保存his返回receiptId订单:" + JSON.toJSONString(appointmentRecordEntity));
        appointmentRecordMapper.updateByPrimaryKeySelective(appointmentRecordEntity);
    }

    /**
     * Copies the notification's pay time, merchant id, trade number and pay channel onto the
     * record and sets WAIT_HIS_CONFIRM. The selective update leaves the record's other columns
     * untouched.
     */
    private void waitHisConfirm(ResponseNotifyRestVo responseNotifyRestVo, AppointmentRecordEntity appointmentRecordEntity) {
        // Pay time is stored as text in the pattern yyyy-MM-dd HH:mm:ss.
        appointmentRecordEntity.setPayAccdate(DateUtils.dateToString(responseNotifyRestVo.getPayTime(), "yyyy-MM-dd HH:mm:ss"));
        appointmentRecordEntity.setPayPostId(responseNotifyRestVo.getMchId());
        appointmentRecordEntity.setPayTransationId(responseNotifyRestVo.getTradeNo());
        // The record keeps both forms of the channel: the display text from PayChannelEnum here
        // and the raw code on the next line.
        appointmentRecordEntity.setPayChannel(PayChannelEnum.getDisplay(responseNotifyRestVo.getPayChannel()));
        appointmentRecordEntity.setPayChannelCode(responseNotifyRestVo.getPayChannel());
        appointmentRecordEntity.setAppointStatus(AppointmentStatusEnum.WAIT_HIS_CONFIRM.getValue());
        appointmentRecordEntity.setRemark(AppointmentStatusEnum.WAIT_HIS_CONFIRM.getDisplay());
        log.info("预约挂号支付成功，待his确认："+JSON.toJSONString(appointmentRecordEntity));
        appointmentRecordMapper.updateByPrimaryKeySelective(appointmentRecordEntity);
    }

    /**
     * Same field copy and WAIT_HIS_CONFIRM write as waitHisConfirm, used by the nucleic test
     * callback; only the log text differs.
     */
    private void nucleicWaitHisConfirm(ResponseNotifyRestVo responseNotifyRestVo, AppointmentRecordEntity appointmentRecordEntity) {
        appointmentRecordEntity.setPayAccdate(DateUtils.dateToString(responseNotifyRestVo.getPayTime(), "yyyy-MM-dd HH:mm:ss"));
        appointmentRecordEntity.setPayPostId(responseNotifyRestVo.getMchId());
        appointmentRecordEntity.setPayTransationId(responseNotifyRestVo.getTradeNo());
        appointmentRecordEntity.setPayChannel(PayChannelEnum.getDisplay(responseNotifyRestVo.getPayChannel()));
        appointmentRecordEntity.setPayChannelCode(responseNotifyRestVo.getPayChannel());
        appointmentRecordEntity.setAppointStatus(AppointmentStatusEnum.WAIT_HIS_CONFIRM.getValue());
        appointmentRecordEntity.setRemark(AppointmentStatusEnum.WAIT_HIS_CONFIRM.getDisplay());
        log.info("预约核酸支付成功，待his确认："+JSON.toJSONString(appointmentRecordEntity));
        appointmentRecordMapper.updateByPrimaryKeySelective(appointmentRecordEntity);
    }

    /**
     * Builds the dayRegister gateway request from the record and the notification. The record must
     * already carry the pay channel written by waitHisConfirm, and the notification's trade number
     * becomes the HIS flow number.
     */
    private GatewayRequest<PayRegistrationReq> buildDayRegisterParams(AppointmentRecordEntity appointmentRecordEntity,ResponseNotifyRestVo responseNotifyRestVo) {
        GatewayRequest<PayRegistrationReq> gatewayRequest = new GatewayRequest<PayRegistrationReq>();
        //基础服务参数
        PayRegistrationReq payRegistrationReq = new PayRegistrationReq();
        payRegistrationReq.setCardNo(appointmentRecordEntity.getPatientCardNo());
        payRegistrationReq.setPatientId(appointmentRecordEntity.getPatientCardNo());
        payRegistrationReq.setScheduleId(appointmentRecordEntity.getAppointmentId());
        payRegistrationReq.setAppointId(appointmentRecordEntity.getAppointmentNo());
        payRegistrationReq.setRegFee(appointmentRecordEntity.getPayAmount());
        payRegistrationReq.setFlowNo(responseNotifyRestVo.getTradeNo());
        payRegistrationReq.setAppointDate(appointmentRecordEntity.getAdmDate());
        payRegistrationReq.setPayChannel(appointmentRecordEntity.getPayChannel());
        // This second assignment replaces the schedule id taken from the appointment id a few
        // lines above, so HIS receives the time-arrange id.
        payRegistrationReq.setScheduleId(appointmentRecordEntity.getHisTimeArrangeId());

        PayRegistrationMsg payRegistrationMsg = new PayRegistrationMsg();
        // The message block sent with the registration names the local out trade number as the
        // order id and repeats the pay amount, with the SUCCESS flag "Y".
        payRegistrationMsg.setOrderid(responseNotifyRestVo.getOutTradeNo());
        payRegistrationMsg.setPayment(appointmentRecordEntity.getPayAmount());
        payRegistrationMsg.setSuccess(SUCCESS);
        payRegistrationReq.setRespMsg(payRegistrationMsg);

        gatewayRequest.setBody(payRegistrationReq);
        gatewayRequest.setChannel(appointmentRecordEntity.getChannelCode());
        gatewayRequest.setOrganCode(appointmentRecordEntity.getHospitalCode());
        // The gateway keyword selects the HIS operation; the transaction id is new for every
        // request built here.
        gatewayRequest.setKeyWord("dayRegister");
        gatewayRequest.setTransactionId(String.valueOf(snowflakeIdWorker.nextId()));
        return gatewayRequest;
    }

    /**
     * Advance appointment callback. It shares the GH signature check, the pay order save and the
     * WAIT_PAY guard with the same-day path, but HIS confirmation is delegated to
     * appointmentService. An exception from that call propagates and skips the pay bill and push.
     */
    @Override
    public void appointmentCallBack(ResponseNotifyRestVo responseNotifyRestVo) throws AppointmentException {
        log.info("预约挂号支付回调responseNotifyRestVo: " + responseNotifyRestVo.toString());
        ServiceMerchantConfigEntity serviceMerchantConfigEntity = serviceMerchantConfigMapper.selectByMerSeqAndSysSeq(propertiesConstant.getMchCode(), propertiesConstant.getBizSysSeqGH());

        if (null != serviceMerchantConfigEntity) {
            Map<String, String> params = SignUtil.getKeyAndValue(responseNotifyRestVo);
            if (!SignUtil.checkSign(params, serviceMerchantConfigEntity.getApplyKey())) {
                throw new AppointmentException("验签失败，支付回调信息可能被篡改");
            }

            String sysAppointmentId = responseNotifyRestVo.getOutTradeNo();
            log.info("支付成功------>{}", sysAppointmentId);

            // Long.valueOf requires the out trade number to be decimal digits; other text throws
            // NumberFormatException before the pay order is saved.
            AppointmentRecordEntity appointmentRecordEntity = appointmentRecordMapper.selectByPrimaryKey(Long.valueOf(sysAppointmentId));
            log.info("支付成功------>{}", appointmentRecordEntity);

            // The pay order is passed on to the delegated HIS confirmation, so it must exist
            // before that call.
            AppointmentPayorderEntity payOrderEntity = saveAppointmentPayorder(responseNotifyRestVo, appointmentRecordEntity);

            if(AppointmentStatusEnum.WAIT_PAY.getValue().intValue() != appointmentRecordEntity.getAppointStatus().intValue()){
                return;
            }

            // 修改预约订单
            waitHisConfirm(responseNotifyRestVo, appointmentRecordEntity);
            // 准备his确认挂号
            appointmentService.payAppointmentPayToHis(appointmentRecordEntity, responseNotifyRestVo, payOrderEntity);
            /*支付流水表保存*/
            ServicePayBillEntity servicePayBillEntity=new ServicePayBillEntity();
            // Reached only when payAppointmentPayToHis returns normally; the bill is written for
            // the notification's total amount and the record's hospital code.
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
            servicePayBillEntity.setServiceCode(serviceMerchantConfigEntity.getAppCode()+"_"+serviceMerchantConfigEntity.getOrganName()+"_"+serviceMerchantConfigEntity.getBizSysSeq());
            servicePayBillEntity.setDealTradeNo(responseNotifyRestVo.getDealTradeNo());
            servicePayBillMapper.insertSelective(servicePayBillEntity);

            // The record entity handed to the push is the one the delegated confirmation received,
            // so the push sees whatever that call set on it.
            taskExecutor.execute(() -> {
                pushService.appointmentSuccessMsgPush(appointmentRecordEntity);
            });

        } else {
            throw new AppointmentException("业务配置信息为空，支付回调失败");
        }


    }

    /**
     * Lists payment records for one pay terminal and transaction date, limited to the configured
     * organ code. The mapper result is returned as it is, with no signature check or filtering
     * here.
     */
    @Override
    public List<PayPlatformCallBackVoRes> payPlatformCallBack(String posId, String tranDate) {
        List<PayPlatformCallBackVoRes> payPlatformCallBackVoRes = appointmentRecordMapper.selectByPayPosIdAndDate(posId, tranDate, propertiesConstant.getOrganCode());
        return payPlatformCallBackVoRes;
    }

    /**
     * 门诊缴费支付回调
     * @param responseNotifyRestVo
     * @throws OutpatientPaymentException
     */
    @Override
    public void outpatientPaymentCallBack(ResponseNotifyRestVo responseNotifyRestVo) throws OutpatientPaymentException {
        // Outpatient payment callback. It uses the JF business sequence, updates the business
        // order and recharge order, and confirms with HIS through comfirmPayNew, which may refund
        // or throw. Only a confirmed answer marks the order PAID and writes the pay bill.
        log.info("缴费支付回调responseNotifyRestVo: " + responseNotifyRestVo.toString());

        // The JF configuration both checks this notification and signs the outpatient refund that
        // buildRefundReq prepares.
        ServiceMerchantConfigEntity serviceMerchantConfigEntity = serviceMerchantConfigMapper.selectByMerSeqAndSysSeq(propertiesConstant.getMchCode(), propertiesConstant.getBizSysSeqJF());

        if (null != serviceMerchantConfigEntity) {
            Map<String, String> params = SignUtil.getKeyAndValue(responseNotifyRestVo);
            if (!SignUtil.checkSign(params, serviceMerchantConfigEntity.getApplyKey())) {
                throw new OutpatientPaymentException("验签失败，支付回调信息可能被篡改");
            }

            // The out trade number is the outpatient id, and both the business order and the
            // recharge payment order are loaded by it.
            String outPatientId = responseNotifyRestVo.getOutTradeNo();
            OpBusinessOrderEntity opBusinessOrderEntity = opBusinessOrderEntityMapper.selectByOutPatientId(outPatientId);
            // 修改回调支付订单
            OpRechargePaymentOrderEntity opRechargePaymentOrderEntity = opRechargePaymentOrderEntityMapper.selectByOutPatientId(outPatientId);

            // A repeated notification for an order already paid leaves it as it is.
            if (BusinessOrderStatusEnum.PAID.getValue().equals(opBusinessOrderEntity.getStatus())){
                return;
            }
            // The guard above returns only for PAID, so an order left in WAIT_CONFIRM after an
            // unconfirmed HIS answer is processed again by a later notification. The WAIT_CONFIRM
            // state is saved before HIS is called.
            opBusinessOrderEntity.setStatus(BusinessOrderStatusEnum.WAIT_CONFIRM.getValue());
            opBusinessOrderEntityMapper.updateByPrimaryKey(opBusinessOrderEntity);

            // PAID is the byte 1; the recharge order is marked paid with the platform's trade
            // number, time, merchant id and deal sequence before HIS is asked.
            opRechargePaymentOrderEntity.setPayStatus(PAID);
            opRechargePaymentOrderEntity.setPayBillNo(responseNotifyRestVo.getTradeNo());
            opRechargePaymentOrderEntity.setPaymentTime(responseNotifyRestVo.getPayTime());
            opRechargePaymentOrderEntity.setMerchantId(responseNotifyRestVo.getMchId());
            opRechargePaymentOrderEntity.setUpdateTime(new Date());
            // buildRefundReq reads this deal sequence back from the recharge order, so the refund
            // request must be built after these fields are set.
            opRechargePaymentOrderEntity.setDealSeq(responseNotifyRestVo.getDealTradeNo());
            opRechargePaymentOrderEntity.setRemark("已支付");
            log.info("更新支付信息，参数为opRechargePaymentOrderEntity：{}",opRechargePaymentOrderEntity);
            opRechargePaymentOrderEntityMapper.updateByPrimaryKey(opRechargePaymentOrderEntity);

            // 准备his确认缴费
            GatewayRequest<ComfirmPayNewReq> gatewayRequest=buildComfirmPayNewReq(opBusinessOrderEntity,opRechargePaymentOrderEntity,responseNotifyRestVo);
            //原路退款参数
            RefundOrderVoReq refundOrderVoReq = buildRefundReq(opBusinessOrderEntity,opRechargePaymentOrderEntity,responseNotifyRestVo);
            // The refund request is prepared and signed before HIS is called, so comfirmPayNew can
            // refund without a further configuration lookup; it is only posted if the payment
            // record query later shows no HIS record.
            log.info("门诊缴费自动退款请求参数为:{}",JSON.toJSONString(refundOrderVoReq));
            // Returns the HIS answer whether or not a refund was made, and throws only when a
            // refund it attempted was not accepted.
            GatewayResponse<ComfirmPayNewRes> gatewayResponse=comfirmPayNew(gatewayRequest,refundOrderVoReq);
            // All three conditions are needed for success. Any other answer ends the method with
            // the order still WAIT_CONFIRM and no pay bill, and no exception unless a refund
            // failed inside comfirmPayNew.
            if (gatewayResponse != null && gatewayResponse.getData()!=null && "1".equals(gatewayResponse.getCode())){
                String receiptId = gatewayResponse.getData().getReceiptId();
                // The receipt id field held the prescription numbers sent to HIS by
                // buildComfirmPayNewReq; from here it holds the HIS receipt.
                opBusinessOrderEntity.setReceiptId(receiptId);

                // 推送缴费成功消息
                if (ChannelEnum.USER_APPLETS.getValue().equals(opBusinessOrderEntity.getChannelCode())){
                    // The push runs on the executor with the pay time as full date text, only for
                    // orders from the user applets channel.
                    taskExecutor.execute(() -> {
                        pushService.outPatientSuccessMsgPush(opBusinessOrderEntity,DateUtils.dateToFullString(responseNotifyRestVo.getPayTime()));
                    });
                }

                // The full update writes the receipt id, PAID status, pay time and remark together
                // after HIS confirmation.
                opBusinessOrderEntity.setStatus(BusinessOrderStatusEnum.PAID.getValue());
                opBusinessOrderEntity.setPayTime(responseNotifyRestVo.getPayTime());
                opBusinessOrderEntity.setRemark("已支付");
                // 缴费订单记录修改状态
                opBusinessOrderEntityMapper.updateByPrimaryKey(opBusinessOrderEntity);

                ServicePayBillEntity servicePayBillEntity=new ServicePayBillEntity();
                servicePayBillEntity.setBillType(ServiceBillTypeEnum.PAY_BILL.getValue());
                servicePayBillEntity.setStatus(ServicePayBillStatusEnum.PAID.getValue());
                servicePayBillEntity.setAppCode(serviceMerchantConfigEntity.getAppCode());
                // The organ id comes from the configured organ code rather than from the order.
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
        } else {
            throw new OutpatientPaymentException("业务配置信息为空，支付回调失败");
        }

    }

    /**
     * Builds a full outpatient refund: total and refund amount are both the business order's
     * money. The pay channel, out trade number and deal sequence come from the recharge order, and
     * the request is signed with the JF apply key.
     */
    private RefundOrderVoReq buildRefundReq(OpBusinessOrderEntity opBusinessOrderEntity,
                                            OpRechargePaymentOrderEntity opRechargePaymentOrderEntity,
                                            ResponseNotifyRestVo responseNotifyRestVo) throws OutpatientPaymentException {
        log.info("构建预约挂号退款参数");
        // The JF configuration is looked up again here; the callback already found it non-null, so
        // the throw below is reached only if it disappears between the two reads.
        ServiceMerchantConfigEntity serviceMerchantConfigEntity = serviceMerchantConfigMapper.selectByMerSeqAndSysSeq(propertiesConstant.getMchCode(), propertiesConstant.getBizSysSeqJF());
        if (null!=serviceMerchantConfigEntity){
            RefundOrderVoReq refundOrderVoReq = new RefundOrderVoReq();
            // The recharge order's payment sequence is used as the refund pay channel.
            refundOrderVoReq.setPayChannel(opRechargePaymentOrderEntity.getPaymentSeq());
            refundOrderVoReq.setMchCode(propertiesConstant.getMchCode());
            refundOrderVoReq.setOutTradeNo(opRechargePaymentOrderEntity.getOutPatientId());
            refundOrderVoReq.setDealTradeNo(opRechargePaymentOrderEntity.getDealSeq());
            // Amounts come from the business order's money, not from the notification total or the
            // recharge order's deal money.
            refundOrderVoReq.setTotalAmount(opBusinessOrderEntity.getMoney());
            refundOrderVoReq.setRefundAmount(opBusinessOrderEntity.getMoney());
            refundOrderVoReq.setNonceStr(SignUtil.getNonceStr());
            refundOrderVoReq.setApplyCode(serviceMerchantConfigEntity.getMerchantSeq());
            refundOrderVoReq.setRefundNotifyUrl(propertiesConstant.getOutpatientRefundNotifyUrl());
            Map<String, String> map = SignUtil.getKeyAndValue(refundOrderVoReq);
            String sign = SignUtil.createSign(map, serviceMerchantConfigEntity.getApplyKey());
            refundOrderVoReq.setSign(sign);
            return refundOrderVoReq;
        }else {
            // Thrown as an OutpatientPaymentException, which the callback lets propagate before
            // HIS is called.
            throw new OutpatientPaymentException("验签失败，支付回调信息可能被篡改");
        }
    }

    /**
     * 住院充值支付回调
     * @param responseNotifyRestVo
     * @throws InHospitalException
     */
    @Override
    public void inHospDepositPayCallBack(ResponseNotifyRestVo responseNotifyRestVo) throws InHospitalException {
        // Inpatient deposit callback. It verifies with the ZY configuration, marks the deposit and
        // its pay order WAIT_CONFIRM, asks inHospitalService to confirm with HIS, then marks the
        // deposit PAID with the receipt id and writes the pay bill. Unlike the other paths, it
        // sends no push.
        log.info("住院充值支付回调responseNotifyRestVo: " + responseNotifyRestVo.toString());
        // The ZY business sequence selects the inpatient merchant configuration and apply key.
        ServiceMerchantConfigEntity serviceMerchantConfigEntity = serviceMerchantConfigMapper.selectByMerSeqAndSysSeq(propertiesConstant.getMchCode(), propertiesConstant.getBizSysSeqZY());
        if (null != serviceMerchantConfigEntity) {
            Map<String, String> params = SignUtil.getKeyAndValue(responseNotifyRestVo);
            if (!SignUtil.checkSign(params, serviceMerchantConfigEntity.getApplyKey())) {
                throw new InHospitalException("验签失败，支付回调信息可能被篡改");
            }

            // The out trade number is the deposit's order sequence.
            InpatientDepositDetailEntity inpatientDepositDetailEntity =
                    inpatientDepositDetailEntityMapper.selectByOrderSeq(responseNotifyRestVo.getOutTradeNo());
            // A repeated notification for a deposit already confirmed leaves it as it is.
            if (Byte.valueOf(BusinessOrderStatusEnum.PAID.getValue().byteValue()).equals(inpatientDepositDetailEntity.getStatus())){
                return;
            }

            // One DTO carries both updates: first the WAIT_CONFIRM write, then, after HIS, the
            // same object with receipt id, PAID, a new update time and remark. Fields not reset
            // keep their first values.
            InHospDepostPayCallDTO inHospDepostPayCallDTO=new InHospDepostPayCallDTO();
            inHospDepostPayCallDTO.setPayTime(DateUtils.dateToString(responseNotifyRestVo.getPayTime(), "yyyy-MM-dd HH:mm:ss"));
            inHospDepostPayCallDTO.setRemark("支付回调成功，支付完成");
            inHospDepostPayCallDTO.setOrderSeq(inpatientDepositDetailEntity.getOrderSeq());
            inHospDepostPayCallDTO.setUpdateTime(new Date());
            //支付成功，待his确认
            inHospDepostPayCallDTO.setPayStatus(BusinessOrderStatusEnum.WAIT_CONFIRM.getValue().byteValue());
            // The deposit detail's numeric id is passed as text so the pay order update can find
            // its row by deposit id.
            inHospDepostPayCallDTO.setInpatientIepositId(String.valueOf(inpatientDepositDetailEntity.getId()));
            inHospDepostPayCallDTO.setBankTradeNo("");
            inHospDepostPayCallDTO.setMerchantId(responseNotifyRestVo.getMchId());
            inHospDepostPayCallDTO.setPaymentSeq(responseNotifyRestVo.getPayChannel());
            inHospDepostPayCallDTO.setPayBillNo(responseNotifyRestVo.getTradeNo());
            inHospDepostPayCallDTO.setDealSeq(responseNotifyRestVo.getDealTradeNo());
            // Both rows are moved to WAIT_CONFIRM before the HIS call; if InHospDeposit throws,
            // they stay in that state and no pay bill is written.
            inpatientDepositDetailEntityMapper.updateByOrderSeq(inHospDepostPayCallDTO);
            inpatientPayorderEntityMapper.updateByInpatientDepositId(inHospDepostPayCallDTO);
            //请求his确认住院充值
            DepositRes depositRes = inHospitalService.InHospDeposit(inpatientDepositDetailEntity, responseNotifyRestVo);
            //his确认成功
            inHospDepostPayCallDTO.setReceiptId(depositRes.getReceiptId());
            // Only the deposit detail is moved to PAID here; the pay order updated earlier keeps
            // the WAIT_CONFIRM status from that first write.
            inHospDepostPayCallDTO.setPayStatus(BusinessOrderStatusEnum.PAID.getValue().byteValue());
            inHospDepostPayCallDTO.setUpdateTime(new Date());
            inHospDepostPayCallDTO.setRemark("已支付，his成功确认");
            // Written through a separate mapper statement from the first update, and the DTO now
            // carries the HIS receipt id.
            inpatientDepositDetailEntityMapper.updateByOrderSeqToHisPaid(inHospDepostPayCallDTO);
            ServicePayBillEntity servicePayBillEntity=new ServicePayBillEntity();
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
        } else {
            throw new InHospitalException("业务配置信息为空，支付回调失败");
        }
    }

    /**
     * 预约核酸支付回调
     * @param responseNotifyRestVo
     * @throws AppointmentException
     */
    @Override
    public void nucleicAppointmentPayCallBack(ResponseNotifyRestVo responseNotifyRestVo) throws AppointmentException {
        // Nucleic test appointment callback. It follows the advance appointment path (GH signature
        // check, pay order save, WAIT_PAY guard) and delegates HIS confirmation to
        // nucleicPayAppointmentPayToHis.
        log.info("预约核酸支付回调responseNotifyRestVo: "+ responseNotifyRestVo.toString());

        // Uses the same GH configuration as the registration callbacks, so nucleic notifications
        // are verified with the registration apply key.
        ServiceMerchantConfigEntity serviceMerchantConfigEntity = serviceMerchantConfigMapper.selectByMerSeqAndSysSeq(propertiesConstant.getMchCode(), propertiesConstant.getBizSysSeqGH());
        if (null != serviceMerchantConfigEntity) {
            Map<String, String> params = SignUtil.getKeyAndValue(responseNotifyRestVo);
            if (!SignUtil.checkSign(params, serviceMerchantConfigEntity.getApplyKey())) {
                throw new AppointmentException("验签失败，支付回调信息可能被篡改");
            }

            String sysAppointmentId = responseNotifyRestVo.getOutTradeNo();
            log.info("支付成功------>{}",sysAppointmentId);
            // As in the advance path, the out trade number must parse as a Long primary key.
            AppointmentRecordEntity appointmentRecordEntity = appointmentRecordMapper.selectByPrimaryKey(Long.valueOf(sysAppointmentId));
            log.info("支付成功------>{}",appointmentRecordEntity);

            AppointmentPayorderEntity payOrderEntity = saveAppointmentPayorder(responseNotifyRestVo, appointmentRecordEntity);

            if(AppointmentStatusEnum.WAIT_PAY.getValue().intValue() != appointmentRecordEntity.getAppointStatus().intValue()){
                return;
            }

            // 修改预约订单状态
            nucleicWaitHisConfirm(responseNotifyRestVo, appointmentRecordEntity);
            // 准备his确认挂号
            appointmentService.nucleicPayAppointmentPayToHis(appointmentRecordEntity, responseNotifyRestVo, payOrderEntity);
            /*支付流水表保存*/
            ServicePayBillEntity servicePayBillEntity=new ServicePayBillEntity();
            // Reached only when the delegated HIS confirmation returns without throwing.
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
            servicePayBillEntity.setServiceCode(serviceMerchantConfigEntity.getAppCode()+"_"+serviceMerchantConfigEntity.getOrganName()+"_"+serviceMerchantConfigEntity.getBizSysSeq());
            servicePayBillEntity.setDealTradeNo(responseNotifyRestVo.getDealTradeNo());
            servicePayBillMapper.insertSelective(servicePayBillEntity);

            // Uses the same appointment success push as the registration paths.
            taskExecutor.execute(() -> {
                pushService.appointmentSuccessMsgPush(appointmentRecordEntity);
            });

        } else {
            throw new AppointmentException("业务配置信息为空，支付回调失败");
        }
    }

    /**
     * 构建门诊导诊数据
     * @param opBusinessOrderEntity
     * @param gatewayResponse
     * @return
     */
    private OpGuideEntity buildOpGuideEntity(OpBusinessOrderEntity opBusinessOrderEntity, GatewayResponse<ComfirmPayNewRes> gatewayResponse) {
        // Builds an outpatient guide row from the business order plus the remark in the HIS
        // confirmation data, without saving it. gatewayResponse and its data must be non-null.
        OpGuideEntity opGuideEntity = new OpGuideEntity();
        Date now = new Date();
        // The guide id is a fresh snowflake id as text; create and update time share one instant.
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
     * Calls the HIS payment confirmation. For each non-success outcome (no answer, a code other
     * than "1", or code "1" with no data), it queries the HIS payment record by the notification's
     * trade number. It refunds only when the record query answers with a non-"1" code and null
     * data.
     */
    private GatewayResponse<ComfirmPayNewRes> comfirmPayNew(GatewayRequest<ComfirmPayNewReq> gatewayRequest,RefundOrderVoReq refundOrderVoReq) throws OutpatientPaymentException {
        log.info("门诊收费确认接口,请求his参数 gatewayRequest:{}",gatewayRequest);
        // Example: confirmation code "0", record query code "0" with null data, refund code "1",
        // so the refund is made and the "0" response is returned. If the refund returns "0", an
        // exception is thrown instead.
        GatewayResponse<ComfirmPayNewRes> gatewayResponse=outpatientPaymentApi.comfirmPayNewHis(gatewayRequest);
        log.info("门诊收费确认接口 gatewayResponse ->{}",gatewayResponse);
        //调用缴费记录查询接口,排除是his网络问题,再进行退款
        GatewayRequest<GetPayRecordReq> recordRequest=new GatewayRequest<GetPayRecordReq>();
        // The record query carries only a body with the order id; channel, organ and keyword are
        // not set on this request.
        GetPayRecordReq getPayRecordReq=new GetPayRecordReq();
        //传递缴费确认的流水号，匹配his流水号
        getPayRecordReq.setHisOrderNo(gatewayRequest.getBody().getRespmsg().getOrderid());
        // The HIS order number is the respmsg order id, which buildComfirmPayNewReq filled with
        // the notification's trade number.
        recordRequest.setBody(getPayRecordReq);
        //his发生网络异常
        if (gatewayResponse==null){
            // A null record response skips the refund and falls through to the return of the null
            // confirmation.
            GatewayResponse<GetPayRecordRes> recordResponse = outpatientPaymentApi.getPayRecord(recordRequest);
            log.info("门诊缴费记录查询接口,返回his参数 recordResponse:{}",recordResponse);
            // A refund needs both a non-"1" code and null data from the record query. If HIS
            // reports the record in any form, or does not answer the query either, the money is
            // kept on the assumption that HIS may have booked the payment.
            if (recordResponse != null && !"1".equals(recordResponse.getCode()) && recordResponse.getData()==null ){
                // The refund request was prepared and signed by buildRefundReq before this call.
                log.info("原路退费入参 refundOrderVoReq:{}",refundOrderVoReq);
                BaseResponse<String> baseResponse = refund(refundOrderVoReq);
                log.info("RefundServiceImpl.refund->请求退款返回信息：baseResponse:{}",baseResponse);
                // A refund that is not accepted ends the callback with an exception carrying the
                // refund service message, leaving the order WAIT_CONFIRM.
                if (!"1".equals(baseResponse.getCode())){
                    log.info("原路退款失败");
                    throw new OutpatientPaymentException(baseResponse.getMsg());
                }
                log.info("原路退款成功");
            }
            // Logged whether or not a refund was made; the caller gets null and treats it as
            // unconfirmed.
            log.info("门诊收费确认接口 comfirmPayNew -> his请求无响应");
            return gatewayResponse;
        }

        //请求his失败
        if (!"1".equals(gatewayResponse.getCode())){
            // HIS answered with a failure code; the same record query and refund rule apply as in
            // the no-answer case.
            log.info("门诊缴费记录查询接口,请求his参数 recordResponse:{}",recordRequest);
            GatewayResponse<GetPayRecordRes> recordResponse = outpatientPaymentApi.getPayRecord(recordRequest);
            log.info("门诊缴费记录查询接口,返回his参数 recordResponse:{}",recordResponse);
            // Same three-part test as the no-answer branch: a non-null query response, a non-"1"
            // code and null data.
            if (recordResponse != null && !"1".equals(recordResponse.getCode()) && recordResponse.getData()==null ){
                log.info("原路退费入参 refundOrderVoReq:{}",refundOrderVoReq);
                BaseResponse<String> baseResponse = refund(refundOrderVoReq);
                log.info("RefundServiceImpl.refund->请求退款返回信息：baseResponse:{}",baseResponse);
                if (!"1".equals(baseResponse.getCode())){
                    log.error("RefundServiceImpl.outpatientPaymentRefund->发起退款失败，错误信息为：{}",baseResponse.getMsg());
                    throw new OutpatientPaymentException(baseResponse.getMsg());
                }
                log.info("原路退款成功");
            }
            // The failed confirmation is returned, so the callback's success test fails and no pay
            // bill is written.
            log.info("门诊收费确认接口 comfirmPayNew -> his请求失败 err_code:{},mag:{}",gatewayResponse.getErrCode(),gatewayResponse.getMsg());
            return gatewayResponse;
        }

        // Code "1" with no data is still treated as unconfirmed, because the callback needs the
        // receipt id from the data.
        if (gatewayResponse.getData()==null){
            //his响应实体为空
            log.info("门诊缴费记录查询接口,请求his参数 recordResponse:{}",recordRequest);
            // Same record query and refund rule as the two branches above.
            GatewayResponse<GetPayRecordRes> recordResponse = outpatientPaymentApi.getPayRecord(recordRequest);
            log.info("门诊缴费记录查询接口,返回his参数 recordResponse:{}",recordResponse);
            if (recordResponse != null && !"1".equals(recordResponse.getCode()) && recordResponse.getData()==null){
                log.info("原路退费入参 refundOrderVoReq:{}",refundOrderVoReq);
                BaseResponse<String> baseResponse = refund(refundOrderVoReq);
                log.info("RefundServiceImpl.refund->请求退款返回信息：baseResponse:{}",baseResponse);
                if (!"1".equals(baseResponse.getCode())){
                    log.error("RefundServiceImpl.outpatientPaymentRefund->发起退款失败，错误信息为：{}",baseResponse.getMsg());
                    throw new OutpatientPaymentException(baseResponse.getMsg());
                }
                log.info("原路退款成功");
            }
            log.info("门诊收费确认接口 comfirmPayNew -> his响应实体异常:{}",gatewayResponse.getMsg());
            return gatewayResponse;
        }
        // Only this path returns data that the callback can accept as confirmed.
        log.info("gatewayResponse.getData():"+gatewayResponse.getData().toString());
        return gatewayResponse;
    }

    /**
     * 执行退款
     * @param refundOrderVoReq
     * @return
     */
    private BaseResponse<String> refund(RefundOrderVoReq refundOrderVoReq){
        // Outpatient overload of refund, chosen by the static type RefundOrderVoReq. It posts to
        // the same refund URL, but any exception becomes an error response with the fixed "调用失败"
        // text rather than the exception message.
        try {
            String body = HttpKit.jsonPost(propertiesConstant.getRefundUrl(), JSON.toJSONString(refundOrderVoReq));
            BaseResponse<String> baseResponse = JSONObject.toJavaObject(JSONObject.parseObject(body), BaseResponse.class);
            if(null!=baseResponse){
                return baseResponse;
            }
            return BaseResponse.error("调用失败");
        } catch (Exception e) {
            log.error("RefundServiceImpl.refund->调用退款接口失败，失败信息为：{}",e.getMessage());
            return BaseResponse.error("调用失败");
        }
    }


    /**
     * Builds the comfirmPayNew gateway request. The admission id, money, outpatient id, card
     * number and prescription numbers come from the business order, and the payment block comes
     * from the notification and recharge order.
     */
    private GatewayRequest<ComfirmPayNewReq> buildComfirmPayNewReq(OpBusinessOrderEntity opBusinessOrderEntity,
                                                                   OpRechargePaymentOrderEntity opRechargePaymentOrderEntity,
                                                                   ResponseNotifyRestVo responseNotifyRestVo){
        ComfirmPayNewReq comfirmPayNewReq = new ComfirmPayNewReq();
        comfirmPayNewReq.setId(opBusinessOrderEntity.getAdmId());
        // The amount is the business order money as text, while the payment inside respmsg uses
        // the recharge order's deal money.
        comfirmPayNewReq.setAmount(opBusinessOrderEntity.getMoney().toString());
        // The pay channel is sent as the fixed text "1", whatever channel the notification
        // reports.
        comfirmPayNewReq.setPaychannel("1");
        comfirmPayNewReq.setFlowNo(opBusinessOrderEntity.getOutPatientId());
        // The prescription numbers are read from the receipt id field before the success path
        // overwrites it with the HIS receipt.
        comfirmPayNewReq.setPrescriptionNos(opBusinessOrderEntity.getReceiptId());
        comfirmPayNewReq.setCardNo(opBusinessOrderEntity.getCardNo());
        ComfirmPayNewReqMsg comfirmPayNewReqMsg = new ComfirmPayNewReqMsg();
        // The trade number set here also keys the HIS payment record query in comfirmPayNew.
        comfirmPayNewReqMsg.setOrderid(responseNotifyRestVo.getTradeNo());
        comfirmPayNewReqMsg.setPayment(opRechargePaymentOrderEntity.getDealMoney().toString());
        comfirmPayNewReqMsg.setAccdate(DateUtils.dateToFullString(responseNotifyRestVo.getPayTime()));
        comfirmPayNewReq.setRespmsg(comfirmPayNewReqMsg);

        GatewayRequest<ComfirmPayNewReq> gatewayRequest = new GatewayRequest<ComfirmPayNewReq>();
        // The gateway keyword selects the payment confirmation operation; the channel name is the
        // display text of the order's channel code.
        gatewayRequest.setKeyWord("comfirmPayNew");
        gatewayRequest.setChannelName(ChannelEnum.getDisplay(opBusinessOrderEntity.getChannelCode()));
        gatewayRequest.setChannel(opBusinessOrderEntity.getChannelCode());
        gatewayRequest.setOrganCode(propertiesConstant.getOrganCode());
        gatewayRequest.setBody(comfirmPayNewReq);
        gatewayRequest.setTransactionId(String.valueOf(snowflakeIdWorker.nextId()));
        return gatewayRequest;
    }

    /**
     * Reports a finished refund to HIS under the refundResult keyword, using orderNo as the flow
     * number with the refund number and amount from the refund notification. It returns true only
     * when the gateway reports success and the data state is "1".
     */
    private boolean refundCallBackToHis(ResponseRefundNotifyRestVo responseRefundNotifyRestVo,
                                        String orderNo,String outTransationId,String refundSerialNo){
        GatewayRequest<RefundCallBackReq> gatewayRequest=new GatewayRequest<RefundCallBackReq>();
        RefundCallBackReq refundCallBackReq=new RefundCallBackReq();
        refundCallBackReq.setFlowNo(orderNo);
        refundCallBackReq.setRefundTrandNo(responseRefundNotifyRestVo.getRefundNo());
        // String.valueOf turns the refund amount into text in whatever form its type prints.
        refundCallBackReq.setMoney(String.valueOf(responseRefundNotifyRestVo.getRefundMoney()));
        gatewayRequest.setBody(refundCallBackReq);
        gatewayRequest.setChannel(responseRefundNotifyRestVo.getPayChannel());
        gatewayRequest.setOrganCode(propertiesConstant.getOrganCode());
        gatewayRequest.setKeyWord("refundResult");
        gatewayRequest.setTransactionId(String.valueOf(snowflakeIdWorker.nextId()));
        log.info("挂号退款回调请求his入参："+JSON.toJSONString(gatewayRequest));
        GatewayResponse<RefundCallBackRes> refundCallBack = hisBillApi.refundCallBack(gatewayRequest);
        log.info("挂号退款回调请求his入参："+JSON.toJSONString(gatewayRequest));
        // Both the gateway success flag and the data state must agree; any other combination
        // returns false.
        if (refundCallBack.isSuccess() && "1".equals(refundCallBack.getData().getState())){
            return true;
        }else {
            return false;
        }
    }

    /**
     * Sends the refund result to HIS with the outpatient id as flow number; on failure it stores a
     * remark on the business order through a full update, and on success it writes nothing.
     */
    private void outPatientRepeatCallBackHis(ResponseRefundNotifyRestVo responseNotifyRestVo,
                                             OpBusinessOrderEntity opBusinessOrderEntity,
                                             OpRechargePaymentOrderEntity opRechargePaymentOrderEntity,
                                             String refundSerialNo) {
        boolean flag = refundCallBackToHis(responseNotifyRestVo,opBusinessOrderEntity.getOutPatientId(),
                opRechargePaymentOrderEntity.getPayBillNo(),refundSerialNo);
        // Only a failed HIS report changes the order, so the remark marks refunds where the money
        // went back but HIS was not told.
        if (!flag){
            //退款成功但回调his失败，记录备注
            opBusinessOrderEntity.setRemark("退款成功，回调his失败");
            opBusinessOrderEntityMapper.updateByPrimaryKey(opBusinessOrderEntity);
        }
        return ;
    }

    /**
     * Inpatient form of the refund report: the deposit's order sequence is the flow number, and a
     * failed report leaves a remark on the deposit detail.
     */
    private void inHospRepeatCallBackHis(ResponseRefundNotifyRestVo responseNotifyRestVo,
                                         InpatientDepositDetailEntity inpatientDepositDetailEntity,
                                         String outTransationId,
                                         String refundSerialNo) {
        // The out transaction id argument is passed straight through to refundCallBackToHis.
        boolean flag = refundCallBackToHis(responseNotifyRestVo,inpatientDepositDetailEntity.getOrderSeq(),
                outTransationId,refundSerialNo);
        if (!flag){
            //退款成功但回调his失败，记录备注
            inpatientDepositDetailEntity.setRemark("退款成功，回调his失败");
            inpatientDepositDetailEntityMapper.updateByPrimaryKey(inpatientDepositDetailEntity);
        }
        return ;
    }

    /**
     * Appointment form of the refund report: the system appointment id is the flow number, and a
     * failed report is noted through a selective update of the record.
     */
    private void appointRepeatCallBackHis(ResponseRefundNotifyRestVo responseNotifyRestVo,
                                          AppointmentRecordEntity appointmentRecordEntity,
                                          String refundSerialNo) {
        // The record's pay transaction id, written by waitHisConfirm from the notification's trade
        // number, is passed along with the flow number.
        boolean flag = refundCallBackToHis(responseNotifyRestVo,appointmentRecordEntity.getSysAppointmentId(),
                appointmentRecordEntity.getPayTransationId(),refundSerialNo);
        if (!flag){
            //退款成功但回调his失败，记录备注
            appointmentRecordEntity.setRemark("退款成功，回调his失败");
            appointmentRecordMapper.updateByPrimaryKeySelective(appointmentRecordEntity);
        }
        return ;
    }

}
