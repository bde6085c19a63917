// Stand-in for the HIS front-machine model library (not served by any registry): only the members this program calls.
package com.tormeria.hkdhisfront.appoint;

import java.util.List;
import lombok.Data;

@Data
public class GetDeptScheduleResVO {
    private List<GetDeptScheduleResItems> items;

    @Data
    public static class GetDeptScheduleResItems {
        private String deptCode;
        private String deptName;
    }
}
