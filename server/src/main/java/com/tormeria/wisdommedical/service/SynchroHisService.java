/*
 * Declares the HIS synchronization calls for a hospital area: schedules, departments, and a
 * catch-up for one department and user. Every call may throw SyncHisScheduleException.
 */
package com.tormeria.wisdommedical.service;

import com.tormeria.his.pojo.vo.schedule.items.GetDeptScheduleResItems;
import com.tormeria.wisdommedical.exception.SyncHisScheduleException;

import java.util.List;

/**
 * 描述： 同步HIS的科室和排班
 *
 * @ClassName SynchroHisService
 **/
public interface SynchroHisService {

    void syncDocSchedule(String hospitalAreaCode) throws SyncHisScheduleException;

    void syncMissDocSchedule(String hospitalCode, String hospitalDeptCode, String userId) throws SyncHisScheduleException;

    void syncSchedule(String hospitalAreaCode) throws SyncHisScheduleException;
    /**
     * This is the only call that returns data: the department schedule items it obtained.
     */
    List<GetDeptScheduleResItems> syncDept(String hospitalAreaCode) throws SyncHisScheduleException;


}
