/*
 * One daily-report export row with ward, admission and registration numbers. id is a Long and
 * every other value is a string, so amounts and totals are written as given, with no formatting or
 * summing here.
 */
package com.tormeria.wisdommedical.pojo.vo.repsvo;

import lombok.Data;

@Data
public class HospitalDayReportExportRes {
    private String admissionNumber;
    private Long id;
    private String patientName;
    private String paymentAmount;
    private String paymentDate;
    private String paymentMethod;
    private String paymentTime;
    private String paymentTotal;
    private String paymentType;
    private String receiptNumber;
    private String registrationNo;
    private String ward;
}
