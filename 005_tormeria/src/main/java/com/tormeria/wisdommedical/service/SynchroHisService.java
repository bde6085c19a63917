package com.tormeria.wisdommedical.service;

import com.tormeria.wisdommedical.exception.SyncHisScheduleException;

/**
 * Schedule sync is keyed by hospital code, while department and doctor sync are keyed by tenant
 * id. Every method is void and reports failure only through SyncHisScheduleException.
 */
public interface SynchroHisService {
    /**
     * 同步排班
     *
     * @param hospitalCode 医院编号
     * @throws SyncHisScheduleException
     */
    public void syncDocSchedule(String hospitalCode)throws SyncHisScheduleException;

    /**
     * 同步医院没有排班的医生排班
     * @param hospitalCode 医院编号
     * @param deptCode 科室编号
     * @param doctorCode 医生编号
     * @throws SyncHisScheduleException
     */
    public void syncMissDocSchedule(String hospitalCode, String deptCode, String doctorCode)throws SyncHisScheduleException;

    /**
     * 自定义同步
     *
     * @param tenantId 租户id
     * @throws SyncHisScheduleException
     */
    public void syncDeptInfo(String tenantId)throws SyncHisScheduleException;

    /**
     * 自定义同步
     *
     * @param tenantId 租户id
     * @throws SyncHisScheduleException
     */
    public void syncDoctorInfo(String tenantId)throws SyncHisScheduleException;

    /**
     * 同步科室编码
     * @param tenantId   tenantId
     * @throws SyncHisScheduleException
     */
    public void syncDeptCoedAndDoctorInfo(String tenantId)throws SyncHisScheduleException;
}
