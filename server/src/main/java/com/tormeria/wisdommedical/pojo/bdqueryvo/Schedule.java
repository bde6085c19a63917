package com.tormeria.wisdommedical.pojo.bdqueryvo;

import lombok.Data;

/**
 * 科室排班: 有号源的医生排班
 */
@Data
public class Schedule {
    private String doctorCode;
    private String doctorName;
    /**
     * 排班日期 yyyy-MM-dd
     */
    private String scheduleDate;
    /**
     * 时段 上午/下午/全天/晚上
     */
    private String timeRange;
    /**
     * 挂号费 + 诊疗费
     */
    private String regFee;
    private Integer availableCount;
}
