/*
 * Exposes two POST endpoints for mini-program WeChat payment, each a thin pass-through to
 * WechatPayService. handlePay returns the service's BaseResponse, and payNotify returns the
 * service's String verbatim as the response body. Only payNotify carries @DisableAuthConfig, and
 * it logs its input as JSON before delegating. A standalone main method, separate from the request
 * handlers, assembles and prints a pipe-delimited string.
 */
package com.tormeria.wisdommedical.controller.wxpay;

import com.alibaba.fastjson.JSONObject;
import com.tormeria.framework.response.BaseResponse;
import com.tormeria.wisdommedical.config.DisableAuthConfig;
import com.tormeria.wisdommedical.pojo.vo.BizContent;
import com.tormeria.wisdommedical.pojo.vo.WxPayCallBackVo;
import com.tormeria.wisdommedical.service.WechatPayService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/v1/wxpay")
@Api(tags = "小程序微信支付API")
public class WechatPayController {
    private static final Logger log = LoggerFactory.getLogger(WechatPayController.class);

    @Resource
    private WechatPayService wechatPayService;

    /**
     * 支付
     */
    @ApiOperation("支付")
    @PostMapping("/handlePay")
    public BaseResponse handlePay(@RequestBody BizContent bizContent){

        return wechatPayService.handlePay(bizContent);
    }

    /**
     * 支付回调
     */
    @DisableAuthConfig
    @ApiOperation("支付回调")
    @PostMapping("/notify/payNotify")
    public String payNotify(@RequestBody WxPayCallBackVo wxPayCallBackVo) {

        // The payload is serialized with fastjson only for this log line; the object passed on to
        // the service is the original.
        log.info("前置机访问的支付回调，入参{}", JSONObject.toJSONString(wxPayCallBackVo));
        return wechatPayService.payNotify(wxPayCallBackVo);
    }


    public static void main(String[] args) {

        String successTime = "2023-08-24 14:08:36";
        // Characters 0 to 9 hold the yyyy-MM-dd part, and starting at index 11 skips the
        // separating space to keep HH:mm:ss. Input in any other layout yields wrong pieces, or
        // substring throws.
        String successTimeDateStr = successTime.substring(0, 10);
        String successTimeStr = successTime.substring(11);
        StringBuffer buf1 = new StringBuffer();
        String postTransNo = buf1.append("lzbank|").append("兰银聚合支付|").append("aa").append("|").append("bb").append("|")
                .append(successTimeDateStr).append("|")
                .append(successTimeStr).append("|")
                .append("WXZF|")
                .append("1688709848|")
                .append("cc").append("|")
                .append("dd").append("|")
                .append("ee").append("|")
                .append("WXZF").toString();
        System.out.println(postTransNo);

    }

}
