/*
 * Update input for the appointment named by sysAppointmentId: an Integer status and cancel type, a
 * cancel channel, a reason, a Date time and a remark, all nullable.
 */
package com.tormeria.wisdommedical.pojo.vo;

import lombok.Data;
import java.util.Date;

@Data
public class UpdateDelayAppointmentRecordVoReq {
    private Integer appointStatus;
    private String cancelChannelCode;
    private String cancelReason;
    private Date cancelTime;
    private Integer cancelType;
    private String remark;
    private String sysAppointmentId;
}
