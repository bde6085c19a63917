/*
 * Queries two remote endpoints, one for a user's last login device and one for WeChat binding
 * records. Each call posts the request object as a JSON body through HttpKit.jsonPost to a URL
 * taken from the injected ProPropertiesConstant. The reply is read into a BaseResponse envelope,
 * and its data field is then converted to the typed response object. Both methods answer null when
 * data is absent or any exception is thrown, so callers must check for null.
 */
package com.tormeria.wisdommedical.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tormeria.common.pojo.login.UcWxAuthReqVo;
import com.tormeria.common.pojo.login.UcWxAuthRespVo;
import com.tormeria.common.pojo.vo.UserLastLoginDeviceReqVo;
import com.tormeria.common.pojo.vo.UserLastLoginDeviceRespVo;
import com.tormeria.framework.response.BaseResponse;
import com.tormeria.wisdommedical.common.constant.ProPropertiesConstant;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class GetUserInfoUtil {

    private static final Logger log = LoggerFactory.getLogger(GetUserInfoUtil.class);

    /**
     * Holds the endpoint URLs and is filled in by Spring; an instance made with new would hit a
     * NullPointerException inside the try, so every call would return null.
     */
    @Autowired
    private ProPropertiesConstant constant;

    /**
     * 获取移动设备号
     * @return UserLastLoginDeviceRespVo
     */
    public UserLastLoginDeviceRespVo getUserLastLoginDevice(UserLastLoginDeviceReqVo userLastLoginDeviceReqVo) {
        try {
            String json = HttpKit.jsonPost(constant.getGetUserLastLoginDeviceUrl(),JSON.toJSONString(userLastLoginDeviceReqVo));
            BaseResponse baseResponse = JSONObject.toJavaObject(JSONObject.parseObject(json), BaseResponse.class);
            log.info("【获取移动设备号】getUserLastLoginDevice -> 返回baseResponse："+baseResponse);
            // Only the data field decides the outcome here; the envelope's success flag is not
            // read, so any reply that carries data is parsed.
            if (null == baseResponse.getData()) {
                log.error("【获取移动设备号】getUserLastLoginDevice -> 返回数据为空");
                return null;
            }
            // Data is bound to the typed class by writing it back to JSON text and parsing that
            // text into UserLastLoginDeviceRespVo.
            UserLastLoginDeviceRespVo userLastLoginDeviceRespVo = JSONObject.parseObject(JSONObject.toJSONString(baseResponse.getData()), UserLastLoginDeviceRespVo.class);
            log.info("【获取移动设备号】getUserLastLoginDevice -> "+userLastLoginDeviceRespVo);
            return userLastLoginDeviceRespVo;
        } catch (Exception e) {
            log.error("【获取移动设备号】getUserLastLoginDevice -> 请求出错", e);
        }
        return null;
    }

    /**
     * 获取微信绑定信息
     * @return UcWxAuthRespVo
     */
    public UcWxAuthRespVo getWxAuthByCondition(UcWxAuthReqVo ucWxAuthReqVo) {
        try {
            String json = HttpKit.jsonPost(constant.getGetWxAuthByConditionUrl(), JSON.toJSONString(ucWxAuthReqVo));
            BaseResponse baseResponse = JSONObject.toJavaObject(JSONObject.parseObject(json), BaseResponse.class);
            log.info("【获取微信绑定信息】getWxAuthByCondition -> 返回baseResponse: "+baseResponse);
            if (null == baseResponse.getData()) {
                log.error("【获取微信绑定信息】getWxAuthByCondition -> 返回数据为空");
                return null;
            }
            UcWxAuthRespVo ucWxAuthRespVo = JSONObject.parseObject(JSONObject.toJSONString(baseResponse.getData()), UcWxAuthRespVo.class);
            log.info("【获取微信绑定信息】getWxAuthByCondition -> "+ucWxAuthRespVo);
            return ucWxAuthRespVo;
        } catch (Exception e) {
            log.error("【获取微信绑定信息】getWxAuthByCondition -> 请求出错", e);
        }
        return null;
    }
}
