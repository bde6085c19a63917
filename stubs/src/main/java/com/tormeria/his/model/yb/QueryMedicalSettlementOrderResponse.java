// Stand-in for the HIS gateway model library (no registry serves it): only the members this program calls.
package com.tormeria.his.model.yb;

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
}
