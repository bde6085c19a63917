/*
 * Sends a payment order request to the configured payment URL as a JSON POST and turns the JSON
 * reply into a BaseResponse. Any exception along the way is logged and replaced by an error
 * response, so callers get a response object rather than an exception.
 */
package com.tormeria.wisdommedical.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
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

    /**
     * @description: 调用支付服务下单接口 <br>
     */
    public BaseResponse<String> payCreateOrder(PayRequestVoReq payRequestVoReq){
        try {
            log.info("payCreateOrder:{}", JSON.toJSONString(payRequestVoReq));
            //调用下单接口
            String jsonString = HttpKit.jsonPost(propertiesConstant.getPayUrl(), JSON.toJSONString(payRequestVoReq));
            JSONObject jsonObject = JSONObject.parseObject(jsonString);
            // The reply is mapped onto the raw BaseResponse class, so the String type of its data
            // is not checked here.
            BaseResponse<String> baseResponse = JSONObject.toJavaObject(jsonObject, BaseResponse.class);
            log.info("baseResponse:{}",JSON.toJSONString(baseResponse));
            return baseResponse;
        }catch (Exception e){
            log.error("发起支付失败", e);
        }
        // Reached only after an exception in the request, the parsing or the conversion.
        return BaseResponse.error("支付失败，请稍后重试！");
    }
}
