/*
 * Exposes the REST endpoints under /api/v1/schedule that answer schedule queries by passing each
 * request to ScheduleService and wrapping the result in BaseResponse. Three of the four endpoints
 * require an organId header and pass it into the service call; the nucleic acid endpoint takes
 * only a JSON body. Only getDoctorSchedule checks validation errors, turns exceptions into error
 * responses and logs elapsed time; the other endpoints return whatever the service gives and let
 * exceptions propagate to Spring.
 */
package com.tormeria.wisdommedical.controller.appointment;

import com.tormeria.framework.response.BaseResponse;
import com.tormeria.his.model.nucleic.NucleicAcidScheduleRes;
import com.tormeria.his.model.nucleic.NucleicAcidScheduleVO;
import com.tormeria.his.model.schedule.GetDeptDoctorInfoReqVO;
import com.tormeria.his.model.schedule.GetDeptDoctorInfoResVO;
import com.tormeria.his.model.schedule.items.ScheduleDetailItem;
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
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * 排班相关API
 */
@RestController
@Api(tags = "排班api")
@RequestMapping("/api/v1/schedule")
public class ScheduleController {
    private static final Logger log = LoggerFactory.getLogger(ScheduleController.class);
    @Autowired
    private ScheduleService scheduleService;
    /**
     * Prefix of the elapsed-time log line written by getDoctorSchedule.
     */
    private static final String RUN_TIME="程序运行时间：";

    @ApiOperation(value = "用户端查询医生排班信息",notes = "用户端查询医生排班信息")
    @GetMapping("/getSchedule")
    public BaseResponse<List<GetScheduleVoRes>> getDoctorSchedule(@RequestHeader(name = "organId", required = true) String organId,
                                                              @Valid GetScheduleVoReq getScheduleVoReq , BindingResult bindingResult){
        // The start time is taken before the validation check, but the time is logged only on the
        // success path; validation and service errors return before the log call.
        long startTime = System.currentTimeMillis();
        // Because BindingResult directly follows the @Valid argument, Spring records binding and
        // constraint failures here instead of throwing, and the handler answers with the first
        // field error's default message.
        if (bindingResult.hasErrors()) {
            return BaseResponse.error(bindingResult.getFieldError().getDefaultMessage());
        }
        List<GetScheduleVoRes> schedule=null;
        try {
            // The organId from the header replaces any organId bound from the query parameters
            // before the service sees the request.
            getScheduleVoReq.setOrganId(organId);
            schedule = scheduleService.getSchedule(getScheduleVoReq);
        } catch (Exception e) {
            // Any exception from the service becomes an error response carrying its message, with
            // no timing logged.
            log.error("获取号源信息出错信息为->{}",e);
            return BaseResponse.error(e.getMessage());
        }
        long endTime = System.currentTimeMillis();
        // For example, a start of 1000 and an end of 1120 log the prefix followed by "120ms".
        log.info(RUN_TIME+(endTime-startTime)+"ms");
        return BaseResponse.success(schedule);
    }
    
    @ApiOperation(value = "用户端查询排班班次信息",notes = "用户端查询排班班次信息")
    @GetMapping("/getScheduleDetail")
    public BaseResponse<List<ScheduleDetailItem>> getScheduleDetail(@RequestHeader(name = "organId", required = true) String organId,@RequestParam(value = "inCode") String inCode,@RequestParam(value = "seeDate") String seeDate) {
    	// The service already builds the BaseResponse, so it is returned unchanged; there is no
    	// validation or exception handling here.
    	return scheduleService.getScheduleDetail(inCode, seeDate, organId);
    }

    @ApiOperation(value = "获取当前科室医生排班信息",notes = "获取当前科室医生排班信息")
    @PostMapping("/getDeptDoctorInfo")
    BaseResponse<GetDeptDoctorInfoResVO> getDeptDoctorInfo(@RequestHeader(name = "organId", required = true) String organId, @RequestBody GetDeptDoctorInfoReqVO param){
        // The body is not annotated with @Valid, so it reaches the service unchecked, and service
        // exceptions propagate.
        GetDeptDoctorInfoResVO deptDoctorInfo = scheduleService.getDeptDoctorInfo(param, organId);
        return BaseResponse.success(deptDoctorInfo);
    }

    @ApiOperation(value = "获取核酸排版",notes = "获取核酸排版")
    @PostMapping("/getNucleicAcidSchedule")
    BaseResponse<NucleicAcidScheduleRes> GetNucleicAcidSchedule(@RequestBody NucleicAcidScheduleVO param){
        // Unlike the other endpoints, no organId header is read, so the service gets only the
        // body.
        NucleicAcidScheduleRes nucleicAcidScheduleRes = scheduleService.GetNucleicAcidSchedule(param);
        return BaseResponse.success(nucleicAcidScheduleRes);
    }
}
