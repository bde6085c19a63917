/*
 * Carries one order record back to the caller as a response body. Lombok's @Data generates the
 * accessors, equals, hashCode and toString, and Jackson serializes the fields. The Swagger
 * annotations describe each field for the API docs.
 */
package com.tormeria.wisdommedical.pojo.vo;

import com.fasterxml.jackson.annotation.JsonFormat;

import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

import java.util.Date;

/**
 *
 * 订单记录
 *
 *
 **/
@Data
public class OrderRecordResVo {

    @ApiModelProperty(value="订单号",required =true )
    private String orderSeq;

    @ApiModelProperty(value="his交易号")
    private String receiptId;

    @ApiModelProperty(value="支付流水号",required =true )
    private String payBillNo;

    /**
     * Jackson writes and reads this date as text in the given pattern, in the GMT+8 zone
     * regardless of the server's default zone.
     */
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "GMT+8")
    @ApiModelProperty(value="订单日期",required =true )
    private Date orderDate;

    @ApiModelProperty(value="患者姓名",required =true )
    private String patientName;

    @ApiModelProperty(value="患者身份证号",required =true )
    private String patientIdCard;

    @ApiModelProperty(value="挂号类别 1预约挂号 2当日挂号",required =true )
    private Integer appointType;

    @ApiModelProperty(value="订单状态 2 预约成功 5 已取消  6 已退号 7  已挂号 8 已退费 11已支付",required =true )
    private Integer orderStatus;

    @ApiModelProperty(value="订单金额",required =true )
    private String orderMoney;

    @ApiModelProperty(value="备注" )
    private String remark;

    @ApiModelProperty(value="患者就诊卡号")
    private String patientCardNo;

    /**
     * These codes differ from appointType: here 0 means an appointment booking, while 1 covers
     * both same-day registration and clinic payments.
     */
    @ApiModelProperty(value = "交易类别 0预约挂号 1当日挂号，门诊缴费 2住院预交金",required =true )
    private Integer transType;

    @ApiModelProperty("预约时间")
    private String appointmentTime;
    @ApiModelProperty("科室")
    private String deptName;
    @ApiModelProperty("医生")
    private String doctorName;
}
