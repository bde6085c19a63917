/*
 * Hooks the injected TokenValidateInterCeptor into Spring MVC so it runs on every request path
 * except /error.
 */
package com.tormeria.wisdommedical.config;

import com.tormeria.wisdommedical.interceptor.TokenValidateInterCeptor;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.servlet.config.annotation.InterceptorRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

/**
 * @Description 注册 token 校验拦截器
 **/
@Configuration
public class WebMvcConfig implements WebMvcConfigurer {

    @Autowired
    private TokenValidateInterCeptor tokenValidateInterCeptor;

    @Override
    public void addInterceptors(InterceptorRegistry registry) {
        registry.addInterceptor(tokenValidateInterCeptor).addPathPatterns("/**").excludePathPatterns("/error");
    }
}
