/*
 * Holds one patient card payment order: paid and refunded amounts, status, payment and refund
 * times, and the linked appointment, outpatient and card numbers.
 */
package com.tormeria.wisdommedical.model;

import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

import java.math.BigDecimal;
import java.util.Date;

/**
 * Lombok generates accessors, toString, and equals and hashCode over all fields, so changing an
 * instance used as a hash key makes it unfindable.
 */
@Data
public class CardPayOrderEntity {
  /*
    主键
   */
    private Long id;

    /**
     * 系统ID
     */
    private String sysId;

    /**
     * 患者姓名
     */
    private String patientName;

    /**
     * 支付单号
     */
    private String dealSeq;

    /**
     * 实际支付金额
     */
    private BigDecimal dealMoney;

    /**
     * 退款金额
     */
    private BigDecimal refundMoney;

    /**
     * 订单状态
     */
    private Integer orderStatus;

    /**
     * 支付时间
     */
    private Date paymentTime;

    /**
     * 退费时间
     */
    private Date refundTime;

    @ApiModelProperty(value = "创建时间")
    private Date createTime;

    @ApiModelProperty(value = "更新时间")
    private Date updateTime;

    /**
     * 预约单号
     */
    private String appointmentId;

    /**
     * 门诊流水号
     */
    private String outpatientId;

    /**
     * 患者的就诊卡号
     */
    private String patientCardNo;

}
