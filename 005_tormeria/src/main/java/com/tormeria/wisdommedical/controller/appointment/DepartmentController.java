/*
 * Serves department data under api/v1/dept by delegating to DepartmentService. One handler returns
 * the registration levels as the service's own response object, without the BaseResponse wrapper.
 * The other lists the departments that have schedules for an organization and a user, and turns
 * AppointmentException into an error response. Both endpoints are marked @DisableAuthConfig.
 */
package com.tormeria.wisdommedical.controller.appointment;

import com.tormeria.framework.response.BaseResponse;
import com.tormeria.wisdommedical.common.constant.ProPropertiesConstant;
import com.tormeria.wisdommedical.config.DisableAuthConfig;
import com.tormeria.wisdommedical.exception.AppointmentException;
import com.tormeria.wisdommedical.mapper.DeptRecordMapper;
import com.tormeria.wisdommedical.pojo.vo.GetDeptListVoRes;
import com.tormeria.wisdommedical.pojo.vo.ReponseRegLvVo;
import com.tormeria.wisdommedical.service.DepartmentService;
import com.tormeria.wisdommedical.util.GetDoctorInfoUtil;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * @Description: 科室相关接口
 */
@RestController
@Api(tags = "科室api")
@RequestMapping("api/v1/dept")
public class DepartmentController {

    private static final Logger log = LoggerFactory.getLogger(DepartmentController.class);

    @Autowired
    private DepartmentService departmentService;

    @Autowired
    private DeptRecordMapper deptRecordMapper;

    @Autowired
    private ProPropertiesConstant proPropertiesConstant;

    @Autowired
    private GetDoctorInfoUtil getDoctorInfoUtil;

    /**
     * 获取挂号级别
     */
    @DisableAuthConfig
    @GetMapping("/register/level")
    @ApiOperation("获取挂号级别")
    public ReponseRegLvVo registerLevel() {
        // The service's ReponseRegLvVo is returned as is, so clients of this endpoint get a
        // different response shape from the BaseResponse-wrapped endpoints.
        return departmentService.registerLevel();
    }

    /**
     * @Description 获取排班科室
     */
    @DisableAuthConfig
    @ApiOperation(value = "获取排班科室", notes = "获取排班科室")
    @GetMapping("/getDeptList")
    public BaseResponse<List<GetDeptListVoRes>> getDeptList(@RequestParam("organCode") String organCode, @RequestParam("userId") String userId) {
        List<GetDeptListVoRes> getDeptListVoResList = null;
        try {
            // Both parameters are required by @RequestParam, so Spring rejects a request missing
            // either one before this method runs. Service failures surface as the
            // AppointmentException message.
            getDeptListVoResList = departmentService.getDeptList(organCode, userId);
        } catch (AppointmentException e) {
            return BaseResponse.error(e.getMessage());
        }
        return BaseResponse.success(getDeptListVoResList);
    }
}
