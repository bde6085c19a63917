/*
 * Serves doctor and nucleic-acid schedule queries under /api/v1/schedule, each endpoint delegating
 * to ScheduleService and wrapping the result in BaseResponse. getDoctorSchedule binds its query
 * from request parameters, checks validation, times the service call and turns any exception into
 * an error response carrying the exception message. The two POST endpoints read a JSON body and
 * return the service result directly, with no validation or exception handling, so their failures
 * propagate out of the controller.
 */
package com.tormeria.wisdommedical.controller.appointment;

import com.tormeria.framework.response.BaseResponse;
import com.tormeria.his.model.nucleic.NucleicAcidScheduleRes;
import com.tormeria.his.model.nucleic.NucleicAcidScheduleVO;
import com.tormeria.his.model.schedule.GetDeptDoctorInfoReqVO;
import com.tormeria.his.model.schedule.GetDeptDoctorInfoResVO;
import com.tormeria.wisdommedical.pojo.vo.GetScheduleVoReq;
import com.tormeria.wisdommedical.pojo.vo.GetScheduleVoRes;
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
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 排班API
 */
@RestController
@Api(tags = "排班api")
@RequestMapping("/api/v1/schedule")
public class ScheduleController {

    private static final Logger log = LoggerFactory.getLogger(ScheduleController.class);

    @Autowired
    private ScheduleService scheduleService;

    /**
     * Prefix for the elapsed-time log line written after a successful schedule lookup.
     */
    private final static String RUN_TIME = "程序运行时间：";

    @ApiOperation(value = "用户端查询医生排班信息", notes = "用户端查询医生排班信息")
    @GetMapping("/getSchedule")
    public BaseResponse<List<GetScheduleVoRes>> getDoctorSchedule(@Valid GetScheduleVoReq getScheduleVoReq, BindingResult bindingResult) {
        // The start time is taken before validation, but elapsed time is logged only on the
        // success path; e.g. a start of 1000 and an end of 1250 logs the prefix followed by 250ms.
        long startTime=System.currentTimeMillis();
        if (bindingResult.hasErrors()){
            // Only the first field error's default message is returned, even when several fields
            // fail validation.
            return BaseResponse.error(bindingResult.getFieldError().getDefaultMessage());
        }else {
            List<GetScheduleVoRes> schedule = null;
            try {
                schedule = scheduleService.getSchedule(getScheduleVoReq);
            } catch (Exception e) {
                log.error("获取号源信息出错信息为->{}",e);
                // Any exception from the service, checked or not, becomes an error response, so no
                // elapsed time is logged for failed lookups.
                return BaseResponse.error(e.getMessage());
            }
            long endTime=System.currentTimeMillis();
            log.info(RUN_TIME+(endTime-startTime)+"ms");
            return BaseResponse.success(schedule);
        }

    }

    /**
     * 获取当前科室医生排班信息
     * @return
     */
    @ApiOperation(value = "获取当前科室医生排班信息", notes = "获取当前科室医生排班信息")
    @PostMapping("/getDeptDoctorInfo")
    BaseResponse<GetDeptDoctorInfoResVO> getDeptDoctorInfo(@RequestBody GetDeptDoctorInfoReqVO param) {
        // The body is not validated here; whatever the service returns is wrapped as a success
        // response.
        GetDeptDoctorInfoResVO deptDoctorInfo = scheduleService.getDeptDoctorInfo(param);
        return BaseResponse.success(deptDoctorInfo);
    }

    @ApiOperation(value = "获取核酸排版", notes = "获取核酸排版")
    @PostMapping("/getNucleicAcidSchedule")
    BaseResponse<NucleicAcidScheduleRes> GetNucleicAcidSchedule(@RequestBody NucleicAcidScheduleVO param) {
        NucleicAcidScheduleRes result =  scheduleService.GetNucleicAcidSchedule(param);
        return BaseResponse.success(result);
    }
}
