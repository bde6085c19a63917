/*
 * Runs before each mapped request to tag logging with a trace id and to require a valid customer
 * token. preHandle takes the trace_id header or generates one and puts it in the SLF4J MDC first,
 * so even rejected requests log with it, and afterCompletion removes it. Handlers without the
 * DisableAuthConfig annotation need a non-blank token header, checked by posting it to the
 * configured token-check URL. A missing or rejected token ends the request with HTTP 401 and the
 * controller never runs.
 */
package com.tormeria.wisdommedical.interceptor;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garretro.api.pojo.vo.TokenCheckReqVO;
import com.tormeria.framework.response.BaseResponse;
import com.tormeria.wisdommedical.common.constant.ProPropertiesConstant;
import com.tormeria.wisdommedical.config.DisableAuthConfig;
import com.tormeria.wisdommedical.util.HttpKit;
import com.tormeria.wisdommedical.util.TraceIdUtil;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.web.method.HandlerMethod;
import org.springframework.web.servlet.HandlerInterceptor;
import org.springframework.web.servlet.ModelAndView;

/**
 * @des token校验拦截器
 */

@Component
public class TokenValidateInterCeptor implements HandlerInterceptor {
    private static final Logger log = LoggerFactory.getLogger(TokenValidateInterCeptor.class);

    @Autowired
    private ProPropertiesConstant propertiesConstant;

    /**
     * 在请求处理之前进行调用（Controller方法调用之前）
     *
     * @param request
     * @param response
     * @param handler
     * @return
     * @throws Exception
     */
    @Override
    public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler) throws Exception {
        String trace_id = request.getHeader("trace_id");
        if (trace_id == null) {
            trace_id = TraceIdUtil.getTraceId();
        }
        MDC.put("trace_id", trace_id);
        // Non-controller handlers such as static resources carry no method annotations and pass
        // without a token.
        if (!(handler instanceof HandlerMethod)) {
            return true;
        }
        DisableAuthConfig auth = ((HandlerMethod) handler).getMethodAnnotation(DisableAuthConfig.class);
        // The DisableAuthConfig annotation on the controller method alone opts it out; an
        // annotation on the class is not looked at.
        if (isDisableAuth(auth)) {
            return true;
        }
        String accessToken = request.getHeader("token");
        if (StringUtils.isBlank(accessToken)) {
            // sendError commits a 401 and returning false stops the chain, so no later interceptor
            // or controller runs.
            response.sendError(HttpServletResponse.SC_UNAUTHORIZED, "token is null");
            return false;
        }
        if (!customerTokenValidate(accessToken)) {
            response.sendError(HttpServletResponse.SC_UNAUTHORIZED, "token is invalid");
            return false;
        }
        return true;
    }

    /**
     * 在请求处理之后进行调用（Controller方法调用之后）
     *
     * @param request
     * @param response
     * @param handler
     * @param modelAndView
     * @throws Exception
     */
    @Override
    public void postHandle(HttpServletRequest request, HttpServletResponse response, Object handler, ModelAndView modelAndView) throws Exception {
        // do nothing
    }

    /**
     * 在整个请求结束之后被调用（主要是用于进行资源清理工作）
     *
     * @param request
     * @param response
     * @param handler
     * @param ex
     * @throws Exception
     */
    @Override
    public void afterCompletion(HttpServletRequest request, HttpServletResponse response, Object handler, Exception ex) throws Exception {

        MDC.remove("trace_id");
    }

    /**
     * 判断该资源是否无需做token校验
     * @param auth
     * @return
     */
    private static boolean isDisableAuth(DisableAuthConfig auth) {
        // Only the annotation's presence matters; any attribute values are ignored.
        if (null == auth) {
            return false;
        }
        return true;
    }

    /**
     * Returns true only when the token service answers with a successful BaseResponse.
     * Communication failures, a null parsed response or an unsuccessful one all count as invalid,
     * so an unreachable service rejects every protected request.
     */
    private boolean customerTokenValidate(String token){

        TokenCheckReqVO tokenCheckReqVO = new TokenCheckReqVO();
        // Marks the check as a customer token on the fixed channel byh_customer.
        tokenCheckReqVO.setCustomerFlag(true);
        tokenCheckReqVO.setToken(token);
        tokenCheckReqVO.setChannelCode("byh_customer");

        String body = null;
        try{
            log.info("请求url:" + propertiesConstant.getTokenCheckUrl());
            body = HttpKit.jsonPost(propertiesConstant.getTokenCheckUrl(), JSON.toJSONString(tokenCheckReqVO));
        }catch (Exception e){
            log.error("调用校验接口通讯异常:" + e);
            return false;
        }
        BaseResponse baseResponse = JSONObject.toJavaObject(JSONObject.parseObject(body), BaseResponse.class);
        if(null == baseResponse){
            log.error("**********调用校验接口返回数据异常*******");
            return false;
        }
        log.info("token校验返回baseResponse: " + baseResponse.toString());
        if (baseResponse.isSuccess()) {
            log.info("**************token校验成功***************");
            return true;
        }
        return false;
    }
}
