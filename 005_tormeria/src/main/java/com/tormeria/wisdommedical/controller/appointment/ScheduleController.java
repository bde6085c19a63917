/*
 * Exposes schedule lookups under /api/v1/schedule as GET endpoints for patient, doctor and
 * management callers. Each handler validates or checks its bound request, calls one of three
 * injected services and wraps the result in a BaseResponse. The schedule exception that service
 * throws is caught and turned into an error response carrying the exception's message, so the
 * caller gets a response body instead of a propagated exception. Several patient endpoints also
 * log how long the call took. The controller holds no state of its own beyond the injected
 * services.
 */
package com.tormeria.wisdommedical.controller.appointment;

import com.tormeria.framework.page.PageResult;
import com.tormeria.framework.response.BaseResponse;
import com.tormeria.his.pojo.vo.schedule.items.GetScheduleTimeReq;
import com.tormeria.his.pojo.vo.schedule.items.TimeArrangeItems;
import com.tormeria.wisdommedical.config.DisableAuthConfig;
import com.tormeria.wisdommedical.exception.DoctorScheduleException;
import com.tormeria.wisdommedical.exception.ScheduleException;
import com.tormeria.wisdommedical.pojo.dto.GetScheduleDTO;
import com.tormeria.wisdommedical.pojo.vo.DocScheduleByDeptVoRes;
import com.tormeria.wisdommedical.pojo.vo.GetDoctorScheduleVoReq;
import com.tormeria.wisdommedical.pojo.vo.GetDoctorScheduleVoRes;
import com.tormeria.wisdommedical.pojo.vo.GetNewDoctorScheduleVoReq;
import com.tormeria.wisdommedical.pojo.vo.GetNewDoctorScheduleVoRes;
import com.tormeria.wisdommedical.pojo.vo.GetScheduleVoReq;
import com.tormeria.wisdommedical.pojo.vo.GetScheduleVoRes;
import com.tormeria.wisdommedical.pojo.vo.ManageDocSchedulePageVoReq;
import com.tormeria.wisdommedical.pojo.vo.ManageDocScheduleVo;
import com.tormeria.wisdommedical.pojo.vo.repsvo.ScheduleStatusResVO;
import com.tormeria.wisdommedical.service.DoctorScheduleService;
import com.tormeria.wisdommedical.service.ManageDocScheduleService;
import com.tormeria.wisdommedical.service.ScheduleService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.text.ParseException;
import java.util.List;

import javax.validation.Valid;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.util.StringUtils;
import org.springframework.validation.BindingResult;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

import springfox.documentation.annotations.ApiIgnore;

/**
 * @Description 医生排班
 */
@RestController
@Api(tags = "排班api")
@ApiIgnore
@RequestMapping("/api/v1/schedule")
public class ScheduleController {

    private static final Logger log = LoggerFactory.getLogger(ScheduleController.class);

    /**
     * Serves the patient-side endpoints: status, schedule list, time slots, doctor detail and the
     * newer doctor-page schedule.
     */
    @Autowired
    private ScheduleService scheduleService;

    /**
     * Used only by getDoctorScheduleList.
     */
    @Autowired
    private DoctorScheduleService doctorScheduleService;

    /**
     * Backs both management endpoints, the single-schedule detail and the paged query.
     */
    @Autowired
    private ManageDocScheduleService manageDocScheduleService;

    @DisableAuthConfig
    @ApiOperation(value = "用户端号源有无", notes = "用户端号源有无")
    @GetMapping("/getScheduleStatus")
    public BaseResponse<List<ScheduleStatusResVO>> getScheduleStatus(@Valid GetScheduleVoReq getScheduleVoReq, BindingResult bindingResult) {
        // A BindingResult directly after the @Valid argument makes Spring record constraint
        // violations here instead of throwing. Only the first field error's default message is
        // returned, so a request with several bad fields reports them one at a time.
        if (bindingResult.hasErrors()) {
            return BaseResponse.error(bindingResult.getFieldError().getDefaultMessage());
        }
        // Declared outside the try so the value assigned inside it is still in scope for the
        // success return.
        List<ScheduleStatusResVO> scheduleStatusRes =null;
        try {
             scheduleStatusRes = scheduleService.getScheduleStatus(getScheduleVoReq);
        } catch (ScheduleException e) {
            return BaseResponse.error(e.getMessage());
        }
        return BaseResponse.success(scheduleStatusRes);
    }

    @DisableAuthConfig
    @ApiOperation(value = "用户端查询医生排班信息", notes = "用户端查询医生排班信息")
    @GetMapping("/getSchedule")
    public BaseResponse<List<GetScheduleVoRes>> getDoctorSchedule(@Valid GetScheduleVoReq getScheduleVoReq, BindingResult bindingResult) {
        // Timing starts before validation, but the log line is reached only on the success path,
        // so rejected or failed calls log no duration.
        long start = System.currentTimeMillis();
        if (bindingResult.hasErrors()) {
            return BaseResponse.error(bindingResult.getFieldError().getDefaultMessage());
        }

        List<GetScheduleVoRes> schedule = null;
        try {
            schedule = scheduleService.getSchedule(getScheduleVoReq);
        } catch (ScheduleException e) {
            return BaseResponse.error(e.getMessage());
        }

        long end = System.currentTimeMillis();
        // Logs the wall-clock difference in milliseconds; for example, start 1000 and end 1250 log
        // "250ms".
        log.info("程序运行时间：" + (end - start) + "ms");
        return BaseResponse.success(schedule);
    }

    @DisableAuthConfig
    @ApiOperation(value = "用户端查询医生排班分时段信息", notes = "用户端查询医生排班分时段信息")
    @GetMapping("/getScheduledTime")
    public BaseResponse<List<TimeArrangeItems>> getScheduledTime(GetScheduleTimeReq getScheduleTimeReq) {
        long start = System.currentTimeMillis();
        // This endpoint has no @Valid, so schedId is checked by hand. StringUtils.isEmpty treats
        // both null and "" as missing and returns the "schedId must not be empty" error.
        if (StringUtils.isEmpty(getScheduleTimeReq.getSchedId())){
            return BaseResponse.error("排班schedId不可为空");
        }
        BaseResponse<List<TimeArrangeItems>> scheduledTime=null;

        try {
             scheduledTime = scheduleService.getScheduledTime(getScheduleTimeReq);
        } catch (ScheduleException e) {
            return BaseResponse.error(e.getMessage());
        }
        long end = System.currentTimeMillis();
        log.info("程序运行时间：" + (end - start) + "ms");
        // The service already returns a BaseResponse. Only its data is kept and rewrapped in a
        // fresh success response, so any status or message the service set is dropped.
        return BaseResponse.success(scheduledTime.getData());
    }

    @ApiOperation(value = "用户端获取医生详情页面排班信息", notes = "用户端获取医生详情页面排班信息")
    @GetMapping("/getDoctorSchedule")
    public BaseResponse<GetDoctorScheduleVoRes> getDoctorSchedule(@Valid GetDoctorScheduleVoReq getDoctorScheduleVoReq, BindingResult bindingResult) {
        long start = System.currentTimeMillis();
        GetDoctorScheduleVoRes getDoctorScheduleVoRes=null;
        if (bindingResult.hasErrors()) {
            return BaseResponse.error(bindingResult.getFieldError().getDefaultMessage());
        }
        try {
            getDoctorScheduleVoRes= scheduleService.getDoctorSchedule(getDoctorScheduleVoReq);
        } catch (ScheduleException e) {
            return BaseResponse.error(e.getMessage());
        }
        long end = System.currentTimeMillis();
        log.info("程序运行时间：" + (end - start) + "ms");
        return BaseResponse.success(getDoctorScheduleVoRes);
    }

    @DisableAuthConfig
    @ApiOperation(value = "医生端获取医生排班信息", notes = "医生端获取医生排班信息")
    @GetMapping("/getDoctorScheduleList")
    public BaseResponse<List<DocScheduleByDeptVoRes>> getDoctorScheduleList(@RequestParam(value = "organCode") String organCode,
                                                                                 @RequestParam(value = "doctorId") String doctorId) throws DoctorScheduleException{
        List<DocScheduleByDeptVoRes> docScheduleByDeptVoResList = null;
        try {
            log.info("查询医生端7天排班 入参  : 医院编码{},医生id{}",organCode,doctorId);
            //获取该医院该医生的排班
            docScheduleByDeptVoResList = doctorScheduleService.getDoctorScheduleVoRes(organCode, doctorId);
            // A null or empty list is treated as a failure. It is logged at error level with the
            // organ code and doctor id and answered with an error response, not a success with an
            // empty list.
            if ( null ==docScheduleByDeptVoResList || docScheduleByDeptVoResList.isEmpty()){
                log.error("医生端 没有获取到该医生的排班信息，医院编码/医生id ："
                        + organCode +"/"+ doctorId);

                return BaseResponse.error("没有获取到该医院的该医生的排班");
            }
            log.info("查询医生端7天排班 出参  :"+docScheduleByDeptVoResList);

        }catch (DoctorScheduleException e){
            return BaseResponse.error(e.getMessage());
        }

        return BaseResponse.success(docScheduleByDeptVoResList);
    }


    @DisableAuthConfig
    @ApiOperation(value = "管理端医生排班详细信息", notes = "管理端医生排班详细信息")
    @GetMapping("/getManageDocSchedule")
    public BaseResponse<ManageDocScheduleVo> getManageDocSchedule(@Valid GetScheduleDTO getScheduleDTO) throws DoctorScheduleException{
        ManageDocScheduleVo manageDocScheduleVo = null;
        try {
            //获取该医院该医生的排班
            manageDocScheduleVo = manageDocScheduleService.getManageDocSchedule(getScheduleDTO);
            // A null result becomes an error response, logged only at info level with the organ
            // and doctor codes from the DTO.
            if ( null ==manageDocScheduleVo ){

                log.info("管理端  没有获取到该医生的排班信息，医院编码/医生编码 ："
                        + getScheduleDTO.getOrganCode() +"/"+ getScheduleDTO.getDoctorCode());

                return BaseResponse.error("没有获取到该医院的该医生的排班");
            }
            log.info("查询医生排班详细 出参  :"+manageDocScheduleVo);

        }catch (DoctorScheduleException e){
            return BaseResponse.error(e.getMessage());
        }

        return BaseResponse.success(manageDocScheduleVo);
    }

    @DisableAuthConfig
    @ApiOperation(value = "分页获取管理端条件排班信息", notes = "分页获取管理端条件排班信息")
    @GetMapping("/getPageManageDocSchedule")
    public BaseResponse<PageResult<ManageDocScheduleVo>> getPageManageDocSchedule(@Valid ManageDocSchedulePageVoReq manageDocSchedulePageVoReq,
                                                                                       BindingResult bindingResult) throws DoctorScheduleException {
        // The request is logged before validation, so invalid requests appear in the log too.
        log.info("管理端排班分页接收参数request: {}", manageDocSchedulePageVoReq.toString());
        // Checks hasFieldErrors rather than hasErrors, so only field-level violations stop the
        // call here. An object-level error would still reach the service.
        if (bindingResult.hasFieldErrors()) {
            return BaseResponse.error(bindingResult.getFieldError().getDefaultMessage());
        }

        PageResult<ManageDocScheduleVo> pageResult = null;
        try {
            pageResult = manageDocScheduleService.getPageManageDocScheduleVo(manageDocSchedulePageVoReq);
            log.info("管理端排班分页返回参数response: {}", pageResult.toString());

        } catch (DoctorScheduleException e) {
            return BaseResponse.error(e.getMessage());
        }

        return BaseResponse.success(pageResult);
    }

    @ApiOperation(value = "用户端医生主页查询排班信息", notes = "用户端查询医生排班信息")
    @GetMapping("/getNewDoctorSchedule")
    public BaseResponse<List<GetNewDoctorScheduleVoRes>> getNewDoctorSchedule(@Valid GetNewDoctorScheduleVoReq getScheduleVoReq, BindingResult bindingResult) {
        long start = System.currentTimeMillis();
        if (bindingResult.hasErrors()) {
            return BaseResponse.error(bindingResult.getFieldError().getDefaultMessage());
        }
        List<GetNewDoctorScheduleVoRes> schedule = null;
        try {
            schedule = scheduleService.getNewDoctorSchedule(getScheduleVoReq);
        } catch (ScheduleException | ParseException e) {
            return BaseResponse.error(e.getMessage());
        }

        long end = System.currentTimeMillis();
        log.info("程序运行时间：" + (end - start) + "ms");
        return BaseResponse.success(schedule);
    }

}
