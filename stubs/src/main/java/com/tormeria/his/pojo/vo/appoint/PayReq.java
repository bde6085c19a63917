// Stand-in for the HIS gateway model library (no registry serves it): only the members this program calls.
package com.tormeria.his.pojo.vo.appoint;

import lombok.Data;

@Data
public class PayReq {
    private String type;
    private String patientId;
    private String departmentId;
    private String openId;
    private String orgOrderNo;
    private String patientCard;
    private String scheduleCode;
    private String shouldPay;
}
