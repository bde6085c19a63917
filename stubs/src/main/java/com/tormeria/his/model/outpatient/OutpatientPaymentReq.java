// Stand-in for the HIS gateway model library (no registry serves it): only the members this program calls.
package com.tormeria.his.model.outpatient;

import lombok.Data;

@Data
public class OutpatientPaymentReq {
    private String amount;
    private String cardNo;
    private String clinicNo;
    private OutpatientPaymentMedicalReq medicalInfo;
    private String orderId;
    private String payType;
    private String prescriptionNos;
    private OutpatientPaymentTransReq transInfo;
}
