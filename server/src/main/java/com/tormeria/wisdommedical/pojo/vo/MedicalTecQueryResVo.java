/*
 * Result row for an examination appointment lookup: the appointment date and time, the patient,
 * the examination item and the appointment number.
 */
package com.tormeria.wisdommedical.pojo.vo;

import lombok.Data;

@Data
public class MedicalTecQueryResVo {

    /**预约日期*/
    private String appointDate;
    /**预约时间*/
    private String appointTime;
    /**患者ID*/
    private String patientId;
    /**患者姓名*/
    private String patientName;
    /**检查项目*/
    private String itemName;
    /**预约单号*/
    private String appointNumber;

}
