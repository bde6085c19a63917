/*
 * Serves WeChat medical-insurance payment by creating a payment, receiving its notification and
 * requesting a refund, each through a service. Failures never escape as exceptions. Payment
 * creation returns BaseResponse.error with the exception text, and refund returns
 * ResultResponse.error. The notification endpoint turns its outcome into a signed XML reply
 * through returnStr.
 */
package com.tormeria.wisdommedical.controller.wxpay;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.tormeria.framework.response.BaseResponse;
import com.tormeria.wisdommedical.config.DisableAuthConfig;
import com.tormeria.wisdommedical.pojo.YB.OutpatientYbPaymentReqVO;
import com.tormeria.wisdommedical.pojo.YB.ResultResponse;
import com.tormeria.wisdommedical.pojo.YB.TencentCreadOrderResponse;
import com.tormeria.wisdommedical.pojo.YB.TencentRefundResponse;
import com.tormeria.wisdommedical.pojo.YB.WeChatMedicareRefundRequest;
import com.tormeria.wisdommedical.service.PayCallBackService;
import com.tormeria.wisdommedical.service.yb.WxMedicalPayService;
import com.tormeria.wisdommedical.util.DateUtils;
import com.tormeria.wisdommedical.util.wx.NotifyRequest;
import com.tormeria.wisdommedical.util.wx.WXPayUtil;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@Api(tags = "微信医保接口")
@RequestMapping("/api/v1/weChatPay")


public class WxMedicalPayController {
    private static final Logger log = LoggerFactory.getLogger(WxMedicalPayController.class);

    @Autowired
    WxMedicalPayService wxMedicalPayService;

    @Autowired
    PayCallBackService payCallBackService;


    @ApiOperation(value = "[微信]门诊缴费医保支付接口", notes = "门诊缴费医保支付接口")
    @PostMapping(value = "/wxPayTradeAppPay")
    public BaseResponse<TencentCreadOrderResponse> weChatPayTradeAppPay(@RequestBody OutpatientYbPaymentReqVO outpatientPaymentReqVO) {
        try {
            return wxMedicalPayService.weChatPayTradeAppPay(outpatientPaymentReqVO);
        } catch (Exception e) {
            log.error("alipayTradeAppPay出现严重错误->{}", e);
            return BaseResponse.error(e.toString());
        }
    }

    @ApiOperation(value = "[微信]微信医保缴费支付回调", notes = "医保缴费支付回调")
    @PostMapping(value = "yBoutpatientPaymentCallback")
    @DisableAuthConfig
    public String yBoutpatientPaymentCallback(@RequestBody String responseNotifyRestVo) {
        log.info("微信医保支付回调xml入参为->{}", JSON.toJSONString(responseNotifyRestVo));
        // Any exception during processing yields a FAIL reply; only normal completion reaches the
        // SUCCESS reply below.
        try {
            payCallBackService.outpatientYbPaymentTencentCallback(responseNotifyRestVo);
        } catch (Exception e) {
            log.error("微信医保支付回调异常,出现严重错误->{}", e);
            return returnStr("FAIL");
        }
        return returnStr("SUCCESS");
    }

    /**
     * Builds the notification reply: status fills both result_code and return_code, and the object
     * is flattened to a map, signed and rendered as XML. Any failure while building returns an
     * empty string instead of XML.
     */
    private String returnStr(String status) {
        try {
            String payKey = "YOUR_PAY_KEY";
            NotifyRequest notifyRequest = new NotifyRequest();
            notifyRequest.setNonce_str(DateUtils.getCurrentDateSimpleToString());
            notifyRequest.setResult_code(status);
            notifyRequest.setReturn_code(status);
            Map<String, String> objectMap = WXPayUtil.object2Map(notifyRequest);
            String sign = WXPayUtil.generateSignature(objectMap, payKey);
            // The signature is computed before sign is added, so it covers every other field but
            // not itself. Inserting sign first would change what gets signed.
            objectMap.put("sign", sign);
            return WXPayUtil.mapToXml(objectMap);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    @ApiOperation(value = "微信医保退款接口", notes = "微信医保退款接口")
    @PostMapping(value = "/wxPayMedicareRefund")
    public ResultResponse<TencentRefundResponse> weChatMedicareRefund(@RequestBody WeChatMedicareRefundRequest weChatMedicareRefundRequest) {
        try {
            String refund = wxMedicalPayService.medicareRefund(weChatMedicareRefundRequest);
            // The anonymous TypeReference subclass keeps the generic argument at runtime, so data
            // is parsed as TencentRefundResponse, not as a plain JSON object.
            ResultResponse<TencentRefundResponse> objectResultResponse = JSON.parseObject(refund, new TypeReference<ResultResponse<TencentRefundResponse>>() {
            });
            return objectResultResponse;
        } catch (Exception e) {
            return ResultResponse.error("Error");
        }
    }

}
