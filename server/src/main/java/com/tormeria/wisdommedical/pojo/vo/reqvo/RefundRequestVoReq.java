/*
 * Request body naming the order, refund order and amounts of a refund; Lombok's @Data generates
 * its accessors, equals, hashCode and toString.
 */
package com.tormeria.wisdommedical.pojo.vo.reqvo;

import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

import java.math.BigDecimal;

@Data
public class RefundRequestVoReq {

    /**
     * The required flags only mark fields in the Swagger API docs; nothing in this class enforces
     * them.
     */
    @ApiModelProperty(value = "支付单号", required = false)
    private String payNo;

    @ApiModelProperty(value = "商户订单号(商户系统内部订单号，要求32个字符内（最少20个字符）)", required = true)
    private String orderNo;

    @ApiModelProperty(value = "商户退款订单号", required = true)
    private String RefundOrderNo;

    @ApiModelProperty(value = "订单总金额", required = false)
    private BigDecimal TotalFee;

    /**
     * BigDecimal keeps decimal money amounts exact.
     */
    @ApiModelProperty(value = "退款金额 ", required = true)
    private BigDecimal RefundFee;

    @ApiModelProperty(value = "操作员/收银员", required = false)
    private String operator;

}
