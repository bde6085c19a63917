package com.tormeria.wisdommedical.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tormeria.framework.response.BaseResponse;
import his.pojo.vo.appoint.CancelRegisterReq;
import com.tormeria.his.model.appoint.CancelRegisterRes;
import com.tormeria.his.model.appoint.PayRegistrationMsg;
import com.tormeria.his.model.appoint.PayRegistrationReq;
import com.tormeria.his.model.appoint.PayRegistrationRes;
import com.tormeria.his.model.appoint.ReturnRegisterReq;
import com.tormeria.his.model.appoint.ReturnRegisterRes;
import com.tormeria.his.pojo.vo.base.GatewayRequest;
import com.tormeria.his.pojo.vo.base.GatewayResponse;
import com.tormeria.wisdommedical.common.constant.ProPropertiesConstant;
import com.tormeria.wisdommedical.common.enums.AppointmentStatusEnum;
import com.tormeria.wisdommedical.common.enums.BusinessTypeEnums;
import com.tormeria.wisdommedical.common.enums.CancelTypeEnum;
import com.tormeria.wisdommedical.common.enums.PayChannelEnum;
import com.tormeria.wisdommedical.exception.AppointmentException;
import com.tormeria.wisdommedical.gateway.GateWayCommonUtil;
import com.tormeria.wisdommedical.gateway.RouteEnum;
import com.tormeria.wisdommedical.mapper.AppointmentPayorderMapper;
import com.tormeria.wisdommedical.mapper.AppointmentRecordMapper;
import com.tormeria.wisdommedical.mapper.BusinessResultMapper;
import com.tormeria.wisdommedical.mapper.ServiceMerchantConfigMapper;
import com.tormeria.wisdommedical.model.AppointmentPayorderEntity;
import com.tormeria.wisdommedical.model.AppointmentRecordEntity;
import com.tormeria.wisdommedical.model.BusinessResultEntity;
import com.tormeria.wisdommedical.model.ServiceMerchantConfigEntity;
import com.tormeria.wisdommedical.pojo.vo.CancelAppointmentVoReq;
import com.tormeria.wisdommedical.pojo.vo.RequestRefundOrderVoReq;
import com.tormeria.wisdommedical.pojo.vo.ResponseNotifyRestVo;
import com.tormeria.wisdommedical.pojo.vo.UpdatePayAppointmentRecordVoReq;
import com.tormeria.wisdommedical.pojo.vo.WithdrawNumberVoReq;
import com.tormeria.wisdommedical.service.AppointmentService;
import com.tormeria.wisdommedical.util.DateUtils;
import com.tormeria.wisdommedical.util.HttpKit;
import com.tormeria.wisdommedical.util.SignUtil;
import com.tormeria.wisdommedical.util.SnowflakeIdWorker;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.Date;
import java.util.Map;
import lombok.extern.slf4j.Slf4j;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Handles returning, cancelling and pay-confirming appointments against HIS through the gateway.
 * The HIS request and response for returns and pay confirmation are also stored as business result
 * rows.
 */
@Service
@Slf4j
public class AppointmentServiceImpl implements AppointmentService {

    @Autowired
    private SnowflakeIdWorker snowflakeIdWorker;

    @Autowired
    private AppointmentRecordMapper appointmentRecordMapper;

    @Autowired
    private BusinessResultMapper businessResultMapper;

    @Autowired
    private AppointmentPayorderMapper appointmentPayOrderMapper;

    @Autowired
    private ProPropertiesConstant propertiesConstant;

    @Autowired
    private ServiceMerchantConfigMapper serviceMerchantConfigMapper;

    /**
     * 挂号退号
     *
     * @param withdrawNumberVoReq
     * @return
     * @throws AppointmentException
     */
    @Override
    public BaseResponse<String> appointReturnNumber(WithdrawNumberVoReq withdrawNumberVoReq) throws AppointmentException {
        AppointmentRecordEntity appointmentRecordEntity = appointmentRecordMapper.selectBySysAppointId(withdrawNumberVoReq.getSysAppointmentId());
        if (appointmentRecordEntity == null || appointmentRecordEntity.getAppointStatus() == null) {
            throw new AppointmentException("当前挂号记录查询为空！");
        }
        // Only a paid appointment can be returned. Once a return succeeds the status becomes
        // WAIT_REFUND_CONFIRM, so a second return request for the same record is rejected here.
        if (!appointmentRecordEntity.getAppointStatus().equals(AppointmentStatusEnum.PAY.getValue())) {
            throw new AppointmentException("当前状态不能退款！");
        }
        //先判断当前日期，如果是就诊当日不能退号
        boolean overdueRefundDate = DateUtils.judgeDate(String.valueOf(LocalDate.now()),appointmentRecordEntity.getAdmDate());
        // A false result from judgeDate stops the return before any row is written or HIS is
        // called.
        if (!overdueRefundDate){
            throw new AppointmentException("就诊当日不能退号，如需退号请至医院窗口咨询办理。");
        }
        GatewayRequest<ReturnRegisterReq> gatewayRequest = returnRegGatewayReq(withdrawNumberVoReq, appointmentRecordEntity);
        //保存请求参数
        BusinessResultEntity businessResultEntity = new BusinessResultEntity();
        businessResultEntity.setChannelCode(appointmentRecordEntity.getChannelCode());
        businessResultEntity.setBusinessType(new Byte(BusinessTypeEnums.REFUND_WRITE.getValue().toString()));
        businessResultEntity.setHisRequest(JSON.toJSONString(gatewayRequest));
        // The request row is inserted before HIS is called so a record exists even if the call
        // throws. The later update by primary key on this same entity relies on the insert having
        // filled in its key.
        businessResultMapper.insertSelective(businessResultEntity);
        // invokeHisReturnRegister throws when the response code is null or not "1". In that case
        // the exception propagates, the appointment stays in PAY status, and the request row above
        // keeps no response.
        GatewayResponse<ReturnRegisterRes> gatewayResponse = invokeHisReturnRegister(gatewayRequest, "");
        //判断退号现在的状态
        if (gatewayResponse.isSuccess()) {
            //修改状态为待退款确认
            appointmentRecordEntity.setAppointStatus(AppointmentStatusEnum.WAIT_REFUND_CONFIRM.getValue());
            appointmentRecordEntity.setCancleTime(new Date());
            appointmentRecordEntity.setCancleType(CancelTypeEnum.CHANNEL_CANCEL.getValue());
            appointmentRecordEntity.setCancleReason("用户取消");
            appointmentRecordEntity.setRemark("用户主动取消");
            appointmentRecordEntity.setCancleChannelCode(withdrawNumberVoReq.getPayChannel());
            appointmentRecordMapper.updateByPrimaryKeySelective(appointmentRecordEntity);
            //业务his对接情况
            businessResultEntity.setErrorCode(gatewayResponse.getErrCode());
            businessResultEntity.setErrorMsg(gatewayResponse.getMsg());
            businessResultEntity.setHisResponse(JSON.toJSONString(gatewayResponse));
            businessResultEntity.setTransationId(gatewayResponse.getTransactionId());
            businessResultEntity.setStatus(new Byte("0"));
            businessResultMapper.updateByPrimaryKeySelective(businessResultEntity);
        } else {
            // On this path the appointment status is left unchanged and only the cancel type,
            // reason and remark are saved. The method still returns success to the caller.
            log.info("his退号失败：" + gatewayResponse.getMsg());
            appointmentRecordEntity.setCancleType(CancelTypeEnum.CHANNEL_CANCEL.getValue());
            appointmentRecordEntity.setCancleReason("用户取消");
            appointmentRecordEntity.setRemark("HIS退号失败:" + gatewayResponse.getMsg());
            appointmentRecordMapper.updateByPrimaryKeySelective(appointmentRecordEntity);
        }
        return BaseResponse.success();
    }

    /**
     * 获取请求HIS端的网关请求参数
     * @param withdrawNumberVoReq
     * @param appointmentRecordEntity
     * @return
     */
    public GatewayRequest<ReturnRegisterReq> returnRegGatewayReq(WithdrawNumberVoReq withdrawNumberVoReq, AppointmentRecordEntity appointmentRecordEntity) {
        GatewayRequest<ReturnRegisterReq> gatewayRequest = new GatewayRequest<>();
        ReturnRegisterReq returnRegisterReq = new ReturnRegisterReq();
        // HIS identifies the visit by the admission id. That id is stored from the
        // pay-confirmation response when HIS returns it.
        returnRegisterReq.setAppointId(appointmentRecordEntity.getAdmId());
        gatewayRequest.setBody(returnRegisterReq);
        gatewayRequest.setChannelName(withdrawNumberVoReq.getPayChannel());
        gatewayRequest.setChannel(withdrawNumberVoReq.getChannelCode());
        gatewayRequest.setOrganCode(propertiesConstant.getOrganCode());
        gatewayRequest.setKeyWord("returnAppointment");
        // Each nextId call gives a new id. The id passed to requestHis is drawn separately, so it
        // differs from this transaction id in the request.
        gatewayRequest.setTransactionId(String.valueOf(snowflakeIdWorker.nextId()));
        return gatewayRequest;
    }

    /**
     * 发起网关退款
     */
    private BaseResponse<String> refund(RequestRefundOrderVoReq requestRefundOrderVoReq) {
        try {
            // Any exception from the post or the parse becomes an error response. Callers
            // therefore check the code and treat only "1" as accepted.
            String result = HttpKit.jsonPost(propertiesConstant.getRefundUrl(), JSON.toJSONString(requestRefundOrderVoReq));
            BaseResponse<String> baseResponse = JSONObject.toJavaObject(JSONObject.parseObject(result), BaseResponse.class);
            return baseResponse;
        }catch (Exception e){
            log.error("退款请求失败，原因是:{}", e.getMessage());
            return BaseResponse.error(e.getMessage());
        }
    }

    /**
     * 取消挂号his
     *
     * @param param
     */
    private GatewayResponse<CancelRegisterRes> invokeHisCancelRegister(GatewayRequest<CancelRegisterReq> param, String logExplain) throws AppointmentException {
        // Sent on the CANCEL_REGISTERHT route with its own request id.
        GatewayResponse<CancelRegisterRes> gatewayResponse = new GateWayCommonUtil<CancelRegisterRes>().requestHis(String.valueOf(snowflakeIdWorker.nextId()),
                param.getOrganCode(),
                RouteEnum.CANCEL_REGISTERHT.getValue(),
                param,
                CancelRegisterRes.class);

        if (gatewayResponse == null) {
            log.error(logExplain + "-> his请求无响应");
            throw new AppointmentException(gatewayResponse.getMsg());
        }
        // Only code "1" counts as success, and a "1" response that carries no data is also
        // rejected.
        if (!"1".equals(gatewayResponse.getCode())) {
            log.error(logExplain + " -> his取消挂号失败 err_code:{},mag:{}", gatewayResponse.getErrCode(), gatewayResponse.getMsg());
            throw new AppointmentException(gatewayResponse.getMsg());
        } else if (gatewayResponse.getData() == null) {
            log.error(logExplain + " -> his响应实体异常");
            throw new AppointmentException(gatewayResponse.getMsg());
        }
        return gatewayResponse;
    }

    /**
     * 退号请求his
     * @param registerReq
     * @param logExplain
     * @return
     * @throws AppointmentException
     */
    private GatewayResponse<ReturnRegisterRes> invokeHisReturnRegister(GatewayRequest<ReturnRegisterReq> registerReq, String logExplain) throws AppointmentException {
        GatewayResponse<ReturnRegisterRes> registerResGatewayResponse = new GateWayCommonUtil<ReturnRegisterRes>()
                .requestHis(String.valueOf(snowflakeIdWorker.nextId()),
                        registerReq.getOrganCode(),
                        RouteEnum.RETURN_REGISTER.getValue(),
                        registerReq, ReturnRegisterRes.class);

        // A null code is treated as HIS not answering.
        if (null == registerResGatewayResponse.getCode()) {
            log.error(logExplain + "-> his请求无响应");
            throw new AppointmentException(registerResGatewayResponse.getMsg());
        }
        // Any code other than "1" is a failed return and is thrown with the HIS message.
        if (!"1".equals(registerResGatewayResponse.getCode())) {
            log.error(logExplain + " -> his退号失败 err_code:{},mag:{}", registerResGatewayResponse.getErrCode(), registerResGatewayResponse.getMsg());
            throw new AppointmentException(registerResGatewayResponse.getMsg());
        }
        return registerResGatewayResponse;
    }

    /**
     * 构建网关请求取消实体
     * @param cancelAppointmentVoReq
     * @param appointmentRecordEntity
     * @return
     */
    private GatewayRequest<CancelRegisterReq> buildCancelRegisterGatewayReq(CancelAppointmentVoReq cancelAppointmentVoReq, AppointmentRecordEntity appointmentRecordEntity) {
        GatewayRequest<CancelRegisterReq> gatewayRequest = new GatewayRequest<>();
        CancelRegisterReq cancelRegisterReq = new CancelRegisterReq();
        // Cancelling identifies the booking by the appointment id, schedule id and locked queue
        // number, not by the admission id used for a return.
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

    /**
     * Confirms a paid appointment with HIS. If HIS gives no response or a non-"1" code, a full
     * refund is requested, the outcome is stored on the record, and an exception is thrown. On
     * success the record is set to PAY and the pay order is updated.
     */
    @Override
    public String payAppointmentPayToHis(AppointmentRecordEntity appointmentRecordEntity, ResponseNotifyRestVo responseNotifyRestVo, AppointmentPayorderEntity payOrderEntity) throws AppointmentException{
        GatewayRequest<PayRegistrationReq> payRegistrationGatewayReq = buildPayRegistrationReq(appointmentRecordEntity, responseNotifyRestVo);
        BusinessResultEntity businessResultEntity = new BusinessResultEntity();
        businessResultEntity.setChannelCode(appointmentRecordEntity.getChannelCode());
        businessResultEntity.setBusinessType(new Byte(BusinessTypeEnums.PAI_CONFIRM.getValue().toString()));
        businessResultEntity.setHisRequest(JSON.toJSONString(payRegistrationGatewayReq));
        // The request is stored before the HIS call. The response fields are written back to the
        // same row once the call returns.
        businessResultMapper.insertSelective(businessResultEntity);
        log.info("预约挂号支付请求his入参================ -^.^-：" + JSON.toJSONString(payRegistrationGatewayReq));
        GatewayResponse<PayRegistrationRes> payRegistrationRes = new GateWayCommonUtil<PayRegistrationRes>().requestHis(
                String.valueOf(snowflakeIdWorker.nextId()),
                payRegistrationGatewayReq.getOrganCode(),
                RouteEnum.REGISTERHT_PAY.getValue(),
                payRegistrationGatewayReq, PayRegistrationRes.class);
        log.info("预约挂号支付请求his出参================ -^.^-：" + JSON.toJSONString(payRegistrationRes));
        //业务his对接情况
        businessResultEntity.setErrorCode(payRegistrationRes.getErrCode());
        businessResultEntity.setErrorMsg(payRegistrationRes.getMsg());
        businessResultEntity.setHisResponse(JSON.toJSONString(payRegistrationRes));
        businessResultEntity.setTransationId(payRegistrationRes.getTransactionId());
        businessResultEntity.setStatus(new Byte("0"));
        businessResultMapper.updateByPrimaryKeySelective(businessResultEntity);
        // The refund request is built before the HIS outcome is checked so both failure branches
        // can send it. The out trade number is the system appointment id and the refund equals the
        // full paid amount.
        RequestRefundOrderVoReq requestRefundOrderVoReq= new RequestRefundOrderVoReq();

        requestRefundOrderVoReq.setPayChannel(appointmentRecordEntity.getPayChannelCode());
        requestRefundOrderVoReq.setMchCode(propertiesConstant.getMchCode());
        requestRefundOrderVoReq.setOutTradeNo(appointmentRecordEntity.getSysAppointmentId());
        requestRefundOrderVoReq.setDealTradeNo(responseNotifyRestVo.getDealTradeNo());
        requestRefundOrderVoReq.setTotalAmount(new BigDecimal(appointmentRecordEntity.getPayAmount()));
        requestRefundOrderVoReq.setRefundAmount(new BigDecimal(appointmentRecordEntity.getPayAmount()));
        ServiceMerchantConfigEntity serviceMerchantConfigEntity = serviceMerchantConfigMapper.selectByMerSeqAndSysSeq(propertiesConstant.getMchCode(),propertiesConstant.getBizSysSeqGH());//查询商户配置
        // Without a merchant config the refund request is sent with no nonce, apply code, notify
        // URL or sign.
        if (null != serviceMerchantConfigEntity){
            requestRefundOrderVoReq.setNonceStr(SignUtil.getNonceStr());
            requestRefundOrderVoReq.setApplyCode(serviceMerchantConfigEntity.getMerchantSeq());
            requestRefundOrderVoReq.setRefundNotifyUrl(propertiesConstant.getRefundNotifyUrl());
            // The sign is taken over the fields set so far, so it must stay the last step. A field
            // set after createSign would not be covered by the sign.
            Map<String,String> map= SignUtil.getKeyAndValue(requestRefundOrderVoReq);
            String sign = SignUtil.createSign(map, serviceMerchantConfigEntity.getApplyKey());
            requestRefundOrderVoReq.setSign(sign);
        }
        log.info("预约挂号自动退款请求参数为:{}",JSON.toJSONString(requestRefundOrderVoReq));
        if(payRegistrationRes==null)
        {
            BaseResponse<String> result= refund(requestRefundOrderVoReq);
            if("1".equals(result.getCode())) {
                // LAUNCH_AUTO_REFUND only means the refund service answered with code "1". The
                // refund itself may still be pending.
                appointmentRecordEntity.setAppointStatus(AppointmentStatusEnum.LAUNCH_AUTO_REFUND.getValue());
                appointmentRecordEntity.setRemark("请求his不通,退款");
            }else {
                appointmentRecordEntity.setAppointStatus(AppointmentStatusEnum.LAUNCH_AUTO_REFUND_FAIL.getValue());
                appointmentRecordEntity.setRemark("请求his不通，退款"+ AppointmentStatusEnum.LAUNCH_AUTO_REFUND_FAIL.getDisplay());
            }
            appointmentRecordMapper.updateByPrimaryKeySelective(appointmentRecordEntity);
            log.error("预约挂号支付his确认 PayRegistrationRes -> his请求无响应");
            throw new AppointmentException(payRegistrationRes.getMsg());
        }
            // Any code other than "1" counts as a failed confirmation, and the same refund path is
            // taken as for no response.
            if (!"1".equals(payRegistrationRes.getCode())) {
                BaseResponse<String> result= refund(requestRefundOrderVoReq);
                if("1".equals(result.getCode())) {
                    appointmentRecordEntity.setAppointStatus(AppointmentStatusEnum.LAUNCH_AUTO_REFUND.getValue());
                    appointmentRecordEntity.setRemark(payRegistrationRes.getMsg());
                }
                else {
                    appointmentRecordEntity.setAppointStatus(AppointmentStatusEnum.LAUNCH_AUTO_REFUND_FAIL.getValue());
                    appointmentRecordEntity.setRemark(payRegistrationRes.getMsg()+AppointmentStatusEnum.LAUNCH_AUTO_REFUND_FAIL.getDisplay());
                }
                // The refund outcome is saved on the record before the exception is thrown, so the
                // caller sees the failure after the status has been written.
                appointmentRecordMapper.updateByPrimaryKeySelective(appointmentRecordEntity);
                log.error("预约挂号支付his确认 PayRegistrationRes -> his查询失败 err_code:{},mag:{}", payRegistrationRes.getErrCode(), payRegistrationRes.getMsg());

                throw new AppointmentException(payRegistrationRes.getMsg());
            }
        // Data may be null even when the code is "1". The admission id and address are then left
        // unset.
        PayRegistrationRes certificates = payRegistrationRes.getData();
        //修改支付挂号记录
        UpdatePayAppointmentRecordVoReq updatePayAppointment = new UpdatePayAppointmentRecordVoReq();
        // The pay time is stored as text in yyyy-MM-dd HH:mm:ss form.
        updatePayAppointment.setPayAccdate(DateUtils.dateToString(responseNotifyRestVo.getPayTime(), "yyyy-MM-dd HH:mm:ss"));
        updatePayAppointment.setPayPostId(responseNotifyRestVo.getMchId());
        updatePayAppointment.setPayTransationId(responseNotifyRestVo.getTradeNo());
        // The stored pay channel is the display name, while the channel code is kept separately
        // below.
        updatePayAppointment.setPayChannel(PayChannelEnum.getDisplay(responseNotifyRestVo.getPayChannel()));
        if (null != certificates) {
            updatePayAppointment.setAdmId(certificates.getAdmId());
            updatePayAppointment.setAdmAdress(certificates.getAdmitAddress());
        }
        updatePayAppointment.setAppointStatus(AppointmentStatusEnum.PAY.getValue());
        updatePayAppointment.setSysAppointmentId(appointmentRecordEntity.getSysAppointmentId());
        updatePayAppointment.setPayChannelCode(responseNotifyRestVo.getPayChannel());
        updatePayAppointment.setRemark("支付成功，his挂号确认成功");
        updatePayAppointmentRecord(updatePayAppointment);

        //修改支付订单
        payOrderEntity.setUserId(appointmentRecordEntity.getUserId());
        payOrderEntity.setHospitalCode(appointmentRecordEntity.getHospitalCode());
        payOrderEntity.setChannelCode(appointmentRecordEntity.getChannelCode());
        payOrderEntity.setPatientId(appointmentRecordEntity.getPatientId());
        payOrderEntity.setPaymentSeq(appointmentRecordEntity.getPayChannelCode());
        appointmentPayOrderMapper.updateByPrimaryKey(payOrderEntity);
        return appointmentRecordEntity.getSysAppointmentId();
    }

    /**
     * 构建网关请求实体
     * @param withdrawNumberVoReq
     * @param appointmentRecordEntity
     * @return
     */
    private GatewayRequest<PayRegistrationReq> cancelRegGatewayReq(WithdrawNumberVoReq withdrawNumberVoReq, AppointmentRecordEntity appointmentRecordEntity) {
        GatewayRequest<PayRegistrationReq> gatewayRequest = new GatewayRequest<>();
        PayRegistrationReq registrationReq = new PayRegistrationReq();
        PayRegistrationMsg payRegistrationMsg = new PayRegistrationMsg();
        // The body carries the receipt id, the patient id and the payment transaction id as the
        // order id, sent under the cancelAppointment keyword.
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
}
