/*
 * Exposes two Alipay medical-insurance endpoints for outpatient fees. One starts a payment by
 * passing the request body to AlipayService. The other receives the payment notification and hands
 * successful trades to PayCallBackService. Both catch every exception, so failures reach the
 * caller as a BaseResponse error or the string "fail", never as an HTTP error.
 */
package com.tormeria.wisdommedical.controller.alipay;

import com.alibaba.fastjson.JSON;
import com.tormeria.framework.response.BaseResponse;
import com.tormeria.wisdommedical.pojo.YB.OutpatientYbPaymentCallback;
import com.tormeria.wisdommedical.pojo.YB.OutpatientYbPaymentReqVO;
import com.tormeria.wisdommedical.pojo.YB.TencentCreadOrderResponse;
import com.tormeria.wisdommedical.service.AlipayService;
import com.tormeria.wisdommedical.service.PayCallBackService;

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
 * @Description: 阿里医保
 */
@RestController
@Api(tags = "阿里医保接口")
@RequestMapping("/api/v1/alipay")
public class AlipayController {
  private static final Logger log = LoggerFactory.getLogger(AlipayController.class);

  @Autowired
  AlipayService alipayService;

  @Autowired
  PayCallBackService payCallBackService;

  /**
   * 门诊缴费医保支付接口
   */
  @ApiOperation(value = "门诊缴费医保支付接口", notes = "门诊缴费医保支付接口")
  @PostMapping("/alipayTradeAppPay")
  public BaseResponse<TencentCreadOrderResponse> alipayTradeAppPay(@RequestBody OutpatientYbPaymentReqVO outpatientPaymentReqVO) {
    BaseResponse<TencentCreadOrderResponse> result;
    try {
      // The service builds the whole response, and on success it is returned unchanged.
      result = alipayService.alipayTradeAppPay(outpatientPaymentReqVO);
    } catch (Exception e) {
      log.error("alipayTradeAppPay出现严重错误->{}",e);
      // The exception's toString, class name included, becomes the error message.
      return BaseResponse.error(e.toString());
    }
    return result;
  }

  /**
   * 门诊缴费医保支付回调
   */
  @PostMapping("/outpatientYbPaymentCallback")
  @ApiOperation(value = "门诊缴费医保支付回调")
  public String outpatientYbPaymentCallback(OutpatientYbPaymentCallback outpatientYbPaymentCallback) {
    // The callback object has no @RequestBody, so Spring fills it from request parameters such as
    // form fields, not from a JSON body.
    try {
      log.info("门诊缴费医保支付回调接收到参数为->{}", JSON.toJSONString(outpatientYbPaymentCallback));
      String successStr = "Success";
      // Any status other than TRADE_SUCCESS, null included, is logged and answered with "Success"
      // without being processed. Only an exception here or during processing yields "fail".
      if(!"TRADE_SUCCESS".equals(outpatientYbPaymentCallback.getTrade_status())){
        log.error("医保支付回调状态不正常");
        return successStr;
      }
      payCallBackService.outpatientYbPaymentCallback(outpatientYbPaymentCallback);
    }catch (Exception e){
      log.error("医保回调支付出现异常->{}",e);
      return "fail";
    }
    return "Success";
  }
}
