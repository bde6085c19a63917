/*
 * Exposes two POST endpoints for nucleic-acid test appointments under /api/v1/nucleicacid. Order
 * creation validates the JSON body, hands it to AppointmentService and wraps the returned
 * appointment id in a success response, turning the two service exceptions it catches into error
 * responses that carry their messages. The refund endpoint passes the id straight through, returns
 * the service's own response and lets any exception propagate.
 */
package com.tormeria.wisdommedical.controller.appointment;

import com.tormeria.framework.response.BaseResponse;
import com.tormeria.wisdommedical.exception.AppointmentException;
import com.tormeria.wisdommedical.exception.OutpatientPaymentException;
import com.tormeria.wisdommedical.pojo.vo.DayAppointmentCreateOrderVoReq;
import com.tormeria.wisdommedical.service.AppointmentService;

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
@Api(tags = "核酸预约api")
@RequestMapping("/api/v1/nucleicacid")
public class NucleicAcidAppointmenController {

    private static final Logger log = LoggerFactory.getLogger(NucleicAcidAppointmenController.class);


    @Autowired
    private AppointmentService appointmentService;


    @ApiOperation(value = "核酸挂号创建订单", notes = "核酸挂号创建订单可用")
    @PostMapping("nucleicAppointmentCreateOrder")
    public BaseResponse<String> nucleicAppointmentCreateOrder(@Valid @RequestBody DayAppointmentCreateOrderVoReq dayAppointmentCreateOrderVoReq, BindingResult bindingResult){
        // Because BindingResult directly follows the @Valid parameter, validation failures arrive
        // here instead of being thrown; only the first field error's default message goes back to
        // the caller.
        if (bindingResult.hasErrors()) {
            return BaseResponse.error(bindingResult.getFieldError().getDefaultMessage());
        } else {
            String sysAppointmentId = null;
            try {
                sysAppointmentId = appointmentService.nucleicAppointmentCreateOrder(dayAppointmentCreateOrderVoReq);
            } catch (AppointmentException e) {
                return BaseResponse.error(e.getMessage());
            } catch (OutpatientPaymentException e) {
                return BaseResponse.error(e.getMessage());
            }
            return BaseResponse.success(sysAppointmentId);
        }
    }

    /**
     * 取消当日挂号退款
     * @param sysAppointmentId
     * @return
     * @throws Exception
     */
    @ApiOperation(value = "取消当日挂号退款", notes = "取消当日挂号退款")
    @PostMapping("dayRefundNumber")
    public BaseResponse<String> dayRefundNumber(String sysAppointmentId) throws Exception {
        // Without @RequestBody, sysAppointmentId is bound from a request parameter of that name,
        // not from a JSON body.
        return appointmentService.dayRefundNumber(sysAppointmentId);
    }
}
