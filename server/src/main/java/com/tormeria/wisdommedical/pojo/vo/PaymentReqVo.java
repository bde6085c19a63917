/*
 * Payment or refund input in which totalFee is held as text, not as a number.
 */
package com.tormeria.wisdommedical.pojo.vo;

import lombok.Data;

@Data
public class PaymentReqVo {
    private String body;
    private String openId;
    private String outRefundNo;
    private String outTradeNo;
    private String totalFee;
}
