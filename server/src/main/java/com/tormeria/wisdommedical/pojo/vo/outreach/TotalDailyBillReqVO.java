/*
 * Carries a start and end date, both required non-blank plain strings with no format check, for a
 * daily bill total query.
 */
package com.tormeria.wisdommedical.pojo.vo.outreach;

import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

import javax.validation.constraints.NotBlank;

@Data
public class TotalDailyBillReqVO {

    @ApiModelProperty(value = "开始时间",required = true)
    @NotBlank
    private String bgDate;

    @ApiModelProperty(value = "结束时间",required = true)
    @NotBlank
    private String edDate;

}
