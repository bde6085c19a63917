/*
 * Refund request naming a system appointment order and its type, either registration or outpatient
 * payment.
 */
package com.tormeria.wisdommedical.pojo.vo;

import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

import javax.validation.constraints.NotNull;

@Data
public class LimitationRefundReqVo {

    @ApiModelProperty("预约唯一ID(本系统产生)")
    @NotNull(message = "订单号不能为空")
    private String sysAppointmentId;

    @ApiModelProperty("1.挂号, 2.门诊缴费")
    @NotNull(message = "退款订单类型不能为空")
    private String orderType;
}
