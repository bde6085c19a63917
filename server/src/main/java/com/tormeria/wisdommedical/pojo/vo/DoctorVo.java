/*
 * Carries one doctor's appointment slot record mapped to and from XML by JAXB: department,
 * schedule ID, half-day period and time range, doctor, registration category, four fee parts,
 * doctor level, slot limit, booked and waiting counts, remark and time point. Every field is a
 * String bound to a capitalised element name, so fees and counts stay as text and any arithmetic
 * must parse them first. An element absent from the XML leaves its field null.
 */
package com.tormeria.wisdommedical.pojo.vo;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

import lombok.Data;

/**
 * Lombok generates getters, setters, equals, hashCode and toString, while field access makes JAXB
 * read and write the private fields directly, so the generated accessors play no part in XML
 * binding.
 */
@Data
@XmlAccessorType(XmlAccessType.FIELD)
public class DoctorVo {

    /**
     * 科室编号
     */
    @XmlElement(name = "DeptCode")
    private String deptCode;

    /**
     * 科室名称
     */
    @XmlElement(name = "DeptName")
    private String deptName;

    /**
     * 排班号
     */
    @XmlElement(name = "SchemaID")
    private String schemaID;

    /**
     * 午别（参见字典表）
     */
    @XmlElement(name = "Noon")
    private String noon;

    /**
     * 开始时间
     */
    @XmlElement(name = "BeginTime")
    private String beginTime;

    /**
     * 结束时间
     */
    @XmlElement(name = "EndTime")
    private String endTime;

    /**
     * 医生编号
     */
    @XmlElement(name = "DoctorCode")
    private String doctorCode;

    /**
     * 医生姓名
     */
    @XmlElement(name = "DoctorName")
    private String doctorName;

    /**
     * 挂号类别编号（参见his字典表）
     */
    @XmlElement(name = "ReglevelCode")
    private String reglevelCode;

    /**
     * 挂号类别名称（参见his字典表）
     */
    @XmlElement(name = "ReglevelName")
    private String reglevelName;

    /**
     * 挂号费
     */
    @XmlElement(name = "RegFee")
    private String regFee;

    /**
     * 检查费
     */
    @XmlElement(name = "CheckFee")
    private String checkFee;

    /**
     * 诊金
     */
    @XmlElement(name = "DiagFee")
    private String diagFee;

    /**
     * 其他费用
     */
    @XmlElement(name = "OtherFee")
    private String otherFee;

    /**
     * 医生等级
     */
    @XmlElement(name = "Level")
    private String level;

    /**
     * 号源数
     */
    @XmlElement(name = "RegLimit")
    private String regLimit;

    /**
     * 已约号数
     */
    @XmlElement(name = "Reged")
    private String reged;

    /**
     * 现场候诊数
     */
    @XmlElement(name = "Wait")
    private String wait;

    /**
     * 其他说明
     */
    @XmlElement(name = "Remark")
    private String remark;

    /**
     * 时间点
     */
    @XmlElement(name = "TimePoint")
    private String timePoint;
}
