// Stand-in for the HIS gateway model library (no registry serves it): only the members this program calls.
package com.tormeria.his.pojo.vo.outpatient;

import lombok.Data;

@Data
public class GetAdmissionReq {
    private String bgDate;
    private String cardNo;
    private String edDate;
    private String hospAreaCode;
    private String patientID;
}
