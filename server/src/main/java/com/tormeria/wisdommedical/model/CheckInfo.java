/*
 * Maps one row of the check_info table for MyBatis-Plus, covering a check report's patient, ward,
 * authorisation, description and result details, with every column except the id held as text.
 */
package com.tormeria.wisdommedical.model;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.io.Serializable;

/**
 * The builder needs the all-args constructor once a no-args one is declared, and the no-args one
 * lets rows be instantiated empty.
 */
@Builder
@Data
@NoArgsConstructor
@AllArgsConstructor
@TableName(value="check_info")
public class CheckInfo implements Serializable {

    /**
     * Primary key; no IdType is given, so the configured default id strategy applies.
     */
    @TableId(value = "id")
    private Long id;

    @TableField(value="patient_name")
    private String patientName;

    @TableField(value="report_name")
    private String reportName;

    @TableField(value="report_no")
    private String reportNo;

    @TableField(value="patient_no")
    private String patientNo;

    @TableField(value="sex")
    private String sex;

    /**
     * Kept as text, so nothing here forces age to be numeric.
     */
    @TableField(value="age")
    private String age;

    @TableField(value="dept_name")
    private String deptName;

    @TableField(value="doctor_name")
    private String doctorName;

    @TableField(value="ward_name")
    private String wardName;

    @TableField(value="bed")
    private String bed;

    @TableField(value="room")
    private String room;

    /**
     * Times and dates stay plain strings, with no parsing or format check here.
     */
    @TableField(value="auth_time")
    private String authTime;

    @TableField(value="auth_user")
    private String authUser;

    @TableField(value="rec_user")
    private String recUser;

    @TableField(value="check_date")
    private String checkDate;

    @TableField(value="print")
    private String print;

    /**
     * The column name keeps its mixed case exactly as written.
     */
    @TableField(value="patient_DOB")
    private String patientDOB;

    @TableField(value="adm_type")
    private String admType;

    @TableField(value="diagnosis")
    private String diagnosis;

    @TableField(value="check_desc")
    private String checkDesc;

    @TableField(value="check_result")
    private String checkResult;

    @TableField(value="check_images")
    private String checkImages;

}
