/*
 * Carries one day's schedule availability for API responses, with Swagger metadata marking each
 * field required.
 */
package com.tormeria.wisdommedical.pojo.vo.repsvo;

import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

/**
* @description: 排班状态
*/
@Data
public class ScheduleStatusResVO {

    @ApiModelProperty(value = "日期",required = true)
    private String admDate;

    /**
     * Status is text, so callers compare against the strings "1" and "-1", not numbers.
     */
    @ApiModelProperty(value = "状态 1有号 -1无号",required = true)
    private String status;

    @ApiModelProperty(value = "显示日期",required = true)
    private String viewDate;

    @ApiModelProperty(value = "星期",required = true)
    private String week;

}
