/*
 * Sync payload setting an appointment's orderStatus as a Byte, with remark and updatetime.
 */
package com.tormeria.wisdommedical.pojo.dto;

import lombok.Data;
import java.util.Date;

@Data
public class SyncAppointPayOrderDTO {
    private Byte orderStatus;
    private String remark;
    private String sysAppointmentId;
    private Date updatetime;
}
