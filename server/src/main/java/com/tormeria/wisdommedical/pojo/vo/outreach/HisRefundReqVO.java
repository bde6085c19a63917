/*
 * Request body for refunding a hospital-system transaction. Lombok @Data generates the accessors
 * and Swagger annotations document each field. Bean Validation's @NotBlank rejects null, empty or
 * whitespace-only values once the object is validated.
 */
package com.tormeria.wisdommedical.pojo.vo.outreach;

import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

import javax.validation.constraints.NotBlank;

@Data
public class HisRefundReqVO {
    @ApiModelProperty(value = "商户订单号", required = true)
    @NotBlank(message = "商户订单号不能为空")
    private String outOrderNo;
    @ApiModelProperty(value = "原交易流水号", required = true)
    @NotBlank(message = "原交易流水号不能为空")
    private String orderNo;
    @ApiModelProperty(value = "部分退费退款流水号", required = true)
    private String refundSerialNo;
    /**
     * The amount travels as text, and only its non-blank presence is checked here, not its numeric
     * format.
     */
    @ApiModelProperty(value = "退款金额", required = true)
    @NotBlank(message = "退款金额不能为空")
    private String refundFee;

    @ApiModelProperty(value = "支付方式 微信：WECHAT", required = true)
    @NotBlank
    private String payChannel;
    @ApiModelProperty(value = "交易类型：ZHJYGH：挂号，ZHJYJF：缴费，ZHJYZY预交金充值", required = true)
    @NotBlank
    private String transType;
}
