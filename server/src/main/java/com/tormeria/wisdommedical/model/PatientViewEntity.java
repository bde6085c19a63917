/*
 * Holds an employee code, department code and card number as plain strings.
 */
package com.tormeria.wisdommedical.model;

import lombok.Data;

@Data
public class PatientViewEntity {

    /**
     * 工号
     */
    private String emplCode;
    /**
     * 科室编码
     */
    private String deptCode;
    /**
     * 诊疗卡号
     */
    private String cardNo;
}
