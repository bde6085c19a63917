/*
 * Payment result keyed by ordNo, with ordSts and both tsPayId and tsRefundId.
 */
package com.tormeria.wisdommedical.pojo.paymentPlatforms.dto;

import lombok.Data;

@Data
public class PaymentResultsDTO {
    private String ordNo;
    private String ordSts;
    private String tsPayId;
    private String tsRefundId;
}
