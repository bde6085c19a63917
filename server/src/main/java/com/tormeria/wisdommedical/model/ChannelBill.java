/*
 * Holds one channel bill line with Lombok accessors; payAmount, poundage, refundFee, shouldAmount
 * and totalFee are BigDecimal, while tradeTime, refundTime and contrastDate stay Strings.
 */
package com.tormeria.wisdommedical.model;

import lombok.Data;
import java.math.BigDecimal;

@Data
public class ChannelBill {
    private String applyCode;
    private String attach;
    private String contrastDate;
    private String mchOrderId;
    private BigDecimal payAmount;
    private String payChannel;
    private String payType;
    private BigDecimal poundage;
    private BigDecimal refundFee;
    private String refundState;
    private String refundTime;
    private BigDecimal shouldAmount;
    private Integer status;
    private BigDecimal totalFee;
    private String tradeState;
    private String tradeTime;
    private String transactionId;
}
