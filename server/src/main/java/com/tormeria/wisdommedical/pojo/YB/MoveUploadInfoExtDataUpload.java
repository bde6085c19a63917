/*
 * Holds one fee-detail extension record as plain String fields; Lombok @Data generates the
 * getters, setters, equals, hashCode and toString, so no behaviour lives here.
 */
package com.tormeria.wisdommedical.pojo.YB;

import lombok.Data;

@Data
public class MoveUploadInfoExtDataUpload {
    private String feedetlSn;
    private String basMednFlag;
    private String preselfpayAmt;
    private String selfpayProp;
    private String medChrgitmType;
    /**
     * Counts, prices and amounts are all kept as text, so any arithmetic on them needs parsing
     * first.
     */
    private String cnt;
    private String pric;
    private String overlmtAmt;
    private String pricUplmtAmt;
    private String chrgitmLv;
    private String inscpScpAmt;
    private String detItemFeeSumamt;
    private String lmtUsedFlag;
    private String fulamtOwnpayAmt;
    private String hiNegoDrugFlag;
    private String drtReimFlag;
}
