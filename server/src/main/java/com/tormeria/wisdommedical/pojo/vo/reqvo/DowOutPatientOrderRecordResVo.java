/*
 * Row for an EasyExcel outpatient order export: each annotated field becomes a column headed by
 * its ExcelProperty text, with accessors from Lombok's @Data.
 */
package com.tormeria.wisdommedical.pojo.vo.reqvo;

import com.alibaba.excel.annotation.ExcelProperty;
import lombok.Data;

/**
 * 门诊订单记录
 */
@Data
public class DowOutPatientOrderRecordResVo     {


    @ExcelProperty("订单号")
    private String outPatientId;

    @ExcelProperty("就诊卡号")
    private String patientCardNo;

    @ExcelProperty("患者姓名")
    private String patientName;

    @ExcelProperty("就诊科室")
    private String deptName;

    @ExcelProperty("就诊医生")
    private String doctorName;

    @ExcelProperty("就诊日期")
    private String admDate;

    /**
     * Stored as a String, so the amount is written as text exactly as set.
     */
    @ExcelProperty("缴费金额")
    private String orderMoney;

    @ExcelProperty("支付时间")
    private String payTime;

    @ExcelProperty("支付方式")
    private String payType;

    @ExcelProperty("订单状态")
    private String orderStatus;
}
