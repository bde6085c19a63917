/*
 * Handles Alipay medical-insurance payment for outpatient fees. It starts a payment through
 * AlipayService and accepts the payment notification, which is forwarded to PayCallBackService. It
 * also downloads channel bills and performs medicare refunds. The notification endpoint carries
 * @DisableAuthConfig and replies with the plain strings "Success" or "fail" instead of a
 * BaseResponse.
 */
package com.tormeria.wisdommedical.controller.alipay;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.alibaba.fastjson.parser.Feature;
import com.tormeria.framework.response.BaseResponse;
import com.tormeria.wisdommedical.config.DisableAuthConfig;
import com.tormeria.wisdommedical.alipay.request.AliPayownLoadRequest;
import com.tormeria.wisdommedical.model.AliPaymedicareRefundRequest;
import com.tormeria.wisdommedical.model.ChannelBill;
import com.tormeria.wisdommedical.pojo.YB.AliPayRefuntResponse;
import com.tormeria.wisdommedical.pojo.YB.OutpatientYbPaymentCallback;
import com.tormeria.wisdommedical.pojo.YB.OutpatientYbPaymentReqVO;
import com.tormeria.wisdommedical.pojo.YB.ResultResponse;
import com.tormeria.wisdommedical.service.AlipayService;
import com.tormeria.wisdommedical.service.PayCallBackService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@Api(tags = "阿里医保接口")
@RequestMapping("/api/v1/alipay")
public class AlipayController {
    private static final Logger log = LoggerFactory.getLogger(AlipayController.class);

    @Autowired
    AlipayService alipayService;
    @Autowired
    PayCallBackService payCallBackService;

    @ApiOperation(value = "门诊缴费医保支付接口", notes = "门诊缴费医保支付接口")
    @PostMapping("/alipayTradeAppPay")
    public BaseResponse<String> alipayTradeAppPay(@RequestBody OutpatientYbPaymentReqVO outpatientPaymentReqVO) {
        try {
            // Any exception is logged and returned as e.toString(), so the error text includes the
            // exception class name as well as its message.
            return alipayService.alipayTradeAppPay(outpatientPaymentReqVO);
        } catch (Exception e) {
            log.error("alipayTradeAppPay出现严重错误->{}", e);
            return BaseResponse.error(e.toString());
        }
    }


    @DisableAuthConfig
    @PostMapping("/outpatientYbPaymentCallback")
    @ApiOperation(value = "门诊缴费医保支付回调")
    public String outpatientYbPaymentCallback(OutpatientYbPaymentCallback outpatientYbPaymentCallback) {

        try {
            log.info("门诊缴费医保支付回调接收到参数为->{}", JSON.toJSONString(outpatientYbPaymentCallback));
            // Only a TRADE_SUCCESS status is processed. Any other status, including a missing one,
            // is logged and still answered with "Success" without calling the callback service.
            if (!"TRADE_SUCCESS".equals(outpatientYbPaymentCallback.getTrade_status())) {
                log.error("医保支付回调状态不正常");
                //如果不是成功：则就返回给支付宝信息，不进行回调
                return "Success";
            }
            // "fail" is returned only when this processing or the logging above throws. A normal
            // return falls through to "Success".
            payCallBackService.outpatientYbPaymentCallback(outpatientYbPaymentCallback);

        } catch (Exception e) {
            log.error("医保回调支付出现异常->{}", e);
            return "fail";
        }
        return "Success";
    }




    @ApiOperation(value = "获取支付宝账单", notes = "获取支付宝账单")
    @PostMapping("/getAliPayBill")
    public BaseResponse<List<ChannelBill>> getAliPayBill(@RequestBody AliPayownLoadRequest aliPayownLoadRequest) {

        // The service's response is returned directly, with no exception handling here.
        return alipayService.downLoadBill(aliPayownLoadRequest);

    }

    @ApiOperation(value = "支付宝医保退款接口", notes = "支付宝医保退款接口")
    @PostMapping("/aliPayMedicareRefund")
    public ResultResponse<AliPayRefuntResponse> aliPayMedicareRefund(@RequestBody AliPaymedicareRefundRequest aliPaymedicareRefundRequest){
        try {
            // The service returns raw JSON text. The anonymous TypeReference keeps the generic
            // ResultResponse<AliPayRefuntResponse> type so fastjson can build the nested payload.
            // A failure in either the service call or the parsing collapses to the fixed "Error"
            // response.
            String refund = alipayService.medicareRefund(aliPaymedicareRefundRequest);
            ResultResponse<AliPayRefuntResponse> aliPayRefunt = JSON.parseObject(refund,
                    new TypeReference<ResultResponse<AliPayRefuntResponse>>(){}, new Feature[0]);
            return aliPayRefunt;
        }catch (Exception e){
            return ResultResponse.error("Error");
        }
    }


}
