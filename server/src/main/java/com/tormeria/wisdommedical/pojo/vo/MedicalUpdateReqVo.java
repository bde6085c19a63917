package com.tormeria.wisdommedical.pojo.vo;

import lombok.Data;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

/**
 * @Description 调用his接口更新状态
 */
@Data
@XmlAccessorType(XmlAccessType.FIELD)
public class MedicalUpdateReqVo {


    /**
     * 预约编号
     */
    @XmlElement(name = "AppointNo")
    private String appointNumber;

    /**
     * 预约日期
     */
    @XmlElement(name = "AppointDate")
    private String appointDate;

    /**
     * 预约时间
     */
    @XmlElement(name = "AppointTime")
    private String appointTime;

    /**
     * 申请单号
     */
    @XmlElement(name = "ApplyNo")
    private String applyNo;

    /**
     * 项目编号
     */
    @XmlElement(name = "ItemCode")
    private String itemCode;
}
