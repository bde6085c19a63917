/*
 * Exposes doctor listing and doctor ordering under /api/v1/doctorSort, backed by
 * DoctorInformationService injected through a setter. The two listing handlers catch every
 * exception, log its message and answer with a fixed generic error text, so the client never sees
 * the cause. The update handler checks its id and sort arguments before handing off, and returns
 * the service's own BaseResponse unchanged.
 */
package com.tormeria.wisdommedical.controller.appointment;

import cn.hutool.core.util.StrUtil;

import com.tormeria.framework.response.BaseResponse;
import com.tormeria.wisdommedical.model.DoctorInformationEntity;
import com.tormeria.wisdommedical.pojo.vo.GetScheduleVoRes;
import com.tormeria.wisdommedical.service.DoctorInformationService;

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

//医生排序

@RestController
@Api(tags = "医生排序")
@RequestMapping(value = "/api/v1/doctorSort")
public class DoctorInformationController {
    private static final Logger log = LoggerFactory.getLogger(DoctorInformationController.class);

    private DoctorInformationService doctorInformationService;

    @Autowired
    public void setDoctorInformationService(DoctorInformationService doctorInformationService) {
        this.doctorInformationService = doctorInformationService;
    }

    @ApiOperation(value = "根据二级科室code  获取旗下所有医生",notes = "保定")
    @GetMapping("/queryDeptInfo")
    public BaseResponse getDoctorList(@RequestParam("deptCode") String deptCode, @RequestParam("docCode") String docCode){
        try{
            // deptCode and docCode are both required request parameters and are passed as given;
            // how docCode narrows the list is decided by the service.
            List<DoctorInformationEntity> doctorList=doctorInformationService.getDoctorList(deptCode,docCode);
            return BaseResponse.success(doctorList);
        }catch (Exception e){
            // Only e.getMessage() is logged, not the stack trace, and the client always gets the
            // same fixed error text whatever failed.
            log.error("获取科室出现严重错误 错误信息为 - >{}", e.getMessage());
            return BaseResponse.error("获取科室出错");
        }
    }

    /**
     * 根据医生主键修改医生排序字段
     * @param id sort
     * @return
     */
    @ApiOperation(value = "根据医生主键修改医生排序信息",notes = "保定")
    @GetMapping("/updateDoctor")
    public BaseResponse UpdateDoctorSortByDocCode(@RequestParam("id")String id, @RequestParam("sort") Integer sort, @RequestParam("deptCode")String deptCode){
        // isBlankIfStr is true for null and for a string that is empty or only whitespace, so an
        // id of "  " is rejected here even though Spring accepted the parameter.
        if (StrUtil.isBlankIfStr(id)) {
            return BaseResponse.error("医生id不能为空");
        }
        // sort is an Integer rather than a string, so isBlankIfStr is true only when it is null;
        // any number, including 0 or a negative value, passes.
        if (StrUtil.isBlankIfStr(sort)) {
            return BaseResponse.error("排序数字不能为空");
        }
        // deptCode gets no check here; the service's BaseResponse, success or error, is returned
        // directly without wrapping.
        return doctorInformationService.UpdateDoctorSortByDocCode(id,sort,deptCode);
    }

    @ApiOperation(value = "根据二级科室code 和院区 获取旗下所有医生",notes = "保定")
    @GetMapping("/getDoctorByCourtyardCodeList")
    public BaseResponse<List<GetScheduleVoRes>> getDoctorByCourtyardCodeList(@RequestParam("deptCode") String deptCode,
                                                                             @RequestParam("courtyardCode")String courtyardCode){
        try{
            // Error handling matches getDoctorList; the service returns GetScheduleVoRes items for
            // the given department and courtyard codes.
            List<GetScheduleVoRes> doctorList=doctorInformationService.getDoctorByCourtyardCodeList(deptCode,courtyardCode);
            return BaseResponse.success(doctorList);
        }catch (Exception e){
            log.error("获取科室出现严重错误 错误信息为 - >{}", e.getMessage());
            return BaseResponse.error("获取科室出错");
        }
    }
}
