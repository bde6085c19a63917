/*
 * Exposes refund endpoints under /api/v1/refund: one reverses an appointment payment for the
 * reconciliation platform, and two reverse outpatient payments and inpatient deposits for the HIS
 * platform. Each handler first checks the bean validation result, then calls RefundService, and
 * turns that call's own checked exception into an error response in the matching envelope type.
 * The appointment handler passes the whole request and a fixed platform value to the service. The
 * two HIS handlers pass only the request body. The class is hidden from Swagger by @ApiIgnore and
 * by hidden=true on each operation.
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

import springfox.documentation.annotations.ApiIgnore;

/**
 * @Description:退款
 */
@Api(tags = "挂号退款api")
@ApiIgnore
@RestController
@RequestMapping("/api/v1/refund")
public class RefundController {

    private static final Logger log = LoggerFactory.getLogger(RefundController.class);

    /**
     * Passed as the second argument of refundService.appointmentRefund by the
     * reconciliation-platform handler; how the value is used is decided inside the service.
     */
    private static final int ACCOUNT_PLATFORM = 2;

    @Autowired
    private RefundService refundService;

    /**
     * @param refundRequest bindingResult
     * @return RefundResponse
     * @description 对账平台挂号退款
     */
    @ApiOperation(value = "对账平台挂号退款", notes = "对账平台挂号退款", hidden = true)
    @PostMapping("appointmentRefundForAccount")
    public RefundResponse<String> appointmentRefundForAccount(@Valid @RequestBody RefundRequest<AppointmentRefundReq> refundRequest, BindingResult bindingResult) {

        //校验参数
        if (bindingResult.hasErrors()) {
            // When @Valid finds problems, the service is never called and only the first field
            // error's default message is returned, even if several fields failed.
            return RefundResponse.error(bindingResult.getFieldError().getDefaultMessage());
        }

        RefundResponse<String> refundResponse = null;
        try {
            // The whole envelope, not just its body, is handed to the service together with
            // ACCOUNT_PLATFORM. Only AppointmentRefundException is caught, so any other exception
            // propagates out of the handler.
            refundResponse = refundService.appointmentRefund(refundRequest, ACCOUNT_PLATFORM);
            return refundResponse;
        } catch (AppointmentRefundException e) {
            // 退款失败
            return RefundResponse.error(e.getMessage());
        }
    }

    /**
     * @param refundRequest bindingResult
     * @return OutreachResponse
     * @description 向his平台提供的门诊缴费退款
     */
    @ApiOperation(value = "向his平台提供的门诊缴费退款", notes = "向his平台提供的门诊缴费退款", hidden = true)
    @PostMapping("/outpatientRefundForHis")
    public OutreachResponse<String> outpatientRefundForHis(@Valid @RequestBody OutreachRequest<RefundReqVO> refundRequest, BindingResult bindingResult) {
        //校验参数
        if (bindingResult.hasErrors()) {
            return OutreachResponse.error(bindingResult.getFieldError().getDefaultMessage());
        }
        OutreachResponse<String> refundResponse = null;
        try {
            // Only the body of the OutreachRequest envelope reaches the service, so envelope-level
            // fields are not seen by the refund logic.
            refundResponse = refundService.outpatientRefundForHis(refundRequest.getBody());
            return refundResponse;
        } catch (OutreachException e) {
            //退款失败
            return OutreachResponse.error(e.getMessage());
        }
    }

    /**
     * @param refundRequest bindingResult
     * @return OutreachResponse
     * @description 向his平台提供的住院缴费退款
     */
    @ApiOperation(value = "向his平台提供的住院预缴金退款", notes = "向his平台提供的住院预缴金退款", hidden = true)
    @PostMapping("/inHospitalRefundForHis")
    public OutreachResponse<String> inHospitalRefundForHis(@Valid @RequestBody OutreachRequest<RefundReqVO> refundRequest, BindingResult bindingResult) {
        //校验参数
        if (bindingResult.hasErrors()) {
            return OutreachResponse.error(bindingResult.getFieldError().getDefaultMessage());
        }

        OutreachResponse<String> refundResponse = null;
        try {
            // Same pattern as the outpatient refund, but routed to the in-hospital deposit refund.
            // OutreachException becomes an error response carrying its message.
            refundResponse = refundService.inHospitalRefundForHis(refundRequest.getBody());
            return refundResponse;
        } catch (OutreachException e) {
            // 退款失败
            return OutreachResponse.error(e.getMessage());
        }

    }

}
