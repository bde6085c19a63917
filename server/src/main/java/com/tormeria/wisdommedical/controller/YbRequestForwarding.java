/*
 * Relays requests to a configured medical-insurance endpoint. The {code} path segment is appended
 * to ybForwardingUrl, the raw request body is POSTed there with Hutool's HttpUtil, and the remote
 * response text is returned as the reply. The endpoint accepts both GET and POST and does not
 * require a body.
 */
package com.tormeria.wisdommedical.controller;

import cn.hutool.http.HttpUtil;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

/**
 * 请求医保转发
 */
@RestController
@Api(tags = "医保请求转发")
@RequestMapping("/YbRequestForwarding/")
public class YbRequestForwarding {

    private static final Logger log = LoggerFactory.getLogger(YbRequestForwarding.class);
    @Value("${ybForwardingUrl}")
    private String ybForwardingUrl;

    @RequestMapping(value = "/sendTestYbRequest/{code}", produces = {"text/html;charset=UTF-8;"}, method = {RequestMethod.GET, RequestMethod.POST})
    @ApiOperation(value = "金昌转发医保测试接口", notes = "金昌转发医保接口")
    public String sendTestYbRequest(HttpServletRequest request, @PathVariable("code") String code, @RequestBody(required = false) String params) {
        //请求医保入参
        log.info("请求医保入参->{}", params);
        String resp = null;
        // Plain concatenation, so ybForwardingUrl must already end with whatever separator the
        // remote expects; a base ending in a slash with code 1101 yields that base followed by
        // 1101.
        String url = ybForwardingUrl + code;
        // The call is synchronous, so the HTTP request thread waits for the remote service and the
        // response body is passed through unchanged.
        resp = HttpUtil.post(url, params);
        return resp;
    }


}
