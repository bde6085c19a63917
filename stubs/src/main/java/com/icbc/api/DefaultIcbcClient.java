// Stand-in for ICBC's payment SDK (not served by any registry): only the members this program calls.
package com.icbc.api;

import cn.hutool.http.HttpUtil;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.icbc.api.request.CardbusinessAggregatepayB2cOnlineConsumepurchaseRequestV1;
import com.icbc.api.request.CardbusinessAggregatepayB2cOnlineMerrefundRequestV1;
import com.icbc.api.request.CardbusinessAggregatepayB2cOnlineOrderqryRequestV1;
import com.icbc.api.request.CardbusinessAggregatepayB2cOnlineRefundqryRequestV1;
import com.icbc.api.response.CardbusinessAggregatepayB2cOnlineConsumepurchaseResponseV1;
import com.icbc.api.response.CardbusinessAggregatepayB2cOnlineMerrefundResponseV1;
import com.icbc.api.response.CardbusinessAggregatepayB2cOnlineOrderqryResponseV1;
import com.icbc.api.response.CardbusinessAggregatepayB2cOnlineRefundqryResponseV1;

/**
 * 以 JSON 向请求的 serviceUrl 提交 app_id、msg_id、sign_type 与 biz_content，并把应答映射为响应对象（不签名、不验签）
 */
public class DefaultIcbcClient {

    private final String appId;
    private final String signType;

    /**
     * privateKey and icbcPublicKey are dropped here, while ICBC's own client signs each request
     * with the private key and checks each answer's signature with ICBC's public key.
     */
    public DefaultIcbcClient(String appId, String signType, String privateKey, String icbcPublicKey) {
        this.appId = appId;
        this.signType = signType;
    }

    public CardbusinessAggregatepayB2cOnlineConsumepurchaseResponseV1 execute(CardbusinessAggregatepayB2cOnlineConsumepurchaseRequestV1 request, String msgId) throws IcbcApiException {
        return post(request.getServiceUrl(), request.getBizContent(), msgId, CardbusinessAggregatepayB2cOnlineConsumepurchaseResponseV1.class);
    }

    public CardbusinessAggregatepayB2cOnlineMerrefundResponseV1 execute(CardbusinessAggregatepayB2cOnlineMerrefundRequestV1 request, String msgId) throws IcbcApiException {
        return post(request.getServiceUrl(), request.getBizContent(), msgId, CardbusinessAggregatepayB2cOnlineMerrefundResponseV1.class);
    }

    public CardbusinessAggregatepayB2cOnlineOrderqryResponseV1 execute(CardbusinessAggregatepayB2cOnlineOrderqryRequestV1 request, String msgId) throws IcbcApiException {
        return post(request.getServiceUrl(), request.getBizContent(), msgId, CardbusinessAggregatepayB2cOnlineOrderqryResponseV1.class);
    }

    public CardbusinessAggregatepayB2cOnlineRefundqryResponseV1 execute(CardbusinessAggregatepayB2cOnlineRefundqryRequestV1 request, String msgId) throws IcbcApiException {
        return post(request.getServiceUrl(), request.getBizContent(), msgId, CardbusinessAggregatepayB2cOnlineRefundqryResponseV1.class);
    }

    private <T> T post(String url, Object bizContent, String msgId, Class<T> responseClass) throws IcbcApiException {
        JSONObject body = new JSONObject();
        body.put("app_id", appId);
        body.put("msg_id", msgId);
        body.put("sign_type", signType);
        body.put("biz_content", bizContent);
        try {
            return JSON.parseObject(HttpUtil.post(url, body.toJSONString()), responseClass);
        } catch (RuntimeException e) {
            throw new IcbcApiException("icbc request failed: " + url, e);
        }
    }
}
