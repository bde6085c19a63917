/*
 * Input for querying a payment order's status. Once bean validation runs, a blank order number or
 * a null business type is rejected with the given messages.
 */
package com.tormeria.wisdommedical.pojo.vo;

import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;

@Data
public class WxPayOrderStatusVo{

    @ApiModelProperty("订单号")
    @NotBlank(message = "订单号必填")
    private String outTradeNo;

    /**
     * 12 ⻔诊缴费
     * 14 住院充值
     */
    @ApiModelProperty("12 ⻔诊缴费; 14 住院充值")
    @NotNull(message = "业务类型必填")
    private Integer businessType;

}
