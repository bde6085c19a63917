/*
 * Holds a confirmed outpatient registration and settlement result, with amounts, times and serial
 * numbers all kept as strings. Lombok @Data generates the accessors, equals, hashCode and
 * toString, and under JAXB FIELD access every instance field is bound to XML.
 */
package com.tormeria.wisdommedical.pojo.medicalInsurance.res;

import lombok.Data;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

@Data
@XmlAccessorType(XmlAccessType.FIELD)
public class OutpatientRegistratConfirmatData {


    /**
     * 医保结算单id
     */
    @XmlElement(name = "insuDivId")
    private String insuDivId;

    @XmlElement(name = "ordStas")
    private String ordStas;

    @XmlElement(name = "divFlag")
    private String divFlag;

    @XmlElement(name = "payOrdFlag")
    private String payOrdFlag;

    /**
     * Has no XmlElement, so JAXB maps it to the element name InsuPayStr, with a capital I.
     */
    private String InsuPayStr;

    private String feeSumamt;

    /**
     * 基金支付总额
     */
    private String fundPay;

    private String hiChrgTime;

    private String hiDocSn;

    private String hiRgstSn;

    private String medOrgOrd;

    private String ownPayAmt;

    /**
     * 个人账户支付
     */
    private String psnAcctPay;

    private String selfAcctPay;

    /**
     * 支付订单Id
     */
    private String payOrdId;

    private String setlType;

    private String traceTime;
}
