// Stand-in for the HIS gateway model library (no registry serves it): only the members this program calls.
package com.tormeria.his.pojo.vo.schedule;

import lombok.Data;

@Data
public class GetScheduleReqVO {
    private String bgDate;
    private String edDate;
    private String locCode;
    private String docCode;
    private String scheduleCode;
    private String requestPage;
    private String pageSize;
    private String orderId;
    private String clinicLabel;
    private String hospitalCode;
    private String typeId;
}
