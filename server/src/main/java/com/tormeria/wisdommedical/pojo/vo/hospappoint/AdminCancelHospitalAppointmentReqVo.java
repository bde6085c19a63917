/*
 * Cancel input: the appointment id and a free-text remark.
 */
package com.tormeria.wisdommedical.pojo.vo.hospappoint;

import lombok.Data;

@Data
public class AdminCancelHospitalAppointmentReqVo {
    private String appointmentId;
    private String remark;
}
