/*
 * Carries one external trade number, held as a Long, for an order barcode request.
 */
package com.tormeria.wisdommedical.model;

import lombok.Data;

@Data
public class OrderBarcodeReq {

    /**
     * 外部交易号
     */
    private Long outTradeNo;
}
