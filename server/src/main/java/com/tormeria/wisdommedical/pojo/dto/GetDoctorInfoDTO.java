/*
 * Holds a doctor's id, code, name, title code and title name plus a hospital code as plain strings
 * with no validation, so any of them may be null; @Data generates the accessors, equals, hashCode
 * and toString.
 */
package com.tormeria.wisdommedical.pojo.dto;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

@Data
@ApiModel("更新医生信息")
public class GetDoctorInfoDTO {

    @ApiModelProperty("医生id")
    private String docId;

    @ApiModelProperty("医生code")
    private String docCode;

    @ApiModelProperty("医生名称")
    private String docName;

    @ApiModelProperty("医生职称code")
    private String regTitelCode;

    @ApiModelProperty("医生职称")
    private String regTitelName;

    @ApiModelProperty("医院code")
    private String hospitalCode;

}
