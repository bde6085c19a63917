/*
 * Refund notice data with refund numbers, a Date refundTime and the original trade identifiers.
 * refundMoney and totalAmount are both BigDecimal, so they can be compared exactly with compareTo.
 */
package com.tormeria.wisdommedical.pojo.vo;

import lombok.Data;
import java.util.Date;
import java.math.BigDecimal;

@Data
public class ResponseRefundNotifyRestVo {
    private String applyId;
    private String dealTradeNo;
    private String errCode;
    private String mchId;
    private String outRefundNo;
    private String outTradeNo;
    private String payChannel;
    private BigDecimal refundMoney;
    private String refundNo;
    private Date refundTime;
    private String serviceCode;
    private BigDecimal totalAmount;
    private String sign;
}
