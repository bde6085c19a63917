package com.tormeria.wisdommedical.service;

import com.tormeria.framework.response.BaseResponse;
import com.tormeria.wisdommedical.model.HospitalDeptEntity;
import com.tormeria.wisdommedical.pojo.vo.hospappoint.AddHospitalDeptReqVo;
import com.tormeria.wisdommedical.pojo.vo.hospappoint.DeleteHospitalDeptReqVo;
import com.tormeria.wisdommedical.pojo.vo.hospappoint.UpOrDownDeptReqVo;

import java.util.List;

/**
 * @description : HospitalDeptService
 **/
public interface HospitalDeptService {

    /**
     * 添加科室
     */
    BaseResponse<String> addDept(AddHospitalDeptReqVo addHospitalDeptReqVo);

    /**
     * 删除科室
     */
    BaseResponse<String> deleteDept(DeleteHospitalDeptReqVo deleteHospitalDeptReqVo);

    /**
     *  科室的上下架操作
     */
    BaseResponse<String> upAndDownDept(UpOrDownDeptReqVo upOrDownDeptReqVo);

    /**
     * administrator to get list DepartmentList
     */
    BaseResponse<List<HospitalDeptEntity>> selectDeptListToAdmin();

    /**
     * patient to get list DepartmentList
     */
    BaseResponse<List<HospitalDeptEntity>> selectDeptListToPatient();

}
