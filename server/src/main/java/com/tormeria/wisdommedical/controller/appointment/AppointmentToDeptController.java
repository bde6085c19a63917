/*
 * Spring REST controller for same-day registration, offering one POST endpoint that creates an
 * order and one that pays for it, both delegating to the injected service. Each handler first
 * checks the validation result of its JSON body and answers with the first field error's message
 * instead of calling the service. Order creation wraps the service's returned id in a success
 * response and turns an AppointmentException into an error response. Payment returns the service's
 * response unchanged.
 */
package com.tormeria.wisdommedical.controller.appointment;

import com.tormeria.framework.response.BaseResponse;
import com.tormeria.wisdommedical.exception.AppointmentException;
import com.tormeria.wisdommedical.pojo.vo.DayAppointmentPayVoReq;
import com.tormeria.wisdommedical.pojo.vo.DayAppointmentToDeptCreateOrderVoReq;
import com.tormeria.wisdommedical.service.AppointmentToDeptService;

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
@Api(tags = "挂号api")
@RequestMapping("/api/v1/appointmentToDept")
public class AppointmentToDeptController {
    private static final Logger log = LoggerFactory.getLogger(AppointmentToDeptController.class);

    /**
     * Injected by Spring and used by both endpoints.
     */
    @Autowired
    private AppointmentToDeptService appointmentToDeptService;

    @ApiOperation(value = "当日挂号创建订单", notes = "当日挂号可用")
    @PostMapping(value = "dayAppointmentToDeptCreateOrder")
    public BaseResponse<String> dayAppointmentToDeptCreateOrder(@Valid @RequestBody DayAppointmentToDeptCreateOrderVoReq dayAppointmentCreateOrderVoReq,
                                                                BindingResult bindingResult) {

        // Because BindingResult directly follows the @Valid parameter, failed validation is
        // recorded here rather than thrown, so the handler must check it before using the request.
        if (bindingResult.hasErrors()) {
            return BaseResponse.error(bindingResult.getFieldError().getDefaultMessage());
        }
        String sysAppointmentId = null;
        // Only AppointmentException is converted into an error response here; any other exception
        // propagates out of the handler.
        try {
            sysAppointmentId = appointmentToDeptService.dayAppointmentCreateOrder(dayAppointmentCreateOrderVoReq);
        } catch (AppointmentException e) {
            return BaseResponse.error(e.getMessage());
        }
        return BaseResponse.success(sysAppointmentId);
    }

    @ApiOperation(value = "当日挂号支付", notes = "当日挂号支付")
    @PostMapping(value = "dayAppointmentToDeptPay")
    public BaseResponse<String> dayAppointmentToDeptPay(@Valid @RequestBody DayAppointmentPayVoReq dayAppointmentPayVoReq,
                                                 BindingResult bindingResult) {

        if (bindingResult.hasErrors()) {
            return BaseResponse.error(bindingResult.getFieldError().getDefaultMessage());
        }
        // The service builds the whole response, success or error, so this handler adds no
        // exception handling of its own.
        BaseResponse<String> baseResponse = appointmentToDeptService.dayAppointmentPay(dayAppointmentPayVoReq);
        return baseResponse;
    }

}
