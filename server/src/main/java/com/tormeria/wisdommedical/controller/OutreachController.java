/*
 * Serves the outreach endpoints under /api/v1/ for refund, daily reconciliation totals,
 * reconciliation detail and order query. Each takes an OutreachRequest wrapper, validates it and
 * delegates to OutreachService. These four share one shape: the first field error becomes an
 * OutreachResponse error, a service exception becomes an error carrying its message, and otherwise
 * the service's own OutreachResponse is returned unchanged. A separate GET test endpoint builds
 * its own request map and queries through EncryptUtils, using the orderBarcode setting from
 * ProPropertiesConstant.
 */
package com.tormeria.wisdommedical.controller;

import com.tormeria.wisdommedical.common.constant.ProPropertiesConstant;
import com.tormeria.wisdommedical.config.DisableAuthConfig;
import com.tormeria.wisdommedical.model.HisPayRes;
import com.tormeria.wisdommedical.model.OrderBarcodeReq;
import com.tormeria.wisdommedical.pojo.vo.outreach.DailyBillDetailReqVO;
import com.tormeria.wisdommedical.pojo.vo.outreach.DailyBillDetailResVO;
import com.tormeria.wisdommedical.pojo.vo.outreach.OutreachRequest;
import com.tormeria.wisdommedical.pojo.vo.outreach.OutreachResponse;
import com.tormeria.wisdommedical.pojo.vo.outreach.QueryOrderReqVO;
import com.tormeria.wisdommedical.pojo.vo.outreach.QueryOrderResVO;
import com.tormeria.wisdommedical.pojo.vo.outreach.RefundReqVO;
import com.tormeria.wisdommedical.pojo.vo.outreach.TotalDailyBillReqVO;
import com.tormeria.wisdommedical.pojo.vo.outreach.TotalDailyBillResVO;
import com.tormeria.wisdommedical.service.OutreachService;
import com.tormeria.wisdommedical.util.EncryptUtils;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.HashMap;

import javax.validation.Valid;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.validation.BindingResult;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * @Description: 外联业务controller
 */

@RestController
@Api(tags = "外联业务api")
@RequestMapping(value = "/api/v1/")
public class OutreachController {
    private static final Logger log = LoggerFactory.getLogger(OutreachController.class);

    @Autowired
    private OutreachService outreachService;

    /**
     * Only test() uses this helper.
     */
    @Autowired
    private EncryptUtils encryptUtils;

    /**
     * It supplies only the orderBarcode setting that test() passes to queryPolymer.
     */
    @Autowired
    private ProPropertiesConstant propertiesConstant;

    @ApiOperation(value = "his平台退款业务", notes = "his平台退款业务")
    @PostMapping("refund")
    @DisableAuthConfig
    public OutreachResponse<String> refundForHis(@Valid @RequestBody OutreachRequest<RefundReqVO> refundRequest, BindingResult bindingResult) {
        // hasErrors() is true for both field and object-level errors, while the reply reports only
        // the first field error's default message.
        if (bindingResult.hasErrors()) {
            return OutreachResponse.error(bindingResult.getFieldError().getDefaultMessage());
        }
        OutreachResponse<String> refundResponse = null;
        try {
            // The service builds the complete OutreachResponse, including its own error cases, and
            // this method relays it unchanged.
            refundResponse = outreachService.refundForHis(refundRequest);
        } catch (Exception e) {
            // Catching here keeps failures in OutreachResponse form rather than Spring's default
            // error body; the reply carries only the exception message.
            return OutreachResponse.error(e.getMessage());
        }
        return refundResponse;
    }

    @ApiOperation(value = "his平台对账汇总接口", notes = "his平台对账汇总接口")
    @PostMapping("getTotalDailyBill")
    @DisableAuthConfig
    public OutreachResponse<TotalDailyBillResVO> getTotalDailyBill(@Valid @RequestBody OutreachRequest<TotalDailyBillReqVO> req, BindingResult bindingResult) {
        if (bindingResult.hasErrors()) {
            return OutreachResponse.error(bindingResult.getFieldError().getDefaultMessage());
        }
        OutreachResponse<TotalDailyBillResVO> response = null;
        try {
            // The totals request follows the same validate, delegate and relay pattern as
            // refundForHis.
            response = outreachService.getTotalDailyBill(req);
        } catch (Exception e) {
            return OutreachResponse.error(e.getMessage());
        }
        return response;
    }

    @ApiOperation(value = "his平台对账明细接口", notes = "his平台对账明细接口")
    @PostMapping("getDailyDetailBill")
    @DisableAuthConfig
    public OutreachResponse<DailyBillDetailResVO> getDailyDetailBill(@Valid @RequestBody OutreachRequest<DailyBillDetailReqVO> req, BindingResult bindingResult) {
        if (bindingResult.hasErrors()) {
            return OutreachResponse.error(bindingResult.getFieldError().getDefaultMessage());
        }
        OutreachResponse<DailyBillDetailResVO> response = null;
        try {
            // The detail request is validated and delegated the same way, and the service's
            // response is passed back as is.
            response = outreachService.getDailyDetailBill(req);
        } catch (Exception e) {
            return OutreachResponse.error(e.getMessage());
        }
        return response;
    }

    @ApiOperation(value = "his查询订单", notes = "his查询订单")
    @PostMapping("queryOrder")
    @DisableAuthConfig
    public OutreachResponse<QueryOrderResVO> queryOrder(@Valid @RequestBody OutreachRequest<QueryOrderReqVO> req, BindingResult bindingResult) {
        if (bindingResult.hasErrors()) {
            return OutreachResponse.error(bindingResult.getFieldError().getDefaultMessage());
        }
        OutreachResponse<QueryOrderResVO> response = null;
        try {
            // Any service exception becomes an OutreachResponse error with the exception's
            // message, the same as the other outreach endpoints.
            response = outreachService.queryOrder(req);
        } catch (Exception e) {
            return OutreachResponse.error(e.getMessage());
        }
        return response;
    }

    @ApiOperation(value = "测试", notes = "测试")
    @GetMapping("test")
    public HisPayRes test(String dealSeq) {
        OrderBarcodeReq orderBarcodeReq = new OrderBarcodeReq();
        // dealSeq must be decimal text that fits in a long: "1024" becomes outTradeNo 1024. A
        // missing parameter arrives as null, and both null and text like "12a" make Long.parseLong
        // throw NumberFormatException.
        orderBarcodeReq.setOutTradeNo(Long.parseLong(dealSeq));
        // An initial capacity of 16 equals HashMap's default. The map holds a single entry, keyed
        // "orderBarcodeReq".
        HashMap<String, Object> map = new HashMap<>(16);
        map.put("orderBarcodeReq", orderBarcodeReq);
        log.info("map:{}", map);
        // queryPolymer receives a fixed first argument, the map, the configured orderBarcode value
        // and the class to map the reply into. Its result is returned with no checking or
        // wrapping.
        HisPayRes hisPayRes = encryptUtils.queryPolymer(
                "003",
                map,
                propertiesConstant.getOrderBarcode(),
                HisPayRes.class);
        return hisPayRes;
    }
}
