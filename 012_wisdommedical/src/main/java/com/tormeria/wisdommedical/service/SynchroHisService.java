/*
 * Declares jobs that pull doctor schedules and departments from the HIS. The schedule syncs run
 * per administrative department code, and the department sync runs per hospital code and returns
 * the items it fetched.
 */
package com.tormeria.wisdommedical.service;

import com.tormeria.his.model.schedule.items.GetDeptScheduleResItems;
import com.tormeria.wisdommedical.exception.SyncHisScheduleException;

import java.util.List;

public interface SynchroHisService {

    /**
     * 同步his排班
     *
     * @param adminDeptCode
     * @throws SyncHisScheduleException
     */
    void syncDocSchedule(String adminDeptCode) throws SyncHisScheduleException;

    /**
     * Works like syncDocSchedule but is bounded by start and end date strings, whose format this
     * interface does not fix.
     */
    void syncMissDocSchedule(String adminDeptCode, String startDate, String endDate) throws SyncHisScheduleException;

    /**
     * 同步排班
     *
     * @throws SyncHisScheduleException
     */
    void syncSchedule(String adminDeptCode) throws SyncHisScheduleException;


    /**
     * 获取医院科室
     *
     * @param hospitalCode
     * @return
     * @throws SyncHisScheduleException
     */
    List<GetDeptScheduleResItems> syncDept(String hospitalCode) throws SyncHisScheduleException;
}
