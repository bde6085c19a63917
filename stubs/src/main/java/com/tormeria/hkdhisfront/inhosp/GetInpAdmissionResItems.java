// Stand-in for the HIS front-machine model library (not served by any registry): only the members this program calls.
package com.tormeria.hkdhisfront.inhosp;

import lombok.Data;

@Data
public class GetInpAdmissionResItems {
    private String inHospNo;
    private String inHospState;
    private String patientName;
    private String deptName;
}
