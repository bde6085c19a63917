package com.tormeria.wisdommedical.service;

import com.tormeria.wisdommedical.exception.AppointmentException;
import com.tormeria.wisdommedical.pojo.vo.GetDeptListVoRes;
import com.tormeria.wisdommedical.pojo.vo.HospitalDeptVo;

import java.util.List;

/**
 * description 医院科室 Service
 *
 */
public interface DepartmentService {

    /**
     * @description 获取当前开放预约医院科室列表.
     * @param outGuid : 医院ID
     * @return GetDeptListVoRes
     */
    List<GetDeptListVoRes> getDeptList(String outGuid);

    /**
     * 保存用户的科室搜索记录
     * @param userId 患者唯一标识
     * @param deptName 搜索的科室名称
     */
    void saveSearchRecord(String userId,String outGuid,String deptName) throws AppointmentException;


    /**
     * 关键字搜索医院科室信息
     * @param outGuid 医院id
     * @param deptName  输入的关键字
     */
    List<HospitalDeptVo> searchDept(String createdBy, String outGuid, String deptName) throws AppointmentException;

    /**
     * 返回用户最近搜索的科室记录
     */
    List<String> getRecentSearchDeptList(String userId,String outGuid) throws AppointmentException;


    /**
     * Uses the same userId and outGuid pair as saveSearchRecord and getRecentSearchDeptList.
     */
    void  deleteOneSearchRecord(String userId,String outGuid,String dept) throws AppointmentException;

    /**
     * The parameters are named createdBy and hospitalId here. In the same positions, the other
     * search-record methods take userId and outGuid.
     */
    void deleteAllSearchRecords(String createdBy, String hospitalId) throws AppointmentException;
}
