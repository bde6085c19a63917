package com.tormeria.wisdommedical.service;

import com.tormeria.framework.response.BaseResponse;
import com.tormeria.wisdommedical.model.HospitalDeptEntity;
import com.tormeria.wisdommedical.pojo.vo.hospappoint.AddHospitalDeptReqVo;
import com.tormeria.wisdommedical.pojo.vo.hospappoint.DeleteHospitalDeptReqVo;
import com.tormeria.wisdommedical.pojo.vo.UpOrDownDeptReqVo;

import java.util.List;

/**
 * 医院科室表 服务类
 * 科室列表
 */
public interface HospitalDeptService {

    /**
     * 添加科室.
     *
     * @param addHospitalDeptReqVo 添加科室对象
     * @return 1成功
     */
    BaseResponse<String> addDept(AddHospitalDeptReqVo addHospitalDeptReqVo);

    /**
     * 删除科室.
     *
     * @param deleteHospitalDeptReqVo 删除对象
     * @return 1成功
     */
    BaseResponse<String> deleteDept(DeleteHospitalDeptReqVo deleteHospitalDeptReqVo);

    /**
     * 科室上架或下架.
     *
     * @param upOrDownDeptReqVo 上下架对象（科室，上架/下架）
     * @return 1成功
     */
    BaseResponse<String> upAndDownDept(UpOrDownDeptReqVo upOrDownDeptReqVo);

    /**
     * 管理员端查询科室列表.
     *
     * @return
     */
    public BaseResponse<List<HospitalDeptEntity>> selectDeptListToAdmin();

    /**
     * 患者端查询科室列表.
     *
     * @return
     */
    public BaseResponse<List<HospitalDeptEntity>> selectDeptListToPatient();
}
