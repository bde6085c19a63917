package com.tormeria.wisdommedical.service;

import com.tormeria.wisdommedical.exception.ScheduleException;
import com.tormeria.wisdommedical.pojo.vo.GetDoctorScheduleVoReq;
import com.tormeria.wisdommedical.pojo.vo.GetDoctorScheduleVoRes;
import com.tormeria.wisdommedical.pojo.vo.GetNewDoctorScheduleVoReq;
import com.tormeria.wisdommedical.pojo.vo.GetNewDoctorScheduleVoRes;
import com.tormeria.wisdommedical.pojo.vo.GetScheduleVoReq;
import com.tormeria.wisdommedical.pojo.vo.GetScheduleVoRes;
import com.tormeria.wisdommedical.pojo.vo.repsvo.ScheduleStatusResVO;
import com.tormeria.wisdommedical.pojo.vo.reqvo.TimeArrangeVoReq;

import his.pojo.vo.schedule.TimeArrangeRes;

import java.text.ParseException;
import java.util.List;

/**
 * @Description 排班信息服务
 */
public interface ScheduleService {
    /**
     * 获取号源信息
     * @param getScheduleVoReq
     * @return
     * @throws ScheduleException
     */
    List<GetScheduleVoRes> getSchedule(GetScheduleVoReq getScheduleVoReq) throws ScheduleException;

    /**
     * 获取医生排班信息（包括排班时间段，挂号费用信息等）
     * @param getDoctorScheduleVoReq
     * @return
     * @throws ScheduleException
     */
    GetDoctorScheduleVoRes getDoctorSchedule(GetDoctorScheduleVoReq getDoctorScheduleVoReq) throws ScheduleException;

    /**
     * 获取某一科室的排班状态信息（包括排班时间段，预约状态等信息）
     * @param getScheduleVoReq
     * @return
     * @throws ScheduleException
     */
    List<ScheduleStatusResVO> getScheduleStatus(GetScheduleVoReq getScheduleVoReq) throws ScheduleException;
    /**
     * 新版获取某一科室的排班状态信息（包括排班时间段，预约状态等信息）
     * @param getNewDoctorScheduleVoReq
     * @return
     * @throws ScheduleException
     */
    List<GetNewDoctorScheduleVoRes> getNewDoctorSchedule(GetNewDoctorScheduleVoReq getNewDoctorScheduleVoReq) throws ScheduleException, ParseException;
    /**
     * 获取排班号源及分时详情
     * @param timeArrangeVoReq
     * @return
     */
    TimeArrangeRes getScheduleTimeArrange(TimeArrangeVoReq timeArrangeVoReq);
}
