/*
 * Paged admin appointment-list response that adds summary counts to PageResult's page data.
 */
package com.tormeria.wisdommedical.pojo.vo.hospappoint;

import com.tormeria.framework.page.PageResult;

import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

@Data
public class AdminGetHospitalAppointmentListRespVo extends PageResult {

    /**
     * Integer here stays null when unset, while the int counts below default to 0.
     */
    @ApiModelProperty(value = "订单总数")
    private Integer totalCount;

    @ApiModelProperty(value = "已预约数")
    private int isAppointCount;

    @ApiModelProperty(value = "取消预约数")
    private int cancelCount;

    @ApiModelProperty(value = "预约失败数")
    private int failCount;
}
