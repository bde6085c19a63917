/*
 * Holds the organization ID and department code of a request; validation rejects either one when
 * it is blank.
 */
package com.tormeria.wisdommedical.pojo.vo;

import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

import javax.validation.constraints.NotBlank;

/**
 * 接口请求参数
 */
@Data
public class ScheduleDoctorVoReq {
    /**
     * NotBlank fails on null, empty or whitespace-only text and reports the given message.
     */
    @NotBlank(message = "机构id不能为空")
    @ApiModelProperty(value = "机构id")
    private String organId;

    @NotBlank(message = "科室code不能为空")
    @ApiModelProperty(value = "科室code")
    private String deptCode;

}
