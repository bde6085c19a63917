/*
 * Exposes a single POST refund endpoint under /api/pay/. It passes the request body straight to
 * PaymentBusinessService and returns that service's BaseResponse unchanged. The controller keeps
 * no state beyond the injected service.
 */
package com.tormeria.wisdommedical.controller;

import com.tormeria.framework.response.BaseResponse;
import com.tormeria.wisdommedical.config.DisableAuthConfig;
import com.tormeria.wisdommedical.pojo.vo.PayRefunVo;
import com.tormeria.wisdommedical.service.PaymentBusinessService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 支付业务
 */
@RestController
@Api(tags = "支付业务api")
@RequestMapping("/api/pay/")
public class PaymentBusinessController {

    private static final Logger log = LoggerFactory.getLogger(PaymentBusinessController.class);

    @Autowired
    private PaymentBusinessService paymentBusinessService;


    /**
     * 微信医保订单退款（调试接口）
     */
    @ApiOperation(value = "[微信医保]订单退款",
            notes = "订单退款接口，调试接口")
    @PostMapping("/v1/orderWeChatRefunds")
    @DisableAuthConfig
    public BaseResponse orderWeChatRefunds(@RequestBody PayRefunVo payRefunVo) {
        // No validation or exception handling happens here, so whatever the service returns or
        // throws reaches the caller. A request with no body is rejected by Spring before this
        // runs, because @RequestBody is required by default.
        return paymentBusinessService.orderWeChatRefunds(payRefunVo);
    }


}
