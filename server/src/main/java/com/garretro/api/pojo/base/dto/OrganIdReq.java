/*
 * Request body that adds an app code, an organ id and a department type to the fields it inherits
 * from OrganCodeReq. Lombok's @Data generates its accessors, equals, hashCode and toString.
 */
package com.garretro.api.pojo.base.dto;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

@ApiModel(value = "医院标识及科室类型入参")
@Data
public class OrganIdReq extends OrganCodeReq {
    @ApiModelProperty(value = "医院appCode")
    private String appCode;
    @ApiModelProperty(value = "医院id")
    private String organId;
    @ApiModelProperty(value = "科室类型")
    private Integer deptType;
}
