/*
 * Lombok @Data holder for structured settlement fields, named in camelCase, unlike the snake_case
 * fields of QueryMedicalSettlementOrderSetldetail in the same package. Lombok derives each
 * accessor from the field name, for example getAcctPay and setSetlTime.
 */
package com.tormeria.wisdommedical.alipay.response;

import lombok.Data;

/**
 * 清算结构化信息（医保结算信息）
 */
@Data
public class QueryMedicalSettlementOrderSetlinfo {
    /**
     * Every field is a String, so this class enforces no number or date format, and any value that
     * is never set stays null.
     */
    private String acctMulaidPay;
    private String acctPay;
    private String actPayDedc;
    private String age;
    private String balc;
    private String brdy;
    private String certno;
    private String clrOptins;
    private String clrType;
    private String clrWay;
    private String cvlservFlag;
    private String cvlservPay;
    private String fulamtOwnpayAmt;
    private String fundPaySumamt;
    private String gend;
    private String hifesPay;
    private String hifmiPay;
    private String hifobPay;
    private String hifpPay;
    private String hospPartAmt;
    private String inscpScpAmt;
    private String insutype;
    private String mafPay;
    private String mdtrtCertType;
    private String mdtrtId;
    private String medType;
    private String medfeeSumamt;
    private String medinsSetlId;
    private String naty;
    private String othPay;
    private String overlmtSelfpay;
    private String poolPropSelfpay;
    private String preselfpayAmt;
    private String psnCashPay;
    private String psnCertType;
    private String psnName;
    private String psnNo;
    private String psnPartAmt;
    private String psnType;
    private String setlId;
    private String setlTime;
}
