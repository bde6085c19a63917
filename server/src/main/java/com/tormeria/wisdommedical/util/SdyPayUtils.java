/*
 * Sends payment-order, payment-inquiry and refund requests as JSON over HTTP POST to a payment
 * front server, whose base URL comes from configuration. Each static method appends its own path
 * to that shared URL, parses the reply into BaseResponse and treats a code of "0" as failure. On
 * success it re-serializes the response's data part into the wanted type. The base URL is set once
 * by Spring, so the methods rely on the bean being created first.
 */
package com.tormeria.wisdommedical.util;

import com.alibaba.fastjson.JSON;
import com.tormeria.framework.response.BaseResponse;
import com.tormeria.wisdommedical.pojo.paymentPlatforms.dto.PayOrderDTO;
import com.tormeria.wisdommedical.pojo.paymentPlatforms.dto.PaymentResultsDTO;
import com.tormeria.wisdommedical.pojo.paymentPlatforms.vo.PayOrderVO;
import com.tormeria.wisdommedical.pojo.vo.PaymentInquiryVO;
import com.tormeria.wisdommedical.pojo.vo.PaymentRefundVO;
import com.tormeria.wisdommedical.pojo.vo.RequestPaymentRefundVO;

import org.apache.http.Consts;
import org.apache.http.entity.ContentType;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

import static org.reflections.Reflections.log;

@Component
public class SdyPayUtils {

    /**
     * Static so the static methods can reach it; it stays null until the setter runs, and the URLs
     * built below would then start with "null".
     */
    private static String sdyPayUrl;

    /**
     * Spring does not inject static fields directly, so the value goes through this instance
     * setter when the bean is created.
     */
    @Value("${projprops.sdyPayUrl}")
    public void setSdyPayUrl(String url) {
        sdyPayUrl = url;
    }


    public static final String PAYMENT_REFUND = "/paymentPlatforms/paymentRefund";

    /**
     * 支付中心下单接口
     */
    public static final String PAYMENT_PLATFORMS_ORDER_URL = "/paymentPlatforms/payment";


    /**
     * 支付结果查询接口
     */
    public static final String PLACE_AN_ORDER_URL = "/paymentPlatforms/paymentResultInquiry";

    /**
     * Changes the caller's request object in place before sending it, then returns the reply's
     * data part as a JSON string rather than as a typed object.
     */
    public static String createSdyTradeServer(PayOrderVO request,String hospitalAreaTye) throws Exception {
        // Sends these four fields as empty strings, and always sends pay source "3", whatever the
        // caller set.
        request.setExpireSecond("");
        request.setCashierNo("");
        request.setCashierName("");
        request.setInvoiceNo("");
        request.setHospitalAreaTye(hospitalAreaTye);
        request.setPaySource("3");
        String result = null;
        try {
            String url = sdyPayUrl + PAYMENT_PLATFORMS_ORDER_URL;
            log.info("支付创建订单请求前置机ul:{},原始参数：{}", url, JSON.toJSONString(request));
            result = HttpUtils.doPost(url, JSON.toJSONString(request), Consts.UTF_8.name(), ContentType.APPLICATION_JSON.getMimeType());
            log.info("支付创建订单请求前置机返回原始参数：{}", result);
            BaseResponse payOrderResponse = JSON.parseObject(result, BaseResponse.class);
            // Only the exact string "0" counts as failure; a null or any other code is taken as
            // success.
            if ("0".equals(payOrderResponse.getCode())) {
                log.error("下单失败"+payOrderResponse.getMsg());
                throw new Exception("下单失败");
            }
            log.info(JSON.toJSONString(payOrderResponse));
            PayOrderDTO data = JSON.parseObject(JSON.toJSONString(payOrderResponse.getData()), PayOrderDTO.class);
            String s = JSON.toJSONString(payOrderResponse.getData());
            return s;
        } catch (Exception e) {
            log.error("请求前置机异常"+ e.getMessage());
            throw new Exception("下单失败");
        }
    }


    public static PaymentResultsDTO queryOrder(PaymentInquiryVO paymentInquiryVO) throws Exception {
        String result = null;
        try {
            String url = sdyPayUrl + PLACE_AN_ORDER_URL;
            log.info("请求前置机ul:{},原始参数：{}", url, JSON.toJSONString(paymentInquiryVO));
            result = HttpUtils.doPost(url, JSON.toJSONString(paymentInquiryVO), Consts.UTF_8.name(), ContentType.APPLICATION_JSON.getMimeType());
            log.info("请求前置机返回原始参数：{}", result);
            BaseResponse payOrderResponse = JSON.parseObject(result, BaseResponse.class);
            if ("0".equals(payOrderResponse.getCode())) {
                log.error("请求小程序下单失败"+payOrderResponse.getMsg());
                throw new Exception("请求小程序下单失败");
            }
            log.info(JSON.toJSONString(payOrderResponse));
            // The data part arrives as a generic parsed object, so it is written back to JSON and
            // parsed again to get the typed result.
            PaymentResultsDTO data = JSON.parseObject(JSON.toJSONString(payOrderResponse.getData()), PaymentResultsDTO.class);
            return data;
        } catch (Exception e) {
            log.error("请求前置机异常"+ e.getMessage());
            throw new Exception("下单失败");
        }
    }

    /**
     * 退款接口
     */
    public static PaymentResultsDTO paymentRefund(RequestPaymentRefundVO requestPaymentRefundVO) throws Exception {
        // Builds a new request rather than reusing the caller's: only the refund number, original
        // order number and description are copied, and the notify URL and cashier fields are sent
        // as empty strings.
        PaymentRefundVO request = new PaymentRefundVO();
        request.setRefundOrdNo(requestPaymentRefundVO.getRefundOrdNo());
        request.setOrgPayOrdNo(requestPaymentRefundVO.getOrgPayOrdNo());
        request.setDesc(requestPaymentRefundVO.getDesc());
        request.setNotifyUrl("");
        request.setCashierNo("");
        request.setCashierName("");
        String result = null;
        try {
            String url = sdyPayUrl + PAYMENT_REFUND;
            log.info("请求前置机url:{},原始参数：{}", url, JSON.toJSONString(request));
            // Only the HTTP call is inside the try, so a reply that fails to parse, or fails the
            // code check below, propagates without being rewrapped.
            result =com.tormeria.framework.utils.HttpKit.jsonPost(url, JSON.toJSONString(request));
            log.info("请求前置机返回原始参数：{}", result);
        } catch (Exception e) {
            e.printStackTrace();
            log.error("请求前置机失败");
            throw new Exception("下单失败");
        }
        BaseResponse payOrderResponse = JSON.parseObject(result, BaseResponse.class);
        // A code of "0" means the refund was rejected; its message is logged, but a fixed message
        // is thrown.
        if ("0".equals(payOrderResponse.getCode())) {
            log.error("请求支付中心退款失败"+payOrderResponse.getMsg());
            throw new Exception("请求支付中心退款失败");
        }
        log.info(JSON.toJSONString(payOrderResponse));
        PaymentResultsDTO data = JSON.parseObject(JSON.toJSONString(payOrderResponse.getData()), PaymentResultsDTO.class);
        return data;
    }
}
