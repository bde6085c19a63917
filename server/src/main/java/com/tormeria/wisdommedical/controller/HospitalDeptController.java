/*
 * Routes the admission-department HTTP API under /hospitalDept to HospitalDeptService. Admins add,
 * delete, and take departments online or offline through validated POST bodies. Two GET endpoints
 * list departments, one for the admin side and one for the patient side. Each handler returns the
 * service's BaseResponse unchanged, and which departments appear on each list is decided in the
 * service.
 */
package com.tormeria.wisdommedical.controller;

import com.tormeria.framework.response.BaseResponse;
import com.tormeria.wisdommedical.model.HospitalDeptEntity;
import com.tormeria.wisdommedical.pojo.vo.hospappoint.AddHospitalDeptReqVo;
import com.tormeria.wisdommedical.pojo.vo.hospappoint.DeleteHospitalDeptReqVo;
import com.tormeria.wisdommedical.pojo.vo.UpOrDownDeptReqVo;
import com.tormeria.wisdommedical.service.HospitalDeptService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.List;

import javax.validation.Valid;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/hospitalDept")
@Api(tags = "住院预约科室API")
public class HospitalDeptController {

    @Autowired
    private HospitalDeptService hospitalDeptService;

    @PostMapping("/addDept")
    @ApiOperation("添加住院预约科室")
    public BaseResponse<String> addDept(@RequestBody @Valid AddHospitalDeptReqVo addHospitalDeptReqVo) {
        return hospitalDeptService.addDept(addHospitalDeptReqVo);
    }

    @PostMapping("/deleteDept")
    @ApiOperation("删除住院预约科室")
    public BaseResponse<String> deleteDept(@RequestBody @Valid DeleteHospitalDeptReqVo deleteHospitalDeptReqVo) {
        return hospitalDeptService.deleteDept(deleteHospitalDeptReqVo);
    }

    /**
     * One request type carries both directions, so the service reads the up-or-down choice from
     * the request instead of relying on two separate endpoints.
     */
    @PostMapping("/upAndDownDept")
    @ApiOperation("上线或下线住院预约科室")
    public BaseResponse<String> upAndDownDept(@RequestBody @Valid UpOrDownDeptReqVo upOrDownDeptReqVo) {
        return hospitalDeptService.upAndDownDept(upOrDownDeptReqVo);
    }


    @GetMapping("/selectDeptListToAdmin")
    @ApiOperation("管理端查询住院预约科室列表")
    public BaseResponse<List<HospitalDeptEntity>> selectDeptListToAdmin() {
        return hospitalDeptService.selectDeptListToAdmin();
    }

    /**
     * Takes no parameters, so the result does not depend on caller input, and its difference from
     * the admin list lies entirely in the service.
     */
    @GetMapping("/selectDeptListToPatient")
    @ApiOperation("患者端查询住院预约科室列表")
    public BaseResponse<List<HospitalDeptEntity>> selectDeptListToPatient() {
        return hospitalDeptService.selectDeptListToPatient();
    }

}
