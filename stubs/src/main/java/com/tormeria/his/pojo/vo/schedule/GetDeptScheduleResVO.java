// Stand-in for the HIS gateway model library (no registry serves it): only the members this program calls.
package com.tormeria.his.pojo.vo.schedule;

import com.tormeria.his.pojo.vo.schedule.items.GetDeptScheduleResItems;
import java.util.List;
import lombok.Data;

@Data
public class GetDeptScheduleResVO {
    private List<GetDeptScheduleResItems> items;
}
