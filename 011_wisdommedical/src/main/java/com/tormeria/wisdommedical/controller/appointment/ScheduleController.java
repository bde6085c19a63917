/*
 * Spring REST controller under /api/v1/schedule that answers schedule queries from patient-side,
 * doctor-side and management clients by handing each request to one of three injected services.
 * Most handlers follow one pattern: when a BindingResult is present, reject the request with the
 * first field error's message; then call the service; turn its checked exception into
 * BaseResponse.error carrying the exception message; otherwise wrap the result in
 * BaseResponse.success. Three patient-side handlers also log elapsed milliseconds. The doctor-side
 * and management detail handlers treat a missing result as an error instead of returning an empty
 * success.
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

import his.pojo.vo.schedule.items.GetDeptDoctorInfoResItems;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.text.ParseException;
import java.util.List;

import javax.validation.Valid;

import lombok.extern.slf4j.Slf4j;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.validation.BindingResult;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@Slf4j
@RestController
@Api(tags = "排班api")
@RequestMapping(value = "/api/v1/schedule")
public class ScheduleController {

    /**
     * Injected by field; backs the department-doctor, schedule-status, schedule, doctor-detail and
     * new doctor-schedule handlers, all of which catch its ScheduleException.
     */
    @Autowired
    private ScheduleService scheduleService;
    /**
     * Used only by getDoctorScheduleList.
     */
    @Autowired
    private DoctorScheduleService doctorScheduleService;
    /**
     * Used by the two management handlers, single detail and paged.
     */
    @Autowired
    private ManageDocScheduleService manageDocScheduleService;


    /**
     * Prefix for timing logs; for example, a start of 1000 and an end of 1250 log this prefix
     * followed by "250ms".
     */
    private static final String RUN_TIME = "程序运行时间：";

    /**
     * 查科室挂号医生
     *
     * @param deptCode ：科室编码
     * @param admDate  ： 日期
     */
    @ApiOperation(value = "查科室挂号医生", notes = "查科室挂号医生")
    @GetMapping("/getDeptDocs")
    public BaseResponse<List<GetDeptDoctorInfoResItems>> getDeptDocs(@RequestParam("deptCode") String deptCode, @RequestParam("admDate") String admDate) {
        // Starts as null so the variable is definitely assigned; on ScheduleException the method
        // returns early, so success carries exactly what the service returned, which is not
        // null-checked here.
        List<GetDeptDoctorInfoResItems> deptDocsRes = null;
        try {
            deptDocsRes = scheduleService.getDeptDocs(deptCode, admDate);
        } catch (ScheduleException e) {
            return BaseResponse.error(e.getMessage());
        }

        return BaseResponse.success(deptDocsRes);
    }

    @ApiOperation(value = "用户端号源有无", notes = "用户端号源有无")
    @GetMapping("/getScheduleStatus")
    public BaseResponse<List<ScheduleStatusResVO>> getScheduleStatus(@Valid GetScheduleVoReq getScheduleVoReq, BindingResult bindingResult) {
        // Spring fills BindingResult only because it directly follows the @Valid parameter;
        // without it, binding errors would be thrown before the method runs. Only the first field
        // error's default message reaches the client.
        if (bindingResult.hasErrors()) {
            return BaseResponse.error(bindingResult.getFieldError().getDefaultMessage());
        }
        // Unlike the other patient-side handlers, this one records no elapsed time.
        List<ScheduleStatusResVO> scheduleStatusRes = null;
        try {
            scheduleStatusRes = scheduleService.getScheduleStatus(getScheduleVoReq);
        } catch (ScheduleException e) {
            return BaseResponse.error(e.getMessage());
        }
        return BaseResponse.success(scheduleStatusRes);
    }


    /**
     * 排班信息
     *
     * @param getScheduleVoReq 入参
     * @return 返回
     */
    @ApiOperation(value = "用户端查询医生排班信息", notes = "用户端查询医生排班信息")
    @GetMapping(value = "/getSchedule")
    public BaseResponse<List<GetScheduleVoRes>> getDoctorSchedule(@Valid GetScheduleVoReq getScheduleVoReq, BindingResult bindingResult) {
        // The clock starts before validation, but validation failures and service exceptions both
        // return before the timing log, so only successful calls are timed.
        long startTime = System.currentTimeMillis();
        if (bindingResult.hasErrors()) {
            return BaseResponse.error(bindingResult.getFieldError().getDefaultMessage());
        }
        List<GetScheduleVoRes> schedule = null;
        try {
            schedule = scheduleService.getSchedule(getScheduleVoReq);
        } catch (ScheduleException e) {
            return BaseResponse.error(e.getMessage());
        }
        long endTime = System.currentTimeMillis();
        // Measured time covers validation plus the service call, not response serialization.
        log.info(RUN_TIME + (endTime - startTime) + "ms");
        return BaseResponse.success(schedule);
    }

    /**
     * 用户端医生详情页排班信息
     *
     * @param getDoctorScheduleVoReq 入参
     * @return 返回
     */
    @ApiOperation(value = "用户端获取医生详情页面排班信息", notes = "用户端获取医生详情页面排班信息")
    @GetMapping(value = "/getDoctorSchedule")
    public BaseResponse<GetDoctorScheduleVoRes> getDoctorSchedule(@Valid GetDoctorScheduleVoReq getDoctorScheduleVoReq, BindingResult bindingResult) {
        // Same Java name as the /getSchedule handler; the compiler tells them apart by parameter
        // type and Spring by path.
        long startTime = System.currentTimeMillis();
        if (bindingResult.hasErrors()) {
            return BaseResponse.error(bindingResult.getFieldError().getDefaultMessage());
        }
        GetDoctorScheduleVoRes getDoctorScheduleVoRes = null;
        try {
            getDoctorScheduleVoRes = scheduleService.getDoctorSchedule(getDoctorScheduleVoReq);
        } catch (ScheduleException e) {
            return BaseResponse.error(e.getMessage());
        }
        long endTime = System.currentTimeMillis();
        log.info(RUN_TIME + (endTime - startTime) + "ms");
        return BaseResponse.success(getDoctorScheduleVoRes);
    }


    /**
     * 医生端获取医生排班信息
     *
     * @param organCode ：医院编码
     * @param doctorId  ： 医生Id
     * @return 返回
     */
    @DisableAuthConfig
    @ApiOperation(value = "医生端获取医生排班信息", notes = "医生端获取医生排班信息")
    @GetMapping(value = "/getDoctorScheduleList")
    public BaseResponse<List<DocScheduleByDeptVoRes>> getDoctorScheduleList(@RequestParam("organCode") String organCode, @RequestParam("doctorId") String doctorId) throws DoctorScheduleException {
        // The method declares DoctorScheduleException, but the catch below turns every such
        // exception from the service into an error response.
        List<DocScheduleByDeptVoRes> docScheduleByDeptVoResList = null;
        try {
            log.info("查询医生端7天排班 入参  : 医院编码{},医生id{}", organCode, doctorId);
            docScheduleByDeptVoResList = doctorScheduleService.getDoctorScheduleVoRes(organCode, doctorId);
            // A null or empty list becomes an error, so a success response from this endpoint
            // always holds at least one entry.
            if (null == docScheduleByDeptVoResList || docScheduleByDeptVoResList.isEmpty()) {
                log.error("医生端 没有获取到该医生的排班信息，医院编码/医生id ：" + organCode + '/' + doctorId);
                return BaseResponse.error("没有获取到该医院的该医生的排班");
            }
            // The whole list's toString is logged, so log size grows with the number of schedule
            // entries.
            log.info("查询医生端7天排班 出参  :" + docScheduleByDeptVoResList.toString());
        } catch (DoctorScheduleException e) {
            return BaseResponse.error(e.getMessage());
        }
        return BaseResponse.success(docScheduleByDeptVoResList);
    }

    /**
     * 管理端医生排班详细信息
     *
     * @return 返回
     */
    @DisableAuthConfig
    @ApiOperation(value = "管理端医生排班详细信息", notes = "管理端医生排班详细信息")
    @GetMapping(value = "/getManageDocSchedule")
    public BaseResponse<ManageDocScheduleVo> getManageDocSchedule(@Valid GetScheduleDTO getScheduleDTO) throws DoctorScheduleException {
        // No BindingResult follows the @Valid DTO, so invalid input makes Spring throw a binding
        // exception instead of entering this method and getting a BaseResponse.error.
        ManageDocScheduleVo manageDocScheduleVo = null;
        try {
            manageDocScheduleVo = manageDocScheduleService.getManageDocSchedule(getScheduleDTO);
            // Only null is treated as no schedule; any non-null object, however sparse, is
            // returned as success.
            if (null == manageDocScheduleVo) {
                // Organ and doctor codes are logged at info level, unlike the doctor-side handler,
                // which logs its empty case at error level.
                log.info("管理端 " + " 没有获取到该医生的排班信息，医院编码/医生编码 ：" + getScheduleDTO.getOrganCode() + '/' + getScheduleDTO.getDoctorCode());
                return BaseResponse.error("没有获取到该医院的该医生的排班");
            }
            log.info("查询医生排班详细 出参  :" + manageDocScheduleVo.toString());
        } catch (DoctorScheduleException e) {
            return BaseResponse.error(e.getMessage());
        }
        return BaseResponse.success(manageDocScheduleVo);
    }

    /**
     * 分页获取管理端条件排班信息
     */
    @DisableAuthConfig
    @ApiOperation(value = "分页获取管理端条件排班信息", notes = "分页获取管理端条件排班信息")
    @GetMapping(value = "/getPageManageDocSchedule")
    public BaseResponse<PageResult<ManageDocScheduleVo>> getPageManageDocSchedule(@Valid ManageDocSchedulePageVoReq manageDocSchedulePageVoReq, BindingResult bindingResult) throws DoctorScheduleException {
        //参数校验
        log.info("管理端排班分页接收参数request: {}", manageDocSchedulePageVoReq.toString());
        // hasFieldErrors ignores object-level errors, so only field-level validation failures are
        // rejected here; the request was already logged above, even when invalid.
        if (bindingResult.hasFieldErrors()) {
            return BaseResponse.error(bindingResult.getFieldError().getDefaultMessage());
        }

        // Paging parameters travel inside the request object; the service builds the PageResult
        // from them.
        PageResult<ManageDocScheduleVo> pageResult = null;
        try {
            pageResult = manageDocScheduleService.getPageManageDocScheduleVo(manageDocSchedulePageVoReq);
            // The page result is logged before being wrapped, so logging happens inside the try
            // along with the service call.
            log.info("管理端排班分页返回参数response: {}", pageResult.toString());
        } catch (DoctorScheduleException e) {
            return BaseResponse.error(e.getMessage());
        }
        return BaseResponse.success(pageResult);
    }



    /**
     * 排班信息
     *
     * @param getScheduleVoReq 入参
     * @return 返回
     */
    @ApiOperation(value = "用户端医生主页查询排班信息", notes = "用户端查询医生排班信息")
    @GetMapping(value = "/getNewDoctorSchedule")
    public BaseResponse<List<GetNewDoctorScheduleVoRes>> getNewDoctorSchedule(@Valid GetNewDoctorScheduleVoReq getScheduleVoReq, BindingResult bindingResult) {
        // Same validate, call, time and log flow as /getSchedule, but for the doctor home page
        // request type.
        long startTime = System.currentTimeMillis();
        if (bindingResult.hasErrors()) {
            return BaseResponse.error(bindingResult.getFieldError().getDefaultMessage());
        }
        List<GetNewDoctorScheduleVoRes> schedule = null;
        try {
            schedule = scheduleService.getNewDoctorSchedule(getScheduleVoReq);
        } catch (ScheduleException | ParseException e) {
            return BaseResponse.error(e.getMessage());
        }
        long endTime = System.currentTimeMillis();
        log.info(RUN_TIME + (endTime - startTime) + "ms");
        return BaseResponse.success(schedule);
    }

}
