// Stand-in for the HIS front-machine model library (not served by any registry): only the members this program calls.
package com.tormeria.hkdhisfront.appoint;

import lombok.Data;

@Data
public class RequestRegDeptVo {
    private String deptCode;
    private String branchCode;
    private String date;
    private String typeCodeList;
}
