package com.tormeria.wisdommedical.service;

import com.tormeria.his.pojo.vo.schedule.items.GetScheduleResItems;
import com.tormeria.wisdommedical.exception.ScheduleException;
import com.tormeria.wisdommedical.pojo.vo.GetDoctorScheduleVoReq;
import com.tormeria.wisdommedical.pojo.vo.GetDoctorScheduleVoRes;
import com.tormeria.wisdommedical.pojo.vo.GetScheduleVoReq;
import com.tormeria.wisdommedical.pojo.vo.GetScheduleVoRes;

import java.util.List;

/**
 * @Description 获取排班相关接口
 */
public interface ScheduleService {
    /**
     * 获取出诊排班
     * @param getScheduleVoReq
     * @return
     * @throws ScheduleException
     */
    List<GetScheduleVoRes> getSchedule(GetScheduleVoReq getScheduleVoReq) throws ScheduleException;
    /**
     * 根据医生编码获取排班
     * @param getDoctorScheduleVoReq
     * @return
     * @throws ScheduleException
     */
    GetDoctorScheduleVoRes getDoctorSchedule(GetDoctorScheduleVoReq getDoctorScheduleVoReq) throws ScheduleException;

    /**
     * 组装生成时间段
     * @param response
     */
    void buildScheduleTimeArrangeItems(List<GetScheduleResItems> response, GetScheduleVoReq getScheduleVoReq);
}
