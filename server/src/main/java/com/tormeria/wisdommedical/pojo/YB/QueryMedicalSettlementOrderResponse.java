/*
 * Settlement query result; feeSumamt, fundPay, ownPayAmt and psnAcctPay come back as strings, with
 * revsToken beside the hi fields and traceTime.
 */
package com.tormeria.wisdommedical.pojo.YB;

import lombok.Data;

@Data
public class QueryMedicalSettlementOrderResponse {
    private String extData;
    private String feeSumamt;
    private String fundPay;
    private String medOrgOrd;
    private String ownPayAmt;
    private String payOrdId;
    private String psnAcctPay;
    private String setlType;

    private String hiChrgTime;
    private String hiDocSn;
    private String hiRgstSn;
    private String revsToken;
    private String traceTime;
}
