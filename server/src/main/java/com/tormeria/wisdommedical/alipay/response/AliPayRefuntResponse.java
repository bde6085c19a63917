/*
 * Holds an Alipay refund reply as five string fields; Lombok's all-args constructor takes them in
 * declaration order, so reordering the fields changes its parameter order.
 */
package com.tormeria.wisdommedical.alipay.response;

import io.swagger.annotations.ApiModel;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@ApiModel(description = "支付宝退款返回参数")
@Data
@AllArgsConstructor
@NoArgsConstructor
public class AliPayRefuntResponse {

    @io.swagger.annotations.ApiModelProperty("支付宝交易号")
    private String tradeNo;

    @io.swagger.annotations.ApiModelProperty("商户订单号")
    private String outTradeNo;

    @io.swagger.annotations.ApiModelProperty("本笔退款对应的退款请求号")
    private String outRequestNo;

    @io.swagger.annotations.ApiModelProperty("本次退款请求，对应的退款金额")
    private String refundAmount;

    /**
     * A plain String, not an enum, so values beyond the three listed are kept as received.
     */
    @io.swagger.annotations.ApiModelProperty("REFUND_PROCESSING 退款处理中；REFUND_SUCCESS 退款处理成功；REFUND_FAIL 退款失败")
    private String refundStatus;
}
