// Stand-in for the HIS gateway model library (no registry serves it): only the members this program calls.
package com.tormeria.his.pojo.vo.appoint;

import lombok.Data;

@Data
public class ConfirmRegisterReq {
    private String payChannel;
    private String flowNo;
    private String cardNo;
    private String regFee;
    private String rbasId;
    private String timeArrangeId;
    private String timeFlag;
    private String deptNo;
    private String patientId;
    private String doctorNo;
    private String admNo;
    private String medicalFee;
    private String clinicDate;
    private String orderNumber;
    private String transNo;
    private String mark;
    private String patientName;
    private String relaPhone;
    private String idNo;
    private String schemaId;
    private String sortId;
    private String isFirst;
    private String beginTime;
    private String endTime;
}
