/*
 * One order-record row shared by JSON responses and EasyExcel exports: each ExcelProperty value
 * becomes a column header, and Lombok's @Data supplies the accessors both libraries read.
 */
package com.tormeria.wisdommedical.pojo.vo;

import com.alibaba.excel.annotation.ExcelProperty;
import com.fasterxml.jackson.annotation.JsonFormat;
import lombok.Data;

import java.util.Date;

@Data
public class NewOrderRecordResVo {

    @ExcelProperty(value = "订单号")
    private String orderSeq;
    @ExcelProperty(value = "his交易号")
    private String receiptId;
    @ExcelProperty(value = "支付流水号")
    private String payBillNo;
    @ExcelProperty(value = "订单日期")
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "GMT+8")
    private Date orderDate;
    @ExcelProperty(value = "患者姓名")
    private String patientName;
    @ExcelProperty(value = "患者身份证号")
    private String patientIdCard;
    @ExcelProperty(value = "挂号类别 1预约挂号 2当日挂号")
    private String appointType;
    /**
     * Status stays a raw code string; the header lists each code's meaning so exported sheets read
     * without a lookup table.
     */
    @ExcelProperty(value = "订单状态 2 预约成功 5 已取消  6 已退号 7  已挂号 8 已退费 11已支付")
    private String orderStatus;
    @ExcelProperty(value = "订单金额")
    private String orderMoney;
    @ExcelProperty(value = "备注")
    private String remark;
    @ExcelProperty(value = "患者就诊卡号")
    private String patientCardNo;
    @ExcelProperty(value = "交易类别 0预约挂号 1当日挂号，门诊缴费 2住院预交金")
    private String transType;
    @ExcelProperty(value = "挂号科室")
    private String deptName;
    @ExcelProperty(value = "挂号医生")
    private String doctorName;
    @ExcelProperty(value = "预约时间")
    private String appointmentTime;


}
