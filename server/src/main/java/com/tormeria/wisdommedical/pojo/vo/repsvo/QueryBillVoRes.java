/*
 * Response shape for one bill or transaction query, carrying status, channel, order and refund
 * identifiers. The total, refunded and received amounts are BigDecimal so money keeps exact
 * decimal scale, while every other field, including the business time, is a plain string.
 */
package com.tormeria.wisdommedical.pojo.vo.repsvo;

import io.swagger.annotations.ApiModelProperty;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

import java.math.BigDecimal;

/**
 * Lombok derives accessors from the capitalised field names, so Status yields getStatus and
 * setStatus, and the all-args constructor takes the fields in declaration order.
 */
@Data
@ToString
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class QueryBillVoRes {
    /**
     * 状态
     */
    @ApiModelProperty("状态")
    private String Status;
    /**
     * 状态说明
     */
    @ApiModelProperty("状态说明")
    private String StatusMsg;
    /**
     * 订单类型
     */
    private String OrderType;
    private String Caller;
    /**
     * 支付渠道
     */
    private String PayChannel;
    /**
     * 支付渠道明细
     */
    private String PayWay;
    /**
     * 业务类型
     */
    private String BusType;
    /**
     * 用户的标识
     */
    private String PayerId;
    /**
     * 操作人工号
     */
    private String Operator;
    /**
     * 订单标题
     */
    private String OrderTitle;
    /**
     * 第三方流水
     */
    private String PayNo;
    /**
     * 商户订单号
     */
    private String OrderNo;
    /**
     * 交易退款第三方号
     */
    private String RefundNo;
    /**
     * 交易退款号
     */
    private String RefundOrderNo;
    /**
     * 总金额
     */
    private BigDecimal TotalFee;
    /**
     * 退款金额
     */
    private BigDecimal RefundFee;
    /**
     * 实收金额
     */
    private BigDecimal ReturnFee;
    /**
     * 交易时间
     */
    private String BusTime;

}
