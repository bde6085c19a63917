/*
 * Exposes three refund requests started by other systems: an appointment-registration refund from
 * the reconciliation platform, and outpatient-fee and inpatient-deposit refunds for the HIS
 * platform. Each endpoint validates its body, returns the first field error as an error response,
 * calls the matching RefundService method and returns that method's response as is. If the service
 * throws AppointmentRefundException or OutreachException, the endpoint turns it into an error
 * response carrying the exception's message. Other exceptions are not caught.
 */
package com.tormeria.wisdommedical.controller;

import com.tormeria.wisdommedical.exception.AppointmentRefundException;
import com.tormeria.wisdommedical.exception.OutreachException;
import com.tormeria.wisdommedical.pojo.vo.AppointmentRefundReq;
import com.tormeria.wisdommedical.pojo.vo.RefundRequest;
import com.tormeria.wisdommedical.pojo.vo.RefundResponse;
import com.tormeria.wisdommedical.pojo.vo.outreach.OutreachRequest;
import com.tormeria.wisdommedical.pojo.vo.outreach.OutreachResponse;
import com.tormeria.wisdommedical.pojo.vo.outreach.RefundReqVO;
import com.tormeria.wisdommedical.service.RefundService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import javax.validation.Valid;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.validation.BindingResult;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@Api(tags = "挂号退款api")
@RequestMapping("/api/v1/refund")
public class RefundController {
    private static final Logger log = LoggerFactory.getLogger(RefundController.class);

    /**
     * 标记请求来自对账平台
     */
    private final static int ACCOUNT_PLATFORM = 2;

    @Autowired
    private RefundService refundService;

    @ApiOperation(value = "对账平台挂号退款", notes = "对账平台挂号退款")
    @PostMapping("appointmentRefundForAccount")
    public RefundResponse<String> appointmentRefundForAccount(@Valid @RequestBody RefundRequest<AppointmentRefundReq> refundRequest,
                                                               BindingResult bindingResult) {
        // Spring puts validation failures into a BindingResult declared right after the @Valid
        // parameter instead of throwing, which is why this check has to run before the service
        // call. Only the first field error's message is reported.
        if (bindingResult.hasErrors()) {
            return RefundResponse.error(bindingResult.getFieldError().getDefaultMessage());
        }
        RefundResponse<String> refundResponse = null;
        try {
            refundResponse = refundService.appointmentRefund(refundRequest,ACCOUNT_PLATFORM);
        } catch (AppointmentRefundException e) {
            return RefundResponse.error(e.getMessage());
        }
        return refundResponse;
    }

    @ApiOperation(value = "向his平台提供的门诊缴费退款", notes = "向his平台提供的门诊缴费退款")
    @PostMapping("/outpatientRefundForHis")
    public OutreachResponse<String> outpatientRefundForHis(@Valid @RequestBody OutreachRequest<RefundReqVO> refundRequest,BindingResult bindingResult){
        // Uses the same validation short-circuit as the reconciliation endpoint, wrapped in
        // OutreachResponse, the envelope both HIS endpoints use.
        if (bindingResult.hasErrors()) {
            return OutreachResponse.error(bindingResult.getFieldError().getDefaultMessage());
        }
        OutreachResponse<String> refundResponse = null;
        try {
            refundResponse = refundService.outpatientRefundForHis(refundRequest);
        } catch (OutreachException e) {
            return OutreachResponse.error(e.getMessage());
        }
        return refundResponse;
    }


    @ApiOperation(value = "向his平台提供的住院预缴金退款", notes = "向his平台提供的住院预缴金退款")
    @PostMapping("/inHospitalRefundForHis")
    public OutreachResponse<String> inHospitalRefundForHis(@Valid @RequestBody OutreachRequest<RefundReqVO> refundRequest,BindingResult bindingResult){
        if (bindingResult.hasErrors()) {
            return OutreachResponse.error(bindingResult.getFieldError().getDefaultMessage());
        }
        OutreachResponse<String> refundResponse = null;
        try {
            refundResponse = refundService.inHospitalRefundForHis(refundRequest);
        } catch (OutreachException e) {
            return OutreachResponse.error(e.getMessage());
        }
        return refundResponse;
    }





}
