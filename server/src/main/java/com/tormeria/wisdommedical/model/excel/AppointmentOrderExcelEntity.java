/*
 * Holds one appointment registration order as a spreadsheet export row, using Lombok for
 * accessors. Only fields marked with easypoi's Excel annotation become columns, ordered by
 * orderNum; the other fields are carried but not written to the sheet.
 */
package com.tormeria.wisdommedical.model.excel;

import cn.afterturn.easypoi.excel.annotation.Excel;

import com.fasterxml.jackson.annotation.JsonFormat;

import io.swagger.annotations.ApiModelProperty;

import lombok.Data;

import java.util.Date;

/**
 * 预约挂号导出实体类
 */
@Data
public class AppointmentOrderExcelEntity {

    /**
     * The orderNum string sets column position; this field and patientName both use 1.
     */
    @ApiModelProperty(value = "订单号", required = true)
    @Excel(name = "订单号", orderNum = "1")
    private String orderSeq;

    @ApiModelProperty(value = "his交易号")
    private String receiptId;

    @ApiModelProperty(value = "支付流水号", required = true)
    private String payBillNo;

    /**
     * Not exported; Jackson writes it in JSON as yyyy-MM-dd HH:mm:ss in GMT+8, while the sheet's
     * order time column comes from the String createTime.
     */
    @ApiModelProperty(value = "订单日期", required = true)
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "GMT+8")
    private Date orderDate;

    @Excel(name = "下单时间", orderNum = "7")
    private String createTime;

    @ApiModelProperty(value = "患者姓名", required = true)
    @Excel(name = "患者姓名", orderNum = "1")

    private String patientName;

    @ApiModelProperty(value = "患者身份证号", required = true)
    @Excel(name = "患者身份证号", orderNum = "2")
    private String patientIdCard;

    /**
     * The numeric codes here and in orderStatus are not exported, so the sheet shows only the text
     * held in String columns.
     */
    @ApiModelProperty(value = "挂号类别 1预约挂号 2当日挂号 3医保挂号", required = true)
    private Integer appointType;

    @ApiModelProperty(value = "订单状态 2 预约成功 5 已取消  6 已退号 7  已挂号 8 已退费 11已支付", required = true)
    private Integer orderStatus;

    /**
     * Kept as a String, so the amount is written as given, with no numeric formatting.
     */
    @ApiModelProperty(value = "订单金额", required = true)
    @Excel(name = "挂号金额", orderNum = "6")
    private String orderMoney;

    @ApiModelProperty(value = "备注")
    private String remark;

    @ApiModelProperty(value = "患者就诊卡号")
    private String patientCardNo;

    @ApiModelProperty(value = "交易类别 0预约挂号 1当日挂号，门诊缴费 2住院预交金", required = true)
    private Integer transType;

    @ApiModelProperty(value = "预约时间")
    @Excel(name = "预约时间", orderNum = "5")
    private String appointmentTime;

    @ApiModelProperty(value = "科室")
    @Excel(name = "挂号科室", orderNum = "4")
    private String deptName;

    @ApiModelProperty(value = "医生")
    @Excel(name = "挂号医生", orderNum = "3")
    private String doctorName;

    /**
     * With orderNum 9, this is the last column.
     */
    @Excel(name = "订单状态", orderNum = "9")
    private String statusRemark;

    @Excel(name = "支付方式", orderNum = "8")
    private String appointTypeRemark;

}
