/*
 * Holds one refund record: merchant order and refund numbers, trade number, paid amount, channel
 * and refund time.
 */
package com.tormeria.wisdommedical.pojo.vo.reqvo;

import lombok.Data;

import java.math.BigDecimal;
import java.sql.Timestamp;

@Data
public class PayRefundOrder {

    /**
     * 商户订单号
     */
    private String orderNo;

    /**
     *  商户退款单号
     */
    private String refundOrderNo;

    /**
     * Unset primitive ints read as 0, not null.
     */
    private int type;

    private int number;

    /**
     *  交易订单号
     */
    private String dealTradeNo;

    /**
     *  支付金额
     */
    private BigDecimal totalAmount;

    /**
     *  支付渠道
     */
    private String payChannel;

    /**
     *  退款日期
     */
    private Timestamp refundTime;
}
