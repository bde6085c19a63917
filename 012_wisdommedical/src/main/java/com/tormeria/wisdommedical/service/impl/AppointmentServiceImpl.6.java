package com.tormeria.wisdommedical.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.tormeria.api.AppointmentClient;
import com.tormeria.framework.response.BaseResponse;
import his.pojo.vo.appoint.CancelRegisterReq;
import com.tormeria.his.model.appoint.CancelRegisterRes;
import com.tormeria.his.pojo.vo.appoint.ConfirmRegisterReq;
import com.tormeria.his.pojo.vo.appoint.ConfirmRegisterRes;
import com.tormeria.his.model.appoint.PayRegistrationMsg;
import com.tormeria.his.model.appoint.PayRegistrationReq;
import com.tormeria.his.model.appoint.PayRegistrationRes;
import com.tormeria.his.model.appoint.ReturnRegisterReq;
import com.tormeria.his.model.appoint.ReturnRegisterRes;
import com.tormeria.his.model.base.FrontRequest;
import com.tormeria.his.model.base.FrontResponse;
import com.tormeria.his.pojo.vo.base.GatewayRequest;
import com.tormeria.his.pojo.vo.base.GatewayResponse;
import com.tormeria.wisdommedical.common.constant.ProPropertiesConstant;
import com.tormeria.wisdommedical.common.enums.AppointmentStatusEnum;
import com.tormeria.wisdommedical.common.enums.BusinessTypeEnums;
import com.tormeria.wisdommedical.common.enums.ChannelEnum;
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
import com.tormeria.wisdommedical.pojo.vo.AppointmentCreateOrderVoReq;
import com.tormeria.wisdommedical.pojo.vo.CancelAppointmentVoReq;
import com.tormeria.wisdommedical.pojo.vo.RequestRefundOrderVoReq;
import com.tormeria.wisdommedical.pojo.vo.ResponseNotifyRestVo;
import com.tormeria.wisdommedical.pojo.vo.UpdatePayAppointmentRecordVoReq;
import com.tormeria.wisdommedical.pojo.vo.WithdrawNumberVoReq;
import com.tormeria.wisdommedical.service.AppointmentService;
import com.tormeria.wisdommedical.service.PushService;
import com.tormeria.wisdommedical.util.DateUtils;
import com.tormeria.wisdommedical.util.RandomUtil;
import com.tormeria.wisdommedical.util.SignUtil;
import com.tormeria.wisdommedical.util.SnowflakeIdWorker;

import java.math.BigDecimal;
import java.util.Map;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.task.TaskExecutor;
import org.springframework.stereotype.Service;

@Service
public class AppointmentServiceImpl implements AppointmentService {

    private static final Logger log = LoggerFactory.getLogger(AppointmentServiceImpl.class);

    @Autowired
    private SnowflakeIdWorker snowflakeIdWorker;

    @Autowired
    private AppointmentRecordMapper appointmentRecordMapper;

    @Autowired
    private BusinessResultMapper businessResultMapper;

    @Autowired
    private AppointmentPayorderMapper appointmentPayOrderMapper;

    @Autowired
    private TaskExecutor taskExecutor;

    @Autowired
    private ProPropertiesConstant propertiesConstant;

    @Autowired
    private PushService pushService;

    @Autowired
    private ServiceMerchantConfigMapper serviceMerchantConfigMapper;

    @Autowired
    private AppointmentClient appointmentClient;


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
        updatePayAppointmentRecord(updatePayAppointment);
        //更新支付订单
        payOrderEntity.setUserId(appointmentRecordEntity.getUserId());
        payOrderEntity.setHospitalCode(appointmentRecordEntity.getHospitalCode());
        payOrderEntity.setChannelCode(appointmentRecordEntity.getChannelCode());
        payOrderEntity.setPatientId(appointmentRecordEntity.getPatientId());
        // The payment sequence is filled with the appointment's pay channel code.
        payOrderEntity.setPaymentSeq(appointmentRecordEntity.getPayChannelCode());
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

        FrontRequest<ConfirmRegisterReq> frontRequest = buildConfirmRegisterReq(createOrderVoReq);
        log.info("请求his预约挂号入参->{}", JSON.toJSONString(frontRequest, SerializerFeature.WriteMapNullValue));
        FrontResponse<ConfirmRegisterRes> confirmRegisterResFrontResponse = appointmentClient.confirmRegister(frontRequest);
        log.info("请求his预约挂号出参->{}", JSON.toJSONString(confirmRegisterResFrontResponse, SerializerFeature.WriteMapNullValue));
        // A code other than "1" throws before anything is saved, so a failed HIS registration
        // leaves no local record.
        if (!"1".equals(confirmRegisterResFrontResponse.getCode())) {
            log.error("预约挂号失败");
            throw new AppointmentException("预约挂号失败" + confirmRegisterResFrontResponse.getMessage());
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
        appointmentRecordMapper.insertSelective(appointmentRecordEntity);
        log.info("预约挂号创建订单存数据库成功");
        //异步推送
        taskExecutor.execute(() -> {
            try {
                pushService.alipayAppointmentSuccessMsgPush(appointmentRecordEntity.getSysAppointmentId(), "1", createOrderVoReq.getAuthCode());
            } catch (Exception e) {
                log.error("推送失败", e);
            }
        });
        //返回预约挂号ID
        return appointmentRecordEntity.getSysAppointmentId();
    }

}
