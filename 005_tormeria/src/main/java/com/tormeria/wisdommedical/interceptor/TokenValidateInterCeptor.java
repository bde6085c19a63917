/*
 * Spring MVC interceptor that checks a token on each request routed to a controller method.
 * Requests not handled by a controller method, and methods annotated with DisableAuthConfig, pass
 * straight through. A blank token gets a 401 before any remote call. Otherwise the token is posted
 * as JSON to the configured check URL. The channelSource header decides the channel code and
 * customer flag sent with it, and only a reply that parses and reports success lets the request
 * continue.
 */
package com.tormeria.wisdommedical.interceptor;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garretro.api.pojo.vo.TokenCheckReqVO;
import com.tormeria.framework.response.BaseResponse;
import com.tormeria.wisdommedical.common.constant.ProPropertiesConstant;
import com.tormeria.wisdommedical.config.DisableAuthConfig;
import com.tormeria.wisdommedical.util.HttpKit;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.web.method.HandlerMethod;
import org.springframework.web.servlet.HandlerInterceptor;

/**
 * @description token校验
 */
@Component
public class TokenValidateInterCeptor implements HandlerInterceptor {
    private static final Logger log = LoggerFactory.getLogger(TokenValidateInterCeptor.class);
    public static final String LARGE_TERMINAL = "largeTerminal";
    @Autowired
    private ProPropertiesConstant propertiesConstant;

    @Override
    public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler) throws Exception {
        // Static resources and other handlers that are not a HandlerMethod have no method
        // annotation to inspect, so they are let through unchecked.
        if (!(handler instanceof HandlerMethod)) {
            return true;
        }

        DisableAuthConfig auth = ((HandlerMethod) handler).getMethodAnnotation(DisableAuthConfig.class);
        if (isDisableAuth(auth)) {
            return true;
        }
        String accessToken = request.getHeader("token");
        // isBlank rejects null, empty and whitespace-only tokens with 401, so the check service is
        // never called for them.
        if (StringUtils.isBlank(accessToken)) {
            response.sendError(HttpServletResponse.SC_UNAUTHORIZED, "token is null");
            return false;
        }
        String channelSource = request.getHeader("channelSource");
        String channelType = "byh_customer";
        Boolean flag = true;
        // Only the exact value largeTerminal keeps byh_customer with the flag true; any other
        // value, including a missing header, switches to byh_doctor with the flag false.
        if (!LARGE_TERMINAL.equals(channelSource)) {
            channelType = "byh_doctor";
            flag = false;
        }
        // A rejected token, a transport failure and an unreadable reply all come back as false
        // here and give the same 401 "token is invalid".
        boolean validResult = customerTokenValidate(accessToken, channelType, flag);
        if (!validResult) {
            response.sendError(HttpServletResponse.SC_UNAUTHORIZED, "token is invalid");
            return false;
        }
        return true;
    }


    /**
     * Only whether the annotation is present matters; none of its attributes are read.
     */
    private static boolean isDisableAuth(DisableAuthConfig auth) {
        return auth != null;
    }


    /**
     * token校验
     *
     * @param token
     * @param channelType
     * @param flag
     * @return
     */
    private boolean customerTokenValidate(String token, String channelType, Boolean flag) {
        TokenCheckReqVO tokenCheckReqVO = new TokenCheckReqVO();
        tokenCheckReqVO.setCustomerFlag(flag);
        tokenCheckReqVO.setToken(token);
        tokenCheckReqVO.setChannelCode(channelType);
        String body = null;
        try {
            log.info("请求url:" + propertiesConstant.getTokenCheckUrl());
            // Any exception from the post, such as a connection failure, is logged and counted as
            // an invalid token instead of being thrown on to the caller.
            body = HttpKit.jsonPost(propertiesConstant.getTokenCheckUrl(), JSON.toJSONString(tokenCheckReqVO));
        } catch (Exception e) {
            log.error("调用校验接口通讯异常:" + e);
            return false;
        }

        BaseResponse baseResponse = JSONObject.toJavaObject(JSONObject.parseObject(body), BaseResponse.class);
        // A reply that does not map to a BaseResponse is treated as a failed check.
        if (null == baseResponse) {
            log.error("**********调用校验接口返回数据异常*******");
            return false;
        }
        log.info("token校验返回baseResponse: " + baseResponse.toString());
        // Validity rests only on isSuccess; no other field of the reply is inspected.
        if (baseResponse.isSuccess()) {
            log.info("**************token校验成功***************");
            return true;
        }

        return false;
    }
}
