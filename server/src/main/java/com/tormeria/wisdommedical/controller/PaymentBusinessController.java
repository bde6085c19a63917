/*
 * Exposes two POST endpoints, order refund and abnormal-status query, that take the same
 * PayRefunVo body, pass it straight to PaymentBusinessService and return its BaseResponse
 * unchanged; both carry @DisableAuthConfig.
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
 *@Description: 支付业务
 */
@RestController
@Api(tags = "支付业务api")
@RequestMapping("/api/pay/")
public class PaymentBusinessController {

    private static final Logger log = LoggerFactory.getLogger(PaymentBusinessController.class);

    public static final String SUCCESS = "success";

    @Autowired
    private PaymentBusinessService paymentBusinessService;


    @ApiOperation(value = "订单退款", notes = "订单退款")
    @PostMapping("/v1/orderRefunds")
    @DisableAuthConfig
    public BaseResponse orderRefunds(@RequestBody PayRefunVo payRefunVo) {
        // No try/catch here: service exceptions reach Spring's error handling, and success or
        // error in the reply is decided entirely by the service.
        return paymentBusinessService.orderRefunds(payRefunVo);
    }


    @ApiOperation(value = "订单异常状态查询", notes = "订单异常状态查询")
    @PostMapping("/v1/getStatus")
    @DisableAuthConfig
    public BaseResponse getStatus(@RequestBody PayRefunVo payRefunVo) {
        // Reuses the refund body type for the status query, so the same fields identify the order.
        return paymentBusinessService.getStatus(payRefunVo);
    }
}
