/*
 * Filters for looking up doctors to register with: registration level, date, department and
 * contract unit, each kept as a string.
 */
package com.tormeria.wisdommedical.pojo.vo;

import io.swagger.annotations.ApiModelProperty;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class RequestRegDoctVo {

    @ApiModelProperty("挂号级别")

    private  String typeCodeList;

    /**
     * The date is plain text, so its format is not checked here.
     */
    @ApiModelProperty("日期")
    private String date ;
    @ApiModelProperty("科室编号")
    private String deptCode;

    @ApiModelProperty("合同单位编码 01 自费")
    private String pactCode;
}
