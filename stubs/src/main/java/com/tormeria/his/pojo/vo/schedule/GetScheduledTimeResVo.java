// Stand-in for the HIS gateway model library (no registry serves it): only the members this program calls.
package com.tormeria.his.pojo.vo.schedule;

import com.tormeria.his.pojo.vo.schedule.items.TimeArrangeItems;
import java.util.List;
import lombok.Data;

@Data
public class GetScheduledTimeResVo {
    private List<TimeArrangeItems> timeArrangeItems;
}
