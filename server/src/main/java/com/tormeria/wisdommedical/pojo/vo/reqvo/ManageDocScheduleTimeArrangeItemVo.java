/*
 * Describes one time slot of an outpatient doctor's schedule, with its source schedule id and
 * ticket counts.
 */
package com.tormeria.wisdommedical.pojo.vo.reqvo;

import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

/**
 * 门诊医生时段排班信息
 */
@Data
public class ManageDocScheduleTimeArrangeItemVo {
    @ApiModelProperty("his排班id")
    private String scheduleId;

    /**
     * Kept as a string code: 1 morning, 2 afternoon, 3 whole day, 4 evening clinic.
     */
    @ApiModelProperty("医生出诊时段 1上午 2下午 3全天 4夜间门诊")
    private String admTimeArrange;

    @ApiModelProperty("时段开始时间")
    private String startTime;

    @ApiModelProperty("时段结束时间")
    private String endTime;

    /**
     * Both counts are Integer, so either can be null when unset.
     */
    @ApiModelProperty("总号数")
    private Integer totalCount;

    @ApiModelProperty("余号数")
    private Integer regAvailable;
}
