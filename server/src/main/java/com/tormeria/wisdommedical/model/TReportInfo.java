/*
 * Maps one row of the t_report_info table to a Java object for MyBatis-Plus, binding each field to
 * a named column. A row holds patient and report details alongside a single set of test item
 * result fields, all kept as plain text with no parsing or conversion. Lombok generates the
 * accessors, builder, constructors, equality and string form at compile time.
 */
package com.tormeria.wisdommedical.model;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;

import java.io.Serializable;

@Data
@EqualsAndHashCode
@TableName(value = "t_report_info")
@Builder
@AllArgsConstructor
@NoArgsConstructor
@ToString
public class TReportInfo implements Serializable {

    /**
     * Primary key column id; an object made by the builder or the no-argument constructor leaves
     * it null until it is set.
     */
    @TableId(value = "id")
    private Long id;

    /**
     * 标本号
     */
    @TableField(value = "report_id")
    private String reportId;

    /**
     * 姓名
     */
    @TableField(value = "patient_name")
    private String patientName;

    /**
     * 报告名称
     */
    @TableField(value = "report_name")
    private String reportName;

    /**
     * 门诊号
     */
    @TableField(value = "patient_no")
    private String patientNo;

    /**
     * 性别
     */
    @TableField(value = "sex")
    private String sex;

    /**
     * 年龄
     */
    @TableField(value = "age")
    private String age;

    /**
     * 科室
     */
    @TableField(value = "dept_name")
    private String deptName;

    /**
     * 医生
     */
    @TableField(value = "doctor_name")
    private String doctorName;

    /**
     * 病区
     */
    @TableField(value = "wardName")
    private String wardName;

    /**
     * 病床号
     */
    @TableField(value = "bed")
    private String bed;

    /**
     * 病房号
     */
    @TableField(value = "room")
    private String room;

    /**
     * 标本类型
     */
    @TableField(value = "spec_name")
    private String specName;

    /**
     * 发放时间
     */
    @TableField(value = "rec_time")
    private String recTime;

    /**
     * 发放人
     */
    @TableField(value = "rec_user")
    private String recUser;

    /**
     * 审核时间
     */
    @TableField(value = "auth_time")
    private String authTime;

    /**
     * 审核医生
     */
    @TableField(value = "auth_user")
    private String authUser;

    /**
     * 采样时间
     */
    @TableField(value = "col_time")
    private String colTime;

    /**
     * 打印者
     */
    @TableField(value = "print")
    private String print;

    /**
     * 出生日期
     */
    @TableField(value = "patient_DOB")
    private String patientDOB;

    /**
     * Free text mapped to adm_type; no allowed values are checked here.
     */
    @TableField(value = "adm_type")
    private String admType;

    /**
     * 诊断
     */
    @TableField(value = "diagnosis")
    private String diagnosis;

    /**
     * 检验项目代码
     */
    @TableField(value = "t_itm_code")
    private String tItmCode;

    /**
     * 检验项目简称
     */
    @TableField(value = "t_itm_eng")
    private String t_itm_eng;

    /**
     * 检验项目名称
     */
    @TableField(value = "t_itm_name")
    private String t_itm_name;

    /**
     * 检验项目类型
     */
    @TableField(value = "t_itm_type")
    private String t_itm_type;

    /**
     * 微生物报告图片
     */
    @TableField(value = "t_report_image")
    private String t_report_image;

    /**
     * 检验结果
     */
    @TableField(value = "t_itm_res")
    private String t_itm_res;

    /**
     * 检验结果单位
     */
    @TableField(value = "t_itm_unit")
    private String t_itm_unit;

    /**
     * 检验项目参考值
     */
    @TableField(value = "t_itm_ranges")
    private String t_itm_ranges;

    /**
     * 危急值标注
     */
    @TableField(value = "t_itm_crises")
    private String t_itm_crises;

    /**
     * Mapped one to one to the like-named column. Because the field keeps its underscored name,
     * Lombok's accessors are named getT_ant_code and setT_ant_code. Any value, including null,
     * passes through unchanged.
     */
    @TableField(value = "t_ant_code")
    private String t_ant_code;

    @TableField(value = "t_ant_name")
    private String t_ant_name;

    @TableField(value = "t_mic")
    private String t_mic;

    @TableField(value = "t_sense")
    private String t_sense;

    /**
     * The column name is camelCase, unlike most underscored names here, so it must match the
     * table's column exactly.
     */
    @TableField(value = "checkDate")
    private String checkDate;

    /**
     * Has no TableField, so its column name comes from MyBatis-Plus's global naming rule rather
     * than an explicit mapping.
     */
    private String checkDesc;
}
