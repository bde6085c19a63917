// Stand-in for the HIS gateway model library (no registry serves it): only the members this program calls.
package com.tormeria.his.model.schedule;

import lombok.Data;

@Data
public class GetDeptDoctorInfoReqVO {
    private String bookingDate;
    private String deptCode;
    private String noonCode;
    private String docCode;
    private String schedulingType;
    private String requestPage;
    private String pageSize;
    private String orderId;
    private String hospAreaCode;
    private String schedulingDate;
    private String typeId;
}
