/*
 * Returns doctor schedules for a department under /api/v1/doctor, delegating the lookup to
 * DepartmentService.getDeptDoctor. Before the call, the handler fills in a fixed department code
 * when the request has none, and it logs how long the whole lookup took. DoctorService is injected
 * but not called by the shown handler.
 */
package com.tormeria.wisdommedical.controller.appointment;

import com.tormeria.framework.response.BaseResponse;
import com.tormeria.wisdommedical.config.DisableAuthConfig;
import com.tormeria.wisdommedical.pojo.dto.RequestRegDoctDTO;
import com.tormeria.wisdommedical.pojo.vo.GetScheduleVoRes;
import com.tormeria.wisdommedical.service.DepartmentService;
import com.tormeria.wisdommedical.service.DoctorService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@Api(tags = "医生api")
@RequestMapping("/api/v1/doctor")
public class DoctorController {

    private static final Logger log = LoggerFactory.getLogger(DoctorController.class);

    @Autowired
    private DoctorService doctorService;

    @Autowired
    private DepartmentService departmentService;

    /**
     * @param requestRegDoctDTO
     * @Description 查询医生排班
     */
    @DisableAuthConfig
    @PostMapping("/getDeptDoctor")
    @ApiOperation("查询医生排班")
    public BaseResponse<List<GetScheduleVoRes>> getDeptDoctor(@RequestBody RequestRegDoctDTO requestRegDoctDTO) {
        // The timer starts before the default-code substitution, so the logged duration covers the
        // whole handler, including the service call.
        long startTime = System.currentTimeMillis();
        // StringUtils.isEmpty already returns true for null, so either condition alone sends a
        // null or empty deptCode to the default. A whitespace-only code is not empty and passes
        // through unchanged.
        if (requestRegDoctDTO.getDeptCode() == null || StringUtils.isEmpty(requestRegDoctDTO.getDeptCode())) {
            // The request DTO itself is modified, so the service sees the default code as though
            // the client had sent it.
            requestRegDoctDTO.setDeptCode("0034");
        }

        List<GetScheduleVoRes> list = departmentService.getDeptDoctor(requestRegDoctDTO);

        long endTime = System.currentTimeMillis();
        // Logs the elapsed wall-clock milliseconds at info level on every call. There is no
        // exception handling, so a failing lookup skips this log line.
        log.info("查询医生排班 ==>程序运行时间：" + (endTime - startTime) + "ms");
        return BaseResponse.success(list);
    }

}
