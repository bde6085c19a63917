/*
 * Sync payload for an appointment record: Byte appointStatus, remark and updatetime.
 */
package com.tormeria.wisdommedical.pojo.dto;

import lombok.Data;
import java.util.Date;

@Data
public class SyncAppointRecordDTO {
    private Byte appointStatus;
    private String appointmentId;
    private String remark;
    private Date updatetime;
}
