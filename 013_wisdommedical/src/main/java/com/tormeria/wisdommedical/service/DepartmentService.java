/*
 * Declares department lookup for a hospital and area, plus a per-patient history of department
 * search words that can be saved, listed and deleted singly or all at once.
 */
package com.tormeria.wisdommedical.service;

import com.tormeria.wisdommedical.exception.AppointmentException;
import com.tormeria.wisdommedical.pojo.vo.GetDeptListVoRes;
import com.tormeria.wisdommedical.pojo.vo.HospitalDeptVo;

import java.util.List;

/**
 * @Description 获取院区科室相关接口
 */
public interface DepartmentService {

    /**
     * 获取院区科室列表
     * @param hosCode
     * @param hosAreaCode
     * @param deptName
     * @return
     */
    List<GetDeptListVoRes> getDeptList(String hosCode, String hosAreaCode, String deptName) throws AppointmentException;

    /**
     * Overload of getDeptList without the deptName filter, with the same return type and declared
     * exception.
     */
    List<GetDeptListVoRes> getDeptList(String hosCode, String hosAreaCode) throws AppointmentException;

    /**
     * 保存用户搜索记录
     * @param hosCode
     * @param patientId
     * @param searchWord
     */
    void saveSearchRecord(String hosCode, String patientId, String searchWord) throws AppointmentException;

    /**
     * 搜索科室
     * @param hosAreaCode
     * @param deptName
     * @return
     */
    List<HospitalDeptVo> searchDept(String hosCode, String hosAreaCode, String deptName) throws AppointmentException;

    /**
     * Returns plain search-word strings rather than HospitalDeptVo. patientId comes before hosCode
     * here, the reverse of saveSearchRecord, and both are Strings, so a swapped call still
     * compiles.
     */
    List<String> getRecentSearchDeptList(String patientId, String hosCode) throws AppointmentException;

    /**
     * A single history entry is named by its deptName string, not by an id.
     */
    void deleteOneSearchRecord(String patientId, String hosCode, String deptName) throws AppointmentException;

    /**
     * Uses the same patientId-then-hosCode order as getRecentSearchDeptList.
     */
    void deleteAllSearchRecords(String patientId, String hosCode) throws AppointmentException;
}
