/*
 * Payment data with payAmount as a string and the callback held as text in icbcPaymentCallback.
 */
package com.tormeria.wisdommedical.pojo.icbc;

import lombok.Data;

@Data
public class IcbcPaymentConversion {
    private String body;
    private String icbcPaymentCallback;
    private String openId;
    private String outTradeNo;
    private String payAmount;
    private String serviceCode;
}
