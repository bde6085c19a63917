/*
 * JAXB binds an XML Response element to this class by field, reading the ResultCode, ResultMsg,
 * OutTradeNo, OrderToken and PayUrl child elements.
 */
package com.tormeria.wisdommedical.model;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import lombok.Data;

/**
 * <p>聚合支付返回参数 </p>
 *
 */
@Data
@XmlRootElement(name="Response")
@XmlAccessorType(XmlAccessType.FIELD)
public class PolymerizationRes {

    @XmlElement(name = "ResultCode")
    private String resultCode;
    @XmlElement(name = "ResultMsg")
    private String resultMsg;
    @XmlElement(name = "OutTradeNo")
    private String outTradeNo;
    /**
     * Has no XmlElement name, so under FIELD access JAXB binds it to a lowercase path element.
     */
    private String path;
    @XmlElement(name = "OrderToken")
    private String orderToken;
    @XmlElement(name ="PayUrl")
    private String payUrl;
}
