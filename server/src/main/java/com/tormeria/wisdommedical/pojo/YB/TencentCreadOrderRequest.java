/*
 * Order-creation payload in snake_case wire names; fees are strings, and request_content nests a
 * RequestContent with payAuthNo and payOrdId.
 */
package com.tormeria.wisdommedical.pojo.YB;

import lombok.Data;

@Data
public class TencentCreadOrderRequest {
    private String allow_fee_change;
    /**
     * cash_fee, insurance_fee and total_fee are independent strings; any relation between them is
     * up to whoever fills them.
     */
    private String cash_fee;
    private String gmt_out_create;
    private String insurance_fee;
    private String is_dept;
    private String nonce_str;
    private String order_type;
    private String pay_type;
    private RequestContent request_content;
    private String return_url;
    private String total_fee;
    private String user_card_type;

    private String bill_no;
    private String body;
    private String hosp_out_trade_no;
    private String hospital_name;
    private String openid;
    private String organCode;
    private String serial_no;
    private String user_card_no;
    private String user_name;

    private String notify_url;
}
