/*
 * Carries a bill query's time range and optional operator, and Lombok adds a builder and both
 * constructors.
 */
package com.tormeria.wisdommedical.pojo.vo.reqvo;

import io.swagger.annotations.ApiModelProperty;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class QueryBillVoReq {

    /**
     * Both bounds are plain strings, and this class checks no format.
     */
    @ApiModelProperty(value = "开始时间", required = true)
    private  String StartTime;

    @ApiModelProperty(value = "截止时间", required = true)
    private  String EndTime;

    @ApiModelProperty(value = "操作员/收银员" ,required = false)
    private String operator;

}
