/*
 * Carries a refund request: the payment order number, the refund amount as a String, a refund
 * serial number and an optional cancel type.
 */
package com.tormeria.wisdommedical.pojo.vo;

import lombok.Data;

import javax.validation.constraints.NotNull;

@Data
public class YBRefundVoReq {

    /**
     * 支付订单号
     */
    @NotNull(message = "支付订单号")
    private String sysAppointmentId;
    /**
     * 退款金额
     */
    @NotNull(message = "退款金额不能为空")
    private String cashRefundFee;
    /**
     * 退款流水号
     */
    @NotNull(message = "退款流水号不能为空")
    private String hospOutRefundNo;
    /**
     * 取消类型
     */
    private Integer type;

}
