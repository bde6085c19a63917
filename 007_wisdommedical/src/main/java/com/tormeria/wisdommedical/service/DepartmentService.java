package com.tormeria.wisdommedical.service;

import com.tormeria.wisdommedical.exception.AppointmentException;
import com.tormeria.wisdommedical.pojo.vo.GetDeptListVoRes;
import com.tormeria.wisdommedical.pojo.vo.HospitalDeptVo;

import java.util.List;

/**
 * @description : DepartmentService
 **/
public interface DepartmentService {
    /**
     * 获取科室列表信息
     *
     * @return 所有科室
     * @throws Exception 接口异常
     */
    List<GetDeptListVoRes> getDeptList() throws Exception;

    /**
     * 获取科室列表
     * @param hospitalCode
     * @param id
     * @return
     * @throws Exception
     */
    List<GetDeptListVoRes> getDeptList(String hospitalCode,String id) throws Exception;

    /**
     * 保存搜索记录
     *
     * @param userId
     * @param sysNo
     * @param deptName
     * @throws AppointmentException
     */
    void saveSearchRecord(String userId, String sysNo, String deptName) throws AppointmentException;

    /**
     * 搜索科室
     *
     * @param userId
     * @param sysNo
     * @param deptName
     * @return
     * @throws AppointmentException
     */
    List<HospitalDeptVo> searchDept(String userId, String sysNo, String deptName) throws AppointmentException;

    /**
     * 获取最近搜索记录
     *
     * @param userId
     * @param sysNo
     * @return
     * @throws AppointmentException
     */
    List<String> getRecentSearchDeptList(String userId, String sysNo) throws AppointmentException;

    /**
     * 删除一条搜索记录
     *
     * @param userId
     * @param sysNo
     * @param deptName
     * @throws AppointmentException
     */
    void deleteOneSearchRecord(String userId, String sysNo, String deptName) throws AppointmentException;

    /**
     * 删除最近的所有搜索记录
     *
     * @param userId
     * @param sysNo
     * @throws AppointmentException
     */
    void deleteAllSearchRecords(String userId, String sysNo) throws AppointmentException;

    /**
     * 获取科室列表
     *
     * @param hospCode
     * @param parentId
     * @return
     */
    List<HospitalDeptVo> getHospDeptList(String hospCode, String parentId);
}
