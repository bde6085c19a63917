package com.tormeria.wisdommedical.pojo.YB;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;
import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

/**
 * 支付宝退款返回参数
 */
@ApiModel(description = "支付宝退款返回参数")
@Getter
@Setter
@ToString
@EqualsAndHashCode
@AllArgsConstructor
@NoArgsConstructor
public class AliPayRefuntResponse {

    /**
     * 支付宝交易号
     */
    @ApiModelProperty(value = "支付宝交易号")
    private String tradeNo;
    /**
     * 商户订单号
     */
    @ApiModelProperty(value = "商户订单号")
    private String outTradeNo;
    /**
     * 本笔退款对应的退款请求号
     */
    @ApiModelProperty(value = "本笔退款对应的退款请求号")
    private String outRequestNo;
    /**
     * 本次退款请求，对应的退款金额
     */
    @ApiModelProperty(value = "本次退款请求，对应的退款金额")
    private String refundAmount;
    /**
     * REFUND_PROCESSING 退款处理中；REFUND_SUCCESS 退款处理成功；REFUND_FAIL 退款失败
     */
    @ApiModelProperty(value = "REFUND_PROCESSING 退款处理中；REFUND_SUCCESS 退款处理成功；REFUND_FAIL 退款失败")
    private String refundStatus;

}
