/*
 * Holds one record of a hospital payment report as a plain value object, with no logic of its own.
 * It carries record identifiers, patient and ward details, and the payment's date, time, amount,
 * type, receipt number and method. The record ID is an Integer and every other field is a String,
 * including timestamps and money amounts. Any parsing, arithmetic or validation of those values
 * must therefore happen in the caller. Each field's ApiModelProperty label is what the Swagger API
 * documentation shows.
 */
package com.tormeria.wisdommedical.pojo.vo.repsvo;

import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

/**
 * Lombok generates the getters, setters, equals, hashCode and toString, plus a no-argument
 * constructor, since no field is final. The snake_case fields produce accessors such as
 * getCreate_time.
 */
@Data
public class HospitalDayReportRes {

    /**
     * ID
     */
    @ApiModelProperty(value = "ID")
    private Integer id;

    /**
     * 创建时间
     */
    @ApiModelProperty(value = "创建时间")
    private String create_time;

    /**
     * 更新时间
     */
    @ApiModelProperty(value = "更新时间")
    private String update_time;

    /**
     * 住院报表唯一id
     */
    @ApiModelProperty(value = "住院报表唯一id")
    private String hospitalReportUniqueNumber;

    /**
     * 佰医订单号
     */
    @ApiModelProperty(value = "佰医订单号")
    private String sysAppointmentId;

    /**
     * 交易渠道订单号
     */
    @ApiModelProperty(value = "交易渠道订单号")
    private String trOrderNumber;

    /**
     * 交易渠道流水号
     */
    @ApiModelProperty(value = "交易渠道流水号")
    private String trSerialNumber;

    /**
     * his流水号
     */
    @ApiModelProperty(value = "his流水号")
    private String hisSerialNumber;

    /**
     * 登记号
     */
    @ApiModelProperty(value = "登记号")
    private String registrationNo;

    /**
     * 住院号
     */
    @ApiModelProperty(value = "住院号")
    private String admissionNumber;

    /**
     * 患者id
     */
    @ApiModelProperty(value = "患者id")
    private String patientId;

    /**
     * 患者姓名
     */
    @ApiModelProperty(value = "患者姓名")
    private String patientName;

    /**
     * 病区
     */
    @ApiModelProperty(value = "病区")
    private String ward;

    /**
     * 缴费日期
     */
    @ApiModelProperty(value = "缴费日期")
    private String paymentDate;

    /**
     * 缴费时间
     */
    @ApiModelProperty(value = "缴费时间")
    private String paymentTime;

    /**
     * 金额
     */
    @ApiModelProperty(value = "金额")
    private String paymentAmount;

    /**
     * 缴费类型
     */
    @ApiModelProperty(value = "缴费类型")
    private String paymentType;

    /**
     * 支付类型 自费-医保
     */
    @ApiModelProperty(value = "支付类型 自费--医保")
    private String outpatientPaymentType;

    /**
     * 收据号
     */
    @ApiModelProperty(value = "收据号")
    private String receiptNumber;

    /**
     * 支付方式
     */
    @ApiModelProperty(value = "支付方式")
    private String paymentMethod;

    /**
     * 金额总计
     */
    @ApiModelProperty(value = "金额总计")
    private String paymentTotal;

}
