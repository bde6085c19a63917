/*
 * Queries the user center over HTTP for a user's last login device, WeChat binding details and a
 * visiting card by card number. Each method posts the request object as JSON through HttpKit and
 * binds the reply to BaseResponse. It then serializes the untyped data field back to JSON and
 * parses it into the matching response type. Every failure path, an empty data field or any
 * exception, returns null after logging, so callers must null-check.
 */
package com.tormeria.wisdommedical.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tormeria.common.pojo.login.UcWxAuthReqVo;
import com.tormeria.common.pojo.login.UcWxAuthRespVo;
import com.tormeria.common.pojo.vo.UserLastLoginDeviceReqVo;
import com.tormeria.common.pojo.vo.UserLastLoginDeviceRespVo;
import com.tormeria.common.pojo.vo.card.CardDetailReqVo;
import com.tormeria.common.pojo.vo.card.CardDetailRespVO;
import com.tormeria.framework.response.BaseResponse;
import com.tormeria.wisdommedical.common.constant.ProPropertiesConstant;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.web.bind.annotation.RequestBody;

/**
 * 用户中心信息查询
 */
@Service
public class GetUserInfoUtil {
    private static final Logger log = LoggerFactory.getLogger(GetUserInfoUtil.class);

    /**
     * Supplies the first two endpoint URLs; the card lookup uses a fixed address instead.
     */
    @Autowired
    private ProPropertiesConstant constant;

    /**
     * 获取移动设备号
     */
    public UserLastLoginDeviceRespVo getUserLastLoginDevice(UserLastLoginDeviceReqVo userLastLoginDeviceReqVo) {
        try {
            String json = HttpKit.jsonPost(constant.getGetUserLastLoginDeviceUrl(), JSON.toJSONString(userLastLoginDeviceReqVo));
            BaseResponse baseResponse = JSONObject.toJavaObject(JSONObject.parseObject(json), BaseResponse.class);
            log.info("【获取移动设备号】getUserLastLoginDevice -> 返回baseResponse：" + baseResponse);
            // The success flag is never checked: a reply with data is converted even if it reports
            // failure, and one without data returns null.
            if (null == baseResponse.getData()) {
                log.error("【获取移动设备号】getUserLastLoginDevice -> 返回数据为空");
                return null;
            }
            // The untyped data is round-tripped through JSON to get a UserLastLoginDeviceRespVo.
            UserLastLoginDeviceRespVo result = JSONObject.parseObject(JSONObject.toJSONString(baseResponse.getData()), UserLastLoginDeviceRespVo.class);
            log.info("【获取移动设备号】getUserLastLoginDevice -> " + result);
            return result;
        } catch (Exception e) {
            log.error("【获取移动设备号】getUserLastLoginDevice -> 请求出错", e);
            return null;
        }
    }


    /**
     * 获取微信绑定信息
     */
    public UcWxAuthRespVo getWxAuthByCondition(UcWxAuthReqVo ucWxAuthReqVo) {
        try {
            String json = HttpKit.jsonPost(constant.getGetWxAuthByConditionUrl(), JSON.toJSONString(ucWxAuthReqVo));
            BaseResponse baseResponse = JSONObject.toJavaObject(JSONObject.parseObject(json), BaseResponse.class);
            log.info("【获取微信绑定信息】getWxAuthByCondition -> 返回baseResponse: " + baseResponse);
            // Same rule as the device lookup: only missing data or an exception produce null.
            if (null == baseResponse.getData()) {
                log.error("【获取微信绑定信息】getWxAuthByCondition -> 返回数据为空");
                return null;
            }
            UcWxAuthRespVo result = JSONObject.parseObject(JSONObject.toJSONString(baseResponse.getData()), UcWxAuthRespVo.class);
            log.info("【获取微信绑定信息】getWxAuthByCondition -> " + result);
            return result;
        } catch (Exception e) {
            log.error("【获取微信绑定信息】getWxAuthByCondition -> 请求出错", e);
            return null;
        }
    }


    /**
     * 根据卡号获取就诊卡信息
     */
    public CardDetailRespVO getByCardNo(@RequestBody CardDetailReqVo cardDetailReqVo) {
        try {
            // The endpoint is a fixed string rather than a configured property, so changing it
            // means editing this line.
            String json = HttpKit.jsonPost("https://usercenter.example/usercenter/card/getByCardNo", JSON.toJSONString(cardDetailReqVo));
            BaseResponse baseResponse = JSONObject.toJavaObject(JSONObject.parseObject(json), BaseResponse.class);
            log.info("【获取微信绑定信息】getByCardNo -> 返回baseResponse: " + baseResponse);
            if (null == baseResponse.getData()) {
                log.error("【获取微信绑定信息】getByCardNo -> 返回数据为空");
                return null;
            }
            CardDetailRespVO result = JSONObject.parseObject(JSONObject.toJSONString(baseResponse.getData()), CardDetailRespVO.class);
            log.info("【获取微信绑定信息】getByCardNo -> " + result);
            return result;
        } catch (Exception e) {
            log.error("【获取微信绑定信息】getByCardNo -> 请求出错", e);
            // Null for both an exception and empty data, so the return value alone does not show
            // which happened.
            return null;
        }
    }
}
