/*
 * Wraps one page of order rows with summed amounts and paging counts; Lombok @Data supplies the
 * accessors.
 */
package com.tormeria.wisdommedical.pojo.vo.medicalappoint.res;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

import java.util.List;

@Api("订单列表集合")
@Data
public class MedicalAppointmentInfoRes {

    @ApiModelProperty("订单列表记录")
    private List<MedicalAppointmentInfoListRes> resList;

    @ApiModelProperty("复印总数")
    private String printTotal;

    @ApiModelProperty("订单总金额")
    private String orderPayAmountTotal;

    @ApiModelProperty("快递总金额")
    private String expressPayAmountTotal;

    @ApiModelProperty("复印金额")
    private String copyPayAmountTotal;

    /**
     * These counts are primitive longs, so unset values read as 0 rather than null, unlike the
     * string totals above.
     */
    @ApiModelProperty("总数")
    private long total;

    @ApiModelProperty("当前页")
    private long current;

    @ApiModelProperty("每页显示条数")
    private long size;

    @ApiModelProperty("总页数")
    private long pages;

}
