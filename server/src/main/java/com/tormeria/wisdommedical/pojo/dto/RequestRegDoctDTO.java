/*
 * Holds four string query parameters documented for Swagger: registration level, date, department
 * code and contract unit code. Lombok supplies accessors, value equality, toString, a builder, a
 * no-argument constructor and an all-fields constructor that takes the fields in declaration
 * order.
 */
package com.tormeria.wisdommedical.pojo.dto;

import io.swagger.annotations.ApiModelProperty;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@ToString
public class RequestRegDoctDTO {

    /**
     * 挂号级别
     */
    @ApiModelProperty("挂号级别")
    private String typeCodeList;

    /**
     * 日期
     */
    @ApiModelProperty("日期")
    private String date;

    /**
     * 科室编号
     */
    @ApiModelProperty("科室编号")
    private String deptCode;

    /**
     * 合同单位编码 01 自费
     */
    @ApiModelProperty("合同单位编码 01 自费")
    private String pactCode;

}
