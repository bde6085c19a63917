/*
 * Maps rows of the inspection_info table for MyBatis-Plus, with every column named explicitly
 * through @TableField rather than derived from the field name. Lombok generates the accessors,
 * equals/hashCode, toString, a builder and both constructors; the no-argument constructor is there
 * for frameworks that create an empty object and then fill it. Each row is flat: patient and visit
 * details, specimen and report people and times, one result item with its unit, range and prompt,
 * antibiotic columns, and a report number all sit side by side. Every value, including age, birth
 * date and the times, is held as a String, so no parsing, format check or conversion happens here
 * and callers get back exactly what the column stored. Serializable lets instances be written out
 * whole, for example to a cache or session.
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
 * <p>
 * 检验结果信息表
 * </p>
 *
 */
@Data
@Builder
@TableName("inspection_info")
@NoArgsConstructor
@AllArgsConstructor
public class InspectionInfo implements Serializable {

    /**
     * Primary key mapped to the id column; because no IdType is given, the key strategy falls back
     * to the MyBatis-Plus global configuration, and the boxed Long stays null until a value is
     * assigned or generated.
     */
    @TableId(value = "id")
    private Long id;
    /**
     * 姓名
     */
    @TableField(value = "patient_name")
    private String patientName;
    /**
     * 检验主题
     */
    @TableField(value = "report_name")
    private String reportName;
    /**
     * 就诊卡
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
     * 就诊科室
     */
    @TableField(value = "dept_name")
    private String deptName;
    /**
     * 申请医生
     */
    @TableField(value = "doctor_name")
    private String doctorName;
    /**
     * 病区
     */
    @TableField(value = "ward_name")
    private String wardName;
    /**
     * 床位
     */
    @TableField(value = "bed")
    private String bed;
    /**
     * 诊室
     */
    @TableField(value = "room")
    private String room;
    /**
     * 检标本类型
     */
    @TableField(value = "spec_name")
    private String specName;
    /**
     * 检验接收时间
     */
    @TableField(value = "rec_time")
    private String recTime;
    /**
     * 检验接收人
     */
    @TableField(value = "rec_user")
    private String recUser;
    /**
     * 检验报告时间
     */
    @TableField(value = "auth_time")
    private String authTime;
    /**
     * 检验报告人
     */
    @TableField(value = "auth_user")
    private String authUser;
    /**
     * 采样时间
     */
    @TableField(value = "col_time")
    private String colTime;
    /**
     * 检验审核人
     */
    @TableField(value = "print")
    private String print;
    /**
     * 出生日期
     */
    @TableField(value = "patient_DOB")
    private String patientDOB;
    /**
     * 门诊住院标识
     */
    @TableField(value = "adm_type")
    private String admType;
    /**
     * 就诊诊断
     */
    @TableField(value = "diagnosis")
    private String diagnosis;
    /**
     * itm_code
     */
    @TableField(value = "itm_code")
    private String itmCode;
    /**
     * itm_eng
     */
    @TableField(value = "itm_eng")
    private String itmEng;
    /**
     * itm_name
     */
    @TableField(value = "itm_name")
    private String itmName;
    /**
     * 定性结果
     */
    @TableField(value = "itm_type")
    private String itmType;
    /**
     * 定量结果
     */
    @TableField(value = "itm_res")
    private String itmRes;
    /**
     * itm_unit
     */
    @TableField(value = "itm_unit")
    private String itmUnit;
    /**
     * 参考范围
     */
    @TableField(value = "itm_ranges")
    private String itmRanges;
    /**
     * 结果提示
     */
    @TableField(value = "itm_crises")
    private String itmCrises;
    /**
     * ant_code
     */
    @TableField(value = "ant_code")
    private String antCode;
    /**
     * ant_name
     */
    @TableField(value = "ant_name")
    private String antName;
    /**
     * mic
     */
    @TableField(value = "mic")
    private String mic;
    /**
     * sense
     */
    @TableField(value = "sense")
    private String sense;
    /**
     * report_no
     */
    @TableField(value = "report_no")
    private String reportNo;

}
