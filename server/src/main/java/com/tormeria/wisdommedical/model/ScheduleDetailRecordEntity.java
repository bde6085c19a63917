/*
 * Holds one schedule detail row carrying both his-prefixed and sys-prefixed schedule and
 * time-arrange ids.
 */
package com.tormeria.wisdommedical.model;

import lombok.Data;
import java.util.Date;

@Data
public class ScheduleDetailRecordEntity {
    private String avaliable;
    private String bookedNos;
    private Date createtime;
    /**
     * endNo is an Integer, while startNo, total and avaliable are Strings, so comparing them needs
     * conversion.
     */
    private Integer endNo;
    private String endTime;
    private String hisTimeArrangeId;
    private Long id;
    private String startNo;
    private String startTime;
    private String total;
    private Byte updateStatus;
    private Date updatetime;

    private String hisScheduleId;
    private String hospitalCode;
    private String sysScheduleId;
    private String sysTimeArrangeId;
}
