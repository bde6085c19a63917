/*
 * Declares the scheduling contract: date-status lookups, schedule lists for a request or a doctor,
 * time-slot arrangement for schedule items, and a combined schedule-and-recommendation query.
 * Callers pass VO request objects and get back either plain lists or a result wrapped in
 * BaseResponse. Methods that return lists or GetDoctorScheduleVoRes report failure through the
 * checked ScheduleException, while the BaseResponse-returning and void methods declare no checked
 * exception. The two buildScheduleTimeArrangeItems overloads return nothing, so any time-slot data
 * they produce can only reach the caller through the list they are given.
 */
package com.tormeria.wisdommedical.service;

import com.tormeria.framework.response.BaseResponse;
import com.tormeria.his.pojo.vo.schedule.items.GetScheduleResItems;
import com.tormeria.wisdommedical.exception.ScheduleException;
import com.tormeria.wisdommedical.pojo.vo.GetDoctorSchedulePackingVoReq;
import com.tormeria.wisdommedical.pojo.vo.GetDoctorScheduleVoReq;
import com.tormeria.wisdommedical.pojo.vo.GetDoctorScheduleVoRes;
import com.tormeria.wisdommedical.pojo.vo.GetScheduleVoReq;
import com.tormeria.wisdommedical.pojo.vo.GetScheduleVoRes;
import com.tormeria.wisdommedical.pojo.vo.repsvo.ScheduleAndRecommendVO;
import com.tormeria.wisdommedical.pojo.vo.repsvo.ScheduleStatusResVO;
import com.tormeria.wisdommedical.pojo.vo.reqvo.ScheduleTimeArrangeReq;

import java.util.List;

/**
 * getSchedule and getScheduleNew take the same request and return the same type, and the doc
 * comment marks the latter as the cache variant. Callers choose between them by whether cached
 * data is acceptable, since the signatures alone do not distinguish them.
 */
public interface ScheduleService {

    /**
     * 获取预约挂号日期状态
     * @param scheduleReq
     * @return
     * @throws ScheduleException
     */
    List<ScheduleStatusResVO> getScheduleStatus(GetScheduleVoReq scheduleReq) throws ScheduleException;

    /**
     * 获取排班信息
     * @param scheduleReq
     * @return
     * @throws ScheduleException
     */
    List<GetScheduleVoRes> getSchedule(GetScheduleVoReq scheduleReq) throws ScheduleException;

    /**
     * 获取排班信息(缓存使用)
     * @param scheduleReq
     * @return
     * @throws ScheduleException
     */
    List<GetScheduleVoRes> getScheduleNew(GetScheduleVoReq scheduleReq) throws ScheduleException;

    /**
     * 获取互联数据库
     * @param doctorScheduleReq
     * @return
     * @throws ScheduleException
     */
    List<GetScheduleVoRes> getNewSchedule(GetDoctorScheduleVoReq doctorScheduleReq) throws ScheduleException;

    /**
     * 获取医生排班信息
     * @param doctorScheduleReq
     * @return
     * @throws ScheduleException
     */
    GetDoctorScheduleVoRes getDoctorSchedule(GetDoctorScheduleVoReq doctorScheduleReq) throws ScheduleException;

    /**
     * 获取新医生排班信息
     * @param doctorScheduleReq
     * @return
     */
    List<GetScheduleResItems> getNewDoctorSchedule(GetDoctorScheduleVoReq doctorScheduleReq);

    /**
     * 获取排班时间段
     *
     * @param scheduleHisReqs
     * @param scheduleReq
     */
    void buildScheduleTimeArrangeItems(List<GetScheduleResItems> scheduleHisReqs, GetScheduleVoReq scheduleReq);

    /**
     * 获取排班时间段
     *
     * @param scheduleHisReqs
     */
    void buildScheduleTimeArrangeItems(List<GetScheduleResItems> scheduleHisReqs,String tenantId);


    /**
     * Takes a single arrangement request and returns one GetScheduleResItems in a BaseResponse,
     * instead of filling a list in place like the build overloads.
     * getScheduleTimeArrangeItemsByScheduleId yields the same result type keyed by organ,
     * department, doctor codes and schedule id.
     */
    BaseResponse<GetScheduleResItems> getScheduleTimeArrange(ScheduleTimeArrangeReq scheduleReq);

    /**
     * 获取排班时间段
     *
     * @param organId
     * @param deptCode
     * @param doctorCode
     * @return
     */
    BaseResponse<GetScheduleResItems> getScheduleTimeArrangeItemsByScheduleId(String organId, String deptCode, String doctorCode, String scheduleId);

    /**
     * 获取新排班信息和推荐信息
     *
     * @param packingReq
     * @return
     */
    BaseResponse<ScheduleAndRecommendVO> getNewScheduleAndRecommend(GetDoctorSchedulePackingVoReq packingReq);

}
