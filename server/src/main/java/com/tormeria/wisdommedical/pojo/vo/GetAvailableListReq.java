/*
 * Carries a patient's credential number and name as a request; Lombok @Data supplies accessors,
 * and bean validation rejects either field when null or blank.
 */
package com.tormeria.wisdommedical.pojo.vo;

import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

import javax.validation.constraints.NotBlank;

@Data
public class GetAvailableListReq {

    /**
     * 证件号, 为空时cardNo不能为空
     */
    @NotBlank(message="医院编码不能为空")
    @ApiModelProperty(value = "证件号, 为空时cardNo不能为空")
    private String credNo;
    /**
     * 患者姓名
     */
    @NotBlank(message="v不能为空")
    @ApiModelProperty(value = "患者姓名")
    private String patientName;
}
