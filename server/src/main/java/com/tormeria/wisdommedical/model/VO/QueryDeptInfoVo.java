/*
 * Carries department, booking-date, channel and hospital fields; the last three must be non-blank
 * when Bean Validation checks the object.
 */
package com.tormeria.wisdommedical.model.VO;

import io.swagger.annotations.ApiModelProperty;

import lombok.Data;

import javax.validation.constraints.NotBlank;

@Data
public class QueryDeptInfoVo {
    @ApiModelProperty(name = "科室id,查询全部科室AAAA")
    private String deptCode;

    @ApiModelProperty(name = "排班科室时间 2016/3/10 2:42:00")
    private String bookingDate;

    /**
     * Null, empty or whitespace-only values fail validation with this message.
     */
    @NotBlank(message = "渠道名称不能为空")
    @ApiModelProperty(value = "渠道名称")
    private String channelName;

    @NotBlank(message = "医院code不能为空")
    @ApiModelProperty(value = "医院code")
    private String organCode;

    @NotBlank(message = "医院Id不能为空")
    @ApiModelProperty(value = "医院Id")
    private String organId;

}
