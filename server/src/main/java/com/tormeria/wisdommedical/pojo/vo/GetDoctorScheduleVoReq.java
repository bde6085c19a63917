/*
 * Query for one doctor's schedule over a date range, naming department, doctor, channel and
 * hospital by code and id; every field is @NotBlank, so Bean Validation rejects a null, empty or
 * whitespace-only value with its message when the object is validated.
 */
package com.tormeria.wisdommedical.pojo.vo;

import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

import javax.validation.constraints.NotBlank;

/**
 * 获取医生排号
 */
@Data
public class GetDoctorScheduleVoReq {
    /**
     * Both dates are plain strings, so neither their format nor whether the start precedes the end
     * is checked here.
     */
    @NotBlank(message = "开始日期不能为空")
    @ApiModelProperty(value = "开始日期")
    private String startDate;
    @NotBlank(message = "结束日期不能为空")
    @ApiModelProperty(value = "结束日期")
    private String endDate;
    @NotBlank(message = "医院科室code不能为空")
    @ApiModelProperty(value = "医院科室code")
    private String deptCode;
    @NotBlank(message = "医生code不能为空")
    @ApiModelProperty(value = "医生code")
    private String doctorCode;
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
