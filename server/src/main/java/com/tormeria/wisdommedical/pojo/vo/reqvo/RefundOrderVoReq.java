/*
 * Refund input with the original trade numbers, channel, notify URL, nonce and sign, plus
 * refundAmount and totalAmount as BigDecimal. For example, refunding 30.00 of a 100.00 order sets
 * refundAmount to 30.00 and totalAmount to 100.00.
 */
package com.tormeria.wisdommedical.pojo.vo.reqvo;

import lombok.Data;
import java.math.BigDecimal;

@Data
public class RefundOrderVoReq {
    private String mchCode;
    private String nonceStr;
    private BigDecimal refundAmount;
    private String refundNotifyUrl;
    private String sign;

    private String applyCode;
    private String dealTradeNo;
    private String outTradeNo;
    private String payChannel;
    private BigDecimal totalAmount;
}
