/*
 * Spring REST controller for department lookups under api/v1/dept. Five endpoints pass their query
 * parameters to DepartmentService and wrap the result in BaseResponse: the scheduling department
 * list, department search, and reading and deleting a user's recent search keywords. An
 * AppointmentException from the service becomes BaseResponse.error carrying the exception's
 * message. The sync endpoint works differently: it reads department records for the configured
 * organ code through DeptRecordMapper and sends each one out through GetDoctorInfoUtil. The
 * injected beans are the only state the endpoints share.
 */
package com.tormeria.wisdommedical.controller.appointment;

import com.garretro.api.pojo.base.dto.dept.SynHisDeptReq;
import com.tormeria.framework.response.BaseResponse;
import com.tormeria.wisdommedical.common.constant.ProPropertiesConstant;
import com.tormeria.wisdommedical.exception.AppointmentException;
import com.tormeria.wisdommedical.mapper.DeptRecordMapper;
import com.tormeria.wisdommedical.model.DeptRecordEntity;
import com.tormeria.wisdommedical.pojo.vo.GetDeptListVoRes;
import com.tormeria.wisdommedical.pojo.vo.HospitalDeptVo;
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

    @ApiOperation(value = "获取排班科室", notes = "获取排班科室")
    @GetMapping("/getDeptList")
    public BaseResponse<List<GetDeptListVoRes>> getDeptList(@RequestParam(value = "organCode",required = false) String organCode,
                                      @RequestParam("userId") String userId,
                                      @RequestParam("organId") String organId) {
        // Stays null only when an exception path returns or throws first, so success always
        // carries the service's list.
        List<GetDeptListVoRes> getDeptListVoResList = null;
        try {
            getDeptListVoResList = departmentService.getDeptList(organCode,userId);
        } catch (AppointmentException e) {
            return BaseResponse.error(e.getMessage());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return BaseResponse.success(getDeptListVoResList);
    }

    @ApiOperation(value = "同步科室信息", notes = "同步科室信息")
    @GetMapping("/synchronizeHisDeptInfo")
    public BaseResponse synchronizeHisDeptInfo() {
        // The hospital code comes from configuration rather than from a request parameter, so
        // every call syncs the same set of records.
        List<DeptRecordEntity> departmentEntityList = deptRecordMapper.selectListByHospitalCode(proPropertiesConstant.getOrganCode());



        // Records are sent one request at a time, in list order. Each response is only logged, so
        // the endpoint returns success even if some calls report errors. An empty list makes no
        // calls and still returns success.
        departmentEntityList.forEach(departmentEntity -> {

            // A fresh request object is built for each record so that one record's fields never
            // carry over to the next.
            SynHisDeptReq synHisDeptReq = new SynHisDeptReq();
            synHisDeptReq.setDeptCode(departmentEntity.getDeptCode());
            synHisDeptReq.setDeptName(departmentEntity.getDeptName());
            synHisDeptReq.setOrganId(661);
            BaseResponse<?> baseResponse = getDoctorInfoUtil.getSynchronizeHisDeptInfo(synHisDeptReq);
            log.error(baseResponse.toString());
        });


        return BaseResponse.success();
    }

    @ApiOperation(value = "搜索科室", notes = "搜索二级科室")
    @GetMapping("/searchDept")
    public BaseResponse<List<HospitalDeptVo> > searchDept(@RequestParam("organCode") String organCode,
                                                          @RequestParam("userId") String userId,
                                                          @RequestParam("searchKey") String key) {
        List<HospitalDeptVo>  hospitalDeptVoList = null;
        try {
            hospitalDeptVoList = departmentService.searchDept(organCode, userId, key);
        } catch (AppointmentException e) {
            return BaseResponse.error(e.getMessage());
        }
        return BaseResponse.success(hospitalDeptVoList);
    }

    @ApiOperation(value = "获取历史搜索记录", notes = "获取历史搜索记录")
    @GetMapping("/getRecentSearchDeptList")
    public BaseResponse<List<String>> getRecentSearchDeptList(@RequestParam("organCode") String organCode,
                                                            @RequestParam("userId") String userId) {
        List<String> keywordList = null;
        try {
            keywordList = departmentService.getRecentSearchDeptList(organCode, userId);
        } catch (AppointmentException e) {
            return BaseResponse.error(e.getMessage());
        }
        return BaseResponse.success(keywordList);
    }

    @ApiOperation(value = "删除单个历史记录", notes = "删除单个历史记录")
    @GetMapping("/deleteOneSearchRecord")
    public BaseResponse deleteOneSearchRecord(@RequestParam("organCode") String organCode,
                                              @RequestParam("userId") String userId,
                                              @RequestParam("keyword") String deptCode) {
        try {
            departmentService.deleteOneSearchRecord(organCode, userId, deptCode);
        } catch (AppointmentException e) {
            return BaseResponse.error(e.getMessage());
        }
        return BaseResponse.success();
    }

    @ApiOperation(value = "删除全部历史记录", notes = "删除全部历史记录")
    @GetMapping("/deleteSearchRecord")
    public BaseResponse deleteAllSearchRecords(@RequestParam("organCode") String organCode,
                                               @RequestParam("userId") String userId) {
        try {
            departmentService.deleteAllSearchRecords(organCode, userId);
        } catch (AppointmentException e) {
            return BaseResponse.error(e.getMessage());
        }
        return BaseResponse.success();
    }
}
