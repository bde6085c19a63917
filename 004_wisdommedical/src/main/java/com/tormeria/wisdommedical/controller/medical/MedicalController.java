/*
 * Exposes two POST endpoints under /api/v1/medical/ that take a JSON request body and hand it
 * unchanged to MedicalService, returning the service's ResultResponse as the HTTP response. The
 * first uploads expense details and the second places an order. No validation, logging or
 * exception handling happens here, so the service sees the raw request and any failure it raises
 * leaves the controller as it is.
 */
package com.tormeria.wisdommedical.controller.medical;

import com.tormeria.wisdommedical.pojo.YB.BaseMoveResponse;
import com.tormeria.wisdommedical.pojo.YB.CreatePayMedicalOrderRequest;
import com.tormeria.wisdommedical.pojo.YB.CreatePayMedicalOrderResponse;
import com.tormeria.wisdommedical.pojo.YB.ExpenseDetailsRequest;
import com.tormeria.wisdommedical.pojo.YB.MoveUploadInfoResponse;
import com.tormeria.wisdommedical.pojo.YB.ResultResponse;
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
@Api(tags = "医保接口")
@RequestMapping("/api/v1/medical/")
public class MedicalController {
    private static final Logger log = LoggerFactory.getLogger(MedicalController.class);
    @Autowired
    MedicalService medicalService;

    //医保费用明细上传
    @ApiOperation(value = "医保费用明细上传", notes = "医保费用明细上传6201")
    @PostMapping(value = "uploadExpenseDetails")
    ResultResponse<BaseMoveResponse<MoveUploadInfoResponse>> uploadExpenseDetails(@RequestBody ExpenseDetailsRequest expenseDetailsRequest) throws Exception {
        // The body goes straight to the service without validation. Because the method declares
        // throws Exception, checked exceptions from the service propagate to Spring's error
        // handling too.
        return medicalService.uploadExpenseDetails(expenseDetailsRequest);
    }

    /**
     * 医保下单接口
     *
     * @param createPayMedicalOrderRequest
     * @return
     */
    @ApiOperation(value = "医保下单接口6202", notes = "医保下单接口6202")
    @PostMapping(value = "medicalInsurancePreSettlement")
    ResultResponse<BaseMoveResponse<CreatePayMedicalOrderResponse>> medicalInsurancePreSettlement(@RequestBody CreatePayMedicalOrderRequest createPayMedicalOrderRequest) {
        // The method has no throws clause, so only unchecked exceptions from the service can
        // escape here.
        return medicalService.medicalInsurancePreSettlement(createPayMedicalOrderRequest);
    }



}
