/*
 * Holds the inputs for confirming an outpatient registration, with Lombok-generated accessors,
 * equals, hashCode and toString; amounts such as ownPayAmt stay strings, so any numeric parsing
 * happens wherever they are read.
 */
package com.tormeria.wisdommedical.pojo.medicalInsurance.req;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * 门诊挂号确认入参
 */
@Data
@ToString
@EqualsAndHashCode
public class OutpatientRegistratConfirmatReqVo {

    private String insuDivId;//His门诊挂号表，医保交易号
    private String payAuthNo;//支付授权码;
    private String ownPayPMDr;//个人负担支付方式
    private String ownPayAmt;//个人负担支付金额
    private String appRefdSn;//His门诊挂号表，医保消息报文编号
    //IP地址
    private String ip;
    //MAC地址
    private String mac;

    /**经办人类别*/
    private String optertype;
    /**部门性质*/
    private String sgnType;
    /**院区id*/
    private String hospId;

}
