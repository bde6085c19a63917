/*
 * Carries four String fields for a refund request, with Lombok-generated accessors.
 */
package com.tormeria.wisdommedical.model;

import lombok.Data;

@Data
public class AliPaymedicareRefundRequest {
    private String outTradeNo;
    private String refundAmount;
    private String refundReason;
    private String tradeNo;
}
