package com.tormeria.wisdommedical.service;

import com.tormeria.wisdommedical.exception.AppointmentException;
import com.tormeria.wisdommedical.pojo.vo.GetDeptListVoRes;
import com.tormeria.wisdommedical.pojo.vo.GetHisDeptItemRes;
import com.tormeria.wisdommedical.pojo.vo.HospitalDeptVo;

import java.util.List;

/**
 * @Description 科室相关服务
 */
public interface DepartmentService {
    /**
     * 获取科室列表
     * @param hospitalCode
     * @param departmentType
     * @param patientId
     * @return
     * @throws AppointmentException
     */
    List<GetDeptListVoRes> getDeptList(String hospitalCode, String departmentType,String patientId) throws AppointmentException;

    /**
     * 新版获取科室列表
     * @param hospitalCode
     * @param departmentType
     * @return List<GetDeptListVoRes>科室列表集合
     * @throws AppointmentException
     */
    List<GetDeptListVoRes> getDeptList(String hospitalCode, String departmentType) throws AppointmentException;

    /**
     * 获取HIS科室列表
     * @param hospitalCode
     * @param departmentType
     * @return
     * @throws AppointmentException
     */
    List<GetHisDeptItemRes> getHisDeptList(String hospitalCode, String departmentType) throws AppointmentException;

    /**
     * 保存搜索历史记录
     * @param hospitalCode
     * @param userId
     * @param searchName
     * @throws AppointmentException
     */
    void saveSearchRecord(String hospitalCode, String userId, String searchName) throws AppointmentException;

    /**
     * 搜索科室
     * @param hospitalCode
     * @param name
     * @param areaCode
     * @param userId
     * @return
     */
    List<HospitalDeptVo> searchDept(String hospitalCode, String name, String areaCode, String userId) throws AppointmentException;

    /**
     * 查询最近查询记录
     * @param hospitalCode
     * @param userId
     * @return
     * @throws AppointmentException
     */
    List<String> getRecentSearchDeptList(String hospitalCode, String userId) throws AppointmentException;

    /**
     * 删除单条搜索记录
     * @param hospitalCode
     * @param userId
     * @param searchName
     * @throws AppointmentException
     */
    void deleteOneSearchRecord(String hospitalCode, String userId, String searchName) throws AppointmentException;

    /**
     * 清空所有搜索记录
     * @param hospitalCode
     * @param userId
     * @throws AppointmentException
     */
    void deleteAllSearchRecords(String hospitalCode, String userId) throws AppointmentException;
}
