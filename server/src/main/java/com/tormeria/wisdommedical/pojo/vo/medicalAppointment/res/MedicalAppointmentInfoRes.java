/*
 * Wraps one page of order rows with print count and amount totals, both held as strings, plus
 * paging counters; Lombok @Data supplies accessors.
 */
package com.tormeria.wisdommedical.pojo.vo.medicalAppointment.res;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

import java.util.List;

@Data
@Api("订单列表集合")
public class MedicalAppointmentInfoRes {


    @ApiModelProperty(value = "订单列表记录")
    private List<MedicalAppointmentInfoListRes> resList;


    @ApiModelProperty(value = "复印总数")
    private String printTotal;

    @ApiModelProperty(value = "复印总金额")
    private String printPayPayAmountTotal;

    /**
     * The long paging fields read as 0 when never set.
     */
    @ApiModelProperty(value = "总数")
    private long total;

    @ApiModelProperty(value = "当前页")
    private long current;

    @ApiModelProperty(value = "每页显示条数")
    private long size;

    @ApiModelProperty(value = "总页数")
    private long pages;
}
