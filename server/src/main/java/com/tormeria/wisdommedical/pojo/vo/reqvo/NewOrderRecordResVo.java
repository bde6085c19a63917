/*
 * Registration order row for an EasyExcel export, one column per annotated field, with accessors
 * from Lombok's @Data; Jackson can also serialize it to JSON.
 */
package com.tormeria.wisdommedical.pojo.vo.reqvo;

import com.alibaba.excel.annotation.ExcelProperty;
import com.fasterxml.jackson.annotation.JsonFormat;
import lombok.Data;

import java.util.Date;

/**
 * 挂号订单记录
 */
@Data
public class NewOrderRecordResVo  {


    @ExcelProperty("订单号")
    private String orderSeq;

    @ExcelProperty("his交易号")
    private String receiptId;

    @ExcelProperty("支付流水号")
    private String payBillNo;

    @ExcelProperty("订单日期")
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "GMT+8")
    private Date orderDate;

    @ExcelProperty("患者姓名")
    private String patientName;

    @ExcelProperty("患者身份证号")
    private String patientIdCard;

    @ExcelProperty("挂号类别 1预约挂号 2当日挂号")
    private String appointType;

    /**
     * Holds the raw status code; the header lists what the codes mean, but nothing here maps them
     * to text.
     */
    @ExcelProperty("订单状态 2 预约成功 5 已取消  6 已退号 7  已挂号 8 已退费 11已支付")
    private String orderStatus;

    @ExcelProperty("订单金额")
    private String orderMoney;

    @ExcelProperty("备注")
    private String remark;

    @ExcelProperty("患者就诊卡号")
    private String patientCardNo;

    @ExcelProperty("交易类别 0预约挂号 1当日挂号，门诊缴费 2住院预交金")
    private String transType;

    @ExcelProperty("挂号科室")
    private String deptName;

    @ExcelProperty("挂号医生")
    private String doctorName;

    @ExcelProperty("预约时间")
    private String appointmentTime;
}
