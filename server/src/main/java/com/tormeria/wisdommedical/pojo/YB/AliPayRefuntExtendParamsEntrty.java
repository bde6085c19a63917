/*
 * Refund extension payload with three string fields, including cancel_bill_nol and
 * cancel_serial_no.
 */
package com.tormeria.wisdommedical.pojo.YB;

import lombok.Data;

@Data
public class AliPayRefuntExtendParamsEntrty {
    private String dESIGNATED_REFUND_ASSET;

    private String cancel_bill_nol;
    private String cancel_serial_no;
}
