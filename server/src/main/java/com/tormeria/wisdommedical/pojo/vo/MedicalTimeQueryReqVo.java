/*
 * Request for appointment times, bound to XML through JAXB by its field annotations.
 */
package com.tormeria.wisdommedical.pojo.vo;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import lombok.Data;

/**
 * FIELD access makes JAXB bind the private fields directly, so the XmlElement names apply rather
 * than the Lombok getter names.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@Data
public class MedicalTimeQueryReqVo {

    /**
     * Renaming this field leaves the XML element name AppointNo unchanged.
     */
    @XmlElement(name = "AppointNo")
    private String appointNumber;
    @XmlElement(name = "ApplyNo")
    private String applyNo;
    @XmlElement(name = "ItemCode")
    private String itemCode;
}
