/*
 * Handles medical-insurance payments in which the pay platform charges only the patient's own
 * share. medicalPay loads the merchant config for the organ code and SYS_CODE, signs a
 * PayRequestVoReq, creates the order through PayUtil, and on success queues a delayed message
 * holding the original request. queryMedicalPay rebuilds the settlement query from insurance order
 * data cached in Redis under the ybjlcopy prefix and the order number, and counts only a non-blank
 * extData as settled. medicalRefund signs a refund request with the same merchant config and posts
 * it to the refund URL.
 */
package com.tormeria.wisdommedical.service.impl;

import cn.hutool.core.util.StrUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tormeria.framework.response.BaseResponse;
import com.tormeria.wisdommedical.common.constant.ProPropertiesConstant;
import com.tormeria.wisdommedical.common.enums.ServiceCodeEnum;
import com.tormeria.wisdommedical.mapper.ServiceMerchantConfigMapper;
import com.tormeria.wisdommedical.model.ServiceMerchantConfigEntity;
import com.tormeria.wisdommedical.pojo.YB.BaseMoveResponse;
import com.tormeria.wisdommedical.pojo.YB.CreatePayMedicalOrderRequest;
import com.tormeria.wisdommedical.pojo.YB.QueryMedicalSettlementOrderRequest;
import com.tormeria.wisdommedical.pojo.YB.QueryMedicalSettlementOrderResponse;
import com.tormeria.wisdommedical.pojo.YB.ResultResponse;
import com.tormeria.wisdommedical.pojo.vo.MedicalPayRabbitMqSenVo;
import com.tormeria.wisdommedical.pojo.vo.MedicalPayReqVo;
import com.tormeria.wisdommedical.pojo.vo.reqvo.PayRequestVoReq;
import com.tormeria.wisdommedical.pojo.vo.reqvo.RefundOrderVoReq;
import com.tormeria.wisdommedical.service.MedicalPayService;
import com.tormeria.wisdommedical.service.MedicalService;
import com.tormeria.wisdommedical.util.HttpKit;
import com.tormeria.wisdommedical.util.MedicalPayRabbitMqSender;
import com.tormeria.wisdommedical.util.PayUtil;
import com.tormeria.wisdommedical.util.SignUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.stereotype.Service;

/**
 * @Description: 医保微信支付：个人自付部分经支付平台下单，医保结算结果由 med_pay 延时队列轮询查询
 */
@Service
public class MedicalPayServiceImpl implements MedicalPayService {

    private static final Logger log = LoggerFactory.getLogger(MedicalPayServiceImpl.class);

    //门诊缴费业务系统编码（商户配置）
    private static final String SYS_CODE = "ZHJYJF";
    //医保下单参数缓存的key（明细上传时写入，24小时）
    private static final String redisKeyMedicareRecordsCopy = "ybjlcopy";

    @Autowired
    private ProPropertiesConstant propertiesConstant;
    @Autowired
    private ServiceMerchantConfigMapper serviceMerchantConfigMapper;
    @Autowired
    private PayUtil payUtil;
    @Autowired
    private MedicalService medicalService;
    @Autowired
    private MedicalPayRabbitMqSender medicalPayRabbitMqSender;
    @Autowired
    private StringRedisTemplate redisTemplate;
    //医保支付回调（MedicalController.medicalPayCallback）
    @Value("${projprops.medicalPayNotifyUrl}")
    private String medicalPayNotifyUrl;

    @Override
    public BaseResponse medicalPay(MedicalPayReqVo medicalPayReqVo) {
        log.info("医保支付入参：{}", JSON.toJSONString(medicalPayReqVo));
        // The merchant config supplies the merchant code, which also serves as the apply code, and
        // the signing key; without it no order is created.
        ServiceMerchantConfigEntity serviceMerchantConfigEntity = serviceMerchantConfigMapper.selectByOrganIdAndSysSeq(propertiesConstant.getOrganCode(), SYS_CODE);
        if (null == serviceMerchantConfigEntity) {
            return BaseResponse.error("业务配置信息为空，支付失败");
        }
        PayRequestVoReq payRequestVoReq = new PayRequestVoReq();
        payRequestVoReq.setMchCode(serviceMerchantConfigEntity.getMerchantSeq());
        payRequestVoReq.setOutTradeNo(medicalPayReqVo.getOutTradeNo());
        payRequestVoReq.setPayChannel(medicalPayReqVo.getPayChannel());
        payRequestVoReq.setPayType(medicalPayReqVo.getPayType());
        payRequestVoReq.setProductInfo("医保支付");
        payRequestVoReq.setServiceCode(ServiceCodeEnum.OUTPATIENT.getValue());
        payRequestVoReq.setTotalAmount(medicalPayReqVo.getTotalAmount());
        //微信只付个人自付部分，其余由医保统筹/个人账户支付
        payRequestVoReq.setActuallyAmount(medicalPayReqVo.getOwnPayAmt());
        payRequestVoReq.setUserSign(medicalPayReqVo.getOpenId());
        payRequestVoReq.setNonceStr(SignUtil.getNonceStr());
        payRequestVoReq.setApplyCode(serviceMerchantConfigEntity.getMerchantSeq());
        payRequestVoReq.setPayNotifyUrl(medicalPayNotifyUrl);
        // The signature is computed from the fields set at this moment, so it must come last; any
        // field changed afterwards would not match the signature.
        payRequestVoReq.setSign(SignUtil.createSign(SignUtil.getKeyAndValue(payRequestVoReq), serviceMerchantConfigEntity.getApplyKey()));
        BaseResponse<String> baseResponse = payUtil.payCreateOrder(payRequestVoReq);
        // On failure the platform response is returned and no polling message is queued.
        if (!baseResponse.isSuccess()) {
            return baseResponse;
        }
        //下单成功 延时轮询医保结算结果
        MedicalPayRabbitMqSenVo medicalPayRabbitMqSenVo = new MedicalPayRabbitMqSenVo();
        medicalPayRabbitMqSenVo.setType(1);
        medicalPayRabbitMqSenVo.setDelayTime(2000L);
        medicalPayRabbitMqSenVo.setTimes(36);
        // The whole original request goes into the message as JSON, so its receiver has the order
        // number and amounts needed to query again.
        medicalPayRabbitMqSenVo.setParam(JSON.toJSONString(medicalPayReqVo));
        medicalPayRabbitMqSender.sendDelay(medicalPayRabbitMqSenVo);
        return baseResponse;
    }

    /**
     * 医保结算结果查询：已结算（extData 不为空）为成功，否则失败（由 mq 继续轮询）
     */
    @Override
    public BaseResponse queryMedicalPay(MedicalPayReqVo medicalPayReqVo) {
        // The key joins the prefix with the order number; if the cached entry is missing or has
        // expired, the settlement cannot be queried at all.
        String s = redisTemplate.opsForValue().get(redisKeyMedicareRecordsCopy + medicalPayReqVo.getOutTradeNo());
        if (StrUtil.isBlank(s)) {
            return BaseResponse.error("医保下单记录不存在");
        }
        CreatePayMedicalOrderRequest createPayMedicalOrderRequest = JSON.parseObject(s, CreatePayMedicalOrderRequest.class);
        QueryMedicalSettlementOrderRequest queryMedicalSettlementOrderRequest = new QueryMedicalSettlementOrderRequest();
        queryMedicalSettlementOrderRequest.setOrganCode(createPayMedicalOrderRequest.getOrganCode());
        queryMedicalSettlementOrderRequest.setPayOrdId(createPayMedicalOrderRequest.getPayOrdId());
        queryMedicalSettlementOrderRequest.setOrgCodg(createPayMedicalOrderRequest.getOrgCodg());
        queryMedicalSettlementOrderRequest.setPayToken(createPayMedicalOrderRequest.getPayToken());
        queryMedicalSettlementOrderRequest.setIdNo(createPayMedicalOrderRequest.getIdNo());
        queryMedicalSettlementOrderRequest.setUserName(createPayMedicalOrderRequest.getUserName());
        queryMedicalSettlementOrderRequest.setIdType(createPayMedicalOrderRequest.getIdType());
        ResultResponse<BaseMoveResponse<QueryMedicalSettlementOrderResponse>> resultResponse = medicalService.queryMedicalSettlementOrder(queryMedicalSettlementOrderRequest);
        // The checks short-circuit in order, so a null body or data never gets dereferenced; a
        // return code other than "1", missing data or a blank extData all count as not yet
        // settled.
        if (!"1".equals(resultResponse.getCode()) || null == resultResponse.getBody() || null == resultResponse.getBody().getData()
                || StrUtil.isBlank(resultResponse.getBody().getData().getExtData())) {
            return BaseResponse.error("医保暂未结算");
        }
        // Only the settlement data object is returned, not the wrapping insurance response.
        return BaseResponse.success(resultResponse.getBody().getData());
    }

    @Override
    public BaseResponse medicalRefund(MedicalPayReqVo medicalPayReqVo) {
        log.info("医保支付退款入参：{}", JSON.toJSONString(medicalPayReqVo));
        ServiceMerchantConfigEntity serviceMerchantConfigEntity = serviceMerchantConfigMapper.selectByOrganIdAndSysSeq(propertiesConstant.getOrganCode(), SYS_CODE);
        if (null == serviceMerchantConfigEntity) {
            return BaseResponse.error("业务配置信息为空，退款失败");
        }
        RefundOrderVoReq refundOrderVoReq = new RefundOrderVoReq();
        refundOrderVoReq.setPayChannel(medicalPayReqVo.getPayChannel());
        refundOrderVoReq.setMchCode(serviceMerchantConfigEntity.getMerchantSeq());
        refundOrderVoReq.setOutTradeNo(medicalPayReqVo.getOutTradeNo());
        refundOrderVoReq.setDealTradeNo(medicalPayReqVo.getDealTradeNo());
        refundOrderVoReq.setTotalAmount(medicalPayReqVo.getTotalAmount());
        refundOrderVoReq.setRefundAmount(medicalPayReqVo.getRefundAmount());
        refundOrderVoReq.setNonceStr(SignUtil.getNonceStr());
        refundOrderVoReq.setApplyCode(serviceMerchantConfigEntity.getMerchantSeq());
        // The refund is notified to the outpatient refund URL, unlike the payment, which uses
        // medicalPayNotifyUrl.
        refundOrderVoReq.setRefundNotifyUrl(propertiesConstant.getOutpatientRefundNotifyUrl());
        refundOrderVoReq.setSign(SignUtil.createSign(SignUtil.getKeyAndValue(refundOrderVoReq), serviceMerchantConfigEntity.getApplyKey()));
        try {
            String body = HttpKit.jsonPost(propertiesConstant.getRefundUrl(), JSON.toJSONString(refundOrderVoReq));
            log.info("医保支付退款返回：{}", body);
            // The platform's JSON reply is mapped directly onto BaseResponse, and a null result
            // falls through to the generic failure below.
            BaseResponse baseResponse = JSONObject.toJavaObject(JSONObject.parseObject(body), BaseResponse.class);
            if (null != baseResponse) {
                return baseResponse;
            }
        } catch (Exception e) {
            // HTTP, parsing and mapping errors are all caught here and logged, then reported as a
            // refund failure.
            log.error("医保支付退款调用退款接口失败", e);
        }
        return BaseResponse.error("退款失败");
    }
}
