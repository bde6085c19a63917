/*
 * Declares department lookups: department lists for an organ code and hospital area, keyword
 * search, saving and deleting recent search keywords, register levels and a department's doctor
 * schedules.
 */
package com.tormeria.wisdommedical.service;

import com.tormeria.wisdommedical.exception.AppointmentException;
import com.tormeria.wisdommedical.pojo.dto.RequestRegDoctDTO;
import com.tormeria.wisdommedical.pojo.vo.GetDeptListVoRes;
import com.tormeria.wisdommedical.pojo.vo.GetScheduleVoRes;
import com.tormeria.wisdommedical.pojo.vo.HospitalDeptVo;
import com.tormeria.wisdommedical.pojo.vo.ReponseRegLvVo;

import java.util.List;

/**
 * 获取科室服务
 *
 */
public interface DepartmentService {


    /**
     * This overload also takes userId; the two-argument form below leaves it out.
     */
    List<GetDeptListVoRes> getDeptList(String userId, String organCode,String hospitalAreaCode) throws AppointmentException;

    List<GetDeptListVoRes> getDeptList(String organCode,String hospitalAreaCode) throws AppointmentException;

    /**
     * All four search-record methods declare AppointmentException, while registerLevel and
     * getDeptDoctor declare none.
     */
    void saveSearchRecord(String userId, String organCode, String keyword) throws AppointmentException;

    List<HospitalDeptVo> searchDept(String keyword, String organCode,String hospitalAreaCode) throws AppointmentException;

    List<String> getRecentSearchDeptList(String hospitalAreaCode, String organCode) throws AppointmentException;

    void deleteOneSearchRecord(String hospitalAreaCode, String organCode, String content) throws AppointmentException;

    void deleteAllSearchRecords(String hospitalAreaCode, String organCode) throws AppointmentException;

    /**
     * Takes no arguments, so its result cannot vary by organ or hospital area.
     */
    ReponseRegLvVo registerLevel();

    List<GetScheduleVoRes> getDeptDoctor(RequestRegDoctDTO requestRegDoctDTO);
}
