/*
 * Has the same two fields as the cancel request: an appointment id and a remark.
 */
package com.tormeria.wisdommedical.pojo.vo.hospappoint;

import lombok.Data;

@Data
public class AdminNoPassHospitalAppointmentReqVo {
    private String appointmentId;
    private String remark;
}
