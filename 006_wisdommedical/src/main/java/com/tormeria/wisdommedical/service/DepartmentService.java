/*
 * Declares department-dictionary operations. These cover department listing with or without
 * hl/date/organId filters and keyword search over one hospital's departments. They also cover
 * per-user search history, saved, read and deleted by hospital code and user id, and
 * registration-type lookup by hospital code.
 */
package com.tormeria.wisdommedical.service;

import com.tormeria.wisdommedical.exception.AppointmentException;
import com.tormeria.wisdommedical.pojo.vo.GetDeptListVoRes;
import com.tormeria.wisdommedical.pojo.vo.HospitalDeptVo;
import com.tormeria.wisdommedical.pojo.vo.repsvo.QueryRegistrationTypeResVo;

import java.util.List;

/**
 * @Description 科室字典
 */
public interface DepartmentService {


    /**
     * No-argument overload; the one below narrows the list by hl, date and organId.
     */
    List<GetDeptListVoRes> getDeptList() throws Exception;
    /**
     * 查询科室列表
     *
     */
    List<GetDeptListVoRes> getDeptList(String hl, String date,String organId) throws Exception;

    /**
     * 保存医院科室搜索历史
     *
     */
    void saveSearchRecord(String organCode, String userId, String keyword) throws AppointmentException;

    /**
     * 查询医院科室列表
     */
    public List<HospitalDeptVo> searchDept(String organCode, String userId,String key) throws AppointmentException;

    /**
     * 获取医院科室搜索历史
     */
    List<String> getRecentSearchDeptList(String hospCode, String userId) throws AppointmentException;

    /**
     * 删除医院科室单个搜索历史
     */
    void deleteOneSearchRecord(String organCode, String userId, String keyword) throws AppointmentException;

    /**
     * 删除医院全部科室搜索历史
     */
    void deleteAllSearchRecords(String organCode, String userId) throws AppointmentException;


    /**
     * Registration types for one hospital code; unlike the search and history methods, it declares
     * no checked exception.
     */
    List<QueryRegistrationTypeResVo> getRegistrationType(String hospCode);
}
