/*
 * Places, refunds and queries orders on ICBC's aggregate payment API through the ICBC Java SDK.
 * Every method reads merchant parameters from the first row that icbcPayConfigMapper.selectAll()
 * returns, so with an empty table get(0) throws IndexOutOfBoundsException. payment and refund fill
 * a biz-content object, attach the service URL from that row and execute it with a
 * DefaultIcbcClient built per call by client(config). The two query methods delegate to
 * IcbcPaySerivce instead. Each method turns a successful SDK response into BaseResponse.success
 * and a failed one into BaseResponse.error.
 */
package com.tormeria.wisdommedical.service.impl;

import com.alibaba.fastjson.JSON;
import com.icbc.api.DefaultIcbcClient;
import com.icbc.api.IcbcApiException;
import com.icbc.api.request.CardbusinessAggregatepayB2cOnlineConsumepurchaseRequestV1;
import com.icbc.api.request.CardbusinessAggregatepayB2cOnlineMerrefundRequestV1;
import com.icbc.api.response.CardbusinessAggregatepayB2cOnlineConsumepurchaseResponseV1;
import com.icbc.api.response.CardbusinessAggregatepayB2cOnlineMerrefundResponseV1;
import com.icbc.api.response.CardbusinessAggregatepayB2cOnlineOrderqryResponseV1;
import com.icbc.api.response.CardbusinessAggregatepayB2cOnlineRefundqryResponseV1;
import com.tormeria.framework.response.BaseResponse;
import com.tormeria.wisdommedical.mapper.IcbcPayConfigMapper;
import com.tormeria.wisdommedical.model.IcbcPayConfigEntity;
import com.tormeria.wisdommedical.pojo.vo.PaymentReqVo;
import com.tormeria.wisdommedical.service.IcbcPaySerivce;
import com.tormeria.wisdommedical.service.PaymentService;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

/**
 * @Description: 汇聚支付（工行聚合支付），商户参数取工行支付配置表的第一条
 */
@Service
public class PaymentServiceImpl implements PaymentService {

    private static final Logger log = LoggerFactory.getLogger(PaymentServiceImpl.class);

    @Autowired
    private IcbcPayConfigMapper icbcPayConfigMapper;

    @Autowired
    private IcbcPaySerivce icbcPaySerivce;

    // 工行异步通知地址
    @Value("${icbc.paymentNotifyUrl}")
    private String paymentNotifyUrl;

    /**
     * 汇聚第一次下单，totalFee 单位为分
     */
    @Override
    public BaseResponse payment(PaymentReqVo paymentReqVo) {
        // selectAll runs on each call, and only the first row is used even when the table holds
        // several.
        IcbcPayConfigEntity config = icbcPayConfigMapper.selectAll().get(0);
        CardbusinessAggregatepayB2cOnlineConsumepurchaseRequestV1.CardbusinessAggregatepayB2cOnlineConsumepurchaseRequestV1Biz biz = new CardbusinessAggregatepayB2cOnlineConsumepurchaseRequestV1.CardbusinessAggregatepayB2cOnlineConsumepurchaseRequestV1Biz();
        biz.setMer_id(config.getIcbcMerId());
        biz.setOut_trade_no(paymentReqVo.getOutTradeNo());
        biz.setPay_mode(config.getPayMode());
        biz.setAccess_type(config.getAccessType());
        biz.setMer_prtcl_no(config.getMerPrtclNo());
        // The original date-time is the server's local clock in yyyy-MM-dd'T'HH:mm:ss form, with
        // no zone or offset. A server clock at 09:05:03 yields a value ending in T09:05:03.
        biz.setOrig_date_time(LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss")));
        biz.setBody(paymentReqVo.getBody());
        // Fee type, client IP, notify type and result type are fixed literals. Merchant fields
        // come only from the config row, and order fields only from the request.
        biz.setFee_type("001");
        biz.setSpbill_create_ip("127.0.0.1");
        // The amount from the request goes to ICBC as given, with no conversion.
        biz.setTotal_fee(paymentReqVo.getTotalFee());
        // The asynchronous notify address comes from the icbc.paymentNotifyUrl property, never
        // from the request.
        biz.setMer_url(paymentNotifyUrl);
        biz.setShop_appid(config.getShopAppid());
        biz.setIcbc_appid(config.getIcbcAppid());
        biz.setOpen_id(paymentReqVo.getOpenId());
        biz.setNotify_type("HS");
        biz.setResult_type("0");
        CardbusinessAggregatepayB2cOnlineConsumepurchaseRequestV1 request = new CardbusinessAggregatepayB2cOnlineConsumepurchaseRequestV1();
        request.setServiceUrl(config.getIcbcPayUrl());
        request.setBizContent(biz);
        try {
            log.info("icbc payment request:{}", JSON.toJSONString(request));
            // The second argument is the current epoch time in milliseconds as a string, so two
            // calls in the same millisecond pass the same value. SDK failures surface as
            // IcbcApiException and are caught below.
            CardbusinessAggregatepayB2cOnlineConsumepurchaseResponseV1 response = client(config).execute(request, System.currentTimeMillis() + "");
            log.info("icbc payment response:{}", JSON.toJSONString(response));
            // response.isSuccess alone decides the outcome. On failure the ICBC return message is
            // handed to the caller.
            return response.isSuccess() ? BaseResponse.success(response) : BaseResponse.error(response.getReturnMsg());
        } catch (IcbcApiException e) {
            // Only the exception message is logged, without the stack trace, and the caller sees
            // the generic "下单失败".
            log.error("调用工行下单接口失败:{}", e.getMessage());
            return BaseResponse.error("下单失败");
        }
    }

    /**
     * 汇聚退款，totalFee 为退款金额（分）
     */
    @Override
    public BaseResponse<CardbusinessAggregatepayB2cOnlineMerrefundResponseV1> refund(PaymentReqVo paymentReqVo) {
        IcbcPayConfigEntity config = icbcPayConfigMapper.selectAll().get(0);
        CardbusinessAggregatepayB2cOnlineMerrefundRequestV1.CardbusinessAggregatepayB2cOnlineMerrefundRequestV1Biz biz = new CardbusinessAggregatepayB2cOnlineMerrefundRequestV1.CardbusinessAggregatepayB2cOnlineMerrefundRequestV1Biz();
        biz.setMer_id(config.getIcbcMerId());
        // The caller's refund number becomes the refund's own serial, while outTradeNo names the
        // original order being refunded.
        biz.setOuttrx_serial_no(paymentReqVo.getOutRefundNo());
        biz.setOut_trade_no(paymentReqVo.getOutTradeNo());
        // The refund amount reuses the request's totalFee field.
        biz.setRet_total_amt(paymentReqVo.getTotalFee());
        biz.setTrnsc_ccy("001");
        biz.setIcbc_appid(config.getIcbcAppid());
        biz.setMer_prtcl_no(config.getMerPrtclNo());
        CardbusinessAggregatepayB2cOnlineMerrefundRequestV1 request = new CardbusinessAggregatepayB2cOnlineMerrefundRequestV1();
        // Refunds are posted to the refund URL held in the config row, separate from the pay URL
        // used by payment.
        request.setServiceUrl(config.getIcbcRefundUrl());
        request.setBizContent(biz);
        try {
            log.info("icbc refund request:{}", JSON.toJSONString(request));
            CardbusinessAggregatepayB2cOnlineMerrefundResponseV1 response = client(config).execute(request, System.currentTimeMillis() + "");
            log.info("icbc refund response:{}", JSON.toJSONString(response));
            return response.isSuccess() ? BaseResponse.success(response) : BaseResponse.error(response.getReturnMsg());
        } catch (IcbcApiException e) {
            // Same handling as payment: only the message is logged, and the caller gets the
            // generic "退款失败".
            log.error("调用工行退款接口失败:{}", e.getMessage());
            return BaseResponse.error("退款失败");
        }
    }

    /**
     * 汇聚订单查询，参数为商户订单号
     */
    @Override
    public BaseResponse<CardbusinessAggregatepayB2cOnlineOrderqryResponseV1> paymentQuery(String outTradeNo) {
        // The third argument is passed as null. A null result from the query service becomes a
        // "订单查询失败" error rather than a NullPointerException.
        CardbusinessAggregatepayB2cOnlineOrderqryResponseV1 response = icbcPaySerivce.icbcOrderQry(icbcPayConfigMapper.selectAll().get(0), outTradeNo, null);
        if (response == null) {
            return BaseResponse.error("订单查询失败");
        }
        return response.isSuccess() ? BaseResponse.success(response) : BaseResponse.error(response.getReturnMsg());
    }

    /**
     * 汇聚退款查询，按商户订单号与退款单号查询
     */
    @Override
    public BaseResponse<CardbusinessAggregatepayB2cOnlineRefundqryResponseV1> refundQuery(PaymentReqVo paymentReqVo) {
        // Arguments go in as refund number, then order number, then null. A null result becomes
        // "退款查询失败".
        CardbusinessAggregatepayB2cOnlineRefundqryResponseV1 response = icbcPaySerivce.icbcRefundQuery(icbcPayConfigMapper.selectAll().get(0), paymentReqVo.getOutRefundNo(), paymentReqVo.getOutTradeNo(), null);
        if (response == null) {
            return BaseResponse.error("退款查询失败");
        }
        return response.isSuccess() ? BaseResponse.success(response) : BaseResponse.error(response.getReturnMsg());
    }

    /**
     * 初始化client, 参数为appid,签名算法类型,商户私钥,ICBC公钥
     */
    private DefaultIcbcClient client(IcbcPayConfigEntity config) {
        // A new client is built on each call from the row's app id and two keys, and nothing is
        // cached between calls.
        return new DefaultIcbcClient(config.getIcbcAppid(), "RSA2", config.getIcbcPrivateKey(), config.getIcbcPublicKey());
    }
}
