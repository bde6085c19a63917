/*
 * Describes one bookable time slot of a doctor's schedule: level, session, start and end time, fee
 * and remaining slots.
 */
package com.tormeria.wisdommedical.pojo.vo;

import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

@Data
public class TimeFrameItemVo {
    /**
     * The required flag only marks the field in generated API docs; nothing here enforces it.
     */
    @ApiModelProperty(value = "号源级别名称  副教授、教授、一级专家、二级专家", required = true)
    private String scheduleLevelName;
    @ApiModelProperty(value = "医生出诊时段 1上午 2下午 3全天 4夜间门诊", required = true)
    private String admTimeRange;
    @ApiModelProperty(value = "医生出诊开始时间", required = true)
    private String startTime;
    @ApiModelProperty(value = "医生出诊结束时间", required = true)
    private String endTime;
    /**
     * The fee is stored as text, so any arithmetic needs parsing first.
     */
    @ApiModelProperty(value = "挂号费用", required = true)
    private String regFee;
    /**
     * Boxed Integer, so an unset count is null rather than zero.
     */
    @ApiModelProperty(value = "余号数", required = true)
    private Integer regAvailable;
}
