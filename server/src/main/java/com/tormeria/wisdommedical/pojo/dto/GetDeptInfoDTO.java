/*
 * Holds a department's code, name and address plus a hospital code as plain strings with no
 * validation constraints; @Data generates getters, setters, equals, hashCode and toString.
 */
package com.tormeria.wisdommedical.pojo.dto;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

@Data
@ApiModel("更新科室信息")
public class GetDeptInfoDTO {

    @ApiModelProperty("科室编码")
    private String deptCode;

    @ApiModelProperty("科室名称")
    private String deptName;

    @ApiModelProperty("科室地址")
    private String deptAddress;

    @ApiModelProperty("医院code")
    private String hospitalCode;

}
