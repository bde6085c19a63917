// Stand-in for the HIS gateway model library (no registry serves it): only the members this program calls.
package com.tormeria.his.model.schedule;

import com.tormeria.his.pojo.vo.schedule.items.GetDeptDoctorInfoResItems;
import java.util.List;
import lombok.Data;

@Data
public class GetDeptDoctorInfoResVO {
    private List<GetDeptDoctorInfoResItems> items;
}
