// Stand-in for the HIS gateway model library (no registry serves it): only the members this program calls.
package com.tormeria.his.pojo.vo.schedule.items;

import lombok.Data;

@Data
public class GetDeptDoctorInfoResItems {
    private String doctorCode;
    private String doctorDesc;
    private String deptCode;
    private String doctorName;
    private String deptName;
    private String doctorTitle;
    private String sex;
}
