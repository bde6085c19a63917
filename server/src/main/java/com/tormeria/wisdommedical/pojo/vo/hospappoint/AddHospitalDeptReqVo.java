/*
 * Both fields carry Swagger required flags and @NotBlank. Only @NotBlank rejects null or blank
 * values, and only when the request is validated, for example through @Valid.
 */
package com.tormeria.wisdommedical.pojo.vo.hospappoint;

import io.swagger.annotations.ApiModelProperty;
import javax.validation.constraints.NotBlank;
import lombok.Data;

/**
 * 添加住院预约科室req对象
 */
@Data
public class AddHospitalDeptReqVo {
    @ApiModelProperty(value = "科室code", required = true)
    @NotBlank(message = "科室code不能为空")
    private String deptCode;

    @ApiModelProperty(value = "科室名称", required = true)
    @NotBlank(message = "科室名称不能为空")
    private String deptName;
}
