// Stand-in for the HIS gateway model library (no registry serves it): only the members this program calls.
package com.tormeria.his.model.outpatient;

import lombok.Data;

@Data
public class HisDetailsUploadUpload {
    private String basMednFlag;
    private String chrgitmLv;
    private String cnt;
    private String detItemFeeSumamt;
    private String drtReimFlag;
    private String feedetlSn;
    private String fulamtOwnpayAmt;
    private String hiNegoDrugFlag;
    private String inscpScpAmt;
    private String lmtUsedFlag;
    private String medChrgitmType;
    private String overlmtAmt;
    private String preselfpayAmt;
    private String pric;
    private String pricUplmtAmt;
    private String selfpayProp;
}
