/*
 * Holds the hospital code for a hospital configuration lookup; when Bean Validation runs, a null,
 * empty or whitespace-only code is rejected.
 */
package com.tormeria.wisdommedical.vo;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

import javax.validation.constraints.NotBlank;

@ApiModel(value = "获取医院配置")
@Data
public class GetHospitalConfigVo {

    @NotBlank(message = "医院code不能为空")
    @ApiModelProperty(value = "医院code", required = true)
    private String organCode;


}
