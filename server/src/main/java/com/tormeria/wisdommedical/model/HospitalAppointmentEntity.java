/*
 * Holds one hospital appointment record: the patient's identity and contact details, the target
 * hospital and department, an emergency contact, and a status code with remarks for admission,
 * cancellation and failure.
 */
package com.tormeria.wisdommedical.model;

import java.util.Date;
import lombok.Data;

@Data
public class HospitalAppointmentEntity {
    private Long id;

    private String appointmentId;

    private String hospitalCode;

    private String hospitalName;

    private String patientName;

    private String patientCardNo;

    private String patientPhone;

    private String patientIdCard;

    private Byte patientSex;

    private String patientAddress;

    private String patientAddressDetail;

    private String diagnosis;

    private String deptCode;

    private String deptName;

    /**
     * The expected and actual admission times are kept as strings, while createTime and updateTime
     * are Date.
     */
    private String expectHospitalTime;

    private String medicalVoucher;

    private String contactName;

    private String contactPhone;

    private String contactRelation;

    private String statusCode;

    private String statusRemark;

    private String inHospitalTime;

    private String inHospitalRemark;

    private String cancelRemark;

    private String failureRemark;

    private Date createTime;

    private Date updateTime;

    private String userId;

    private String channelCode;
}
