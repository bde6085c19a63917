/*
 * Maps one row of t_report_list through MyBatis-Plus as one entry in a patient's report list. It
 * carries the report type, name, number and date, the patient's name, id and record number, and
 * the data center code and name. Lombok adds a builder plus no-arg and all-args constructors.
 */
package com.tormeria.wisdommedical.model;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

import java.io.Serializable;

/**
 * 报告列表实体类
 */
@Data
@Builder
@ToString
@NoArgsConstructor
@AllArgsConstructor
@TableName("t_report_list")
public class TReportList implements Serializable {
    /**
     * 主键ID
     */
    @TableId("id")
    private Long id;
    /**
     * 报告单分类
     */
    @TableField("report_type")
    private String reportType;
    /**
     * 姓名
     */
    @TableField("patient_name")
    private String patientName;
    /**
     * 报告单名称
     */
    @TableField("report_name")
    private String reportName;
    /**
     * 病历号
     */
    @TableField("patient_no")
    private Integer patientNo;
    /**
     * Maps column auth_timet exactly as it is spelled there, and like reportDate it is held as a
     * String.
     */
    @TableField("auth_timet")
    private String authTimet;
    /**
     * 数据中心名称
     */
    @TableField("ts_name")
    private String tsName;
    /**
     * 数据中心编码
     */
    @TableField("ts_code")
    private String tsCode;
    /**
     * 报告单号
     */
    @TableField("report_no")
    private String reportNo;
    /**
     * 患者ID
     */
    @TableField("patient_id")
    private String patientId;
    /**
     * 报告日期
     */
    @TableField("report_date")
    private String reportDate;
}
