/*
 * Carries the inputs of an outpatient pre-registration request as plain strings; Lombok generates
 * the getters, setters, equals, hashCode and toString, and no field is checked or converted here.
 */
package com.tormeria.wisdommedical.pojo.medicalInsurance.req;

import io.swagger.annotations.ApiModelProperty;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * 门诊预挂号的传入参数
 */
@Data
@ToString
@EqualsAndHashCode
public class OutpatientPreRegistratReqVo {

    private String medOrgOrd;//业务流水号
    private String paadmRowid;//就诊号
    private String expStr;//扩展参数
    private String transactionId;//交易编号

    private String payAuthNo;//支付授权码
    //位置参数
    private String uldLatlnt;
    @ApiModelProperty(value = "参保地行政区划代码")
    private String insuplcAdmdvs;
    /**
     * The required flag only marks the field in the generated API docs; nothing here rejects a
     * null value.
     */
    @ApiModelProperty(value = "险种类型代码", name = "insutype" , required = true, notes = "保险种类代码")
    private String insutype;
    //IP地址
    private String ip;
    //MAC地址
    private String mac;
    //地址
    private String address;



}
