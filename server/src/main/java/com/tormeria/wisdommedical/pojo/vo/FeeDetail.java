/*
 * Holds one fee line from an XML fee-detail response; JAXB fills each private field directly from
 * the child element named in its annotation, and Lombok generates the accessors.
 */
package com.tormeria.wisdommedical.pojo.vo;

import lombok.Data;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * When this class is bound as the document root, JAXB expects the root element to be named
 * FeeDetailList.
 */
@XmlRootElement(name = "FeeDetailList")
@XmlAccessorType(XmlAccessType.FIELD)
@Data
public class FeeDetail {
    @XmlElement(name = "FeeDate")
    private String feeDate; //收费日期

    @XmlElement(name = "FeeName")
    private String feeName; //收费类别

    @XmlElement(name = "RecipeNo")
    private String recipeNo; //发票号

    @XmlElement(name = "ItemName")
    private String itemName; //项目名称

    @XmlElement(name = "Specs")
    private String specs; //规格

    /**
     * Quantity, unit price and amount are kept as text, so JAXB accepts any content here and
     * callers must parse the values before doing arithmetic.
     */
    @XmlElement(name = "Qty")
    private String qty; //数量

    @XmlElement(name = "Unit")
    private String unit; //单位

    @XmlElement(name = "UnitPrice")
    private String unitPrice; //单价

    @XmlElement(name = "Cost")
    private String cost; //金额

    /**
     * The drug flag is also raw text, and its values are not checked during binding.
     */
    @XmlElement(name = "IsDrug")
    private String isDrug; //是否药品

    @XmlElement(name = "ExecDeptName")
    private String execDeptName; //治疗科室

    @XmlElement(name = "FlowNo")
    private String flowNo; //医院his门诊号
}
