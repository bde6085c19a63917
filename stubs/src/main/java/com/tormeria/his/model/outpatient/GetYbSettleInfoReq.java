// Stand-in for the HIS gateway model library (no registry serves it): only the members this program calls.
package com.tormeria.his.model.outpatient;

import lombok.Data;

@Data
public class GetYbSettleInfoReq {
    private String accountPayment;
    private String accountPaymentAmount;
    private String chargeAmount;
    private String flowNos;
    private String insureType;
    private String patientId;
    private String patientInfo;
    private String payType;
    private String totalAmount;
}
