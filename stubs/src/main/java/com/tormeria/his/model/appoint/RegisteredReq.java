// Stand-in for the HIS gateway model library (no registry serves it): only the members this program calls.
package com.tormeria.his.model.appoint;

import com.tormeria.his.model.outpatient.OutpatientPaymentMedicalReq;
import lombok.Data;

@Data
public class RegisteredReq {
    private String autoTriage;
    private OutpatientPaymentMedicalReq medicalInfo;
    private RegisteredTransInfoReq transInfo;
    private String cardNo;
    private String deptCode;
    private String doctorCode;
    private String medicalFee;
    private String orderId;
    private String payType;
    private String regFee;
    private String schedualNo;
    private String scheduleLevelCode;
    private String timeFlag;
}
