/*
 * Same shape as the deposit payment input, but it has hosCode and no openId, orderSeq or
 * patientName. actuallyAmount and totalAmount are BigDecimal and null when absent.
 */
package com.tormeria.wisdommedical.pojo.vo.reqvo;

import lombok.Data;
import java.math.BigDecimal;

@Data
public class OutpatientPayReqVO {
    private BigDecimal actuallyAmount;
    private String cardNo;
    private String hosCode;
    private String mchCode;
    private String nonceStr;
    private String outTradeNo;
    private String payChannel;
    private String payNotifyUrl;
    private String payType;
    private String productInfo;
    private String serviceCode;
    private String sign;
    private BigDecimal totalAmount;
    private String userSign;
}
