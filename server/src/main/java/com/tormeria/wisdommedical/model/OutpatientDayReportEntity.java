/*
 * Holds one outpatient payment report record as a plain data object: Lombok's @Data generates its
 * getters, setters, equals, hashCode and toString, and the Swagger annotations label each field
 * for API documentation. Every field except the Integer id is a String, including dates, times,
 * amounts and status, so no format or numeric range is checked here.
 */
package com.tormeria.wisdommedical.model;

import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

@Data
public class OutpatientDayReportEntity {
    @ApiModelProperty(value = "ID")
    private Integer id;

    /**
     * Timestamps are free-form Strings, so any ordering or parsing depends on the format callers
     * put in.
     */
    @ApiModelProperty(value = "创建时间")
    private String createTime;

    @ApiModelProperty(value = "更新时间")
    private String updateTime;

    @ApiModelProperty(value = "门诊报表唯一id")
    private String outpReportUniqueNumber;

    @ApiModelProperty(value = "患者id")
    private String patientId;

    @ApiModelProperty(value = "患者姓名")
    private String patientName;

    @ApiModelProperty(value = "缴费日期")
    private String paymentDate;

    @ApiModelProperty(value = "缴费时间")
    private String paymentTime;

    /**
     * Kept as text, so sums or comparisons must parse it first, and a blank or non-numeric value
     * only fails at that point.
     */
    @ApiModelProperty(value = "缴费金额")
    private String paymentAmount;

    @ApiModelProperty(value = "缴费类型")
    private String paymentType;

    @ApiModelProperty(value = "收据号")
    private String receiptNumber;

    @ApiModelProperty(value = "结账时间")
    private String checkOutTime;

    /**
     * Per its label, this separates self-pay from medical insurance, unlike paymentType and
     * paymentMethod above.
     */
    @ApiModelProperty(value = "支付类型 自费--医保")
    private String outpatientPaymentType;

    @ApiModelProperty(value = "支付方式")
    private String paymentMethod;

    @ApiModelProperty(value = "示例平台订单号")
    private String sysAppointmentId;

    @ApiModelProperty(value = "交易渠道订单号")
    private String trOrderNumber;

    @ApiModelProperty(value = "交易渠道流水号")
    private String trSerialNumber;

    @ApiModelProperty(value = "his流水号")
    private String hisSerialNumber;

    /**
     * These three insurance portions (individual account, self-paid, pooled fund) are independent
     * Strings; nothing here requires them to add up to paymentAmount.
     */
    @ApiModelProperty(value = "医保个账支付金额")
    private String medicalIndividualAccount;

    @ApiModelProperty(value = "医保自费支付金额")
    private String medicalMyselfPayment;

    @ApiModelProperty(value = "医保统筹支付金额")
    private String medicalOverallPlanningFee;

    /**
     * Per the label, "1" means paid and "0" means refunded; since it is a String, checks must
     * compare text, and other values are not rejected.
     */
    @ApiModelProperty(value = "订单状态1支付 0退款")
    private String status;


    /**
     * Per the label, field1 through field20 are all spare fields with no fixed meaning in this
     * class.
     */
    @ApiModelProperty(value = "field 开头都是冗余字段")
    private String field1;
    @ApiModelProperty(value = "field2")
    private String field2;
    @ApiModelProperty(value = "field3")
    private String field3;
    @ApiModelProperty(value = "field4")
    private String field4;
    @ApiModelProperty(value = "field5")
    private String field5;
    @ApiModelProperty(value = "field6")
    private String field6;
    @ApiModelProperty(value = "field7")
    private String field7;
    @ApiModelProperty(value = "field8")
    private String field8;
    @ApiModelProperty(value = "field9")
    private String field9;
    @ApiModelProperty(value = "field10")
    private String field10;
    @ApiModelProperty(value = "field11")
    private String field11;
    @ApiModelProperty(value = "field12")
    private String field12;
    @ApiModelProperty(value = "field13")
    private String field13;
    @ApiModelProperty(value = "field14")
    private String field14;
    @ApiModelProperty(value = "field15")
    private String field15;
    @ApiModelProperty(value = "field16")
    private String field16;
    @ApiModelProperty(value = "field17")
    private String field17;
    @ApiModelProperty(value = "field18")
    private String field18;
    @ApiModelProperty(value = "field19")
    private String field19;
    @ApiModelProperty(value = "field20")
    private String field20;
    }
