// Stand-in for the HIS gateway model library (no registry serves it): only the members this program calls.
package com.tormeria.his.model.appoint;

import lombok.Data;
import java.util.List;
import com.tormeria.his.pojo.vo.appoint.AppointRecordItem;

@Data
public class GetAppointRecords {
    private List<AppointRecordItem> items;
}
