/*
 * Refund request body whose constraints are checked by Bean Validation when a caller validates it;
 * Lombok @Data generates accessors, equals and hashCode.
 */
package com.tormeria.wisdommedical.pojo.vo;

import io.swagger.annotations.ApiModelProperty;

import java.math.BigDecimal;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;

import lombok.Data;

@Data
public class RequestRefundOrderVoReq {
    @NotNull(message = "支付渠道不能为空")
    @ApiModelProperty("支付渠道")
    private String payChannel;

    /**
     * NotBlank also rejects empty or whitespace-only codes, whereas the NotNull fields accept an
     * empty string.
     */
    @NotBlank(message = "商户编码不能为空")
    @ApiModelProperty("商户编码")
    private String mchCode;

    /**
     * Neither order number is constrained, so both may be null when validation passes.
     */
    @ApiModelProperty("商户订单号")
    private String outTradeNo;

    @ApiModelProperty("平台订单号")
    private String dealTradeNo;

    @NotNull(message = "商户订单总金额不能为空")
    @ApiModelProperty("商户订单总金额")
    private BigDecimal totalAmount;

    @NotNull(message = "商户退款金额不能为空")
    @ApiModelProperty("商户退款金额")
    private BigDecimal refundAmount;

    @NotNull(message = "签名不能为空")
    @ApiModelProperty("签名")
    private String sign;

    @NotNull(message = "随机字符串不能为空")
    @ApiModelProperty("随机字符串")
    private String nonceStr;

    @NotNull(message = "退款回调地址不能为空")
    @ApiModelProperty("退款回调地址")
    private String refundNotifyUrl;
    @NotNull(message = "应用code不能为空")
    @ApiModelProperty("应用code")
    private String applyCode;
}
