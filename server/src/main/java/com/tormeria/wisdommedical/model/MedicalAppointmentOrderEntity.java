/*
 * Holds one appointment order: patient identity and contact, requesting department and doctor,
 * room, admission date and time range, and cancellation details, with Lombok accessors.
 */
package com.tormeria.wisdommedical.model;

import lombok.Data;

@Data
public class MedicalAppointmentOrderEntity {
    private String admDate;
    private String admId;
    private Byte admRange;
    private String admTimeRange;
    private String appointmentId;
    private String appointmentTime;
    /**
     * cancleReason and cancleTime keep this spelling in their getters and setters.
     */
    private String cancleReason;
    private String cancleTime;
    private String cardId;
    private String deptCode;
    private String deptName;
    private String hospitalName;
    /**
     * isCancel is a Boolean wrapper, so Lombok names its getter getIsCancel rather than
     * isIsCancel, and the value may be null.
     */
    private Boolean isCancel;
    private String mainOrderId;
    private String modality;
    private Integer num;
    private String orderId;
    private String orderName;
    private Byte orderStatus;
    private String patientCardNo;
    private String patientIdCard;
    private String patientName;
    private String patientPhone;
    private Byte patientSex;
    private String remark;
    private String reqDate;
    private String reqDeptCode;
    private String reqDeptName;
    private String reqDocCode;
    private String reqDocName;
    private String roomId;
    private String roomName;
    private String userId;

    private String hisTimeArrangeId;
}
