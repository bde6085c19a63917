/*
 * Typed extension nested in AliPayExtendParamsEntrty.medical_request_ext; all twelve fields are
 * strings, including gmt_out_create, so its time format is whatever the caller writes.
 */
package com.tormeria.wisdommedical.pojo.YB;

import lombok.Data;

@Data
public class AliPayMedicalRequesExtEntrty {
    private String chinfo;
    private String gmt_out_create;
    private String industry;
    private String insurance_pay_scene;
    private String payment_city_code;
    private String scene;

    private String bill_no;
    private String org_name;
    private String org_no;
    private String out_trade_no;
    private String pay_auth_no;
    private String serial_no;
}
