/*
 * Response object describing one outpatient payment order record for the client, with patient,
 * visit, amount, payment and status fields. Lombok @Data generates the accessors, equals, hashCode
 * and toString, so the class holds no logic of its own.
 */
package com.tormeria.wisdommedical.pojo.vo.repsvo;

import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

/**
 * 门诊缴费订单记录VO
 */
@Data
public class OutPatientOrderRecordResVo {

    @ApiModelProperty("缴费订单号")
    private String outPatientId;

    @ApiModelProperty("患者就诊卡号")
    private String patientCardNo;

    @ApiModelProperty(value = "患者姓名", required = true)
    private String patientName;

    @ApiModelProperty("就诊科室")
    private String deptName;

    @ApiModelProperty("就诊医生")
    private String doctorName;

    @ApiModelProperty("就诊日期")
    private String admDate;

    /**
     * The amount is carried as a String, not a number, so any formatting is decided by whoever
     * fills it.
     */
    @ApiModelProperty(value = "订单金额", required = true)
    private String orderMoney;

    @ApiModelProperty(value = "支付时间", required = true)
    private String payTime;

    @ApiModelProperty("支付方式")
    private String payType;

    /**
     * Boxed Integer, so the status can be null when unset, unlike a primitive int.
     */
    @ApiModelProperty(value = "订单状态 ", required = true)
    private Integer orderStatus;

    /**
     * Has no Swagger description, but Lombok still generates its getter and setter.
     */
    private String orderStatusMsg;


    private String patientIdCard;
}
