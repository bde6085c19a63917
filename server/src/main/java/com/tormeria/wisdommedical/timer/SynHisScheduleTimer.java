/*
 * Runs the daily HIS synchronization of departments, doctors and schedules for the configured
 * organ code as a Spring scheduled job inside one transaction.
 */
package com.tormeria.wisdommedical.timer;

import com.tormeria.wisdommedical.common.constant.ProPropertiesConstant;
import com.tormeria.wisdommedical.exception.SyncHisScheduleException;
import com.tormeria.wisdommedical.service.SynchroHisService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Component
public class SynHisScheduleTimer {

    @Autowired
    private SynchroHisService synchroHisService;

    @Autowired
    private ProPropertiesConstant propertiesConstant;

    /**
     * 同步His数据定时器
     * <p>
     *     每天04:05执行1次，同步本院7天内的his科室、医生、排班
     *
     */
    @Scheduled(cron = "0 05 04 ? * *")
    @Transactional(propagation = Propagation.REQUIRED, rollbackFor = Exception.class)
    public void SynHisTasks() throws SyncHisScheduleException {
        // The organ code is read from configuration on each run; a SyncHisScheduleException or any
        // other exception propagates, and rollbackFor = Exception.class rolls back the whole sync.
        synchroHisService.syncDocSchedule(propertiesConstant.getOrganCode());
    }

}
