/*
 * Appointment payment request with two BigDecimal amounts, a sign and a userSign string.
 */
package com.tormeria.wisdommedical.pojo.vo;

import lombok.Data;
import java.math.BigDecimal;

@Data
public class AppointmentPayVoReq {
    /**
     * actuallyAmount and totalAmount are separate BigDecimals; compare them with compareTo, since
     * equals treats 1.0 and 1.00 as different.
     */
    private BigDecimal actuallyAmount;
    private String mchCode;
    private String nonceStr;
    private String outTradeNo;
    private String payNotifyUrl;
    private String productInfo;
    private String serviceCode;
    private String sign;
    private BigDecimal totalAmount;

    private String applyCode;
    private String payChannel;
    private String payType;
    private String userSign;
}
