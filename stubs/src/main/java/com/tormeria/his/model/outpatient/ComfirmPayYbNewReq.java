// Stand-in for the HIS gateway model library (no registry serves it): only the members this program calls.
package com.tormeria.his.model.outpatient;

import com.tormeria.his.model.outpatient.respmsg.ComfirmPaySetldetailYbNewReq;
import lombok.Data;

import java.util.List;

@Data
public class ComfirmPayYbNewReq {
    private String acctFlag;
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
    private String feeSumamt;
    private String fulamtOwnpayAmt;
    private String fundPay;
    private String fundPaySumamt;
    private String gend;
    private String hiChrgTime;
    private String hiDocSn;
    private String hifesPay;
    private String hifmiPay;
    private String hifobPay;
    private String hifpPay;
    private String hiPlafSn;
    private String hiRgstSn;
    private String hospPartAmt;
    private String inscpScpAmt2;
    private String insutype;
    private String mafPay;
    private String mdtrtCertType;
    private String mdtrtId;
    private String medfeeSumamt;
    private String medinsSetlId;
    private String medOrgOrd;
    private String medType;
    private String naty;
    private String orgCodg;
    private String orgName;
    private String othPay;
    private String overlmtSelfpay;
    private String ownpayAmt;
    private String payChnlId;
    private String payChnlName;
    private String payOrdId;
    private String poolPropSelfpay;
    private String preselfpayAmt;
    private String psnAcctPay;
    private String psnCashPay;
    private String psnCertType;
    private String psnName;
    private String psnNo;
    private String psnPartAmt;
    private String psnType;
    private String revsToken;
    private List<ComfirmPaySetldetailYbNewReq> setldetail;
    private String setlId;
    private String setlTime;
    private String timestamp;
    private String traceTime;
}
