/*
 * Refund payload naming the paid order by hosp_out_trade_no and med_trans_id, with its own
 * hosp_out_refund_no and a nested RefundRequestContent.
 */
package com.tormeria.wisdommedical.pojo.YB;

import lombok.Data;

@Data
public class TencentRefundRequest {
    private String cancel_bill_no;
    private String cancel_serial_no;
    private String cash_refund_fee;
    private String hosp_out_refund_no;
    private String hosp_out_trade_no;
    private String mch_id;
    private String med_trans_id;
    private String nonce_str;
    private String organCode;
    private RefundRequestContent request_content;
}
