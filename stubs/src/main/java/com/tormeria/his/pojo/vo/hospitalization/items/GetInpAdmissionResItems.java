// Stand-in for the HIS gateway model library (no registry serves it): only the members this program calls.
package com.tormeria.his.pojo.vo.hospitalization.items;

import lombok.Data;

@Data
public class GetInpAdmissionResItems {
    private String bed;
    private String cardNo;
    private String depost;
    private String deptName;
    private String inHospNo;
    private String nursingUnit;
    private String patientAge;
    private String patientId;
    private String patientName;
    private String startDate;
    private String totalMoney;
}
