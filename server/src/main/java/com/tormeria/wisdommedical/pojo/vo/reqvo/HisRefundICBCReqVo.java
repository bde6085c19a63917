/*
 * Request body for a refund carrying an order id, an amount and a business type, with Lombok @Data
 * supplying the accessors.
 */
package com.tormeria.wisdommedical.pojo.vo.reqvo;

import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

@Data
public class HisRefundICBCReqVo {
    @ApiModelProperty("系统订单号 示例医自己的")
    private String sysAppointmentId;

    /**
     * The amount is kept as text, and this class does no parsing or range check on it.
     */
    @ApiModelProperty("退款金额")
    private String  refundAmount;

    /**
     * Because this is a boxed Integer, an omitted value stays null rather than 0.
     */
    @ApiModelProperty("退款业务 1.挂号, 2.缴费")
    private Integer refundType;
}
