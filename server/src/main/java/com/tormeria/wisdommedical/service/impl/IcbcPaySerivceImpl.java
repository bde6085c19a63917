/*
 * Builds and sends ICBC aggregate-pay online requests for placing a purchase order, querying an
 * order, refunding and querying a refund. Every call takes merchant ids, keys and endpoint URLs
 * from the IcbcPayConfigEntity passed in. Each call builds a new client from that config and uses
 * the current millisecond time as the message id. Only a successful purchase writes shared state:
 * it renames the wallet payment keys and caches the response in the Redis cluster. Yuan amounts
 * pass through yuan2penny before they are sent.
 */
package com.tormeria.wisdommedical.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.icbc.api.DefaultIcbcClient;
import com.icbc.api.IcbcApiException;
import com.icbc.api.request.CardbusinessAggregatepayB2cOnlineConsumepurchaseRequestV1;
import com.icbc.api.request.CardbusinessAggregatepayB2cOnlineMerrefundRequestV1;
import com.icbc.api.request.CardbusinessAggregatepayB2cOnlineOrderqryRequestV1;
import com.icbc.api.request.CardbusinessAggregatepayB2cOnlineRefundqryRequestV1;
import com.icbc.api.response.CardbusinessAggregatepayB2cOnlineConsumepurchaseResponseV1;
import com.icbc.api.response.CardbusinessAggregatepayB2cOnlineMerrefundResponseV1;
import com.icbc.api.response.CardbusinessAggregatepayB2cOnlineOrderqryResponseV1;
import com.icbc.api.response.CardbusinessAggregatepayB2cOnlineRefundqryResponseV1;
import com.tormeria.framework.response.BaseResponse;
import com.tormeria.wisdommedical.model.IcbcPayConfigEntity;
import com.tormeria.wisdommedical.pojo.icbc.IcbcPaymentConversion;
import com.tormeria.wisdommedical.pojo.icbc.IcbcRequestRefundOrderVo;
import com.tormeria.wisdommedical.service.IcbcPaySerivce;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import lombok.extern.slf4j.Slf4j;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import redis.clients.jedis.JedisCluster;
import redis.clients.jedis.params.SetParams;

/**
 * 工商银行专用支付接口实现，商户参数取调用方传入的工行支付配置
 */
@Slf4j
@Service
public class IcbcPaySerivceImpl implements IcbcPaySerivce {

    // 下单结果缓存key前缀，调用方先读此缓存
    private final String ICBC_PAY_KEY = "icbc_pay_response";

    /**
     * Used only by icbcGeneralPayment to cache the successful order response.
     */
    @Autowired
    private JedisCluster jedisCluster;

    /**
     * 工行通用支付接口，成功时返回小程序调起支付的参数（JSON字符串）
     */
    @Override
    public BaseResponse<String> icbcGeneralPayment(IcbcPaymentConversion request, IcbcPayConfigEntity config) {
        CardbusinessAggregatepayB2cOnlineConsumepurchaseRequestV1.CardbusinessAggregatepayB2cOnlineConsumepurchaseRequestV1Biz biz = new CardbusinessAggregatepayB2cOnlineConsumepurchaseRequestV1.CardbusinessAggregatepayB2cOnlineConsumepurchaseRequestV1Biz();
        biz.setMer_id(config.getIcbcMerId());
        biz.setOut_trade_no(request.getOutTradeNo());
        biz.setPay_mode(config.getPayMode());
        biz.setAccess_type(config.getAccessType());
        biz.setMer_prtcl_no(config.getMerPrtclNo());
        // Local wall-clock time in yyyy-MM-ddTHH:mm:ss form, with a literal T and no time zone.
        biz.setOrig_date_time(LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss")));
        // The device info, fee type, client IP, payment limit, notify type and result type are
        // fixed values here and are not read from the config or the request.
        biz.setDecive_info("013467007045764");
        biz.setBody(request.getBody());
        biz.setFee_type("001");
        biz.setSpbill_create_ip("127.0.0.1");
        // The request amount is in yuan and ICBC expects fen, so "12.345" is sent as "1235".
        biz.setTotal_fee(yuan2penny(request.getPayAmount()));
        biz.setMer_url(request.getIcbcPaymentCallback());
        biz.setPay_limit("no_credit");
        biz.setShop_appid(config.getShopAppid());
        biz.setIcbc_appid(config.getIcbcAppid());
        biz.setOpen_id(request.getOpenId());
        // 支付回调按附加数据中的 s（服务编码）分发业务
        JSONObject attach = new JSONObject();
        attach.put("s", request.getServiceCode());
        biz.setAttach(attach.toJSONString());
        biz.setNotify_type("HS");
        biz.setResult_type("0");
        CardbusinessAggregatepayB2cOnlineConsumepurchaseRequestV1 icbcRequest = new CardbusinessAggregatepayB2cOnlineConsumepurchaseRequestV1();
        icbcRequest.setServiceUrl(config.getIcbcPayUrl());
        icbcRequest.setBizContent(biz);
        try {
            log.info("icbc payment request:{}", JSON.toJSONString(icbcRequest));
            CardbusinessAggregatepayB2cOnlineConsumepurchaseResponseV1 response = client(config).execute(icbcRequest, System.currentTimeMillis() + "");
            log.info("icbc payment response:{}", JSON.toJSONString(response));
            // On a business failure, ICBC's own message is returned and nothing is cached.
            if (!response.isSuccess()) {
                log.error("icbc payment error ReturnMsg:{}", response.getReturnMsg());
                return BaseResponse.error(response.getReturnMsg());
            }
            // wx_data_package 的键改为小程序调起支付所用的名称
            JSONObject jsonObject = JSONObject.parseObject(response.getWx_data_package());
            // Each remove returns the old value, which is then stored under the new key; a key
            // missing from the package ends up as a null value under the new name.
            jsonObject.put("packageValue", jsonObject.remove("package"));
            jsonObject.put("paySign", jsonObject.remove("sign"));
            jsonObject.put("timeStamp", jsonObject.remove("timestamp"));
            jsonObject.put("nonceStr", jsonObject.remove("noncestr"));
            jsonObject.put("outTradeNo", request.getOutTradeNo());
            BaseResponse<String> baseResponse = BaseResponse.success(jsonObject.toJSONString());
            // With NX, only the first response for an order number is kept, for 1800 seconds; a
            // repeat call with the same order number returns its new response but leaves the
            // cached one in place.
            jedisCluster.set(ICBC_PAY_KEY + request.getOutTradeNo(), JSON.toJSONString(baseResponse), SetParams.setParams().nx().ex(30 * 60L));
            return baseResponse;
        } catch (IcbcApiException e) {
            log.error("调用工行下单接口失败:{}", e.getMessage());
            return BaseResponse.error("下单失败");
        }
    }

    /**
     * 工行订单查询，hiscode 为商户订单号，orderId 为工行订单号
     */
    @Override
    public CardbusinessAggregatepayB2cOnlineOrderqryResponseV1 icbcOrderQry(IcbcPayConfigEntity config, String hiscode, String orderId) {
        CardbusinessAggregatepayB2cOnlineOrderqryRequestV1.CardbusinessAggregatepayB2cOnlineOrderqryRequestV1Biz biz = new CardbusinessAggregatepayB2cOnlineOrderqryRequestV1.CardbusinessAggregatepayB2cOnlineOrderqryRequestV1Biz();
        biz.setMer_id(config.getIcbcMerId());
        biz.setOut_trade_no(hiscode);
        biz.setOrder_id(orderId);
        biz.setDeal_flag("0");
        biz.setIcbc_appid(config.getIcbcAppid());
        CardbusinessAggregatepayB2cOnlineOrderqryRequestV1 request = new CardbusinessAggregatepayB2cOnlineOrderqryRequestV1();
        request.setServiceUrl(config.getIcbcOrderQry());
        request.setBizContent(biz);
        try {
            log.info("icbc icbcOrderQry request->{}", JSON.toJSONString(request));
            // The raw response is returned even when ICBC reports failure, so callers must check
            // isSuccess themselves.
            CardbusinessAggregatepayB2cOnlineOrderqryResponseV1 response = client(config).execute(request, System.currentTimeMillis() + "");
            log.info("icbc icbcOrderQry response->{}", JSON.toJSONString(response));
            return response;
        } catch (IcbcApiException e) {
            log.error("调用工行订单查询接口失败:{}", e.getMessage());
            // Null means the SDK call itself failed, as distinct from a response that reports a
            // failure.
            return null;
        }
    }

    /**
     * 工行退费请求，退款金额单位为元；仅工行返回成功时为 true
     */
    @Override
    public boolean icbcSendRefund(IcbcRequestRefundOrderVo icbcRequestRefundOrderVo, IcbcPayConfigEntity icbcPayConfigEntity) {
        CardbusinessAggregatepayB2cOnlineMerrefundRequestV1.CardbusinessAggregatepayB2cOnlineMerrefundRequestV1Biz biz = new CardbusinessAggregatepayB2cOnlineMerrefundRequestV1.CardbusinessAggregatepayB2cOnlineMerrefundRequestV1Biz();
        biz.setMer_id(icbcPayConfigEntity.getIcbcMerId());
        biz.setOuttrx_serial_no(icbcRequestRefundOrderVo.getOutTrxSerialNo());
        biz.setOut_trade_no(icbcRequestRefundOrderVo.getOutTradeNo());
        // The refund amount is converted the same way as the payment amount, so "0.5" becomes
        // "50".
        biz.setRet_total_amt(yuan2penny(icbcRequestRefundOrderVo.getRefundAmount()));
        biz.setTrnsc_ccy("001");
        biz.setIcbc_appid(icbcPayConfigEntity.getIcbcAppid());
        biz.setMer_prtcl_no(icbcPayConfigEntity.getMerPrtclNo());
        CardbusinessAggregatepayB2cOnlineMerrefundRequestV1 request = new CardbusinessAggregatepayB2cOnlineMerrefundRequestV1();
        request.setServiceUrl(icbcPayConfigEntity.getIcbcRefundUrl());
        request.setBizContent(biz);
        try {
            log.info("icbc refund request:{}", JSON.toJSONString(request));
            CardbusinessAggregatepayB2cOnlineMerrefundResponseV1 response = client(icbcPayConfigEntity).execute(request, System.currentTimeMillis() + "");
            log.info("icbc refund response:{}", JSON.toJSONString(response));
            // Only a successful ICBC response returns true; a business failure and an SDK
            // exception both fall through to false and can be told apart only in the logs.
            if (response.isSuccess()) {
                return true;
            }
            log.error("icbc refund error ReturnMsg:{}", response.getReturnMsg());
        } catch (IcbcApiException e) {
            log.error("调用工行退款接口失败:{}", e.getMessage());
        }
        return false;
    }

    /**
     * 工行退费查询，businessRefundid 为退款外部流水号，commaddr 为商户订单号，orderId 为工行订单号
     */
    @Override
    public CardbusinessAggregatepayB2cOnlineRefundqryResponseV1 icbcRefundQuery(IcbcPayConfigEntity config, String businessRefundid, String commaddr, String orderId) {
        CardbusinessAggregatepayB2cOnlineRefundqryRequestV1.CardbusinessAggregatepayB2cOnlineRefundqryRequestV1Biz biz = new CardbusinessAggregatepayB2cOnlineRefundqryRequestV1.CardbusinessAggregatepayB2cOnlineRefundqryRequestV1Biz();
        biz.setMer_id(config.getIcbcMerId());
        biz.setOut_trade_no(commaddr);
        biz.setOuttrx_serial_no(businessRefundid);
        biz.setOrder_id(orderId);
        biz.setMer_prtcl_no(config.getMerPrtclNo());
        CardbusinessAggregatepayB2cOnlineRefundqryRequestV1 request = new CardbusinessAggregatepayB2cOnlineRefundqryRequestV1();
        request.setServiceUrl(config.getIcbcRefundQueryUrl());
        request.setBizContent(biz);
        try {
            log.info("icbc icbcRefundQuery request:{}", JSON.toJSONString(request));
            CardbusinessAggregatepayB2cOnlineRefundqryResponseV1 response = client(config).execute(request, System.currentTimeMillis() + "");
            log.info("icbc icbcRefundQuery response:{}", JSON.toJSONString(response));
            // As with the order query, failure responses are returned unchanged for the caller to
            // inspect.
            return response;
        } catch (IcbcApiException e) {
            log.error("调用工行退款查询接口失败:{}", e.getMessage());
            // Null means the SDK call failed rather than a refund being found missing.
            return null;
        }
    }

    /**
     * 初始化client, 参数为appid,签名算法类型,商户私钥,ICBC公钥
     */
    private DefaultIcbcClient client(IcbcPayConfigEntity config) {
        // A new client is built on every call, so no signing state is shared between requests or
        // between merchant configs.
        return new DefaultIcbcClient(config.getIcbcAppid(), "RSA2", config.getIcbcPrivateKey(), config.getIcbcPublicKey());
    }

    /**
     * 工行金额单位为分 元转分
     */
    private static String yuan2penny(String yuan) {
        // Parses the string exactly and rounds half up to whole fen, so "10" gives "1000" and
        // "1.005" gives "101"; a null or non-numeric string throws before any request is sent.
        return new BigDecimal(yuan).multiply(new BigDecimal(100)).setScale(0, RoundingMode.HALF_UP).toString();
    }
}
