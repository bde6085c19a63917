package com.tormeria.wisdommedical.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.tormeria.api.AppointmentClient;
import com.tormeria.framework.response.BaseResponse;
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
import com.tormeria.wisdommedical.mapper.ServicePayBillMapper;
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
import com.tormeria.wisdommedical.util.SignUtil;
import com.tormeria.wisdommedical.util.SnowflakeIdWorker;

import his.pojo.vo.appoint.CancelRegisterReq;
import com.tormeria.his.model.appoint.CancelRegisterRes;
import com.tormeria.his.model.appoint.PayRegistrationMsg;
import com.tormeria.his.model.appoint.PayRegistrationReq;
import com.tormeria.his.model.appoint.PayRegistrationRes;
import his.pojo.vo.appoint.ReturnRegisterMsg;
import com.tormeria.his.model.appoint.ReturnRegisterReq;
import com.tormeria.his.model.appoint.ReturnRegisterRes;
import com.tormeria.his.model.base.FrontRequest;
import com.tormeria.his.model.base.FrontResponse;
import com.tormeria.his.pojo.vo.base.GatewayRequest;
import com.tormeria.his.pojo.vo.base.GatewayResponse;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Map;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.task.TaskExecutor;
import org.springframework.stereotype.Service;

import redis.clients.jedis.JedisCluster;

/**
 * Handles the HIS side of appointment registration: payment confirmation with automatic refund on
 * failure, cancel and withdraw requests, and order creation.
 */
@Service
public class AppointmentServiceImpl implements AppointmentService {

    private static final Logger log = LoggerFactory.getLogger(AppointmentServiceImpl.class);

    @Autowired
    private SnowflakeIdWorker snowflakeIdWorker;

    @Autowired
    private BusinessResultMapper businessResultMapper;

    @Autowired
    private AppointmentPayorderMapper appointmentPayOrderMapper;

    @Autowired
    private ProPropertiesConstant propertiesConstant;

    @Autowired
    private ServiceMerchantConfigMapper serviceMerchantConfigMapper;

    @Autowired
    private AppointmentClient appointmentClient;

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
        businessResultEntity.setChannelCode(appointmentRecordEntity.getChannelCode());
        // The enum value is parsed through its string form, so a value outside -128..127 (for
        // example 200) throws NumberFormatException here.
        businessResultEntity.setBusinessType(new Byte(BusinessTypeEnums.PAI_CONFIRM.getValue().toString()));
        businessResultEntity.setHisRequest(JSON.toJSONString(gatewayRequest));
        businessResultMapper.insertSelective(businessResultEntity);
        // 请求his
        log.info("预约挂号支付请求his入参================ -^.^-："+JSON.toJSONString(gatewayRequest));
        // Each call gets a fresh snowflake id, so retries never reuse one.
        GatewayResponse<PayRegistrationRes> gatewayResponse =
                new GateWayCommonUtil<PayRegistrationReq, PayRegistrationRes>().requestHis(String.valueOf(snowflakeIdWorker.nextId()),gatewayRequest.getOrganCode(), RouteEnum.REGISTERHT_PAY.getValue(), gatewayRequest, PayRegistrationRes.class);
        log.info("预约挂号支付请求his出参================ -^.^-："+JSON.toJSONString(gatewayResponse));

        //记录his响应参数
        if (gatewayResponse != null) {
            businessResultEntity.setErrorCode(gatewayResponse.getErrCode());
            businessResultEntity.setErrorMsg(gatewayResponse.getMsg());
            businessResultEntity.setHisResponse(JSON.toJSONString(gatewayResponse));
            businessResultEntity.setTransationId(gatewayResponse.getTransactionId());
        }
        // Status 0 is written whether or not HIS answered. The outcome is only in the error and
        // response fields.
        businessResultEntity.setStatus(new Byte("0"));
        businessResultMapper.updateByPrimaryKeySelective(businessResultEntity);

        // 构建退款请求参数，his挂号确认失败时发起退款
        RequestRefundOrderVoReq requestRefundOrderVoReq = new RequestRefundOrderVoReq();
        requestRefundOrderVoReq.setPayChannel(appointmentRecordEntity.getPayChannelCode());
        requestRefundOrderVoReq.setMchCode(propertiesConstant.getMchCode());
        requestRefundOrderVoReq.setOutTradeNo(appointmentRecordEntity.getSysAppointmentId());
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
            BaseResponse<String> baseResponse = refund(requestRefundOrderVoReq);
            if ("1".equals(baseResponse.getCode())){
                appointmentRecordEntity.setAppointStatus(AppointmentStatusEnum.LAUNCH_AUTO_REFUND.getValue());
                appointmentRecordEntity.setRemark("请求his不通,退款");
            } else {
                appointmentRecordEntity.setAppointStatus(AppointmentStatusEnum.LAUNCH_AUTO_REFUND_FAIL.getValue());
                appointmentRecordEntity.setRemark("请求his不通，退款"+AppointmentStatusEnum.LAUNCH_AUTO_REFUND_FAIL.getDisplay());
            }
            appointmentRecordMapper.updateByPrimaryKeySelective(appointmentRecordEntity);
            log.error("预约挂号支付his确认 PayRegistrationRes -> his请求无响应");
            throw new AppointmentException("his请求无响应");
        }
        // his挂号确认失败
        if (!"1".equals(gatewayResponse.getCode())) {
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
            throw new AppointmentException(gatewayResponse.getMsg());
        }
        // 查询成功，更新记录
        PayRegistrationRes payRegistrationRes = gatewayResponse.getData();
        // 支付成功，挂号成功更改 支付状态
        UpdatePayAppointmentRecordVoReq updatePayAppointment = new UpdatePayAppointmentRecordVoReq();

        updatePayAppointment.setPayAccdate(DateUtils.dateToString(responseNotifyRestVo.getPayTime(),"yyyy-MM-dd HH:mm:ss"));
        updatePayAppointment.setPayPostId(responseNotifyRestVo.getMchId());
        updatePayAppointment.setPayTransationId(responseNotifyRestVo.getTradeNo());
        // The display name goes into payChannel and the raw code into payChannelCode.
        updatePayAppointment.setPayChannel(PayChannelEnum.getDisplay(responseNotifyRestVo.getPayChannel()));
        // HIS may confirm without data. The admission id and address are then left unset.
        if (null != payRegistrationRes){
            updatePayAppointment.setAdmId(payRegistrationRes.getAdmId());
            updatePayAppointment.setAdmAdress(payRegistrationRes.getAdmitAddress());
        }
        updatePayAppointment.setAppointStatus(AppointmentStatusEnum.PAY.getValue());
        updatePayAppointment.setSysAppointmentId(appointmentRecordEntity.getSysAppointmentId());
        updatePayAppointment.setPayChannelCode(responseNotifyRestVo.getPayChannel());
        updatePayAppointment.setRemark("支付成功，his挂号确认成功");
        updatePayAppointmentRecord(updatePayAppointment);
        payOrderEntity.setUserId(appointmentRecordEntity.getUserId());
        payOrderEntity.setHospitalCode(appointmentRecordEntity.getHospitalCode());
        payOrderEntity.setChannelCode(appointmentRecordEntity.getChannelCode());
        payOrderEntity.setPatientId(appointmentRecordEntity.getPatientId());
        payOrderEntity.setPaymentSeq(appointmentRecordEntity.getPayChannelCode());
        // This is a full-row update rather than a selective one, so fields of payOrderEntity not
        // set by the caller or here are written as they stand.
        appointmentPayOrderMapper.updateByPrimaryKey(payOrderEntity);
        return appointmentRecordEntity.getSysAppointmentId();
    }

    @Autowired
    private PushService pushService;

    /**
     * 调用his取消挂号并校验响应
     */
    private FrontResponse<CancelRegisterRes> invokeHisCancelRegister(FrontRequest<CancelRegisterReq> gatewayRequest, String message)
            throws AppointmentException {
        FrontResponse<CancelRegisterRes> gatewayResponse = appointmentClient.cancelRegister(gatewayRequest);
        if (gatewayResponse == null) {
            log.error(message+"-> his请求无响应");
            throw new AppointmentException(message + "-> his请求无响应");
        }
        if (!"1".equals(gatewayResponse.getCode())) {
            log.error(message +" -> his取消挂号失败 err_code:{},mag:{}",
                    gatewayResponse.getErrCode(), gatewayResponse.getMessage());
            throw new AppointmentException(gatewayResponse.getMessage());
        }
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
        FrontResponse<ReturnRegisterRes> gatewayResponse = appointmentClient.returnRegister(gatewayRequest);
        // A missing code is treated as no answer.
        if (gatewayResponse.getCode() == null) {
            log.error(message+"-> his请求无响应");
            throw new AppointmentException(gatewayResponse.getMessage());
        }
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
        FrontRequest<CancelRegisterReq> gatewayRequest = new FrontRequest<CancelRegisterReq>();
        CancelRegisterReq cancelRegisterReq = new CancelRegisterReq();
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



    private GatewayRequest<PayRegistrationReq> cancelRegGatewayReq(WithdrawNumberVoReq withdrawNumberVoReq,AppointmentRecordEntity appointmentRecordEntity) {
        GatewayRequest<PayRegistrationReq> gatewayRequest = new GatewayRequest<PayRegistrationReq>();
        PayRegistrationReq registrationReq = new PayRegistrationReq();
        PayRegistrationMsg payRegistrationMsg = new PayRegistrationMsg();
        // This request uses receptId as the appointment id, not appointmentId as the cancel and
        // withdraw builders do.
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

    /**
     * 构建 已预约退号（撤销预约）退号参数（HT）
     */
    private FrontRequest<ReturnRegisterReq> buildWithdrawNumberGatewayReq(AppointmentRecordEntity appointmentRecordEntity) {
        String sysAppointmentId = appointmentRecordEntity.getSysAppointmentId();
        // 查询支付流水号
        String orderId = servicePayBillMapper.selectTradeNoByOutTradeNo(sysAppointmentId);
        FrontRequest<ReturnRegisterReq> gatewayRequest = new FrontRequest<ReturnRegisterReq>();
        ReturnRegisterReq returnRegisterReq = new ReturnRegisterReq();
        returnRegisterReq.setAppointId(appointmentRecordEntity.getAppointmentId());
        returnRegisterReq.setPayChannel(appointmentRecordEntity.getPayChannel());
        // 需要使用就诊卡号
        returnRegisterReq.setCardNo(appointmentRecordEntity.getPatientCardNo());
        ReturnRegisterMsg respMsg = new ReturnRegisterMsg();
        respMsg.setOrderid(orderId);
        respMsg.setPosid(sysAppointmentId);
        // The accounting date is the time of the withdraw request, not the original pay time.
        respMsg.setAccdate(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(System.currentTimeMillis()));
        // The fraction is dropped, not rounded: "12.50" is sent as "12" and "0.99" as "0".
        int payment = new BigDecimal(appointmentRecordEntity.getPayAmount()).intValue();
        respMsg.setPayment(String.valueOf(payment));
        returnRegisterReq.setRespMsg(respMsg);
        gatewayRequest.setBody(returnRegisterReq);
        gatewayRequest.setChannelName(ChannelEnum.getDisplay(appointmentRecordEntity.getChannelCode()));
        gatewayRequest.setChannel(appointmentRecordEntity.getChannelCode());
        gatewayRequest.setOrganCode(propertiesConstant.getOrganCode());
        gatewayRequest.setKeyWord("returnAppointment");
        gatewayRequest.setTransactionId(String.valueOf(snowflakeIdWorker.nextId()));
        return gatewayRequest;
    }

    @Override
    public String appointmentCreateOrder(AppointmentCreateOrderVoReq createOrderVoReq) throws Exception {
        log.info("预约挂号入参 - > {}", JSON.toJSONString(createOrderVoReq, SerializerFeature.WriteMapNullValue));
        // 挂号校验规则
        registrationRules(createOrderVoReq.getIdNo(), createOrderVoReq.getDeptCode());
        long sysAppointmnetId = snowflakeIdWorker.nextId();
        AppointmentRecordEntity appointmentRecordEntity = buildnewSuccessAppointmentRecordEntity(sysAppointmnetId,createOrderVoReq);
        log.info("预约挂号创建订单存数据库：appointmentRecordEntity:{}",appointmentRecordEntity);
        appointmentRecordMapper.insertSelective(appointmentRecordEntity);
        log.info("预约挂号创建订单存数据库成功");
        // 缓存授权码，12小时过期
        jedisCluster.set(appointmentRecordEntity.getSysAppointmentId()+"_authCode",createOrderVoReq.getAuthCode(), "NX", "EX", 43200L);
        //预约成功推送消息
        taskExecutor.execute(()->pushService.appointmentSuccessMsgPush(appointmentRecordEntity));
        return appointmentRecordEntity.getSysAppointmentId();
    }

    @Autowired
    private ServicePayBillMapper servicePayBillMapper;
    @Autowired
    private AppointmentRecordMapper appointmentRecordMapper;
    @Autowired
    private JedisCluster jedisCluster;
    @Autowired
    private TaskExecutor taskExecutor;
}
