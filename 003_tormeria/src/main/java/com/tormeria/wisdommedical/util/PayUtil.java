/*
 * Creates a payment by posting the request as JSON to the configured pay URL and mapping the reply
 * body into a BaseResponse. Any exception from the HTTP call or from parsing is logged and becomes
 * BaseResponse.error, so callers get an error response instead of an exception.
 */
package com.tormeria.wisdommedical.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.tormeria.framework.response.BaseResponse;
import com.tormeria.wisdommedical.common.constant.ProPropertiesConstant;
import com.tormeria.wisdommedical.pojo.vo.reqvo.PayRequestVoReq;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import redis.clients.jedis.JedisCluster;

@Service
public class PayUtil {

    private static final Logger log = LoggerFactory.getLogger(PayUtil.class);


    @Autowired
    private ProPropertiesConstant propertiesConstant;

    @Autowired
    private JedisCluster jedisCluster;


    public BaseResponse<String> payCreateOrder(PayRequestVoReq payRequestVoReq) {
        try {
            log.info("获取支付入参:{}",JSON.toJSONString(payRequestVoReq, SerializerFeature.WriteMapNullValue));
            String body = HttpKit.jsonPost(propertiesConstant.getPayUrl(), JSON.toJSONString(payRequestVoReq));
            // The body is parsed into a generic JSONObject and then converted with the raw
            // BaseResponse class, so the String type of data is not checked at this point.
            BaseResponse<String> baseResponse = JSONObject.toJavaObject(JSONObject.parseObject(body), BaseResponse.class);
            log.info("获取支付出参:{}",JSON.toJSONString(baseResponse, SerializerFeature.WriteMapNullValue));
            return baseResponse;
        } catch (Exception e) {
            // Only the exception message is logged, not the stack trace, before the shared error
            // response is returned below.
            log.error("发起支付失败"+e.getMessage());
        }
      return BaseResponse.error("支付失败，请稍后重试！");
    }

}
