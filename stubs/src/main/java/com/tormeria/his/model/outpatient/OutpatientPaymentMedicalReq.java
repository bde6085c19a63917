// Stand-in for the HIS gateway model library (no registry serves it): only the members this program calls.
package com.tormeria.his.model.outpatient;

import lombok.Data;

@Data
public class OutpatientPaymentMedicalReq {
    private String extData;
    private String feeSumamt;
    private String medOrgOrd;
    private String ownCost;
    private String payOrdId;
    private String psnAcctPay;
    private String pubCost;
    private String setlType;
}
