/*
 * Sends SMS messages and fetches SMS client settings by posting a JSON body to one of two URLs
 * taken from Spring properties, then parsing the reply with fastjson into a BaseResponse.
 * pushSmsMessage logs any failure and returns null. getSmsConfig reads a "clientCode" string from
 * the response data, parses that string as JSON into a GetSmsClientCodeDTO, and rethrows checked
 * request failures wrapped in RuntimeException.
 */
package com.tormeria.wisdommedical.util;

import cn.hutool.json.JSONUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tormeria.framework.response.BaseResponse;
import com.tormeria.push.pojo.alisms.AliSmsSendAuthCodeReqPhoneVO;
import com.tormeria.wisdommedical.pojo.dto.GetSmsClientCodeDTO;
import com.tormeria.wisdommedical.pojo.dto.SmsConfigurationParametersDTO;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * 短信推送工具类
 */
@Component
public class SmsPushUtils {

    private static final Logger log = LoggerFactory.getLogger(SmsPushUtils.class);
    @Value("${push.aliPushUrl}")
    private String aliPushUrl;

    @Value("${push.aliSmsConfigUrl}")
    private String aliSmsConfigUrl;


    /**
     * 推送短信消息
     *
     * @param aliSmsSendAuthCodeReqPhoneVO 推送人信息
     * @return {@link BaseResponse <String>}，异常时返回 null
     */
    public BaseResponse<String> pushSmsMessage(AliSmsSendAuthCodeReqPhoneVO aliSmsSendAuthCodeReqPhoneVO) {
        try {
            //短信推送的url地址
            String respponsedata = HttpKit.jsonPost(aliPushUrl, JSON.toJSONString(aliSmsSendAuthCodeReqPhoneVO));
            JSONObject json = JSONObject.parseObject(respponsedata);
            //接口返回的参数
            BaseResponse<String> baseResponse = JSONObject.toJavaObject(json, BaseResponse.class);
            log.info("阿里云短信推送返回值baseResponse: " + baseResponse.toString());
            return baseResponse;
        } catch (Exception e) {
            // Every exception, from the HTTP call through parsing and logging, ends up here and
            // falls through to return null, so callers must check for null.
            log.error("阿里云短信异常Exception{}: ", e.getMessage());
            e.printStackTrace();
        }

        return null;
    }


    /**
     * 获取短信推送接口的配置
     *
     * @param smsConfigurationParametersDTO 短信配置参数DTO
     * @return {@link GetSmsClientCodeDTO}
     */
    public GetSmsClientCodeDTO getSmsConfig(SmsConfigurationParametersDTO smsConfigurationParametersDTO) {
        try {
            //阿里短信的url地址
            String respponsedata = HttpKit.jsonPost(aliSmsConfigUrl, JSON.toJSONString(smsConfigurationParametersDTO));
            JSONObject json = JSONObject.parseObject(respponsedata);
            //接口返回的参数为短信发送的客户端clientcode
            BaseResponse<Map<String, String>> baseResponse = JSONObject.toJavaObject(json, BaseResponse.class);
            log.info("短信接口配置返回参数baseResponse{}", baseResponse);
            // The clientCode value is itself JSON text that hutool turns into the DTO; a response
            // with null data throws NullPointerException, which none of the catches below handle.
            GetSmsClientCodeDTO client = JSONUtil.toBean(baseResponse.getData().get("clientCode"), GetSmsClientCodeDTO.class);

            return client;

        } catch (IOException e) {
            log.info("短信配置请求异常IOException{}", e.getMessage());
            // Unlike pushSmsMessage, this method reports request failures by throwing rather than
            // by returning null.
            throw new RuntimeException(e);
        } catch (ExecutionException e) {
            log.info("短信配置请求异常ExecutionException{}", e.getMessage());
            throw new RuntimeException(e);
        } catch (InterruptedException e) {
            log.info("短信配置请求异常InterruptedException{}", e.getMessage());
            throw new RuntimeException(e);
        }
    }

}
