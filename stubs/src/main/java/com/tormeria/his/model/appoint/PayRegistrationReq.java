// Stand-in for the HIS gateway model library (no registry serves it): only the members this program calls.
package com.tormeria.his.model.appoint;

import lombok.Data;

@Data
public class PayRegistrationReq {
    private PayRegistrationMsg respMsg;
    private String cardNo;
    private String patientId;
    private String scheduleId;
    private String appointId;
    private String regFee;
    private String flowNo;
    private String appointDate;
    private String pactCode;
    private String idNo;
    private String payChannel;
    private String pwd;
    private String phone;
    private String birthDay;
    private String sex;
    private String deptCode;
    private String deptName;
    private String doctCode;
    private String doctName;
    private String regLeve;
    private String regLeveName;
    private String noonID;
    private String name;
}
