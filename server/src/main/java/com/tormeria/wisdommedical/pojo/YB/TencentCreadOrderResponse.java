/*
 * Create-order reply with return_code and return_msg plus med_trans_id, pay_url and pay_appid.
 */
package com.tormeria.wisdommedical.pojo.YB;

import lombok.Data;

@Data
public class TencentCreadOrderResponse {
    private String return_code;
    private String return_msg;
    private String med_trans_id;
    private String pay_url;
    private String pay_appid;
}
