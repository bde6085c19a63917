/*
 * Result of a Wap payment order: the link plus the merchant and order numbers it belongs to.
 */
package com.tormeria.wisdommedical.model;

import lombok.Data;

/**
 * 返回参数
 *
 */
@Data
public class PaymentWappayRes {

    private String payUrl;              //:支付链接
    private String merchatNo;           //:商户号
    private String merchatOrderNo;      //:下单流水号
}
