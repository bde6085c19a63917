/*
 * One time segment of a doctor's schedule; unlike ScheduleResItems, available here is a String, so
 * numeric checks must parse it.
 */
package com.tormeria.wisdommedical.pojo.bdqueryvo;

import lombok.Data;

/**
 * 信号源: 医生某排班的一个时段
 */
@Data
public class SourceInformation {
    private String scheduleId;
    /**
     * 排班日期 yyyy-MM-dd
     */
    private String scheduleDate;
    private String timeRange;
    private String startTime;
    private String endTime;
    /**
     * 挂号费 + 诊疗费
     */
    private String regFee;
    /**
     * 剩余号数
     */
    private String available;
}
