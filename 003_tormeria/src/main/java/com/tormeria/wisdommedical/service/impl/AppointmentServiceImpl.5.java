package com.tormeria.wisdommedical.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.tormeria.framework.response.BaseResponse;
import com.tormeria.his.api.AppointApi;
import his.pojo.vo.appoint.CancelRegisterReq;
import com.tormeria.his.model.appoint.CancelRegisterRes;
import com.tormeria.his.pojo.vo.appoint.ConfirmRegisterReq;
import com.tormeria.his.pojo.vo.appoint.ConfirmRegisterRes;
import com.tormeria.his.pojo.vo.base.GatewayRequest;
import com.tormeria.his.pojo.vo.base.GatewayResponse;
import com.tormeria.wisdommedical.common.constant.ProPropertiesConstant;
import com.tormeria.wisdommedical.common.enums.AppointmentStatusEnum;
import com.tormeria.wisdommedical.common.enums.BusinessTypeEnums;
import com.tormeria.wisdommedical.common.enums.ChannelEnum;
import com.tormeria.wisdommedical.common.enums.PayChannelEnum;
import com.tormeria.wisdommedical.exception.AppointmentException;
import com.tormeria.wisdommedical.mapper.AppointmentPayorderMapper;
import com.tormeria.wisdommedical.mapper.AppointmentRecordMapper;
import com.tormeria.wisdommedical.mapper.BusinessResultMapper;
import com.tormeria.wisdommedical.mapper.ServiceMerchantConfigMapper;
import com.tormeria.wisdommedical.model.AppointmentPayorderEntity;
import com.tormeria.wisdommedical.model.AppointmentRecordEntity;
import com.tormeria.wisdommedical.model.BusinessResultEntity;
import com.tormeria.wisdommedical.model.HisPayRes;
import com.tormeria.wisdommedical.model.RefundReq;
import com.tormeria.wisdommedical.pojo.vo.CancelAppointmentVoReq;
import com.tormeria.wisdommedical.pojo.vo.RequestRefundOrderVoReq;
import com.tormeria.wisdommedical.pojo.vo.ResponseNotifyRestVo;
import com.tormeria.wisdommedical.pojo.vo.UpdatePayAppointmentRecordVoReq;
import com.tormeria.wisdommedical.service.AppointmentService;
import com.tormeria.wisdommedical.util.EncryptUtils;
import com.tormeria.wisdommedical.util.SnowflakeIdWorker;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Objects;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class AppointmentServiceImpl implements AppointmentService {

    private final static Logger log = LoggerFactory.getLogger(AppointmentServiceImpl.class);

    @Autowired
    private SnowflakeIdWorker snowflakeIdWorker;

    /**
     * 门诊预约api
     */
    @Autowired
    private AppointApi appointApi;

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

    @Autowired
    EncryptUtils encryptUtils;


    /**
     * Confirms a paid registration with HIS and returns the sysAppointmentId; on no response or a
     * failure code it throws AppointmentException.
     */
    @Override
    public String payAppointmentPayToHis(AppointmentRecordEntity appointmentRecordEntity, ResponseNotifyRestVo responseNotifyRestVo, AppointmentPayorderEntity payOrderEntity) throws AppointmentException {
        log.info("挂号确认==============");

        GatewayRequest<ConfirmRegisterReq> gatewayRequest = buildPayRegistrationReq(appointmentRecordEntity, responseNotifyRestVo);
        log.info("gatewayRequest=============={}", gatewayRequest);

        //处理历史记录
        BusinessResultEntity businessResultEntity = new BusinessResultEntity();
        businessResultEntity.setChannelCode(appointmentRecordEntity.getChannelCode());
        // The enum value goes through a string into Byte, so it must lie in -128..127 or a
        // NumberFormatException is thrown.
        businessResultEntity.setBusinessType(new Byte(BusinessTypeEnums.PAI_CONFIRM.getValue() + ""));
        businessResultEntity.setHisRequest(JSON.toJSONString(gatewayRequest));

        // The request is recorded before the HIS call, so a call that throws still leaves a trace;
        // the update below writes the response onto this same entity.
        businessResultMapper.insertSelective(businessResultEntity);

        log.info("预约挂号支付his确认 入参 PayRegistrationReq{}", gatewayRequest.getBody());
        GatewayResponse<ConfirmRegisterRes> gatewayResponse = appointApi.confirmRegister(gatewayRequest);
        if (gatewayResponse != null) {
            businessResultEntity.setErrorCode(gatewayResponse.getErrCode());
            businessResultEntity.setErrorMsg(gatewayResponse.getMsg());
            businessResultEntity.setHisResponse(JSON.toJSONString(gatewayResponse));
            businessResultEntity.setTransationId(gatewayResponse.getTransactionId());
        }
        // Status 0 is set whether or not HIS answered, so a null response is also stored with
        // status 0.
        businessResultEntity.setStatus(new Byte("0"));
        businessResultMapper.updateByPrimaryKeySelective(businessResultEntity);
        log.info("预约挂号支付his确认 出参 PayRegistrationRes{}", JSON.toJSONString(gatewayResponse));
        serviceMerchantConfigMapper.selectByMerSeqAndSysSeq(propertiesConstant.getMchCode(), propertiesConstant.getBizSysSeq());
        // With no HIS response the fee is refunded, the outcome is saved on the appointment, and
        // the method still throws.
        if (gatewayResponse == null) {
            // his无响应时退还挂号费用
            BaseResponse<String> baseResponse = this.appointRefund(appointmentRecordEntity);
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

        // Only failures whose message contains "充值失败" trigger a refund; any other non-"1" code
        // throws without refunding or updating the appointment record.
        if (!"1".equals(gatewayResponse.getCode())) {
            if (gatewayResponse.getMsg().contains("充值失败")) {
                BaseResponse<String> baseResponse = this.appointRefund(appointmentRecordEntity);
                if ("1".equals(baseResponse.getCode())) {
                    appointmentRecordEntity.setAppointStatus(AppointmentStatusEnum.LAUNCH_AUTO_REFUND.getValue());
                    appointmentRecordEntity.setRemark(gatewayResponse.getMsg());

                } else {
                    appointmentRecordEntity.setAppointStatus(AppointmentStatusEnum.LAUNCH_AUTO_REFUND_FAIL.getValue());
                    appointmentRecordEntity.setRemark(baseResponse.getMsg() + AppointmentStatusEnum.LAUNCH_AUTO_REFUND_FAIL.getDisplay());

                }
                appointmentRecordMapper.updateByPrimaryKeySelective(appointmentRecordEntity);

                log.error("预约挂号支付his确认 PayRegistrationRes -> his查询失败 err_code:{},mag:{}", gatewayResponse.getErrCode(), gatewayResponse.getMsg());

            }
            // This is reached after a refund too, so callers always see a failure when the code is
            // not "1".
            throw new AppointmentException(gatewayResponse.getMsg());
        }
        //公共逻辑处理 更新(预约表)
        ConfirmRegisterRes payRegistrationRes = gatewayResponse.getData();
        UpdatePayAppointmentRecordVoReq updatePayAppointment = new UpdatePayAppointmentRecordVoReq();
        //微信订单号
        updatePayAppointment.setPayPostId(appointmentRecordEntity.getPayTransationId());
        updatePayAppointment.setPayTransationId(appointmentRecordEntity.getPayTransationId());
        updatePayAppointment.setPayChannel(PayChannelEnum.getDisplay("WECHAT"));
        // A success with no data still marks the appointment as paid; address, booking number and
        // receipt id are then left unset.
        if (null != payRegistrationRes) {
            updatePayAppointment.setAdmAdress(payRegistrationRes.getAdmitAddress());
            updatePayAppointment.setAppointNo(payRegistrationRes.getBookingNo());
            updatePayAppointment.setReceptId(payRegistrationRes.getAppointId());
        }

        // The appointment is marked paid only after HIS has confirmed with code "1".
        updatePayAppointment.setAppointStatus(AppointmentStatusEnum.PAY.getValue());
        updatePayAppointment.setSysAppointmentId(appointmentRecordEntity.getSysAppointmentId());
        updatePayAppointment.setRemark("支付成功，his挂号确认成功");
        updatePayAppointmentRecord(updatePayAppointment);
        //更新订单数据
        payOrderEntity.setUserId(appointmentRecordEntity.getUserId());
        payOrderEntity.setHospitalCode(appointmentRecordEntity.getHospitalCode());
        payOrderEntity.setChannelCode(appointmentRecordEntity.getChannelCode());
        payOrderEntity.setPatientId(appointmentRecordEntity.getPatientId());
        payOrderEntity.setPaymentSeq(appointmentRecordEntity.getPayChannelCode());
        // Full-row update: every column is written from payOrderEntity, so it must already carry
        // all stored values, not only the five fields set above.
        appointmentPayOrderMapper.updateByPrimaryKey(payOrderEntity);
        return appointmentRecordEntity.getSysAppointmentId();
    }


    /**
     * Refunds the record's regFee to its patient card through the HIS refund call; returns success
     * or an error carrying the HIS result message.
     */
    private BaseResponse<String> appointRefund(AppointmentRecordEntity appointmentRecordEntity) {
        RequestRefundOrderVoReq requestRefundOrderVoReq = new RequestRefundOrderVoReq();
        RefundReq refundReq = new RefundReq();
        refundReq.setMachineNo("wechat");
        // Each call draws a new trace id, so a repeated refund for one order is sent under a
        // different trace.
        refundReq.setTrace(String.valueOf(snowflakeIdWorker.nextId()));
        refundReq.setCardNo(appointmentRecordEntity.getPatientCardNo());
        // 金额由元换算为分
        BigDecimal bigDecimal = new BigDecimal("100");
        // Yuan to fen, e.g. 12.50 becomes 1250; intValue drops anything below a fen, so 12.505
        // also gives 1250.
        String totalfee = String.valueOf(appointmentRecordEntity.getRegFee().multiply(bigDecimal).intValue());
        refundReq.setTotalFee(totalfee);
        refundReq.setOutTradeNo(appointmentRecordEntity.getPayTransationId());
        log.info("退款请求参数为:{}", JSON.toJSONString(refundReq));
        HashMap<String, Object> map = new HashMap<>();
        map.put("refundReq",refundReq);
        HisPayRes hisPayRes = encryptUtils.encrypt("004", map, propertiesConstant.getRefund(), HisPayRes.class);
        log.info("退款返回参数为hisPayRes:{}", JSON.toJSONString(hisPayRes));
        // The refund service signals success with result code "0", unlike the gateway responses,
        // which use "1".
        if (Objects.equals(hisPayRes.getResultCode(), "0")) {
            return BaseResponse.success();
        }
        return BaseResponse.error(hisPayRes.getResultMsg());
    }

    /**
     * 专门用于管理员端退款使用
     */
    private BaseResponse<String> newAppointRefund(String id, String cardNo, BigDecimal regFee, String outTradeNo) {
        RequestRefundOrderVoReq requestRefundOrderVoReq = new RequestRefundOrderVoReq();
        RefundReq refundReq = new RefundReq();
        refundReq.setMachineNo("wechat");
        refundReq.setTrace(String.valueOf(snowflakeIdWorker.nextId()));
        refundReq.setCardNo(cardNo);
        BigDecimal bigDecimal = new BigDecimal("100");
        String totalfee = String.valueOf(regFee.multiply(bigDecimal).intValue());
        refundReq.setTotalFee(totalfee);
        refundReq.setOutTradeNo(outTradeNo);
        log.info("管理员退款请求参数为:{}", JSON.toJSONString(refundReq));
        HashMap<String, Object> map = new HashMap<>();
        map.put("refundReq",refundReq);
        HisPayRes hisPayRes = encryptUtils.encrypt("004", map, propertiesConstant.getRefund(), HisPayRes.class);
        log.info("管理员退款返回参数为hisPayRes:{}", JSON.toJSONString(hisPayRes));
        if (Objects.equals(hisPayRes.getResultCode(), "0")) {
            return BaseResponse.success();
        }
        return BaseResponse.error(hisPayRes.getResultMsg());
    }

    /**
     * Sends a cancel request; throws if HIS does not answer, returns a code other than "1", or
     * returns no data.
     */
    private GatewayResponse<CancelRegisterRes> invokeHisCancelRegister(GatewayRequest<CancelRegisterReq> gatewayRequest, String message) throws AppointmentException {
        GatewayResponse<CancelRegisterRes> gatewayResponse = appointApi.cancelRegister(gatewayRequest);
        if (gatewayResponse == null) {
            log.error(message + "-> his请求无响应");
            throw new AppointmentException(message + "-> his请求无响应");
        }
        if (!"1".equals(gatewayResponse.getCode())) {
            log.error(message + " -> his取消挂号失败 err_code:{},mag:{}", gatewayResponse.getErrCode(), gatewayResponse.getMsg());
            throw new AppointmentException(gatewayResponse.getMsg());
        }
        // Unlike invokeHisReturnRegister, a success without a data body is treated as a failure
        // here.
        if (gatewayResponse.getData() == null) {
            log.error(message + " -> his响应实体异常");
            throw new AppointmentException(gatewayResponse.getMsg());
        }

        return gatewayResponse;
    }


    /**
     * Sends a return-number request and throws on no response or a code other than "1"; the data
     * body may be null.
     */
    private GatewayResponse<CancelRegisterRes> invokeHisReturnRegister(GatewayRequest<CancelRegisterReq> gatewayRequest, String message) throws AppointmentException {
        // WriteMapNullValue keeps null fields in the log, so missing request values stay visible.
        log.info("请求his预约退号入参->{}",
                JSON.toJSONString(gatewayRequest, SerializerFeature.WriteMapNullValue));
        GatewayResponse<CancelRegisterRes> gatewayResponse = appointApi.cancelRegister(gatewayRequest);
        log.info("请求his预约退号出参->{}",
                JSON.toJSONString(gatewayResponse, SerializerFeature.WriteMapNullValue));
        if (gatewayResponse == null) {
            log.error("his请求预约退号无响应");
            throw new AppointmentException("his请求预约退号无响应");
        }
        if (!"1".equals(gatewayResponse.getCode())) {
            log.error(" -> his退号失败 err_code:{},mag:{}", gatewayResponse.getErrCode(), gatewayResponse.getMsg());
            throw new AppointmentException(gatewayResponse.getMsg());
        }
        return gatewayResponse;
    }

    /**
     * 取消当前预约
     */
    private GatewayRequest<CancelRegisterReq> buildCancelRegisterGatewayReq(CancelAppointmentVoReq cancelAppointmentVoReq, AppointmentRecordEntity appointmentRecordEntity) {
        GatewayRequest<CancelRegisterReq> gatewayRequest = new GatewayRequest<>();
        CancelRegisterReq cancelRegisterReq = new CancelRegisterReq();
        cancelRegisterReq.setCardNo(appointmentRecordEntity.getPatientCardNo());
        //预约时拿到的his预约就诊的唯一标识
        cancelRegisterReq.setAppointId(appointmentRecordEntity.getReceptId());
        //挂号单号
        cancelRegisterReq.setBookingNo(appointmentRecordEntity.getSeeNo());

        cancelRegisterReq.setBeginTime(cancelAppointmentVoReq.getBeginTime());
        cancelRegisterReq.setEndTime(cancelAppointmentVoReq.getEndTime());

        gatewayRequest.setBody(cancelRegisterReq);
        gatewayRequest.setChannelName(cancelAppointmentVoReq.getChannelName());
        gatewayRequest.setChannel(cancelAppointmentVoReq.getChannelName());
        gatewayRequest.setOrganCode(propertiesConstant.getOrganCode());

        gatewayRequest.setKeyWord("cancelAppointment");

        // A fresh snowflake id per request, so two cancels of one appointment carry different
        // transaction ids.
        gatewayRequest.setTransactionId(String.valueOf(snowflakeIdWorker.nextId()));
        return gatewayRequest;
    }

    /**
     * 退号
     *
     * @param appointmentRecordEntity 预约记录实体
     * @return 返回
     */
    private GatewayRequest<CancelRegisterReq> buildWithdrawNumberGatewayReq(
            AppointmentRecordEntity appointmentRecordEntity) {
        // Builds a return-number request from the stored record alone; the time window comes from
        // admTimeRange, not from the caller.
        GatewayRequest<CancelRegisterReq> gatewayRequest = new GatewayRequest<>();
        CancelRegisterReq returnRegisterReq = new CancelRegisterReq();
        //封装请求体
        returnRegisterReq.setCardNo(appointmentRecordEntity.getPatientCardNo());
        returnRegisterReq.setBookingNo(appointmentRecordEntity.getPayChannelCode());
        // admTimeRange must hold at least one "-": "08:00-08:30" gives begin "08:00" and end
        // "08:30"; without a "-", split[1] throws ArrayIndexOutOfBoundsException.
        String[] split = appointmentRecordEntity.getAdmTimeRange().split("-");
        returnRegisterReq.setBeginTime(split[0]);
        returnRegisterReq.setEndTime(split[1]);
        returnRegisterReq.setAppointId(appointmentRecordEntity.getAppointmentId());
        gatewayRequest.setBody(returnRegisterReq);
        gatewayRequest.setChannelName(ChannelEnum.getDisplay(appointmentRecordEntity.getChannelCode()));
        gatewayRequest.setChannel(appointmentRecordEntity.getChannelCode());
        gatewayRequest.setOrganCode(propertiesConstant.getOrganCode());
        gatewayRequest.setKeyWord("cancelAppointment");
        gatewayRequest.setTransactionId(String.valueOf(snowflakeIdWorker.nextId()));

        return gatewayRequest;
    }




}
