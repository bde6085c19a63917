/*
 * Declares per-hospital jobs that sync schedules, departments and doctors from the HIS. Every job
 * declares SyncHisScheduleException.
 */
package com.tormeria.wisdommedical.service;

import com.tormeria.wisdommedical.exception.SyncHisScheduleException;

/**
 * @Description 同步医院接口
 */
public interface SynchroHisService {

    /**
     * 同步排班接口
     * @param hosCode
     */
    void syncDocSchedule(String hosCode) throws SyncHisScheduleException;

    /**
     * Variant of syncDocSchedule bounded by startDate and endDate Strings.
     */
    void syncMissDocSchedule(String hosCode,String startDate,String endDate) throws SyncHisScheduleException;

    /**
     * Takes only hosCode, like syncDocSchedule.
     */
    void syncDeptInfo(String hosCode) throws SyncHisScheduleException;

    /**
     * Also takes only hosCode.
     */
    void syncDoctorInfo(String hosCode) throws SyncHisScheduleException;
}
