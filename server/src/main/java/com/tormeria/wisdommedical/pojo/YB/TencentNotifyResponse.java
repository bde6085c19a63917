/*
 * Notification fields in snake_case, including med_trans_id, result_code and total_fee as a
 * string.
 */
package com.tormeria.wisdommedical.pojo.YB;

import lombok.Data;

@Data
public class TencentNotifyResponse {
    private String bill_no;
    private String mch_id;
    private String med_trans_id;
    private String result_code;
    private String serial_no;
    private String total_fee;
}
