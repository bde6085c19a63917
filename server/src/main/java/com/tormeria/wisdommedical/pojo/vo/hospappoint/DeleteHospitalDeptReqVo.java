/*
 * Needs only deptCode. @NotBlank rejects null, empty or whitespace-only codes when the request is
 * validated; the Swagger required flag only documents the field.
 */
package com.tormeria.wisdommedical.pojo.vo.hospappoint;

import io.swagger.annotations.ApiModelProperty;
import javax.validation.constraints.NotBlank;
import lombok.Data;

/**
 * 删除住院预约科室req对象
 */
@Data
public class DeleteHospitalDeptReqVo {
    @ApiModelProperty(value = "科室code", required = true)
    @NotBlank(message = "科室code不能为空")
    private String deptCode;
}
