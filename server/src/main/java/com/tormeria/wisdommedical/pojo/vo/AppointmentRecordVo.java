/*
 * View of one appointment record, mixing Long time values, Integer status codes and a BigDecimal
 * regFee.
 */
package com.tormeria.wisdommedical.pojo.vo;

import lombok.Data;
import java.math.BigDecimal;

@Data
public class AppointmentRecordVo {
    private String admDate;
    private Integer admRange;
    private String admTimeRange;
    private Integer appointStatus;
    private Integer appointmentType;
    private Integer cancelType;
    private String clinicNumber;
    /**
     * createtime, expiredtime, expiredendtime, daysRemaining and isTheDay are boxed Long, so each
     * may be null when unset.
     */
    private Long createtime;
    private Long daysRemaining;
    private String deptCode;
    private String deptName;
    private String docName;
    private Long expiredendtime;
    private Long expiredtime;
    private Long isTheDay;
    private String patientIdCard;
    private String patientName;
    private BigDecimal regFee;
    private String sysAppointmentId;
    private String userId;

    private String patientCardName;
}
