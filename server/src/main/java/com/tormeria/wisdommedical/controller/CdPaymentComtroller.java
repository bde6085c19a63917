/*
 * Exposes refund, payment-query and refund-query endpoints under /api/v1/cdyh that forward to a
 * remote service whose base address comes from the cdBankUrl property. The refund call builds a
 * RefundReq from the incoming payment request and hands it to EncryptUtils.encrypt, which calls
 * the refund path and maps the reply to HisPayRes. The two query calls instead build a small XML
 * document around the caller's number and send it as the xml parameter of a GET, returning the raw
 * response body unchanged.
 */
package com.tormeria.wisdommedical.controller;

import com.alibaba.fastjson.JSON;
import com.tormeria.framework.response.BaseResponse;
import com.tormeria.wisdommedical.model.HisPayRes;
import com.tormeria.wisdommedical.model.RefundReq;
import com.tormeria.wisdommedical.pojo.vo.PaymentReqVo;
import com.tormeria.wisdommedical.service.impl.PaymentServiceImpl;
import com.tormeria.wisdommedical.util.EncryptUtils;
import com.tormeria.wisdommedical.util.IgnoreSSLHttpKit;
import com.tormeria.wisdommedical.util.SnowflakeIdWorker;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.HashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@Api(tags = "医保自费部分支付api")
@RequestMapping("/api/v1/cdyh")
public class CdPaymentComtroller {
    private static final Logger log = LoggerFactory.getLogger(CdPaymentComtroller.class);

    @Autowired
    private PaymentServiceImpl paymentService;
    @Autowired
    EncryptUtils encryptUtils;
    @Autowired
    private SnowflakeIdWorker snowflakeIdWorker;
    /**
     * Base address shared by all three outgoing calls; paths such as refund or orderBarcode/query
     * are appended with no separator, so the configured value must end with a slash for the joined
     * URL to be well formed.
     */
    @Value("${cdBankUrl}")
    private String cdBankUrl;

    @ApiOperation(value = "退款", notes = "退款")
    @PostMapping("refund")
    public BaseResponse refund(@RequestBody PaymentReqVo paymentReqVo) {
        RefundReq refundReq = new RefundReq();
        refundReq.setMachineNo("wechat");
        // A fresh snowflake id is used as the trace number, so each refund attempt carries its own
        // trace even when the same order is refunded twice.
        refundReq.setTrace(String.valueOf(snowflakeIdWorker.nextId()));
        // The payer's openId is carried in the cardNo field, while the machine number is fixed to
        // wechat.
        refundReq.setCardNo(paymentReqVo.getOpenId());
        refundReq.setTotalFee(paymentReqVo.getTotalFee());
        refundReq.setOutTradeNo(paymentReqVo.getOutTradeNo());
        log.info("退款请求参数为:{}", JSON.toJSONString(refundReq));
        HashMap<String, Object> map = new HashMap<>();
        // The request is wrapped under the key refundReq before being handed to encrypt together
        // with the literal 004 and the refund URL.
        map.put("refundReq", refundReq);
        HisPayRes hisPayRes = encryptUtils.encrypt("004", map, cdBankUrl + "refund", HisPayRes.class);
        log.info("退款返回参数为hisPayRes:{}", JSON.toJSONString(hisPayRes));
        // The remote reply is wrapped in a success response whatever its content, so any failure
        // status inside HisPayRes is left for the caller to inspect.
        return BaseResponse.success(hisPayRes);
    }

    @ApiOperation(value = "支付查询", notes = "支付查询")
    @GetMapping("paymentQuery")
    public BaseResponse paymentQuery(@RequestParam("outTradeNo") String outTradeNo) throws Exception {

        // The trade number is escaped before it is placed between the tags, so characters like <
        // or & become text inside OutTradeNo rather than new markup.
        String payQuery =
                "<Request>\n" +
                        "    <row>\n" +
                        "        <OutTradeNo>" + escapeXml(outTradeNo) + "</OutTradeNo>\n" +
                        "    </row>\n" +
                        "</Request>";
        log.info("requestHisXml:{}", String.valueOf(payQuery));
        HashMap<String, String> param = new HashMap<>();
        param.put("xml", payQuery);
        // The whole XML string travels as one request parameter named xml, and the returned body
        // is passed on as a string without parsing.
        String body = IgnoreSSLHttpKit.get(cdBankUrl + "orderBarcode/query", param);
        log.info("body:{}", String.valueOf(body));
        return BaseResponse.success(body);
    }

    @ApiOperation(value = "支付查询", notes = "支付查询")
    @GetMapping("refundQuery")
    public BaseResponse refundQuery(@RequestParam("outTradeNo") String outTradeNo) throws Exception {

        // Same request shape as paymentQuery, but the supplied number is placed in a Trace element
        // and sent to the refundQuery path.
        String payQuery =
                "<Request>\n" +
                        "    <row>\n" +
                        "        <Trace>" + escapeXml(outTradeNo) + "</Trace>\n" +
                        "    </row>\n" +
                        "</Request>";
        log.info("requestHisXml:{}", String.valueOf(payQuery));
        HashMap<String, String> param = new HashMap<>();
        param.put("xml", payQuery);
        String body = IgnoreSSLHttpKit.get(cdBankUrl + "refundQuery", param);
        log.info("body:{}", String.valueOf(body));
        return BaseResponse.success(body);
    }

    /**
     * Escapes XML markup characters so a request value cannot alter the request document.
     */
    private static String escapeXml(String value) {
        // A null value stays null, so the concatenation above writes the text null into the
        // element.
        if (value == null) {
            return null;
        }
        // Ampersand is replaced first; replacing it last would turn the &lt; and &gt; produced
        // here into &amp;lt; and &amp;gt;. Example: a<b&c becomes a&lt;b&amp;c.
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }


}
