/*
 * Routes payment, refund and query requests under /api/v1/icbc to PaymentServiceImpl, and accepts
 * asynchronous payment notifications. Every endpoint except notify only delegates to the service.
 * notify parses the posted JSON text into ICBCNoticeBizContentVo and hands it to
 * PayCallBackService, and it is the one method here marked with DisableAuthConfig.
 */
package com.tormeria.wisdommedical.controller;

import com.alibaba.fastjson.JSON;
import com.tormeria.framework.response.BaseResponse;
import com.tormeria.wisdommedical.config.DisableAuthConfig;
import com.tormeria.wisdommedical.pojo.vo.ICBCNoticeBizContentVo;
import com.tormeria.wisdommedical.pojo.vo.PaymentReqVo;
import com.tormeria.wisdommedical.service.PayCallBackService;
import com.tormeria.wisdommedical.service.impl.PaymentServiceImpl;
import com.tormeria.wisdommedical.util.EncryptUtils;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@Api(tags = "医保自费部分支付api")
@RequestMapping("/api/v1/icbc")
public class PaymentComtroller {
    private static final Logger log = LoggerFactory.getLogger(PaymentComtroller.class);

    @Autowired
    private PaymentServiceImpl paymentService;
    @Autowired
    EncryptUtils encryptUtils;
    @Autowired
    private PayCallBackService payCallBackService;

    @ApiOperation(value = "支付", notes = "支付")
    @PostMapping("payment")
    public BaseResponse payment(@RequestBody PaymentReqVo paymentReqVo) {
        // The whole incoming request is logged as JSON before delegation.
        log.info("paymentReqVo{}", JSON.toJSONString(paymentReqVo));
        return paymentService.payment(paymentReqVo);
    }

    @ApiOperation(value = "异步通知", notes = "异步通知")
    @PostMapping("notify")
    @DisableAuthConfig
    public BaseResponse notify(String result) {
        log.info("result{}", result);
        payCallBackService.payCallBackNotice(JSON.parseObject(result, ICBCNoticeBizContentVo.class));
        // Returns null once the callback handler has finished, instead of building a BaseResponse.
        return null;
    }

    @ApiOperation(value = "退款", notes = "退款")
    @PostMapping("refund")
    public BaseResponse refund(@RequestBody PaymentReqVo paymentReqVo) {
        return paymentService.refund(paymentReqVo);
    }

    @ApiOperation(value = "支付查询", notes = "支付查询")
    @GetMapping("paymentQuery")
    public BaseResponse paymentQuery(String outTradeNo) {
        return paymentService.paymentQuery(outTradeNo);
    }

    @ApiOperation(value = "退款查询", notes = "退款查询")
    @PostMapping("refundQuery")
    public BaseResponse refundQuery(@RequestBody PaymentReqVo paymentReqVo) {
        return paymentService.refundQuery(paymentReqVo);
    }


}
