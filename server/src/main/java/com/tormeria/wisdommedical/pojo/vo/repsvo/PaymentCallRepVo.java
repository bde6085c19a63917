/*
 * Holds a payment result read from XML whose root element is named Req; each field maps to one
 * child element, and every value, amounts and dates included, stays as raw text.
 */
package com.tormeria.wisdommedical.pojo.vo.repsvo;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import lombok.Data;

/**
 * Field access makes JAXB bind the private fields directly, so the getters and setters Lombok
 * generates are not bound as extra properties.
 */
@Data
@XmlRootElement(name = "Req")
@XmlAccessorType(XmlAccessType.FIELD)
public class PaymentCallRepVo {
    @XmlElement(name = "PayStatus")
    private String payStatus;
    @XmlElement(name = "PayFlowNo")
    private String payFlowNo;
    @XmlElement(name = "SourceOrderId")
    private String sourceOrderId;
    @XmlElement(name = "BusType")
    private String busType;
    @XmlElement(name = "PayApplyDate")
    private String payApplyDate;
    @XmlElement(name = "PaySuccessDate")
    private String paySuccessDate;
    @XmlElement(name = "PayAmount")
    private String payAmount;
    @XmlElement(name = "PayMsg")
    private String payMsg;
    @XmlElement(name = "Sign")
    private String sign;

}
