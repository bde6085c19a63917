/*
 * Spring MVC interceptor that gates controller methods on a "token" request header. Non-controller
 * handlers and methods annotated with DisableAuthConfig pass through, and every other request
 * needs a non-blank token header or is stopped with a 401.
 */
package com.tormeria.wisdommedical.interceptor;

import com.tormeria.wisdommedical.common.constant.ProPropertiesConstant;
import com.tormeria.wisdommedical.config.DisableAuthConfig;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.web.method.HandlerMethod;
import org.springframework.web.servlet.HandlerInterceptor;

@Component
public class TokenValidateInterCeptor implements HandlerInterceptor {

    private static final Logger log = LoggerFactory.getLogger(TokenValidateInterCeptor.class);

    @Autowired
    private ProPropertiesConstant propertiesConstant;

    private boolean customerTokenValidate(String token) {

        return false;
    }

    /**
     * 是否过滤
     */
    private static boolean isDisableAuth(DisableAuthConfig auth){
        // The presence of the annotation alone opts a method out; none of its attribute values are
        // consulted.
        return auth != null;
    }

    @Override
    public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler) throws Exception {
        // Static resources and other handlers that are not HandlerMethod carry no method
        // annotations, so they are let through before any header check.
        if (!(handler instanceof HandlerMethod)) {
            return true;
        }
        DisableAuthConfig auth = ((HandlerMethod) handler).getMethodAnnotation(DisableAuthConfig.class);
        if (isDisableAuth(auth)) {
            return true;
        }
        // Only presence is checked: any non-blank value, such as "x", continues the chain, while a
        // missing, empty or whitespace-only header ends it via sendError and a false return.
        if (StringUtils.isBlank(request.getHeader("token"))) {
            response.sendError(HttpServletResponse.SC_UNAUTHORIZED, "token is null");
            return false;
        }
        return true;
    }
}
