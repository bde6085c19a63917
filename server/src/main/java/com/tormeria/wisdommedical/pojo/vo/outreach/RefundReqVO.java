/*
 * Carries refund request fields; Lombok @Data generates accessors, and when the request is
 * validated, blank or whitespace-only values in the annotated fields are rejected.
 */
package com.tormeria.wisdommedical.pojo.vo.outreach;

import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

import javax.validation.constraints.NotBlank;

@Data
public class RefundReqVO {

    @ApiModelProperty(value = "支付交易流水号  4200开头的号码", required = true)
    @NotBlank
    private String tradeNo;

    @ApiModelProperty(value = "退款流水号 需保证唯一性", required = true)
    @NotBlank
    private String refundSerialNo;

    /**
     * The amount is held as text, and only its presence is checked here, not its format or limit.
     */
    @ApiModelProperty(value = "退款金额  不能大于原支付金额", required = true)
    @NotBlank
    private String refundFee;

    @ApiModelProperty(value = "支付方式 微信：WECHAT 支付宝：ALIPAY", required = true)
    @NotBlank
    private String payChannel;

    @ApiModelProperty(value = "业务类型：2:住院预交金退费，3:门诊缴费退费", required = true)
    @NotBlank
    private String transType;

    /**
     * Optional, and not validated.
     */
    private String orderNo;
}
