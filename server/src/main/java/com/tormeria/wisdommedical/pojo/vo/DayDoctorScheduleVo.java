/*
 * Wraps one list of ScheduleBaseInfoVo, null until set.
 */
package com.tormeria.wisdommedical.pojo.vo;

import lombok.Data;
import java.util.List;

@Data
public class DayDoctorScheduleVo {
    private List<ScheduleBaseInfoVo> scheduleBaseInfoVoList;
}
