/*
 * Serves schedule queries for the patient side, the doctor side and the admin side under
 * /api/v1/schedule, delegating to ScheduleService, DoctorScheduleService and
 * ManageDocScheduleService. Most handlers share one shape: check the BindingResult Spring fills
 * while binding query parameters, call one service method, turn the caught exception into
 * BaseResponse.error with its message, and otherwise return BaseResponse.success. Several handlers
 * time the service call with System.currentTimeMillis and log the elapsed milliseconds, but only
 * on the success path. Handlers keep no state between requests.
 */
package com.tormeria.wisdommedical.controller.appointment;

import com.tormeria.framework.page.PageResult;
import com.tormeria.framework.response.BaseResponse;
import com.tormeria.his.pojo.vo.schedule.items.GetDeptDoctorInfoResItems;
import com.tormeria.wisdommedical.config.DisableAuthConfig;
import com.tormeria.wisdommedical.exception.DoctorScheduleException;
import com.tormeria.wisdommedical.exception.ScheduleException;
import com.tormeria.wisdommedical.model.VO.GetDeptDoctorInfoVo;
import com.tormeria.wisdommedical.pojo.dto.GetScheduleDTO;
import com.tormeria.wisdommedical.pojo.vo.DocScheduleByDeptVoRes;
import com.tormeria.wisdommedical.pojo.vo.GetDoctorScheduleVoReq;
import com.tormeria.wisdommedical.pojo.vo.GetDoctorScheduleVoRes;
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

import java.util.List;

import javax.validation.Valid;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.validation.BindingResult;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * 功能说明:    排班api
 */
@RestController
@Api(tags = "排班api")
@RequestMapping(value = "/api/v1/schedule")
public class ScheduleController {

    private static final Logger log = LoggerFactory.getLogger(ScheduleController.class);


    /**
     * Backs the patient-side status, schedule and doctor-detail queries and the department doctor
     * info query.
     */
    @Autowired
    private ScheduleService scheduleService;

    /**
     * Used only by the doctor-side seven-day schedule handler.
     */
    @Autowired
    private DoctorScheduleService doctorScheduleService;

    /**
     * Used by the two admin-side handlers, the single-doctor detail and the paged query.
     */
    @Autowired
    private ManageDocScheduleService manageDocScheduleService;

    @ApiOperation(value = "用户端号源有无", notes = "用户端号源有无")
    @GetMapping("/getScheduleStatus")
    public BaseResponse<List<ScheduleStatusResVO>> getScheduleStatus(@Valid GetScheduleVoReq getScheduleVoReq,
                                                              BindingResult bindingResult){
        // A BindingResult parameter right after the @Valid argument stops Spring from throwing on
        // a validation failure; the errors land here instead, and the first field error's default
        // message becomes the error response.
        if (bindingResult.hasErrors()) {
            return BaseResponse.error(bindingResult.getFieldError().getDefaultMessage());
        }
        List<ScheduleStatusResVO> scheduleStatusRes=null;
        try {
            scheduleStatusRes=scheduleService.getScheduleStatus(getScheduleVoReq);
        } catch (ScheduleException e) {
           return BaseResponse.error(e.getMessage());
        }
        return BaseResponse.success(scheduleStatusRes);
    }

    @ApiOperation(value = "用户端查询医生排班信息", notes = "用户端查询医生排班信息")
    @GetMapping("/getSchedule")
    public BaseResponse<List<GetScheduleVoRes>> getDoctorSchedule(@Valid GetScheduleVoReq getScheduleVoReq,
                                                                  BindingResult bindingResult){
        // Start time is taken before the validation check, and end time after the service call.
        // For example, a start of 1000 and an end of 1250 logs 250ms.
        long startTime=System.currentTimeMillis();
        if (bindingResult.hasErrors()) {
            return BaseResponse.error(bindingResult.getFieldError().getDefaultMessage());
        }
        List<GetScheduleVoRes> getDeptListVoResList = null;
        try {
            getDeptListVoResList = scheduleService.getSchedule(getScheduleVoReq);
        } catch (Exception e) {
            return BaseResponse.error(e.getMessage());
        }
        // Reached only on success; the early error returns above skip the timing log.
        long endTime=System.currentTimeMillis();
        log.info("程序运行时间："+(endTime-startTime)+"ms");
        return BaseResponse.success(getDeptListVoResList);
    }


    /**
     * 获取医生详情排班信息
     * @param getDoctorScheduleVoReq
     * @return
     */
    @ApiOperation(value = "用户端获取医生详情页面排班信息", notes = "用户端获取医生详情页面排班信息")
    @GetMapping("/getDoctorSchedule")
    public BaseResponse<GetDoctorScheduleVoRes> getDoctorSchedule(@Valid GetDoctorScheduleVoReq getDoctorScheduleVoReq,
                                                                  BindingResult bindingResult){
        // Shares the Java name getDoctorSchedule with the /getSchedule handler as an overload; the
        // distinct @GetMapping paths, not the method names, decide which handler a request
        // reaches.
        long startTime=System.currentTimeMillis();
        if (bindingResult.hasErrors()) {
            return BaseResponse.error(bindingResult.getFieldError().getDefaultMessage());
        }
        GetDoctorScheduleVoRes getDoctorScheduleVoRes=null;
        try {
            getDoctorScheduleVoRes=scheduleService.getDoctorSchedule(getDoctorScheduleVoReq);

        } catch (ScheduleException e) {
            return BaseResponse.error(e.getMessage());
        }
        long endTime=System.currentTimeMillis();
        log.info("程序运行时间："+(endTime-startTime)+"ms");
        return BaseResponse.success(getDoctorScheduleVoRes);
    }

    /**
     * 获取医生详情排班信息 分院区
     * @param getDoctorScheduleVoReq
     * @return
     */
    @ApiOperation(value = "用户端获取医生详情页面排班信息 分院区", notes = "用户端获取医生详情页面排班信息 分院区")
    @GetMapping("/getDoctorScheduleCourtyard")
    public BaseResponse<GetDoctorScheduleVoRes> getDoctorScheduleCourtyard(@Valid GetDoctorScheduleVoReq getDoctorScheduleVoReq,
                                                                  BindingResult bindingResult){
        long startTime=System.currentTimeMillis();
        if (bindingResult.hasErrors()) {
            return BaseResponse.error(bindingResult.getFieldError().getDefaultMessage());
        }
        GetDoctorScheduleVoRes getDoctorScheduleVoRes=null;
        try {
            // Same flow as getDoctorSchedule, but it calls getDoctorScheduleCourtyard, so any
            // per-courtyard difference lies entirely in the service.
            getDoctorScheduleVoRes=scheduleService.getDoctorScheduleCourtyard(getDoctorScheduleVoReq);

        } catch (ScheduleException e) {
            return BaseResponse.error(e.getMessage());
        }
        long endTime=System.currentTimeMillis();
        log.info("程序运行时间："+(endTime-startTime)+"ms");
        return BaseResponse.success(getDoctorScheduleVoRes);
    }


    /**
     * 医生端获取医生7天排班信息
     */
    @DisableAuthConfig
    @ApiOperation(value = "医生端获取医生排班信息",notes = "医生端获取医生排班信息")
    @GetMapping("/getDoctorScheduleList")
    public BaseResponse<List<DocScheduleByDeptVoRes>> getDoctorScheduleList(@RequestParam("organCode")String organCode,@RequestParam("doctorId")String doctorId) throws DoctorScheduleException {
        // Neither request parameter is checked for blank values here; both go to the service as
        // received.
        List<DocScheduleByDeptVoRes> docScheduleByDeptVoResList=null;
        try {
            log.info("查询医生端7天排班 入参  : 医院编码{},医生id{}",organCode,doctorId);
             docScheduleByDeptVoResList=doctorScheduleService.getDoctorScheduleVoRes(organCode,doctorId);
            // A null list and an empty list are treated alike: both are logged at error level and
            // answered with an error. A success response from this endpoint therefore always
            // carries at least one entry.
            if(null==docScheduleByDeptVoResList||docScheduleByDeptVoResList.isEmpty()){
                log.error("医生端 没有获取到该医生的排班信息，医院编码/医生id ："+organCode+"/"+doctorId);
                return BaseResponse.error("没有获取到该医院的该医生的排班");
            }
            log.info("查询医生端7天排班 出参  :"+docScheduleByDeptVoResList);
        } catch (DoctorScheduleException e) {
            return BaseResponse.error(e.getMessage());
        }
        return BaseResponse.success(docScheduleByDeptVoResList);
    }




    /**
     * 管理端 医生排班详细信息
     * @param getScheduleDTO
     * @return
     * @throws DoctorScheduleException
     */
    @DisableAuthConfig
    @ApiOperation(value = "管理端医生排班详细信息",notes = "管理端医生排班详细信息")
    @GetMapping("/getManageDocSchedule")
    public BaseResponse<ManageDocScheduleVo> getManageDocSchedule(@Valid GetScheduleDTO getScheduleDTO) throws DoctorScheduleException {
        // @Valid without a BindingResult parameter means Spring rejects an invalid GetScheduleDTO
        // before the method body runs.
        ManageDocScheduleVo manageDocScheduleVo=null;
        try {
            manageDocScheduleVo = manageDocScheduleService.getManageDocSchedule(getScheduleDTO);
            // A null result is answered with an error; unlike the doctor-side handler, this miss
            // is logged at info level and names the doctor code, not a doctor id.
            if(null==manageDocScheduleVo){
                log.info("管理端  没有获取到该医生的排班信息，医院编码/医生编码 ："+getScheduleDTO.getOrganCode()+"/"+getScheduleDTO.getDoctorCode());
                return BaseResponse.error("没有获取到该医院的该医生的排班");
            }
            log.info("查询医生排班详细 出参  :"+manageDocScheduleVo);
        } catch (DoctorScheduleException e) {
            return BaseResponse.error(e.getMessage());
        }
        return BaseResponse.success(manageDocScheduleVo);
    }

    /**
     * 分页获取管理端条件排班信息
     * @param manageDocSchedulePageVoReq
     * @return
     * @throws DoctorScheduleException
     */
    @DisableAuthConfig
    @ApiOperation(value = "分页获取管理端条件排班信息",notes = "分页获取管理端条件排班信息")
    @GetMapping("/getPageManageDocSchedule")
    public BaseResponse<PageResult<ManageDocScheduleVo>> getPageManageDocSchedule(@Valid ManageDocSchedulePageVoReq manageDocSchedulePageVoReq, BindingResult bindingResult) throws DoctorScheduleException {
        // The request is logged before the validation check, so invalid requests are logged as
        // well.
        log.info("管理端排班分页接收参数request: {}", manageDocSchedulePageVoReq.toString());
        // hasFieldErrors ignores object-level errors, so only field-level failures cause this
        // early return.
        if (bindingResult.hasFieldErrors()){
            return BaseResponse.error(bindingResult.getFieldError().getDefaultMessage());
        }
        PageResult<ManageDocScheduleVo> pageResult=null;
        try {
            pageResult=manageDocScheduleService.getPageManageDocScheduleVo(manageDocSchedulePageVoReq);
            // The page result is logged through its toString before the success response is built.
            log.info("管理端排班分页返回参数response: {}", pageResult.toString());
        } catch (DoctorScheduleException e) {
            return BaseResponse.error(e.getMessage());
        }
        return BaseResponse.success(pageResult);
    }


    /**
     * 查询排班信息
     */
    @DisableAuthConfig
    @ApiOperation(value = "查询排班信息 (保定)")
    @GetMapping(value = "/getDeptDoctorInfo")
    public BaseResponse<List<GetDeptDoctorInfoResItems>> getDeptDoctorInfo(GetDeptDoctorInfoVo param,BindingResult bindingResult) throws DoctorScheduleException {
        // Timing starts before the binding check; as elsewhere, the duration is logged only when
        // the service call succeeds.
        long startTime=System.currentTimeMillis();
        // GetDeptDoctorInfoVo carries no @Valid, so no bean validation runs; bindingResult can
        // hold only errors from converting request parameters to the object's field types.
        if (bindingResult.hasErrors()) {
            return BaseResponse.error(bindingResult.getFieldError().getDefaultMessage());
        }
        List<GetDeptDoctorInfoResItems> getDeptListVoResList = null;
        try {
            getDeptListVoResList = scheduleService.getDeptDoctorInfo(param);

        } catch (ScheduleException e) {
            // Only ScheduleException is converted here; other exceptions from getDeptDoctorInfo
            // propagate.
            return BaseResponse.error(e.getMessage());
        }
        long endTime=System.currentTimeMillis();
        log.info("程序运行时间："+(endTime-startTime)+"ms");
        return BaseResponse.success(getDeptListVoResList);
    }

}
