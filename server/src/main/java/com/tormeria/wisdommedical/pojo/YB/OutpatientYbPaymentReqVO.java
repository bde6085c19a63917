/*
 * Request bean mixing camelCase and snake_case names; the snake_case ones match fields in
 * AliPayExtendParamsEntrty and AliPayMedicalRequesExtEntrty.
 */
package com.tormeria.wisdommedical.pojo.YB;

import lombok.Data;

@Data
public class OutpatientYbPaymentReqVO {
    private String admDate;
    private String bill_no;
    private String cardId;
    private String cardNo;
    private String channelCode;
    /**
     * feeSumamt, fundPay, ownPayAmt and psnAcctPay are all strings, so any sum check between them
     * must parse first.
     */
    private String feeSumamt;
    private String fundPay;
    private String hospitalName;
    private String idNo;
    private String medical_card_id;
    private String medical_card_inst_id;
    private String openId;
    private String org_name;
    private String org_no;
    private String organCode;
    private String outPatientId;
    private String ownPayAmt;
    private String patientName;
    private String payChannel;
    private String pay_auth_no;
    private String psnAcctPay;
    private String serial_no;
    private String setlLatlnt;
    private String sys_service_provider_id;
    private String userId;
}
