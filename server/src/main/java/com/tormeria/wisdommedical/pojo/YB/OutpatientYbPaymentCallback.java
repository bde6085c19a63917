/*
 * Callback fields kept in snake_case wire names, with total_amount as a string and a sign value
 * alongside.
 */
package com.tormeria.wisdommedical.pojo.YB;

import lombok.Data;

@Data
public class OutpatientYbPaymentCallback {
    private String app_id;
    private String out_trade_no;
    private String total_amount;
    private String trade_no;
    private String trade_status;
    private String sign;
}
