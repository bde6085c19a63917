/*
 * Request body carrying one appointment ID, which @NotBlank rejects when null, empty or
 * whitespace-only.
 */
package com.tormeria.wisdommedical.pojo.vo;

import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

import javax.validation.constraints.NotBlank;

@Data
public class HealthBackReqVo {

    @ApiModelProperty(value = "预约ID")
    @NotBlank(message = "预约ID不能为空")
    private String appointmentId;

}
