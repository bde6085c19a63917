// Stand-in for the HIS front-machine model library (not served by any registry): only the members this program calls.
package com.tormeria.hkdhisfront.appoint;

import lombok.Data;

@Data
public class GetRegDoctInfoVo {
    private String deptCode;
    private String deptName;
    private String emplCode;
    private String emplName;
    private String diagFee;
    private String regFee;
    private String reglevlCode;
    private String levlName;
}
