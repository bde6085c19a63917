// Stand-in for the HIS gateway model library (no registry serves it): only the members this program calls.
package com.tormeria.his.pojo.vo.schedule;

import lombok.Data;

@Data
public class GetDeptScheduleReqVO {
    private String bgDate;
    private String edDate;
    private String hospAreaCode;
    private String pageSize;
    private String requestPage;
    private String typeId;
    private String orderId;
}
