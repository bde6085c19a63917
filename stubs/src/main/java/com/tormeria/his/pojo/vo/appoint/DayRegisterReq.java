// Stand-in for the HIS gateway model library (no registry serves it): only the members this program calls.
package com.tormeria.his.pojo.vo.appoint;

import lombok.Data;

@Data
public class DayRegisterReq {
    private String timeArrangeId;
    private DayRegisterMsg respMsg;
    private String cardNo;
    private String deptNo;
    private String doctorNo;
    private String rbasId;
    private String medicalFee;
    private String otherFee;
    private String patientId;
    private String regFee;
    private String treatFee;
}
