/*
 * Exposes four POST endpoints under /api/v1/medical/. Each binds a JSON body and hands it
 * unchanged to MedicalService, returning that service's ResultResponse as is. No validation,
 * logging or exception handling happens here, so all request checks and error shaping live in the
 * service.
 */
package com.tormeria.wisdommedical.controller.medical;

import com.tormeria.hkdhisfront.appoint.Response6202;
import com.tormeria.wisdommedical.pojo.YB.BaseMoveResponse;
import com.tormeria.wisdommedical.pojo.YB.CreatePayMedicalOrderRequest;
import com.tormeria.wisdommedical.pojo.YB.CreatePayMedicalOrderResponse;
import com.tormeria.wisdommedical.pojo.YB.ExpenseDetailsRequest;
import com.tormeria.wisdommedical.pojo.YB.MoveUploadInfoResponse;
import com.tormeria.wisdommedical.pojo.YB.ResultResponse;
import com.tormeria.wisdommedical.pojo.vo.PayAuthNoReqVo;
import com.tormeria.wisdommedical.pojo.vo.RequestVo6202;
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

/**
 * @Description 医保支付相关接口
 */
@RestController
@Api(tags = "医保接口")
@RequestMapping("/api/v1/medical/")
public class MedicalController {
    private static final Logger log = LoggerFactory.getLogger(MedicalController.class);
    /**
     * Injected by Spring; every handler delegates to it.
     */
    @Autowired
    MedicalService medicalService;

    /**
     * Package-private handlers are still mapped by Spring MVC; the prefix plus this value gives
     * /api/v1/medical/uploadExpenseDetails. Because it declares throws Exception, anything the
     * service throws goes straight to Spring's exception handling.
     */
    @ApiOperation(value = "医保费用明细上传", notes = "医保费用明细上传6201")
    @PostMapping("uploadExpenseDetails")
    ResultResponse<BaseMoveResponse<MoveUploadInfoResponse>> uploadExpenseDetails(@RequestBody ExpenseDetailsRequest expenseDetailsRequest) throws Exception {
        return medicalService.uploadExpenseDetails(expenseDetailsRequest);
    }

    @ApiOperation(value = "医保下单接口6202", notes = "医保下单接口6202")
    @PostMapping("medicalInsurancePreSettlement")
    ResultResponse<BaseMoveResponse<CreatePayMedicalOrderResponse>> medicalInsurancePreSettlement(@RequestBody CreatePayMedicalOrderRequest createPayMedicalOrderRequest) {
        return medicalService.medicalInsurancePreSettlement(createPayMedicalOrderRequest);
    }


    /**
     * Returns the service's Response6202 inside ResultResponse, not the BaseMoveResponse envelope
     * used by the 6202 endpoint above.
     */
    @ApiOperation(value = "示例诊所医保下单接口6202", notes = "示例诊所医保下单接口6202")
    @PostMapping("outpatientYbPayment")
    ResultResponse<Response6202> outpatientYbPayment(@RequestBody RequestVo6202 paramVo) {
        return medicalService.outpatientYbPayment(paramVo);
    }

    /**
     * The pay auth number reaches the caller as a plain String inside ResultResponse.
     */
    @ApiOperation(value = "示例诊所医保授权获取payAuthNo", notes = "示例诊所医保授权获取payAythNo")
    @PostMapping("getPayAuthNo")
    ResultResponse<String> getPayAuthNo(@RequestBody PayAuthNoReqVo payAuthNoReqVo) {
        return medicalService.getPayAuthNo(payAuthNoReqVo);
    }


}
