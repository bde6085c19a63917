/*
 * Holds one daily report row in which every value except the Integer id, including createTime,
 * paymentDate, paymentTime and paymentAmount, is a String, so this bean does no parsing or numeric
 * checking.
 */
package com.tormeria.wisdommedical.model;

import lombok.Data;

/**
 * 住院日报表
 */
@Data
public class HospitalDayReportEntity {
    private Integer id;
    private String createTime;
    private String updateTime;
    private String hospitalReportUniqueNumber;
    private String sysAppointmentId;
    private String trOrderNumber;
    private String trSerialNumber;
    private String hisSerialNumber;
    private String registrationNo;
    private String admissionNumber;
    private String patientId;
    private String patientName;
    private String ward;
    private String paymentDate;
    private String paymentTime;
    /**
     * The amount is text; callers must convert it before adding or comparing amounts.
     */
    private String paymentAmount;
    private String paymentType;
    private String outpatientPaymentType;
    private String receiptNumber;
    private String paymentMethod;
}
