/*
 * Serves GET /check/health: it makes one call through the appointment record mapper, and if that
 * call completes it returns a success response with a fixed service-normal message.
 */
package com.tormeria.wisdommedical.controller;

import com.tormeria.framework.response.BaseResponse;
import com.tormeria.wisdommedical.mapper.AppointmentRecordMapper;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@Api(tags = "健康监测api")
@RequestMapping("/check")
public class CheckHealthController {

    private static final Logger log = LoggerFactory.getLogger(CheckHealthController.class);

    @Autowired
    private AppointmentRecordMapper appointmentRecordMapper;


    @GetMapping("health")
    @ApiOperation(value = "健康监测", notes = "健康监测")
    public BaseResponse<String> checkHealth()  {
        // The mapper's result is ignored, so only whether the call completes matters; if it
        // throws, the success line below is never reached.
        appointmentRecordMapper.checkHealth();
        return BaseResponse.success("智慧就医服务正常");
    }


}
