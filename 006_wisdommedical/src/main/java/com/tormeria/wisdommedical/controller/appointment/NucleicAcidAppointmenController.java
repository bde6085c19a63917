/*
 * Answers a GET request for schedule status with a list of status entries: Spring binds and
 * validates the request, validation failures return early as an error response, and a valid
 * request goes to the schedule service, whose ScheduleException is also turned into an error
 * response.
 */
package com.tormeria.wisdommedical.controller.appointment;

import com.tormeria.framework.response.BaseResponse;
import com.tormeria.wisdommedical.exception.ScheduleException;
import com.tormeria.wisdommedical.pojo.vo.GetScheduleVoReq;
import com.tormeria.wisdommedical.pojo.vo.repsvo.ScheduleStatusResVO;
import com.tormeria.wisdommedical.service.AppointmentService;
import com.tormeria.wisdommedical.service.DoctorScheduleService;
import com.tormeria.wisdommedical.service.ScheduleService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.List;

import javax.validation.Valid;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.validation.BindingResult;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@Api(tags = "核酸预约api")
@RequestMapping("/api/v1/nucleicacid")
public class NucleicAcidAppointmenController {

    private static final Logger log = LoggerFactory.getLogger(NucleicAcidAppointmenController.class);

    @Autowired
    private ScheduleService scheduleService;

    @Autowired
    private DoctorScheduleService doctorScheduleService;

    @Autowired
    private AppointmentService appointmentService;

    private static final String DAY_APPOINT = "4";


    @ApiOperation(value = "用户端号源有无", notes = "用户端号源有无")
    @GetMapping("/getScheduleStatus")
    public BaseResponse<List<ScheduleStatusResVO>> getScheduleStatus(@Valid GetScheduleVoReq getScheduleVoReq, BindingResult bindingResult) {
        // Checking validation first means the service is only called with requests that passed the
        // @Valid constraints.
        if (bindingResult.hasErrors()) {
            // Only the first field error's message is returned, even if several fields failed.
            return BaseResponse.error(bindingResult.getFieldError().getDefaultMessage());
        }
        List<ScheduleStatusResVO> scheduleStatusRes = null;
        try {
            scheduleStatusRes = scheduleService.getScheduleStatus(getScheduleVoReq);
        }catch (ScheduleException e){
            // Only ScheduleException is caught here; any other exception type propagates out of
            // this method.
            return BaseResponse.error(e.getMessage());
        }
        return BaseResponse.success(scheduleStatusRes);
    }

}
