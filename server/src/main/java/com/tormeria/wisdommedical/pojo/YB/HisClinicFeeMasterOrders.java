/*
 * Holds one clinic fee order record as plain strings. JAXB binds each field directly to an XML
 * element, because field access is set, and the element names are in snake case. Lombok generates
 * the getters, setters, equals, hashCode and toString.
 */
package com.tormeria.wisdommedical.pojo.YB;

import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

@Data
@XmlAccessorType(XmlAccessType.FIELD)
public class HisClinicFeeMasterOrders {

    @XmlElement(name = "order_no")
    @ApiModelProperty("处方编号")
    private String orderNo;

    @XmlElement(name = "apply_dept_name")
    @ApiModelProperty("申请科室")
    private String applyDeptName;

    /**
     * The date stays a raw string, so its format is not checked when unmarshalling.
     */
    @XmlElement(name = "order_date")
    @ApiModelProperty("订单日期")
    private String orderDate;

    @XmlElement(name = "order_type_id")
    @ApiModelProperty("处方类型编号")
    private String orderTypeId;

    /**
     * The amount is kept as text exactly as read, so callers must parse it before doing
     * arithmetic.
     */
    @XmlElement(name = "order_fee")
    @ApiModelProperty("处方金额")
    private String orderFee;

    @XmlElement(name = "order_type_name")
    @ApiModelProperty("处方类型名称")
    private String orderTypeName;

    @XmlElement(name = "apply_dept_id")
    @ApiModelProperty("开单科室id")
    private String applyDeptId;

    @XmlElement(name = "order_name")
    @ApiModelProperty("处方名称")
    private String orderName;

    @XmlElement(name = "doctor_name")
    @ApiModelProperty("医生名称")
    private String doctorName;

    @XmlElement(name = "doctor_code")
    @ApiModelProperty("医生编码")
    private String doctorCode;
}
