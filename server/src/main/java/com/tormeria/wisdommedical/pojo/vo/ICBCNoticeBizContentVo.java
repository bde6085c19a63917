/*
 * Field names keep snake_case, so Lombok generates accessors such as getMer_id and setTotal_amt.
 * The amount and pay time stay plain strings.
 */
package com.tormeria.wisdommedical.pojo.vo;

import lombok.Data;

@Data
public class ICBCNoticeBizContentVo {
    private String attach;
    private String mer_id;
    private String order_id;
    private String out_trade_no;
    private String pay_time;
    private String return_code;
    private String return_msg;
    private String third_trade_no;
    private String total_amt;
}
