/*
 * Forwards a medical-insurance request to a fixed test service over HTTP and returns that
 * service's reply as the response text. The path variable code is appended to the target URL, and
 * the raw request body is posted unchanged through Hutool's HttpUtil.
 */
package com.tormeria.wisdommedical.controller;

import cn.hutool.http.HttpUtil;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@RestController
@Api(tags = "医保请求转发")
@RequestMapping("/YbRequestForwarding/")
public class YbRequestForwarding {

    private static final Logger log = LoggerFactory.getLogger(YbRequestForwarding.class);

    @RequestMapping(value = "/sendTestYbRequest/{code}", method = {RequestMethod.GET, RequestMethod.POST}, produces = {"text/html;charset=UTF-8;"})
    @ApiOperation(value = "酒泉转发医保测试接口", notes = "酒泉转发医保接口")
    public String sendTestYbRequest(HttpServletRequest request, @PathVariable(value = "code") String code, @RequestBody(required = false) String params) {
        // The body is optional, so params is null when the caller sends none, and it is logged and
        // forwarded as is.
        log.info("请求医保入参->{}", params);
        String testUrl = "http://203.0.113.10:9097/ybBusiness/sendTestYbRequest/" + code;

        String responseReal = HttpUtil.post(testUrl, params);

        return responseReal;
    }

}
