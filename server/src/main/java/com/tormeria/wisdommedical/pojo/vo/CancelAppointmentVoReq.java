/*
 * Cancels sysAppointmentId at hospitalCode, carrying beginTime, endTime and channelName as
 * strings.
 */
package com.tormeria.wisdommedical.pojo.vo;

import lombok.Data;

@Data
public class CancelAppointmentVoReq {
    private String beginTime;
    private String channelName;
    private String endTime;
    private String hospitalCode;
    private String sysAppointmentId;
}
