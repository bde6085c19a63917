/*
 * Holds the input for refunding a payment order, pairing a new refund order number with the
 * original payment order; Lombok generates the accessors.
 */
package com.tormeria.wisdommedical.pojo.vo;

import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

/**
 * 支付订单退款入参实体类
 */
@Data
public class PaymentRefundVO {
    @ApiModelProperty(value = "退款订单号", required = true)
    private String refundOrdNo;
    @ApiModelProperty(value = "原支付订单号", required = true)
    private String orgPayOrdNo;
    @ApiModelProperty(value = "商户号[前置机读取配置文件，无需传递]")
    private String merNo;
    /**
     * Amount in fen (hundredths of a yuan), held as a boxed Integer so a request can leave it
     * null.
     */
    @ApiModelProperty(value = "退款金额 单位: 分 不填时默认整单退款或剩余可退款金额全退", required = true)
    private Integer amt;
    @ApiModelProperty(value = "退款原因")
    private String desc;
    @ApiModelProperty(value = "退款异步通知url")
    private String notifyUrl;
    @ApiModelProperty(value = "收款员工号")
    private String cashierNo;
    @ApiModelProperty(value = "收款员工姓名")
    private String cashierName;

}
