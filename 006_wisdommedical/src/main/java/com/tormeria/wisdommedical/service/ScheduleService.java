package com.tormeria.wisdommedical.service;

import com.tormeria.framework.response.BaseResponse;
import com.tormeria.his.model.nucleic.NucleicAcidScheduleRes;
import com.tormeria.his.model.nucleic.NucleicAcidScheduleVO;
import com.tormeria.his.model.schedule.GetDeptDoctorInfoReqVO;
import com.tormeria.his.model.schedule.GetDeptDoctorInfoResVO;
import com.tormeria.his.model.schedule.items.ScheduleDetailItem;
import com.tormeria.wisdommedical.exception.ScheduleException;
import com.tormeria.wisdommedical.pojo.vo.GetScheduleVoReq;
import com.tormeria.wisdommedical.pojo.vo.GetScheduleVoRes;

import java.util.List;

/**
 * @Description 排班信息
 */
public interface ScheduleService {

    /**
     * 查询科室医生可用号源列表
     * @param getScheduleVoReq
     * @return
     */
    List<GetScheduleVoRes> getSchedule(GetScheduleVoReq getScheduleVoReq) throws ScheduleException;


    /**
     * 查询排班信息
     * @param platformDeptId
     * @param platformDoctorId
     * @param vDate
     * @return
     */
    BaseResponse<List<ScheduleDetailItem>> getScheduleDetail(String platformDeptId, String platformDoctorId, String vDate);

    /**
     * 查询核酸排班
     * @param nucleicAcidScheduleVO
     * @return
     */
    NucleicAcidScheduleRes GetNucleicAcidSchedule(NucleicAcidScheduleVO nucleicAcidScheduleVO);

    /**
     * 查询科室医生相关信息
     * @param getDeptDoctorInfoReqVO
     * @return
     */
    GetDeptDoctorInfoResVO getDeptDoctorInfo(GetDeptDoctorInfoReqVO getDeptDoctorInfoReqVO, String hospCode);
}
