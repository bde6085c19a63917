/*
 * Provides three POST endpoints under /api/medical for insurance payment. Payment goes to
 * MedicalPayService, while settlement lookup and refund go to MedicalService. Each method passes
 * its JSON-bound request body straight to the service and returns what it gets, so all checking,
 * remote calls and error shaping happen in those services.
 */
package com.tormeria.wisdommedical.controller;

import com.tormeria.framework.response.BaseResponse;
import com.tormeria.wisdommedical.pojo.vo.MedicalPayReqVo;
import com.tormeria.wisdommedical.pojo.YB.BaseMoveResponse;
import com.tormeria.wisdommedical.pojo.YB.QueryMedicalSettlementOrderRequest;
import com.tormeria.wisdommedical.pojo.YB.QueryMedicalSettlementOrderResponse;
import com.tormeria.wisdommedical.pojo.YB.RefundOrderRequest;
import com.tormeria.wisdommedical.pojo.YB.RefundOrderResponse;
import com.tormeria.wisdommedical.pojo.YB.ResultResponse;
import com.tormeria.wisdommedical.service.MedicalPayService;
import com.tormeria.wisdommedical.service.MedicalService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/medical")
@Api(tags = "医保支付")
public class MedicalPayController {

    private static final Logger log = LoggerFactory.getLogger(MedicalPayController.class);

    @Autowired
    private MedicalPayService medicalPayService;
    @Autowired
    private MedicalService medicalService;

    @ApiOperation(value = "医保支付", notes = "医保支付")
    @PostMapping("/medicalPay")
    public BaseResponse medicalPay(@RequestBody MedicalPayReqVo medicalPayReqVo) {
        // Returns the service's BaseResponse unchanged, with no exception handling, so any error
        // propagates to Spring's own handling.
        return medicalPayService.medicalPay(medicalPayReqVo);
    }

    @ApiOperation(value = "医保结果查询", notes = "医保结果查询")
    @PostMapping("/queryMedical")
    public ResultResponse<BaseMoveResponse<QueryMedicalSettlementOrderResponse>> queryMedical(@RequestBody QueryMedicalSettlementOrderRequest param) throws Exception {
        // Unlike medicalPay, the result is the typed ResultResponse around a BaseMoveResponse, and
        // the service's checked exception is declared rather than caught.
        return medicalService.queryMedicalSettlementOrder(param);
    }

    @ApiOperation(value = "医保退款", notes = "医保退款")
    @PostMapping("/medicalRefund")
    public ResultResponse<BaseMoveResponse<RefundOrderResponse>> medicalRefund(@RequestBody RefundOrderRequest request) {
        // The refund body is bound directly to RefundOrderRequest, with no mapping step before the
        // service call.
        return medicalService.refundOrder(request);
    }

}
