/*
 * Carries a refund request's amount, refund serial number and original order number, all as plain
 * strings.
 */
package com.tormeria.wisdommedical.pojo.icbc;

import lombok.Data;

/**
 * Lombok generates the getters, setters, equals, hashCode and toString for these fields.
 */
@Data
public class IcbcRequestRefundOrderVo {

    /**
     * 退款金额
     */
    private String refundAmount;

    /**
     * 流水单号
     * 退款外部流水号（格式：C+退款日期+商户号后5位+流水号）
     */
    private String outTrxSerialNo;

    /**
     * 商户订单编号
     * 原交易的订单编号
     */
    private String outTradeNo;
}
