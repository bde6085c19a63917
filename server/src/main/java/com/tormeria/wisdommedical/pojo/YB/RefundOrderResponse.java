/*
 * Refund result keyed by payOrdId, with refStatus, totlRefdAmt and extData as strings.
 */
package com.tormeria.wisdommedical.pojo.YB;

import lombok.Data;

@Data
public class RefundOrderResponse {
    private String payOrdId;
    private String refStatus;
    private String totlRefdAmt;
    private String extData;
}
