/*
 * Deposit payment input with order and patient references, merchant, channel and type codes, a
 * notify URL, a nonce and two signatures. Compare actuallyAmount and totalAmount with compareTo,
 * because BigDecimal equals also checks scale, so 1.0 and 1.00 differ.
 */
package com.tormeria.wisdommedical.pojo.vo.reqvo;

import lombok.Data;
import java.math.BigDecimal;

@Data
public class DepositPayReqVO {
    private BigDecimal actuallyAmount;
    private String cardNo;
    private String mchCode;
    private String nonceStr;
    private String openId;
    private String orderSeq;
    private String outTradeNo;
    private String patientName;
    private String payChannel;
    private String payNotifyUrl;
    private String payType;
    private String productInfo;
    private String serviceCode;
    private String sign;
    private BigDecimal totalAmount;
    private String userSign;
}
