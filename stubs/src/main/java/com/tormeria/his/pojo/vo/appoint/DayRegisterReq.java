// Stand-in for the HIS gateway model library (no registry serves it): only the members this program calls.
package com.tormeria.his.pojo.vo.appoint;

import lombok.Data;

@Data
public class DayRegisterReq {
    private String hospAreaCode;
    private String timeArrangeId;
    private DayRegisterMsg respMsg;
    private String payChannel;
    private String pactCode;
    private String cardNo;
    private String name;
    private String deptNo;
    private String doctName;
    private String doctorNo;
    private String rbasId;
    private String admNo;
    private String deptName;
    private String flowNo;
    private String medicalFee;
    private String noonID;
    private String otherFee;
    private String patientId;
    private String queueNo;
    private String regDate;
    private String regFee;
    private String regLeve;
    private String regLeveName;
    private String sex;
    private String timeFlag;
    private String transactionId;
    private String treatFee;
}
