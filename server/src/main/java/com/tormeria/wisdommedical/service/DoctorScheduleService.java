package com.tormeria.wisdommedical.service;

import com.tormeria.wisdommedical.exception.DoctorScheduleException;
import com.tormeria.wisdommedical.pojo.vo.DocScheduleByDeptVoRes;

import java.util.List;

/**
 * description: 排班信息 Service接口层.
 *
 */
public interface DoctorScheduleService {

    /**
     * 通过科室Code/医院Code 获取排班信息
     */
    List<DocScheduleByDeptVoRes> getDoctorScheduleVoRes(String code, String appNo) throws DoctorScheduleException;

}
