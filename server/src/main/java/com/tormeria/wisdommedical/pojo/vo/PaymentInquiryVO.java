/*
 * Holds the input for a payment order query: the required payment order number and an optional
 * merchant number.
 */
package com.tormeria.wisdommedical.pojo.vo;

import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

/**
 *    支付单查询接口入参实体类
 */
@Data
public class PaymentInquiryVO {

    @ApiModelProperty(value = "支付订单号", required = true)
    private String ordNo;
    @ApiModelProperty(value = "商户号")
    private String merNo;

}
