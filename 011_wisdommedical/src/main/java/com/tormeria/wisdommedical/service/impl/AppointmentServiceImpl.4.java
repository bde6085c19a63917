package com.tormeria.wisdommedical.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tormeria.framework.response.BaseResponse;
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
import com.tormeria.wisdommedical.pojo.vo.CancelAppointmentVoReq;
import com.tormeria.wisdommedical.pojo.vo.RequestRefundOrderVoReq;
import com.tormeria.wisdommedical.pojo.vo.WithdrawNumberVoReq;
import com.tormeria.wisdommedical.service.AppointmentService;
import com.tormeria.wisdommedical.util.DateUtils;
import com.tormeria.wisdommedical.util.HttpKit;
import com.tormeria.wisdommedical.util.SignUtil;
import com.tormeria.wisdommedical.util.SnowflakeIdWorker;

import his.pojo.vo.appoint.CancelRegisterReq;
import com.tormeria.his.model.appoint.CancelRegisterRes;
import com.tormeria.his.model.appoint.ReturnRegisterReq;
import com.tormeria.his.model.appoint.ReturnRegisterRes;
import com.tormeria.his.model.base.FrontRequest;
import com.tormeria.his.model.base.FrontResponse;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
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
    private ProPropertiesConstant propertiesConstant;

    @Autowired
    private ServiceMerchantConfigMapper serviceMerchantConfigMapper;

    @Override
    public void cancelAppointment(CancelAppointmentVoReq cancelAppointmentVoReq) throws AppointmentException {
        AppointmentRecordEntity appointmentRecordEntity = appointmentRecordMapper.selectBySysAppointId(cancelAppointmentVoReq.getSysAppointmentId());
        List<Integer> cancelAble = Arrays.asList(2, 20);
        if (null == appointmentRecordEntity || !cancelAble.contains(appointmentRecordEntity.getAppointStatus())) {
            throw new AppointmentException("此订单不可取消！");
        }

        if (AppointmentStatusEnum.APPOINT_SUCCESS.getValue().equals(appointmentRecordEntity.getAppointStatus())) {
            FrontRequest<CancelRegisterReq> gatewayRequest = buildCancelRegisterGatewayReq(cancelAppointmentVoReq, appointmentRecordEntity);
            BusinessResultEntity businessResultEntity = new BusinessResultEntity();
            businessResultEntity.setChannelCode(appointmentRecordEntity.getChannelCode());
            businessResultEntity.setBusinessType(new Byte(BusinessTypeEnums.REFUND_WRITE.getValue().toString()));
            businessResultEntity.setHisRequest(JSON.toJSONString(gatewayRequest));
            businessResultMapper.insertSelective(businessResultEntity);
            FrontResponse<CancelRegisterRes> gatewayResponse = invokeHisCancelRegister(gatewayRequest, "");
            businessResultEntity.setErrorCode(gatewayResponse.getErrCode());
            businessResultEntity.setErrorMsg(gatewayResponse.getMessage());
            businessResultEntity.setHisResponse(JSON.toJSONString(gatewayResponse));
            businessResultEntity.setTransationId(gatewayResponse.getTransactionId());
            businessResultEntity.setStatus(new Byte("0"));
            businessResultMapper.updateByPrimaryKeySelective(businessResultEntity);
        }
        appointmentRecordEntity.setAppointStatus(AppointmentStatusEnum.CANCEL.getValue());
        appointmentRecordEntity.setCancleTime(new Date());
        appointmentRecordEntity.setCancleType(CancelTypeEnum.CHANNEL_CANCEL.getValue());
        appointmentRecordEntity.setCancleReason("用户取消");
        appointmentRecordEntity.setRemark("您已取消本次预约挂号");
        appointmentRecordEntity.setCancleChannelCode(cancelAppointmentVoReq.getChannelName());
        appointmentRecordMapper.updateByPrimaryKeySelective(appointmentRecordEntity);
    }

    @Override
    public BaseResponse<String> withdrawNumber(WithdrawNumberVoReq withdrawNumberVoReq) throws AppointmentException {
        //判断当前的挂号记录状态
        AppointmentRecordEntity appointmentRecordEntity = appointmentRecordMapper.selectBySysAppointId(withdrawNumberVoReq.getSysAppointmentId());
        if (appointmentRecordEntity == null || appointmentRecordEntity.getAppointStatus() == null) {
            throw new AppointmentException("当前挂号记录查询为空！");
        }
        if (!appointmentRecordEntity.getAppointStatus().equals(AppointmentStatusEnum.PAY.getValue())) {
            throw new AppointmentException("当前状态不能退款！");
        }
        //判断是否就诊当日
        boolean overdueRefundDate = DateUtils.judgeDate(String.valueOf(LocalDate.now()), appointmentRecordEntity.getAdmDate());
        if (!overdueRefundDate) {
            throw new AppointmentException("就诊当日不能退号，如需退号请至医院窗口咨询办理。");
        }

        ServiceMerchantConfigEntity serviceMerchantConfigEntity = serviceMerchantConfigMapper.selectByMerSeqAndSysSeq(propertiesConstant.getMchCode(), propertiesConstant.getBizSysSeqGH());
        if (null == serviceMerchantConfigEntity) {
            return BaseResponse.error("业务配置信息为空，退款失败");
        }

        FrontRequest<ReturnRegisterReq> gatewayRequest = buildWithdrawNumberGatewayReq(appointmentRecordEntity);
        BusinessResultEntity businessResultEntity = new BusinessResultEntity();
        businessResultEntity.setChannelCode(appointmentRecordEntity.getChannelCode());
        businessResultEntity.setBusinessType(new Byte(BusinessTypeEnums.CANCEL_APPOINTMENT.getValue().toString()));
        businessResultEntity.setHisRequest(JSON.toJSONString(gatewayRequest));
        businessResultMapper.insertSelective(businessResultEntity);
        String message = "取消预约 退号 withdrawNumber";
        FrontResponse<ReturnRegisterRes> gatewayResponse = invokeHisReturnRegister(gatewayRequest, message);
        businessResultEntity.setErrorCode(gatewayResponse.getErrCode());
        businessResultEntity.setErrorMsg(gatewayResponse.getMessage());
        businessResultEntity.setHisResponse(JSON.toJSONString(gatewayResponse));
        businessResultEntity.setTransationId(appointmentRecordEntity.getPayTransationId());
        businessResultEntity.setStatus(new Byte("0"));

        String sysAppointmentId = appointmentRecordEntity.getSysAppointmentId();
        AppointmentPayorderEntity appointmentPayorderEntity = new AppointmentPayorderEntity();
        appointmentPayorderEntity.setSysAppointmentId(sysAppointmentId);
        appointmentPayorderEntity.setRefundStatus((byte) RefundStatusEnum.SUCCESSFUL_APPLICATION_AWAITS_CONFIRMATION.getValue().intValue());
        appointmentPayorderEntity.setRefundChannelCode((byte) RefundChannelCodeEnum.CURRENT_SYSTEM_REFUND.getValue().intValue());
        appointmentPayOrderMapper.updateRefundStatusBySysAppointmentId(appointmentPayorderEntity);
        //修改appointment_record的状态
        appointmentRecordEntity.setAppointStatus(AppointmentStatusEnum.WAIT_REFUND_CONFIRM.getValue());
        appointmentRecordEntity.setCancleTime(new Date());
        appointmentRecordMapper.updateByPrimaryKeySelective(appointmentRecordEntity);
        //调用退款接口
        AppointmentPayorderEntity payorderEntity = appointmentPayOrderMapper.selectBySysAppointmentId(sysAppointmentId);
        if (payorderEntity != null && payorderEntity.getDealSeq() != null && !"".equals(payorderEntity.getDealSeq())) {
            RequestRefundOrderVoReq requestRefundOrderVoReq = new RequestRefundOrderVoReq();
            requestRefundOrderVoReq.setPayChannel(withdrawNumberVoReq.getPayChannel());
            requestRefundOrderVoReq.setMchCode(propertiesConstant.getMchCode());
            requestRefundOrderVoReq.setOutTradeNo(appointmentRecordEntity.getSysAppointmentId());
            requestRefundOrderVoReq.setDealTradeNo(payorderEntity.getDealSeq());
            requestRefundOrderVoReq.setTotalAmount(new BigDecimal(appointmentRecordEntity.getPayAmount()));
            requestRefundOrderVoReq.setRefundAmount(new BigDecimal(appointmentRecordEntity.getPayAmount()));
            requestRefundOrderVoReq.setNonceStr(SignUtil.getNonceStr());
            requestRefundOrderVoReq.setApplyCode(serviceMerchantConfigEntity.getMerchantSeq());
            requestRefundOrderVoReq.setRefundNotifyUrl(propertiesConstant.getRefundNotifyUrl());
            Map<String, String> map = SignUtil.getKeyAndValue(requestRefundOrderVoReq);
            String sign = SignUtil.createSign(map, serviceMerchantConfigEntity.getApplyKey());
            requestRefundOrderVoReq.setSign(sign);
            log.info("refund method--------> begain");
            BaseResponse<String> baseResponse = refund(requestRefundOrderVoReq);
            log.info("refund请求退款返回信息：baseResponse:{}", baseResponse);
            //将退款状态改为"退号并已确认"
            appointmentPayorderEntity.setRefundStatus((byte) RefundStatusEnum.REFUND_AND_CONFIRMATION.getValue().intValue());
            appointmentPayorderEntity.setRefundTime(new Date());
            appointmentPayOrderMapper.updateRefundStatusBySysAppointmentId(appointmentPayorderEntity);
            businessResultEntity.setPlatformResponse(JSON.toJSONString(baseResponse));
            businessResultMapper.updateByPrimaryKeySelective(businessResultEntity);
            return baseResponse;
        } else {
            throw new AppointmentException("DealSeq为空！");
        }
    }

    @Override
    public BaseResponse<String> appointReturnNumber(WithdrawNumberVoReq withdrawNumberVoReq) throws AppointmentException {
        //判断当前的挂号记录状态
        AppointmentRecordEntity appointmentRecordEntity = appointmentRecordMapper.selectBySysAppointId(withdrawNumberVoReq.getSysAppointmentId());
        if (appointmentRecordEntity == null || appointmentRecordEntity.getAppointStatus() == null) {
            throw new AppointmentException("当前挂号记录查询为空！");
        }
        if (!appointmentRecordEntity.getAppointStatus().equals(AppointmentStatusEnum.PAY.getValue())) {
            throw new AppointmentException("当前状态不能退款！");
        }
        //判断是否就诊当日
        boolean overdueRefundDate = DateUtils.judgeDate(String.valueOf(LocalDate.now()), appointmentRecordEntity.getAdmDate());
        if (!overdueRefundDate) {
            throw new AppointmentException("就诊当日不能退号，如需退号请至医院窗口咨询办理。");
        }

        ServiceMerchantConfigEntity serviceMerchantConfigEntity = serviceMerchantConfigMapper.selectByMerSeqAndSysSeq(propertiesConstant.getMchCode(), propertiesConstant.getBizSysSeqGH());
        if (null == serviceMerchantConfigEntity) {
            return BaseResponse.error("业务配置信息为空，退款失败");
        }

        FrontRequest<ReturnRegisterReq> gatewayRequest = buildWithdrawNumberGatewayReq(appointmentRecordEntity);
        BusinessResultEntity businessResultEntity = new BusinessResultEntity();
        businessResultEntity.setChannelCode(appointmentRecordEntity.getChannelCode());
        businessResultEntity.setBusinessType(new Byte(BusinessTypeEnums.CANCEL_APPOINTMENT.getValue().toString()));
        businessResultEntity.setHisRequest(JSON.toJSONString(gatewayRequest));
        businessResultMapper.insertSelective(businessResultEntity);
        FrontResponse<ReturnRegisterRes> gatewayResponse = invokeHisReturnRegister(gatewayRequest, "");
        businessResultEntity.setErrorCode(gatewayResponse.getErrCode());
        businessResultEntity.setErrorMsg(gatewayResponse.getMessage());
        businessResultEntity.setHisResponse(JSON.toJSONString(gatewayResponse));
        businessResultEntity.setTransationId(appointmentRecordEntity.getPayTransationId());
        businessResultEntity.setStatus(new Byte("0"));

        String sysAppointmentId = appointmentRecordEntity.getSysAppointmentId();
        AppointmentPayorderEntity appointmentPayorderEntity = new AppointmentPayorderEntity();
        appointmentPayorderEntity.setSysAppointmentId(sysAppointmentId);
        appointmentPayorderEntity.setRefundStatus((byte) RefundStatusEnum.SUCCESSFUL_APPLICATION_AWAITS_CONFIRMATION.getValue().intValue());
        appointmentPayorderEntity.setRefundChannelCode((byte) RefundChannelCodeEnum.CURRENT_SYSTEM_REFUND.getValue().intValue());
        appointmentPayOrderMapper.updateRefundStatusBySysAppointmentId(appointmentPayorderEntity);
        //修改appointment_record的状态
        appointmentRecordEntity.setAppointStatus(AppointmentStatusEnum.WAIT_REFUND_CONFIRM.getValue());
        appointmentRecordEntity.setCancleTime(new Date());
        appointmentRecordMapper.updateByPrimaryKeySelective(appointmentRecordEntity);
        //调用退款接口
        AppointmentPayorderEntity payorderEntity = appointmentPayOrderMapper.selectBySysAppointmentId(sysAppointmentId);
        if (payorderEntity != null && payorderEntity.getDealSeq() != null && !"".equals(payorderEntity.getDealSeq())) {
            RequestRefundOrderVoReq requestRefundOrderVoReq = new RequestRefundOrderVoReq();
            requestRefundOrderVoReq.setPayChannel(withdrawNumberVoReq.getPayChannel());
            requestRefundOrderVoReq.setMchCode(propertiesConstant.getMchCode());
            requestRefundOrderVoReq.setOutTradeNo(appointmentRecordEntity.getSysAppointmentId());
            requestRefundOrderVoReq.setDealTradeNo(payorderEntity.getDealSeq());
            requestRefundOrderVoReq.setTotalAmount(new BigDecimal(appointmentRecordEntity.getPayAmount()));
            requestRefundOrderVoReq.setRefundAmount(new BigDecimal(appointmentRecordEntity.getPayAmount()));
            requestRefundOrderVoReq.setNonceStr(SignUtil.getNonceStr());
            requestRefundOrderVoReq.setApplyCode(serviceMerchantConfigEntity.getMerchantSeq());
            requestRefundOrderVoReq.setRefundNotifyUrl(propertiesConstant.getRefundNotifyUrl());
            Map<String, String> map = SignUtil.getKeyAndValue(requestRefundOrderVoReq);
            String sign = SignUtil.createSign(map, serviceMerchantConfigEntity.getApplyKey());
            requestRefundOrderVoReq.setSign(sign);
            log.info("refund method--------> begain");
            BaseResponse<String> baseResponse = refund(requestRefundOrderVoReq);
            log.info("refund请求退款返回信息：baseResponse:{}", baseResponse);
            //将退款状态改为"退号并已确认"
            appointmentPayorderEntity.setRefundStatus((byte) RefundStatusEnum.REFUND_AND_CONFIRMATION.getValue().intValue());
            appointmentPayorderEntity.setRefundTime(new Date());
            appointmentPayOrderMapper.updateRefundStatusBySysAppointmentId(appointmentPayorderEntity);
            businessResultEntity.setPlatformResponse(JSON.toJSONString(baseResponse));
            businessResultMapper.updateByPrimaryKeySelective(businessResultEntity);
            return baseResponse;
        } else {
            throw new AppointmentException("DealSeq为空！");
        }
    }


    public FrontRequest<ReturnRegisterReq> returnRegGatewayReq(WithdrawNumberVoReq withdrawNumberVoReq, AppointmentRecordEntity appointmentRecordEntity) {
        FrontRequest<ReturnRegisterReq> gatewayRequest = new FrontRequest<>();
        ReturnRegisterReq returnRegisterReq = new ReturnRegisterReq();
        returnRegisterReq.setAppointId(appointmentRecordEntity.getAdmId());
        gatewayRequest.setBody(returnRegisterReq);
        gatewayRequest.setChannelName(withdrawNumberVoReq.getPayChannel());
        gatewayRequest.setChannel(withdrawNumberVoReq.getChannelCode());
        gatewayRequest.setOrganCode(propertiesConstant.getOrganCode());
        gatewayRequest.setKeyWord("returnAppointment");
        gatewayRequest.setTransactionId(String.valueOf(snowflakeIdWorker.nextId()));
        return gatewayRequest;
    }

    /**
     * 请求退款接口
     *
     * @param requestRefundOrderVoReq 退款请求
     * @return 退款结果，请求失败时返回错误信息
     */
    private BaseResponse<String> refund(RequestRefundOrderVoReq requestRefundOrderVoReq) {
        BaseResponse<String> response;
        try {
            String body = HttpKit.jsonPost(propertiesConstant.getRefundUrl(), JSON.toJSONString(requestRefundOrderVoReq));
            response = JSONObject.toJavaObject(JSONObject.parseObject(body), BaseResponse.class);
            return response;
        } catch (Exception e) {
            log.error("退款请求失败，原因是:{}", e.getMessage());
            return BaseResponse.error(e.getMessage());
        }
    }


}
