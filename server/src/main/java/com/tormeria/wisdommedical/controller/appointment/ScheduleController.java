/*
 * Exposes read-only schedule queries under /api/v1/schedule for the user side, the doctor side and
 * the management side, each handler passing its bound request parameters to one of three injected
 * services. Handlers that take a BindingResult check it first and return the first field error's
 * default message as a BaseResponse error, so invalid requests never reach a service. Service
 * results are wrapped with BaseResponse.success, and the exception types each handler catches
 * become BaseResponse.error carrying the exception message. Several user-side handlers also log
 * their elapsed time in milliseconds after the RUN_TIME prefix.
 */
package com.tormeria.wisdommedical.controller.appointment;

import com.tormeria.framework.page.PageResult;
import com.tormeria.framework.response.BaseResponse;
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
import org.springframework.validation.BindingResult;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@Api(tags = "排班api")
@RestController
@RequestMapping("/api/v1/schedule")
public class ScheduleController {
    /* 日志 */
    private final static Logger log = LoggerFactory.getLogger(ScheduleController.class);

    @Autowired
    private ScheduleService scheduleService;

    @Autowired
    private DoctorScheduleService doctorScheduleService;

    @Autowired
    private ManageDocScheduleService manageDocScheduleService;

    /**
     * Prefix for the elapsed-time log lines; the difference of two currentTimeMillis readings is
     * appended with "ms", so a request taking 35 ms logs the prefix followed by "35ms".
     */
    private final static String RUN_TIME = "程序运行时间：";

    /**
     * 用户端返回值是否有号源
     *
     * @param getScheduleVoReq
     * @return
     */
    @ApiOperation(value = "用户端号源有无", notes = "用户端号源有无")
    @GetMapping(value = {"/getScheduleStatus"})
    public BaseResponse<List<ScheduleStatusResVO>> getScheduleStatus(@Valid GetScheduleVoReq getScheduleVoReq, BindingResult bindingResult) {
        // Only the first field error's message is returned; any other errors in the same request
        // are not reported.
        if (bindingResult.hasErrors()) {
            return BaseResponse.error(bindingResult.getFieldError().getDefaultMessage());
        }
        List<ScheduleStatusResVO> scheduleStatusRes = null;
        // Only ScheduleException is converted into an error response here; any other exception
        // from the service propagates out of this handler.
        try {
            scheduleStatusRes = scheduleService.getScheduleStatus(getScheduleVoReq);
        } catch (ScheduleException e) {
            return BaseResponse.error(e.getMessage());
        }
        return BaseResponse.success(scheduleStatusRes);
    }

    /**
     * 用户端查询医生排班信息
     *
     * @param getScheduleVoReq
     * @return
     */
    @ApiOperation(value = "用户端查询医生排班信息", notes = "用户端查询医生排班信息")
    @GetMapping(value = {"/getSchedule"})
    public BaseResponse<List<GetScheduleVoRes>> getDoctorSchedule(@Valid GetScheduleVoReq getScheduleVoReq, BindingResult bindingResult) {

        // Timing starts before validation, but the elapsed time is logged only on the success
        // path; validation failures and service errors return without a timing line.
        final long startTime = System.currentTimeMillis();
        if (bindingResult.hasErrors()) {
            return BaseResponse.error(bindingResult.getFieldError().getDefaultMessage());
        }
        List<GetScheduleVoRes> schedule = null;
        // Unlike the other handlers, every Exception is caught and logged here and its message
        // returned as the error, so a runtime exception from the service still yields a
        // BaseResponse instead of propagating.
        try {
            schedule = scheduleService.getSchedule(getScheduleVoReq);
        } catch (Exception e) {
            log.error("获取号源信息出错信息为->{}", e);
            return BaseResponse.error(e.getMessage());
        }
        final long endTime = System.currentTimeMillis();
        log.info(RUN_TIME + (endTime - startTime) + "ms");
        return BaseResponse.success(schedule);
    }

    /**
     * 获取医生排班信息
     *
     * @param getDoctorScheduleVo
     * @return
     */
    @ApiOperation(value = "用户端获取医生详情页面排班信息", notes = "用户端获取医生详情页面排班信息")
    @GetMapping(value = {"/getDoctorSchedule"})
    public BaseResponse<GetDoctorScheduleVoRes> getDoctorSchedule(@Valid GetDoctorScheduleVoReq getDoctorScheduleVo, BindingResult bindingResult) {
        // This overload shares its Java name with the list handler above but serves a different
        // path and request type, returns a single GetDoctorScheduleVoRes, and converts only
        // ScheduleException.
        final long startTime = System.currentTimeMillis();
        if (bindingResult.hasErrors()) {
            return BaseResponse.error(bindingResult.getFieldError().getDefaultMessage());
        }
        GetDoctorScheduleVoRes getDoctorScheduleVoRes = null;
        try {
            getDoctorScheduleVoRes = scheduleService.getDoctorSchedule(getDoctorScheduleVo);
        } catch (ScheduleException e) {
            return BaseResponse.error(e.getMessage());
        }
        final long endTime = System.currentTimeMillis();
        log.info(RUN_TIME + (endTime - startTime) + "ms");
        return BaseResponse.success(getDoctorScheduleVoRes);
    }

    /**
     * 获取医生排班信息
     *
     * @param organCode
     * @param doctorId
     * @return
     */
    @DisableAuthConfig
    @ApiOperation(value = "医生端获取医生排班信息", notes = "医生端获取医生排班信息")
    @GetMapping(value = {"/getDoctorScheduleList"})
    public BaseResponse<List<DocScheduleByDeptVoRes>> getDoctorScheduleList(@RequestParam(value = "organCode") String organCode,
                                                                            @RequestParam(value = "doctorId") String doctorId) throws DoctorScheduleException {
        // DoctorScheduleException from the service is caught below, so callers receive it as an
        // error response even though the method also declares it.
        List<DocScheduleByDeptVoRes> docScheduleByDeptVoResList = null;
        try {
            log.info("查询医生端7天排班 入参  : 医院编码{},医生id{}", organCode, doctorId);
            docScheduleByDeptVoResList = doctorScheduleService.getDoctorScheduleVoRes(organCode, doctorId);
            // Null and empty results are treated alike as no schedule for this doctor at this
            // hospital and returned as an error, so a success response always carries at least one
            // entry.
            if (null == docScheduleByDeptVoResList || docScheduleByDeptVoResList.isEmpty()) {
                log.error("医生端 没有获取到该医生的排班信息，医院编码/医生id ：" + organCode + "/" + doctorId);
                return BaseResponse.error("没有获取到该医院的该医生的排班");
            }
            log.info("查询医生端7天排班 出参  :" + docScheduleByDeptVoResList);
        } catch (DoctorScheduleException e) {
            return BaseResponse.error(e.getMessage());
        }
        return BaseResponse.success(docScheduleByDeptVoResList);
    }

    /**
     * 获取医生排班信息
     *
     * @param getScheduleDTO
     * @return
     */
    @DisableAuthConfig
    @ApiOperation(value = "管理端医生排班详细信息", notes = "管理端医生排班详细信息")
    @GetMapping(value = {"/getManageDocSchedule"})
    public BaseResponse<ManageDocScheduleVo> getManageDocSchedule(@Valid GetScheduleDTO getScheduleDTO) throws DoctorScheduleException {
        // There is no BindingResult parameter, so a failed @Valid check on GetScheduleDTO is
        // raised by Spring as a binding exception before this method runs instead of being
        // returned as a BaseResponse error.
        ManageDocScheduleVo manageDocScheduleVo = null;
        try {
            manageDocScheduleVo = manageDocScheduleService.getManageDocSchedule(getScheduleDTO);
            // A null result means no schedule was found; it is logged at info level, unlike the
            // doctor-side handler which logs at error, and returned as an error.
            if (null == manageDocScheduleVo) {
                log.info("管理端  没有获取到该医生的排班信息，医院编码/医生编码 ：" + getScheduleDTO.getOrganCode() + "/" + getScheduleDTO.getDoctorCode());
                return BaseResponse.error("没有获取到该医院的该医生的排班");
            }
            log.info("查询医生排班详细 出参  :" + manageDocScheduleVo);
        } catch (DoctorScheduleException e) {
            return BaseResponse.error(e.getMessage());
        }
        return BaseResponse.success(manageDocScheduleVo);
    }

    /**
     * 后台条件查询所有医生排班信息(分页)
     *
     * @param manageDocSchedulePageVoReq
     * @return
     */
    @DisableAuthConfig
    @ApiOperation(value = "分页获取管理端条件排班信息", notes = "分页获取管理端条件排班信息")
    @GetMapping(value = {"/getPageManageDocSchedule"})
    public BaseResponse<PageResult<ManageDocScheduleVo>> getPageManageDocSchedule(@Valid ManageDocSchedulePageVoReq manageDocSchedulePageVoReq, BindingResult bindingResult) throws DoctorScheduleException {
        // The request is logged before validation, so invalid requests are logged too;
        // hasFieldErrors looks only at field errors, so object-level errors do not stop the
        // request from reaching the service.
        log.info("管理端排班分页接收参数request: {}", manageDocSchedulePageVoReq.toString());
        if (bindingResult.hasFieldErrors()) {
            return BaseResponse.error(bindingResult.getFieldError().getDefaultMessage());
        }
        PageResult<ManageDocScheduleVo> pageResult = null;
        try {
            pageResult = manageDocScheduleService.getPageManageDocScheduleVo(manageDocSchedulePageVoReq);
            // The whole page result is written to the log through its toString before being
            // wrapped in the response.
            log.info("管理端排班分页返回参数response: {}", pageResult.toString());
        } catch (DoctorScheduleException e) {
            return BaseResponse.error(e.getMessage());
        }
        return BaseResponse.success(pageResult);
    }

    /**
     * 用户端医生主页查询排班信息
     *
     * @param getScheduleVoReq
     * @return
     */
    @ApiOperation(value = "用户端医生主页查询排班信息", notes = "用户端查询医生排班信息")
    @GetMapping(value = {"/getNewDoctorSchedule"})
    public BaseResponse<List<GetNewDoctorScheduleVoRes>> getNewDoctorSchedule(@Valid GetNewDoctorScheduleVoReq getScheduleVoReq, BindingResult bindingResult) {

        // Timed like the other user-side queries; ParseException is caught alongside
        // ScheduleException, so parse failures reported by the service come back as an error
        // message rather than propagating.
        final long startTime = System.currentTimeMillis();
        if (bindingResult.hasErrors()) {
            return BaseResponse.error(bindingResult.getFieldError().getDefaultMessage());
        }
        List<GetNewDoctorScheduleVoRes> schedule = null;
        try {
            schedule = scheduleService.getNewDoctorSchedule(getScheduleVoReq);
        } catch (ScheduleException | ParseException e) {
            return BaseResponse.error(e.getMessage());
        }
        final long endTime = System.currentTimeMillis();
        log.info(RUN_TIME + (endTime - startTime) + "ms");
        return BaseResponse.success(schedule);
    }

}
