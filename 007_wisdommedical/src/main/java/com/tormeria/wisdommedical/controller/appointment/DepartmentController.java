/*
 * Serves department lists under api/v1/dept by delegating to DepartmentService. Both handlers wrap
 * the service result in a success response. Any exception is logged and its message returned as
 * the error text.
 */
package com.tormeria.wisdommedical.controller.appointment;

import com.tormeria.framework.response.BaseResponse;
import com.tormeria.wisdommedical.pojo.vo.GetDeptListVoRes;
import com.tormeria.wisdommedical.pojo.vo.HospitalDeptVo;
import com.tormeria.wisdommedical.service.DepartmentService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 科室
 */
@RestController
@Api(tags = "科室api")
@RequestMapping("api/v1/dept")
public class DepartmentController {


    private static final Logger log = LoggerFactory.getLogger(DepartmentController.class);

    @Autowired
    private DepartmentService departmentService;


    @ApiOperation(value = "获取排班科室号类", notes = "获取排班科室号类")
    @GetMapping("/getDeptList")
    public BaseResponse<List<GetDeptListVoRes>> getDeptList( String hl,String date) {
        try {
            // Only a missing hl (null) selects the no-argument lookup, and date is then ignored.
            // An empty string is not null, so hl= still goes to the two-argument overload.
            if(null==hl){
                List<GetDeptListVoRes> deptList = departmentService.getDeptList();
                return BaseResponse.success(deptList);
            }

            List<GetDeptListVoRes> deptList = departmentService.getDeptList(hl,date);
            return BaseResponse.success(deptList);

        } catch (Exception e) {
            log.error("获取排班科室出错信息为{}", e);
            return BaseResponse.error(e.getMessage());
        }
    }




    @ApiOperation(value = "获取医院排班科室（实时获取）", notes = "获取排班科室(实时获取)")
    @GetMapping("/getHospDeptList")
    public BaseResponse<List<HospitalDeptVo>> getHospDeptList( String branchCode,String date) {
        try {

            // branchCode and date are passed through unchecked and may be null when the query
            // omits them.
            List<HospitalDeptVo> deptList = departmentService.getHospDeptList(branchCode,date);
            return BaseResponse.success(deptList);
        } catch (Exception e) {
            log.error("获取排班科室出错信息为{}", e);
            return BaseResponse.error(e.getMessage());
        }
    }





}
