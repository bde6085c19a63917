// Stand-in for the HIS gateway model library (no registry serves it): only the members this program calls.
package com.tormeria.his.model.outpatient;

import lombok.Data;

@Data
public class GetYbAdmissionReq {
    private String admid;
    private String flowNo;
    private String hospAreaCode;
    private String insureType;
    private String ledgerFee;
    private String patientId;
}
