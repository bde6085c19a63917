package com.tormeria.wisdommedical.pojo.vo;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

import lombok.Data;

/**
 * 费用项目实体类
 */
@Data
@XmlAccessorType(XmlAccessType.FIELD)
public class CostDetailVo {

    /**
     * 处方科室
     */
    @XmlElement(name = "RecipeDept")
    private String recipeDept;

    /**
     * 项目名称
     */
    @XmlElement(name = "ItemName")
    private String itemName;

    /**
     * 规格
     */
    @XmlElement(name = "Specs")
    private String specs;

    /**
     * 数量
     */
    @XmlElement(name = "Qty")
    private String qty;

    /**
     * 单位
     */
    @XmlElement(name = "Unit")
    private String unit;

    /**
     * 单价
     */
    @XmlElement(name = "UnitPrice")
    private String unitPrice;

    /**
     * 费用
     */
    @XmlElement(name = "Cost")
    private String cost;

    /**
     * 执行科室
     */
    @XmlElement(name = "ExecDeptName")
    private String execDeptName;

    /**
     * 处方号
     */
    @XmlElement(name = "RecipeNo")
    private String recipeNo;

    /**
     * 处方内项目序号
     */
    @XmlElement(name = "RecipeSeq")
    private String recipeSeq;
}
