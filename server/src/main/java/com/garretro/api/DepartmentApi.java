package com.garretro.api;

import com.garretro.api.pojo.base.dto.OrganCodeReq;
import com.garretro.api.pojo.base.dto.OrganIdReq;
import com.garretro.api.pojo.base.dto.dept.FetchAdvisoryDeptReq;
import com.garretro.api.pojo.base.dto.dept.SynHisDeptReq;
import com.garretro.api.pojo.base.entity.DepartmentEntity;
import com.garretro.api.pojo.base.vo.FetchAdvisoryDeptRes;
import com.garretro.api.pojo.base.vo.doctor.OrganDeptInfoVO;
import com.tormeria.framework.response.BaseResponse;

import io.swagger.annotations.ApiOperation;

import java.util.List;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;

/**
 * 科室信息源接口
 **/
@RequestMapping(value = "/department")
public interface DepartmentApi {
    /**
     * 查询热门科室
     *
     * @param organCodeReq
     * @return
     */
    @ApiOperation(value = "查询热门科室", notes = "查询热门科室")
    @RequestMapping(value = "/queryPopDept", method = {RequestMethod.POST})
    BaseResponse<List<DepartmentEntity>> findPopByOrganCode(@RequestBody OrganCodeReq organCodeReq);

    /**
     * 医院的科室列表
     *
     * @param organIdReq
     * @return
     */
    @ApiOperation(value = "医院科室列表", notes = "根据医院查出所有科室列表")
    @RequestMapping(value = "/listAllOrganDept", method = {RequestMethod.POST})
    BaseResponse<List<DepartmentEntity>> listAllOrganDept(@RequestBody OrganIdReq organIdReq);

    /**
     * 获取在线咨询（门诊）首页科室列表
     *
     * @param fetchAdvisoryDeptReq
     * @return
     */
    @ApiOperation(value = "获取在线咨询（门诊）首页科室列表", notes = "根据机构查询")
    @RequestMapping(value = "/fetchAdvisoryDept", method = {RequestMethod.POST})
    BaseResponse<List<FetchAdvisoryDeptRes>> fetchAdvisoryDept(@RequestBody FetchAdvisoryDeptReq fetchAdvisoryDeptReq);

    /**
     * 医院科室列表
     * 一级科室和医院详细科室
     *
     * @param organIdReq
     * @return
     */
    @ApiOperation(value = "医院科室列表(一级科室和医院详细科室)", notes = "根据医院查出所有科室列表")
    @RequestMapping(value = "/department/listOrganDept", method = {RequestMethod.POST})
    BaseResponse<List<OrganDeptInfoVO>> listOrganDept(@RequestBody OrganIdReq organIdReq);

    /**
     * 医院科室列表
     * 一级科室和医院详细科室
     *
     * @return
     */
    @ApiOperation(value = "医院科室列表(一级科室和医院详细科室)", notes = "根据appCode查出所有科室列表")
    @RequestMapping(value = "/department/listOrganDeptV2", method = {RequestMethod.POST})
    BaseResponse<List<OrganDeptInfoVO>> listOrganDeptNew(@RequestBody OrganIdReq organIdReq);
    /**
     *  同步his科室code到医院科室
     * @param synHisDeptReq
     * @return
     */
    @ApiOperation(value = "同步his科室code到医院科室", notes = "根据医院名称同步")
    @PostMapping(value = "/synchronizeHisDeptInfo")
    BaseResponse<Object> synchronizeHisDeptInfo(@RequestBody SynHisDeptReq synHisDeptReq);

    /**
     * @MethodName getHotDepartmentList
     * @Description 查询医院热门儿科科室集合
     * @Param [organId]
     * @Return com.tormeria.framework.response.BaseResponse<java.util.List < com.garretro.api.pojo.base.entity.DepartmentEntity>>
     */
    @GetMapping(value = "/getHotDepartmentList")
    @ApiOperation("查询医院热门儿科科室集合")
    BaseResponse<List<DepartmentEntity>> getHotDepartmentList(
            @RequestParam(value = "organId") Long organId);

}
