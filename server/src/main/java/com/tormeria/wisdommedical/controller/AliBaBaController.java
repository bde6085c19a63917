/*
 * Serves GET api/ali/v1/getOauthToken, passing a user id and an Alipay authorization code to
 * AliClientService and returning its BaseResponse unchanged.
 */
package com.tormeria.wisdommedical.controller;

import com.alipay.api.response.AlipaySystemOauthTokenResponse;
import com.tormeria.framework.response.BaseResponse;
import com.tormeria.wisdommedical.service.AliClientService;

import io.swagger.annotations.Api;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 调用阿里的api
 */
@Api(tags = "调用阿里api")
@RestController
@RequestMapping("api/ali/")
public class AliBaBaController {
    private static final Logger log = LoggerFactory.getLogger(AliBaBaController.class);
        @Autowired
        private AliClientService aliClientService;
    /**
     * Both arguments bind from query parameters of the same name; a missing one arrives as null
     * and is passed on without any check here.
     */
    @GetMapping("v1/getOauthToken")
    public BaseResponse<AlipaySystemOauthTokenResponse> getOauthToken(String userId,String authCode){

        return aliClientService.getOauthToken(userId,authCode);

    }

}
