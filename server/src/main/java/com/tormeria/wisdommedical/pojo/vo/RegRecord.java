/*
 * Maps one registration entry from an XML response onto string fields through JAXB field access,
 * with Lombok supplying the accessors.
 */
package com.tormeria.wisdommedical.pojo.vo;

import lombok.Data;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "RegRecordList")
@Data
public class RegRecord {
    @XmlElement(name = "RegDate")
    private String regDate; //就诊时间

    @XmlElement(name = "ClinicNo")
    private String clinicNo; //就诊编号

    @XmlElement(name = "RegLevelName")
    private String regLevelName; //就诊类别

    @XmlElement(name = "DeptName")
    private String deptName; //就诊科室

    @XmlElement(name = "DoctName")
    private String doctName; //接诊医师

    /**
     * The fee is kept as unparsed text, so any numeric use needs a conversion first.
     */
    @XmlElement(name = "Cost")
    private String cost; //挂号费用

    @XmlElement(name = "FlowNo")
    private String flowNo; //院方挂号流水号
}
