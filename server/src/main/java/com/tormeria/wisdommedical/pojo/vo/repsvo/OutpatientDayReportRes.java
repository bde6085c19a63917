/*
 * Carries one row of the outpatient daily payment report to API clients; Lombok's @Data generates
 * accessors, equals, hashCode and toString, and the Swagger annotations describe each field in the
 * API docs.
 */
package com.tormeria.wisdommedical.pojo.vo.repsvo;

import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

/**
 * Every field is mutable, starts as null and is not validated here.
 */
@Data
public class OutpatientDayReportRes {
    @ApiModelProperty("ID")
    private Integer id;
    @ApiModelProperty("创建时间")
    private String createTime;
    @ApiModelProperty("更新时间")
    private String updateTime;
    @ApiModelProperty("门诊报表唯一id")
    private String outpReportUniqueNumber;
    @ApiModelProperty("患者id")
    private String patientId;
    @ApiModelProperty("患者姓名")
    private String patientName;
    @ApiModelProperty("缴费日期")
    private String paymentDate;
    @ApiModelProperty("缴费时间")
    private String paymentTime;
    /**
     * Amounts are strings, so summing them needs parsing first, and no scale or rounding is
     * enforced.
     */
    @ApiModelProperty("缴费金额")
    private String paymentAmount;
    @ApiModelProperty("缴费类型")
    private String paymentType;
    @ApiModelProperty("收据号")
    private String receiptNumber;
    @ApiModelProperty("结账时间")
    private String checkOutTime;
    @ApiModelProperty("支付类型 自费--医保")
    private String outpatientPaymentType;
    @ApiModelProperty("支付方式")
    private String paymentMethod;
    @ApiModelProperty("佰医订单号")
    private String sysAppointmentId;
    @ApiModelProperty("交易渠道订单号")
    private String trOrderNumber;
    @ApiModelProperty("交易渠道流水号")
    private String trSerialNumber;
    @ApiModelProperty("his流水号")
    private String hisSerialNumber;
    @ApiModelProperty("医保个账支付金额")
    private String medicalIndividualAccount;
    @ApiModelProperty("医保自费支付金额")
    private String medicalMyselfPayment;
    @ApiModelProperty("医保统筹支付金额")
    private String medicalOverallPlanningFee;
    /**
     * The status codes are the strings "1" and "0", so checks must compare strings, not integers.
     */
    @ApiModelProperty("订单状态1支付 0退款")
    private String status;
    /**
     * The total is not derived from the amount fields here; it holds whatever the producer sets.
     */
    @ApiModelProperty("总计")
    private String totalAccount;
    @ApiModelProperty("收费小记")
    private String chargeNotes;
    @ApiModelProperty("退费小记")
    private String refundNotes;
}
