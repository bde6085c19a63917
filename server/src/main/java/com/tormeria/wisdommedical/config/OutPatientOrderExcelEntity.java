package com.tormeria.wisdommedical.config;

import cn.afterturn.easypoi.excel.annotation.Excel;

import io.swagger.annotations.ApiModelProperty;

import lombok.Data;

/**
 * 缴费excel实体模型
 */
@Data
public class OutPatientOrderExcelEntity {

    /**
     * 订单号
     */
    @ApiModelProperty(value = "缴费订单号")
    private String outPatientId;

    /**
     * 就诊卡号
     */
    @Excel(name = "就诊卡号", orderNum = "0")
    @ApiModelProperty(value = "患者就诊卡号")
    private String patientCardNo;

    /**
     * 患者姓名
     */
    @Excel(name = "姓名", orderNum = "1")
    @ApiModelProperty(value = "患者姓名", required = true)
    private String patientName;

    /**
     * 就诊科室
     */
    @Excel(name = "就诊科室", orderNum = "2")
    @ApiModelProperty(value = "就诊科室")
    private String deptName;

    /**
     * 就诊医生
     */
    @Excel(name = "就诊医生", orderNum = "3")
    @ApiModelProperty(value = "就诊医生")
    private String doctorName;

    /**
     * 就诊日期
     */
    @Excel(name = "就诊日期", orderNum = "4")
    @ApiModelProperty(value = "就诊日期")
    private String admDate;

    /**
     * 金额
     */
    @Excel(name = "缴费金额", orderNum = "5")
    @ApiModelProperty(value = "订单金额", required = true)
    private String orderMoney;

    /**
     * 支付时间
     */
    @Excel(name = "支付时间", orderNum = "6")
    @ApiModelProperty(value = "支付时间", required = true)
    private String payTime;

    /**
     * 支付方式
     */
    @Excel(name = "支付方式", orderNum = "7")
    @ApiModelProperty(value = "支付方式")
    private String payType;

    /**
     * 订单状态
     */
    @Excel(name = "订单状态", orderNum = "8")
    @ApiModelProperty(value = "订单状态 ", required = true)
    private String orderStatus;

}
