// Stand-in for the HIS gateway model library (no registry serves it): only the members this program calls.
package com.tormeria.his.pojo.vo.schedule.items;

import lombok.Data;

@Data
public class GetDeptScheduleResItems {
    private String deptCode;
    private String deptName;
    private String deptAddress;
    private String zjmz;
}
