package com.tormeria.wisdommedical.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.tormeria.framework.response.BaseResponse;
import his.pojo.vo.appoint.CancelRegisterReq;
import com.tormeria.his.model.appoint.CancelRegisterRes;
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
import com.tormeria.wisdommedical.mapper.ServicePayBillMapper;
import com.tormeria.wisdommedical.model.AppointmentPayorderEntity;
import com.tormeria.wisdommedical.model.AppointmentRecordEntity;
import com.tormeria.wisdommedical.model.BusinessResultEntity;
import com.tormeria.wisdommedical.model.ServiceMerchantConfigEntity;
import com.tormeria.wisdommedical.model.ServicePayBillEntity;
import com.tormeria.wisdommedical.pojo.vo.CancelAppointmentVoReq;
import com.tormeria.wisdommedical.pojo.vo.RequestRefundOrderVoReq;
import com.tormeria.wisdommedical.pojo.vo.WithdrawNumberVoReq;
import com.tormeria.wisdommedical.service.AppointmentService;
import com.tormeria.wisdommedical.util.HttpKit;
import com.tormeria.wisdommedical.util.SignUtil;
import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.stereotype.Service;

/**
 * Cancels or withdraws registrations. Each HIS call is first logged as a business-result row, and
 * the row is filled with the HIS reply afterwards.
 */
@Service
public class AppointmentServiceImpl implements AppointmentService {

    private static final Logger log = LoggerFactory.getLogger(AppointmentServiceImpl.class);

    @Autowired
    private AppointmentRecordMapper appointmentRecordMapper;

    @Autowired
    ServicePayBillMapper servicePayBillMapper;

    @Autowired
    private BusinessResultMapper businessResultMapper;

    @Autowired
    private AppointmentPayorderMapper appointmentPayOrderMapper;


    @Autowired
    private ProPropertiesConstant propertiesConstant;

    @Autowired
    private RedisTemplate redisTemplate;

    @Autowired
    private ServiceMerchantConfigMapper serviceMerchantConfigMapper;


    /**
     * <p>Title: cancelAppointment</p>
     * <p>Description:取消预约挂号，更改业务相关表的状态</p>
     *
     * @param cancelAppointmentVoReq request
     */
    @Override
    public void cancelAppointment(CancelAppointmentVoReq cancelAppointmentVoReq) throws AppointmentException {
        AppointmentRecordEntity appointmentRecordEntity = appointmentRecordMapper
                .selectBySysAppointId(cancelAppointmentVoReq.getSysAppointmentId());
        log.info("取消预约挂号-------------:{}", appointmentRecordEntity);
        // 可取消的预约状态
        List<Integer> cancelAble = Arrays.asList(2, 20);

        // Only appointment statuses 2 and 20 can be cancelled. A missing record or any other
        // status throws before HIS or Redis is touched.
        if (null == appointmentRecordEntity || !cancelAble.contains(appointmentRecordEntity.getAppointStatus())) {
            throw new AppointmentException("此订单不可取消！");
        }
        // A status in the cancellable list that matches neither enum value skips the HIS call and
        // the Redis cleanup, and only the local record is cancelled.
        if (AppointmentStatusEnum.APPOINT_SUCCESS.getValue().equals(appointmentRecordEntity.getAppointStatus())
                || AppointmentStatusEnum.WAIT_PAY.getValue().equals(appointmentRecordEntity.getAppointStatus())) {

            GatewayRequest<CancelRegisterReq> gatewayRequest =
                    buildCancelRegisterGatewayReq(cancelAppointmentVoReq,appointmentRecordEntity);
            // 获取参数信息
            BusinessResultEntity businessResultEntity = new BusinessResultEntity();
            businessResultEntity.setChannelCode(appointmentRecordEntity.getChannelCode());
            businessResultEntity.setBusinessType(new Byte(BusinessTypeEnums.REFUND_WRITE.getValue().toString()));
            businessResultEntity.setHisRequest(JSON.toJSONString(gatewayRequest));
            // The request is stored before HIS is called, so it stays recorded even if the call
            // throws. The later update by primary key works on this same entity.
            businessResultMapper.insertSelective(businessResultEntity);
            // 调用his接口，
            log.info("取消预约IN:{}", gatewayRequest);
            GatewayResponse<CancelRegisterRes> gatewayResponse =
                    this.invokeHisCancelRegister(gatewayRequest, "");
            log.info("取消预约Out:{}", gatewayResponse);

            // The HIS error code is stored but never checked, so the local record is cancelled
            // whatever HIS returns.
            businessResultEntity.setErrorCode(gatewayResponse.getErrCode());
            businessResultEntity.setErrorMsg(gatewayResponse.getMsg());
            businessResultEntity.setHisResponse(JSON.toJSONString(gatewayResponse));
            businessResultEntity.setTransationId(gatewayResponse.getTransactionId());
            businessResultEntity.setStatus(new Byte("0"));
            businessResultMapper.updateByPrimaryKeySelective(businessResultEntity);
            // HIS取消预约，锁号源

            this.makeAppointmentCancelLockNumber(appointmentRecordEntity);
            //清理掉当前key redis

            log.info("redis解锁key为{}","HBBD-YYGH-SH-"+appointmentRecordEntity.getPatientCardNo()+"-"+
                            appointmentRecordEntity.getDeptCode()+"-"+appointmentRecordEntity.getDocCode()
                            +appointmentRecordEntity.getAdmDate());
            // The key must match, character for character, the one used to lock the slot. There is
            // no "-" between doctor code and date: card C1, dept D1, doctor X9 and date T give
            // "HBBD-YYGH-SH-C1-D1-X9T". A missing key returns false and does not throw.
            Boolean delete = redisTemplate.delete("HBBD-YYGH-SH-"+appointmentRecordEntity.getPatientCardNo()+"-"+
                    appointmentRecordEntity.getDeptCode()+"-"+appointmentRecordEntity.getDocCode()
                    +appointmentRecordEntity.getAdmDate());
            log.info("号源解锁后 需要同步删除redis key 当前删除redis key结果 - > {}",delete);

        }
        // 修改预约记录表的预约状态和取消类型等等
        appointmentRecordEntity.setAppointStatus(AppointmentStatusEnum.CANCEL.getValue());
        log.info("取消预约挂号************:{}", appointmentRecordEntity);
        appointmentRecordEntity.setCancleTime(new Date());
        appointmentRecordEntity.setCancleType(CancelTypeEnum.CHANNEL_CANCEL.getValue());
        appointmentRecordEntity.setCancleReason("用户取消");
        appointmentRecordEntity.setRemark("用户主动取消");
        appointmentRecordEntity.setCancleChannelCode(cancelAppointmentVoReq.getChannelName());
        // The selective update writes only non-null fields. The row count is logged and not
        // checked.
        int i = appointmentRecordMapper.updateByPrimaryKeySelective(appointmentRecordEntity);
        log.info("修改系统表中的状态************:{}", i + "");
    }

    /**
     * <p>Title: withdrawNumber</p>
     * <p>Description: 预约取消退号接口</p>
     *
     * @param withdrawNumberVoReq request
     */
    @Override
    public BaseResponse<String> withdrawNumber(WithdrawNumberVoReq withdrawNumberVoReq) throws Exception {

        // 交易查询
        AppointmentRecordEntity appointmentRecordEntity =
                appointmentRecordMapper.selectBySysAppointId(withdrawNumberVoReq.getSysAppointmentId());
        if (appointmentRecordEntity == null) {
            throw new AppointmentException("当前挂号记录查询为空！");
        }

        log.info("redis解锁key为{}","HBBD-YYGH-SH-"+appointmentRecordEntity.getPatientCardNo()+"-"+
                appointmentRecordEntity.getDeptCode()+"-"+appointmentRecordEntity.getDocCode()
                +appointmentRecordEntity.getAdmDate());
        // The Redis lock is removed before any status check, so it is cleared even when the
        // same-day check below rejects the request.
        Boolean delete = redisTemplate.delete("HBBD-YYGH-SH-"+appointmentRecordEntity.getPatientCardNo()+"-"+
                appointmentRecordEntity.getDeptCode()+"-"+appointmentRecordEntity.getDocCode()
                +appointmentRecordEntity.getAdmDate());
        log.info("号源解锁后 需要同步删除redis key 当前删除redis key结果 - > {}",delete);

        // 判断业务状态
        if (appointmentRecordEntity == null || appointmentRecordEntity.getAppointStatus() == null) {
            throw new AppointmentException("当前挂号记录查询为空！");
        }
        //如果是当日的单子
        if (appointmentRecordEntity.getAppointmentType() == 2) {
            log.info("医保退号的订单为预约号");
            return BaseResponse.error("该挂号为当日号,不可进行预约号退号流程");
        }

        log.info("当前退款支付方式为->{}", withdrawNumberVoReq.getPayChannel());

        //如果是支付宝退款,  则调用服务平台退款接口
        if (null != withdrawNumberVoReq.getPayChannel() && withdrawNumberVoReq.getPayChannel().equals("ALIPAY")) {

            //查询商户配置
            ServiceMerchantConfigEntity serviceMerchantConfigEntity = serviceMerchantConfigMapper.selectByMerSeqAndSysSeq(
                    propertiesConstant.getMchCode(), propertiesConstant.getBizSysSeq());
            // 查询支付订单信息
            AppointmentPayorderEntity appointmentPayorderEntity = appointmentPayOrderMapper
                    .selectBySysAppointmentId(appointmentRecordEntity.getSysAppointmentId());
            log.info("查询到挂号支付订单记录：" + JSON.toJSONString(appointmentPayorderEntity));

            // The pay order and its DealSeq are both required before HIS is called. Without them
            // the method throws and nothing changes.
            if (null == appointmentPayorderEntity) {
                log.error("refundforHis->查询账单信息失败，查询订单号为:{}", appointmentRecordEntity
                        .getSysAppointmentId());
                throw new AppointmentException("退款失败，查询账F单信息为空！");
            }

            if (StringUtils.isEmpty(appointmentPayorderEntity.getDealSeq())) {
                throw new AppointmentException("DealSeq为空！退款失败");
            }

            // 构建His平台退款参数
            GatewayRequest<CancelRegisterReq> gatewayRequest = buildWithdrawNumberGatewayReq(appointmentRecordEntity);
            // 获取参数信息
            BusinessResultEntity businessResultEntity = new BusinessResultEntity();
            businessResultEntity.setChannelCode(appointmentRecordEntity.getChannelCode());
            businessResultEntity.setBusinessType(new Byte(BusinessTypeEnums.REFUND_WRITE.getValue().toString()));
            businessResultEntity.setHisRequest(JSON.toJSONString(gatewayRequest));
            businessResultMapper.insertSelective(businessResultEntity);
            // 调用his接口，
            GatewayResponse<CancelRegisterRes> gatewayResponse = this.invokeHisReturnRegister(gatewayRequest, null);
            if (Objects.isNull(gatewayResponse)) {
                return BaseResponse.error("his预约退号请求异常");
            }
            // Only code "1" counts as HIS success. Any other code returns the HIS message.
            if (!"1".equals(gatewayResponse.getCode())) {
                return BaseResponse.error(gatewayResponse.getMsg());
            }

            // If HIS accepted the return but the refund is refused, an error is returned and the
            // local record and pay order keep their old status.
            BaseResponse<String> baseResponse = refund(buildRefundReq(appointmentRecordEntity, appointmentPayorderEntity, serviceMerchantConfigEntity));
            if (Objects.isNull(baseResponse)) {
                log.error("refundforHis->发起退款失败，返回参数baseResponse为空");
                return BaseResponse.error("订单异常，发起退款失败！");
            }
            if (!baseResponse.isSuccess()) {
                log.error("refundforHis->发起退款失败，错误信息为：{}", baseResponse.getMsg());
                return BaseResponse.error("发起退款失败");
            }

            appointmentRecordEntity.setAppointStatus(AppointmentStatusEnum.WAIT_REFUND_CONFIRM.getValue());
            appointmentRecordEntity.setCancleTime(new Date());
            appointmentRecordEntity.setRemark("用户发起退款");
            appointmentRecordMapper.updateByPrimaryKeySelective(appointmentRecordEntity);

            // The update matches on sysAppointmentId, so the id is set again on the pay order
            // before writing.
            appointmentPayorderEntity.setSysAppointmentId(appointmentRecordEntity.getSysAppointmentId());
            appointmentPayorderEntity.setRefundStatus((byte) RefundStatusEnum.SUCCESSFUL_APPLICATION_AWAITS_CONFIRMATION.getValue().intValue());
            appointmentPayorderEntity.setRefundChannelCode((byte) 1);
            appointmentPayorderEntity.setRefundRemrak("用户发起退款");
            appointmentPayOrderMapper.updateRefundStatusBySysAppointmentId(appointmentPayorderEntity);

            return baseResponse;
        } else {
            // 构建His平台退款参数
            GatewayRequest<CancelRegisterReq> gatewayRequest = buildWithdrawNumberGatewayReq(appointmentRecordEntity);
            // 获取参数信息
            BusinessResultEntity businessResultEntity = new BusinessResultEntity();
            businessResultEntity.setChannelCode(appointmentRecordEntity.getChannelCode());
            businessResultEntity.setBusinessType(new Byte(BusinessTypeEnums.REFUND_WRITE.getValue().toString()));
            businessResultEntity.setHisRequest(JSON.toJSONString(gatewayRequest));
            businessResultMapper.insertSelective(businessResultEntity);
            // 调用his接口，
            String message = "取消预约 退号 withdrawNumber";
            // Non-Alipay path: the HIS return is followed by a local refund call.
            GatewayResponse<CancelRegisterRes> gatewayResponse = this.invokeHisReturnRegister(gatewayRequest, message);

            if (Objects.isNull(gatewayResponse)) {
                return BaseResponse.error("his预约退号请求异常");
            }
            if (!"1".equals(gatewayResponse.getCode())) {
                return BaseResponse.error(gatewayResponse.getMsg());
            }
            // These reply fields are written to the database only at the later update, and only
            // when a pay order exists.
            businessResultEntity.setErrorCode(gatewayResponse.getErrCode());
            businessResultEntity.setErrorMsg(gatewayResponse.getMsg());
            businessResultEntity.setHisResponse(JSON.toJSONString(gatewayResponse));
            businessResultEntity.setTransationId(gatewayResponse.getTransactionId());
            businessResultEntity.setStatus(new Byte("0"));
            String sysAppointmentId = appointmentRecordEntity.getSysAppointmentId();
            // 修改业务状态为退款待退款确认
            AppointmentPayorderEntity appointmentPayorderEntity = new AppointmentPayorderEntity();
            appointmentPayorderEntity.setSysAppointmentId(sysAppointmentId);
            appointmentPayorderEntity.setRefundStatus((byte) RefundStatusEnum.SUCCESSFUL_APPLICATION_AWAITS_CONFIRMATION.getValue().intValue());
            appointmentPayorderEntity.setRefundChannelCode((byte) RefundChannelCodeEnum.CURRENT_SYSTEM_REFUND.getValue().intValue());
            appointmentPayOrderMapper.updateRefundStatusBySysAppointmentId(appointmentPayorderEntity);
            // 修改当前业务的状态---> 退款待退款确认
            appointmentRecordEntity.setAppointStatus(AppointmentStatusEnum.WAIT_REFUND_CONFIRM.getValue());
            //费用为0时直接置为已退款确认
            if ("0".equals(appointmentRecordEntity.getPayAmount())) {
                appointmentRecordEntity.setAppointStatus(AppointmentStatusEnum.ALREADY_REFUND_CONFIRM.getValue());
            }
            appointmentRecordEntity.setCancleTime(new Date());
            appointmentRecordMapper.updateByPrimaryKeySelective(appointmentRecordEntity);
            // 查询数据库账单信息
            AppointmentPayorderEntity payorderEntity = appointmentPayOrderMapper
                    .selectBySysAppointmentId(sysAppointmentId);
            // && binds tighter than ||, so this reads (pay order with a non-empty DealSeq) or
            // (amount "0"). A zero-fee order with no pay order passes here, fails the inner check
            // and returns null.
            if (payorderEntity != null && payorderEntity.getDealSeq() != null && !"".equals(payorderEntity.getDealSeq()) || "0".equals(appointmentRecordEntity.getPayAmount())) {
                if (payorderEntity != null) {
                    BaseResponse<String> baseResponse = appointRefund(appointmentRecordEntity);
                    log.info("refund method--------> begain");
                    log.info("refund请求退款返回信息：baseResponse:{}", baseResponse);
                    // 修改支付订单的退款状态---> 退款待退款确认
                    appointmentPayorderEntity.setRefundStatus((byte) RefundStatusEnum.REFUNDS_AWAITING_CONFIRMATION.getValue().intValue());
                    appointmentPayOrderMapper.updateRefundStatusBySysAppointmentId(appointmentPayorderEntity);
                    businessResultEntity.setPlatformResponse(JSON.toJSONString(baseResponse));
                    businessResultMapper.updateByPrimaryKeySelective(businessResultEntity);
                    return baseResponse;
                }
            } else {
                // By now HIS has already returned the number and the appointment status has been
                // saved. Throwing here leaves those changes in place.
                throw new AppointmentException("DealSeq为空！");
            }
            return null;
        }
    }


    /**
     * Builds the signed refund request for the payment platform. With no pay bill found, an empty,
     * unsigned request is returned.
     */
    private RequestRefundOrderVoReq buildRefundReq(AppointmentRecordEntity appointmentRecordEntity,
                                                   AppointmentPayorderEntity appointmentPayorderEntity,
                                                   ServiceMerchantConfigEntity serviceMerchantConfigEntity) {
        ServicePayBillEntity servicePayBillEntity = servicePayBillMapper.queryDealNoByOutNo(appointmentRecordEntity
                .getSysAppointmentId());
        if (null == servicePayBillEntity) {
            return new RequestRefundOrderVoReq();
        }
        // 退款请求参数
        RequestRefundOrderVoReq requestRefundOrderVoReq = new RequestRefundOrderVoReq();
        requestRefundOrderVoReq.setPayChannel(appointmentRecordEntity.getPayChannel());
        requestRefundOrderVoReq.setMchCode(propertiesConstant.getMchCode());
        requestRefundOrderVoReq.setOutTradeNo(appointmentRecordEntity.getSysAppointmentId());
        requestRefundOrderVoReq.setDealTradeNo(servicePayBillEntity.getDealTradeNo());
        // Total and refund are both the full payAmount, so only full refunds are made. A payAmount
        // of "12.50" gives 12.50. A non-numeric amount throws NumberFormatException.
        requestRefundOrderVoReq.setTotalAmount(new BigDecimal(appointmentRecordEntity.getPayAmount()));
        requestRefundOrderVoReq.setRefundAmount(new BigDecimal(appointmentRecordEntity.getPayAmount()));
        requestRefundOrderVoReq.setNonceStr(SignUtil.getNonceStr());
        requestRefundOrderVoReq.setApplyCode(serviceMerchantConfigEntity.getMerchantSeq());
        requestRefundOrderVoReq.setRefundNotifyUrl(propertiesConstant.getRefundNotifyUrl());
        // The sign covers the fields set above, so it must be computed last. Any field set after
        // this line is not covered by the sign.
        Map<String, String> map = SignUtil.getKeyAndValue(requestRefundOrderVoReq);
        String sign = SignUtil.createSign(map, serviceMerchantConfigEntity.getApplyKey(), new String[0]);
        requestRefundOrderVoReq.setSign(sign);
        return requestRefundOrderVoReq;
    }

    /**
     * Never throws. A network or parse failure becomes an error response carrying the exception
     * message.
     */
    private BaseResponse<String> refund(RequestRefundOrderVoReq requestRefundOrderVoReq) {
        try {
            log.info("预约退号退款请求地址为->{},入参为->{}", propertiesConstant.getRefundUrl(),
                    JSON.toJSONString(requestRefundOrderVoReq, SerializerFeature.WriteMapNullValue));
            // The body is sent without WriteMapNullValue, so null fields are left out of the
            // request, unlike in the logged copy.
            String body = HttpKit.jsonPost(propertiesConstant.getRefundUrl(),
                    JSON.toJSONString(requestRefundOrderVoReq));
            log.info("预约退号退款出参为->{}", JSON.toJSONString(body, SerializerFeature.WriteMapNullValue));
            BaseResponse<String> response = JSONObject
                    .toJavaObject(JSONObject.parseObject(body), BaseResponse.class);
            return response;
        } catch (Exception e) {
            log.error("退款请求失败，原因是:{}", e.getMessage());
            return BaseResponse.error(e.getMessage());
        }

    }

}
