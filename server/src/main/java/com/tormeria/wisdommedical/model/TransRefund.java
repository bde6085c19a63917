/*
 * Holds refund request parameters as strings, including the amount, and Lombok generates the
 * accessors.
 */
package com.tormeria.wisdommedical.model;

import lombok.Data;
import lombok.ToString;

/**
 * 退款参数
 **/
@Data
@ToString
public class TransRefund {
    private String merchatNo;//商户号
    private String orderNo;//原始订单号
    private String merchatRefundNo;//商户退款流水号
    private String refundAmt;//退款金额
}
