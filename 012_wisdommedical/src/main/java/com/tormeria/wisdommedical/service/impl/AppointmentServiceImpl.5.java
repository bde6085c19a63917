package com.tormeria.wisdommedical.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tormeria.framework.response.BaseResponse;
import com.tormeria.his.model.appoint.ReturnRegisterReq;
import com.tormeria.his.model.appoint.ReturnRegisterRes;
import com.tormeria.his.pojo.vo.base.GatewayRequest;
import com.tormeria.his.pojo.vo.base.GatewayResponse;
import com.tormeria.wisdommedical.common.constant.ProPropertiesConstant;
import com.tormeria.wisdommedical.common.enums.AppointmentStatusEnum;
import com.tormeria.wisdommedical.common.enums.BusinessTypeEnums;
import com.tormeria.wisdommedical.common.enums.CancelTypeEnum;
import com.tormeria.wisdommedical.common.enums.RefundChannelCodeEnum;
import com.tormeria.wisdommedical.common.enums.RefundStatusEnum;
import com.tormeria.wisdommedical.exception.AppointmentException;
import com.tormeria.wisdommedical.mapper.AppointmentPayorderMapper;
import com.tormeria.wisdommedical.mapper.AppointmentRecordMapper;
import com.tormeria.wisdommedical.mapper.BusinessResultMapper;
import com.tormeria.wisdommedical.mapper.ServiceMerchantConfigMapper;
import com.tormeria.wisdommedical.model.AppointmentPayorderEntity;
import com.tormeria.wisdommedical.model.AppointmentRecordEntity;
import com.tormeria.wisdommedical.model.BusinessResultEntity;
import com.tormeria.wisdommedical.model.ServiceMerchantConfigEntity;
import com.tormeria.wisdommedical.pojo.vo.RequestRefundOrderVoReq;
import com.tormeria.wisdommedical.pojo.vo.WithdrawNumberVoReq;
import com.tormeria.wisdommedical.service.AppointmentService;
import com.tormeria.wisdommedical.util.DateUtils;
import com.tormeria.wisdommedical.util.HttpKit;
import com.tormeria.wisdommedical.util.SignUtil;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.Date;
import java.util.Map;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class AppointmentServiceImpl implements AppointmentService {
    private static final Logger log = LoggerFactory.getLogger(AppointmentServiceImpl.class);

    @Autowired
    private AppointmentRecordMapper appointmentRecordMapper;

    /**
     * his通信mapper
     */
    @Autowired
    private BusinessResultMapper businessResultMapper;
    @Autowired
    private AppointmentPayorderMapper appointmentPayOrderMapper;
    @Autowired
    private ProPropertiesConstant propertiesConstant;
    @Autowired
    private ServiceMerchantConfigMapper serviceMerchantConfigMapper;

    //退款
    //HIS退号 退款更新支付订单表同时请求支付平台
    @Override
    public BaseResponse<String> withdrawNumber(WithdrawNumberVoReq withdrawNumberVoReq) throws AppointmentException {
        AppointmentRecordEntity appointmentRecordEntity = appointmentRecordMapper.selectBySysAppointId(withdrawNumberVoReq.getSysAppointmentId());
        if (appointmentRecordEntity == null || appointmentRecordEntity.getAppointStatus() == null) {
            throw new AppointmentException("当前挂号记录查询为空！");
        }
        //判断当前状态是否为已支付
        if (!appointmentRecordEntity.getAppointStatus().equals(AppointmentStatusEnum.PAY.getValue())) {
            throw new AppointmentException("当前状态不能退款！");
        }
        //判断是否过期
        boolean overdueRefundDate = DateUtils.judgeDate(String.valueOf(LocalDate.now()), appointmentRecordEntity.getAdmDate());
        if (!overdueRefundDate) {
            throw new AppointmentException("就诊当日不能退号，如需退号请至医院窗口咨询办理。");
        }
        ServiceMerchantConfigEntity serviceMerchantConfigEntity = serviceMerchantConfigMapper.selectByMerSeqAndSysSeq(propertiesConstant.getMchCode(), propertiesConstant.getBizSysSeqGH());
        if (null == serviceMerchantConfigEntity) {
            return BaseResponse.error("业务配置信息为空，退款失败");
        }
        GatewayRequest<ReturnRegisterReq> gatewayRequest = buildWithdrawNumberGatewayReq(appointmentRecordEntity);
        BusinessResultEntity businessResultEntity = new BusinessResultEntity();
        businessResultEntity.setChannelCode(appointmentRecordEntity.getChannelCode());
        businessResultEntity.setBusinessType(new Byte(BusinessTypeEnums.CANCEL_APPOINTMENT.getValue().toString()));
        businessResultEntity.setHisRequest(JSON.toJSONString(gatewayRequest));
        businessResultMapper.insertSelective(businessResultEntity);

        String message = "取消预约 退号 withdrawNumber";
        GatewayResponse<ReturnRegisterRes> gatewayResponse = invokeHisReturnRegister(gatewayRequest, message);

        businessResultEntity.setErrorCode(gatewayResponse.getErrCode());
        businessResultEntity.setErrorMsg(gatewayResponse.getMsg());
        businessResultEntity.setHisResponse(JSON.toJSONString(gatewayResponse));
        businessResultEntity.setTransationId(appointmentRecordEntity.getPayTransationId());
        businessResultEntity.setStatus(new Byte("0"));


        //his退号和支付平台退款执行 状态 退款中 待确认退款   退款渠道：现系统退款
        //更新支付订单
        String sysAppointmentId = appointmentRecordEntity.getSysAppointmentId();
        //更新退款状态
        AppointmentPayorderEntity appointmentPayorderEntity = new AppointmentPayorderEntity();
        appointmentPayorderEntity.setSysAppointmentId(sysAppointmentId);
        appointmentPayorderEntity.setRefundStatus((byte) RefundStatusEnum.SUCCESSFUL_APPLICATION_AWAITS_CONFIRMATION.getValue().intValue());
        appointmentPayorderEntity.setRefundChannelCode((byte) RefundChannelCodeEnum.CURRENT_SYSTEM_REFUND.getValue().intValue());
        appointmentPayOrderMapper.updateRefundStatusBySysAppointmentId(appointmentPayorderEntity);

        //更新挂号表
        appointmentRecordEntity.setAppointStatus(AppointmentStatusEnum.WAIT_REFUND_CONFIRM.getValue());//待退款确认
        appointmentRecordEntity.setCancleTime(new Date());//取消挂号时间
        appointmentRecordMapper.updateByPrimaryKeySelective(appointmentRecordEntity);

        //请求支付平台
        AppointmentPayorderEntity payorderEntity = appointmentPayOrderMapper.selectBySysAppointmentId(sysAppointmentId);
        if (payorderEntity == null || payorderEntity.getDealSeq() == null || "".equals(payorderEntity.getDealSeq())) {
            throw new AppointmentException("DealSeq为空！");
        }

        RequestRefundOrderVoReq requestRefundOrderVoReq = new RequestRefundOrderVoReq();
        requestRefundOrderVoReq.setPayChannel(withdrawNumberVoReq.getPayChannel());//支付渠道
        requestRefundOrderVoReq.setMchCode(propertiesConstant.getMchCode());//商家号
        requestRefundOrderVoReq.setOutTradeNo(appointmentRecordEntity.getSysAppointmentId());//商户订单号
        requestRefundOrderVoReq.setDealTradeNo(payorderEntity.getDealSeq());//交易流水号
        requestRefundOrderVoReq.setTotalAmount(new BigDecimal(appointmentRecordEntity.getPayAmount()));//订单总金额
        requestRefundOrderVoReq.setRefundAmount(new BigDecimal(appointmentRecordEntity.getPayAmount()));//退款金额
        requestRefundOrderVoReq.setNonceStr(SignUtil.getNonceStr());//随机字符
        requestRefundOrderVoReq.setApplyCode(serviceMerchantConfigEntity.getMerchantSeq());
        requestRefundOrderVoReq.setRefundNotifyUrl(propertiesConstant.getRefundNotifyUrl());//退款结果回调通知
        Map<String, String> map = SignUtil.getKeyAndValue(requestRefundOrderVoReq);
        String sign = SignUtil.createSign(map, serviceMerchantConfigEntity.getApplyKey());
        requestRefundOrderVoReq.setSign(sign);
        log.info("refund method--------> begain");
        BaseResponse<String> baseResponse = this.refund(requestRefundOrderVoReq);
        log.info("refund请求退款返回信息：baseResponse:{}", baseResponse);
        appointmentPayorderEntity.setRefundStatus((byte) RefundStatusEnum.REFUND_AND_CONFIRMATION.getValue().intValue());
        //退款时间
        appointmentPayorderEntity.setRefundTime(new Date());
        appointmentPayOrderMapper.updateRefundStatusBySysAppointmentId(appointmentPayorderEntity);

        businessResultEntity.setPlatformResponse(JSON.toJSONString(baseResponse));
        businessResultMapper.updateByPrimaryKeySelective(businessResultEntity);
        return baseResponse;
    }

    /**
     * 返还挂号
     *
     * @param withdrawNumberVoReq
     * @return
     */
    @Override
    public BaseResponse<String> appointReturnNumber(WithdrawNumberVoReq withdrawNumberVoReq) throws AppointmentException {
        AppointmentRecordEntity appointmentRecordEntity = appointmentRecordMapper.selectBySysAppointId(withdrawNumberVoReq.getSysAppointmentId());
        if (appointmentRecordEntity == null || appointmentRecordEntity.getAppointStatus() == null) {
            throw new AppointmentException("当前挂号记录查询为空！");
        }
        //判断当前状态是否为已支付
        if (!appointmentRecordEntity.getAppointStatus().equals(AppointmentStatusEnum.PAY.getValue())) {
            throw new AppointmentException("当前状态不能退款！");
        }
        //判断是否过期
        boolean overdueRefundDate = DateUtils.judgeDate(String.valueOf(LocalDate.now()), appointmentRecordEntity.getAdmDate());
        if (!overdueRefundDate) {
            throw new AppointmentException("就诊当日不能退号，如需退号请至医院窗口咨询办理。");
        }
        GatewayRequest<ReturnRegisterReq> gatewayRequest = this.returnRegGatewayReq(withdrawNumberVoReq, appointmentRecordEntity);
        BusinessResultEntity businessResultEntity = new BusinessResultEntity();
        businessResultEntity.setChannelCode(appointmentRecordEntity.getChannelCode());
        businessResultEntity.setBusinessType(new Byte(BusinessTypeEnums.REFUND_WRITE.getValue().toString()));
        businessResultEntity.setHisRequest(JSON.toJSONString(gatewayRequest));
        businessResultMapper.insertSelective(businessResultEntity);

        GatewayResponse<ReturnRegisterRes> gatewayResponse = this.invokeHisReturnRegister(gatewayRequest, "");
        if (gatewayResponse.isSuccess()) {
            //更新挂号表
            appointmentRecordEntity.setAppointStatus(AppointmentStatusEnum.WAIT_REFUND_CONFIRM.getValue());//待退款确认
            appointmentRecordEntity.setCancleTime(new Date());//取消挂号时间
            appointmentRecordEntity.setCancleType(CancelTypeEnum.CHANNEL_CANCEL.getValue());
            appointmentRecordEntity.setCancleReason("用户取消");
            appointmentRecordEntity.setRemark("用户主动取消");
            appointmentRecordEntity.setCancleChannelCode(withdrawNumberVoReq.getPayChannel());//取消渠道
            appointmentRecordMapper.updateByPrimaryKeySelective(appointmentRecordEntity);



            //更新通信表
            businessResultEntity.setErrorCode(gatewayResponse.getErrCode());
            businessResultEntity.setErrorMsg(gatewayResponse.getMsg());
            businessResultEntity.setHisResponse(JSON.toJSONString(gatewayResponse));
            businessResultEntity.setTransationId(gatewayResponse.getTransactionId());
            businessResultEntity.setStatus(new Byte("0"));
            businessResultMapper.updateByPrimaryKeySelective(businessResultEntity);
        } else {
            log.info("his退号失败：" + gatewayResponse.getMsg());
            appointmentRecordEntity.setCancleType(CancelTypeEnum.CHANNEL_CANCEL.getValue());
            appointmentRecordEntity.setCancleReason("用户取消");
            appointmentRecordEntity.setRemark("HIS退号失败:" + gatewayResponse.getMsg());
            appointmentRecordMapper.updateByPrimaryKeySelective(appointmentRecordEntity);
        }


        return BaseResponse.success();
    }

    //返还挂号请求his
    public GatewayRequest<ReturnRegisterReq> returnRegGatewayReq(WithdrawNumberVoReq withdrawNumberVoReq, AppointmentRecordEntity appointmentRecordEntity) {
        GatewayRequest<ReturnRegisterReq> gatewayRequest = new GatewayRequest<>();
        ReturnRegisterReq returnRegisterReq = new ReturnRegisterReq();
        returnRegisterReq.setAppointId(appointmentRecordEntity.getAdmId());//预约id
        gatewayRequest.setBody(returnRegisterReq);
        // 渠道
        gatewayRequest.setChannelName(withdrawNumberVoReq.getPayChannel());
        gatewayRequest.setChannel(withdrawNumberVoReq.getChannelCode());
        gatewayRequest.setOrganCode(propertiesConstant.getOrganCode());
        //退号
        gatewayRequest.setKeyWord("returnAppointment");
        //从MDC中获取
        gatewayRequest.setTransactionId(MDC.get("trace_id"));
        return gatewayRequest;
    }

    //退款请求
    private BaseResponse<String> refund(RequestRefundOrderVoReq requestRefundOrderVoReq) {
        try {
            String body = HttpKit.jsonPost(propertiesConstant.getRefundUrl(), JSON.toJSONString(requestRefundOrderVoReq));
            BaseResponse<String> rsp = JSONObject.toJavaObject(JSONObject.parseObject(body), BaseResponse.class);
            return rsp;
        } catch (Exception e) {
            log.error("退款请求失败，原因是:{}", e.getMessage());
            return BaseResponse.error(e.getMessage());
        }
    }

}
