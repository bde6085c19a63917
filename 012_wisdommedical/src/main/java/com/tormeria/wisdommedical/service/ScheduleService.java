/*
 * Declares the schedule queries: the schedule list for a request, the nucleic-acid test schedule,
 * and department doctor information.
 */
package com.tormeria.wisdommedical.service;

import com.tormeria.his.model.nucleic.NucleicAcidScheduleRes;
import com.tormeria.his.model.nucleic.NucleicAcidScheduleVO;
import com.tormeria.his.model.schedule.GetDeptDoctorInfoReqVO;
import com.tormeria.his.model.schedule.GetDeptDoctorInfoResVO;
import com.tormeria.wisdommedical.exception.ScheduleException;
import com.tormeria.wisdommedical.pojo.vo.GetScheduleVoReq;
import com.tormeria.wisdommedical.pojo.vo.GetScheduleVoRes;

import java.util.List;

/**
 * Only getSchedule declares the checked ScheduleException; the other two report problems through
 * their return values or unchecked exceptions.
 */
public interface ScheduleService {
     /**
      * 查询排班列表
     * @param getScheduleVoReq
     * @return
     */
    List<GetScheduleVoRes> getSchedule(GetScheduleVoReq getScheduleVoReq) throws ScheduleException;

    /**
     * 核酸检测排班
     * @param nucleicAcidScheduleVO
     * @return
     */
    NucleicAcidScheduleRes GetNucleicAcidSchedule(NucleicAcidScheduleVO nucleicAcidScheduleVO);



    /**
     * Uses HIS model types for both the request and the result, and declares no checked exception.
     */
    GetDeptDoctorInfoResVO getDeptDoctorInfo(GetDeptDoctorInfoReqVO getDeptDoctorInfoReqVO);
}
