/*
 * Export row for an outpatient daily report. It has patientId, checkOutTime and totalAccount where
 * the hospital row has ward, admission and registration numbers. Every value except the Long id is
 * a string.
 */
package com.tormeria.wisdommedical.pojo.vo.repsvo;

import lombok.Data;

@Data
public class OutpatientDayReportExportRes {
    private String checkOutTime;
    private Long id;
    private String patientId;
    private String patientName;
    private String paymentAmount;
    private String paymentDate;
    private String paymentMethod;
    private String paymentTime;
    private String paymentType;
    private String receiptNumber;
    private String totalAccount;
}
