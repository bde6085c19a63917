/*
 * One schedule slot in snake_case names; total and available are boxed Integer counts, so either
 * may be null.
 */
package com.tormeria.wisdommedical.pojo.bdqueryvo;

import lombok.Data;

/**
 * 医生排班号源的一条排班
 */
@Data
public class ScheduleResItems {
    private String schedule_id;
    /**
     * 排班日期 yyyy-MM-dd
     */
    private String schedule_date;
    private String time_range;
    private String level;
    /**
     * 挂号费 + 诊疗费
     */
    private String fee;
    private Integer total;
    private Integer available;
}
