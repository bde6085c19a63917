/*
 * Carries one medical-record copy order as a row for an Excel export. EasyPOI reads each @Excel
 * field, uses its name as the column header and its orderNum as the column position, and
 * @ApiModelProperty describes the same field in the Swagger API docs. Lombok's @Data supplies the
 * getters and setters the exporter and callers use.
 */
package com.tormeria.wisdommedical.pojo.vo.medicalappoint;

import cn.afterturn.easypoi.excel.annotation.Excel;

import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

/**
 * <p>
 * 病历复印数据导出详细信息 -- 返回参数
 * </p>
 */
@Data
public class ExportMedicalAppointmentListRespVo {

    @ApiModelProperty("订单号")
    @Excel(name = "订单号", orderNum = "0")
    private String orderNumber;

    @ApiModelProperty("申请时间")
    @Excel(name = "申请时间", orderNum = "1")
    private String createTime;

    @ApiModelProperty("患者姓名")
    @Excel(name = "患者姓名", orderNum = "2")
    private String patientName;

    @ApiModelProperty("患者身份证号")
    @Excel(name = "患者身份证号", orderNum = "3")
    private String patientIdCard;

    @ApiModelProperty("患者手机号")
    @Excel(name = "患者手机号", orderNum = "4")
    private String patientPhone;

    @ApiModelProperty("住院号")
    @Excel(name = "住院号", orderNum = "5")
    private String inpatientNo;

    @ApiModelProperty("申请医院")
    @Excel(name = "申请医院", orderNum = "6")
    private String hospitalName;

    @ApiModelProperty("预约方式")
    @Excel(name = "预约方式", orderNum = "7")
    private String appointmentMethod;

    @ApiModelProperty("复印内容")
    @Excel(name = "复印内容", orderNum = "8")
    private String packageContent;

    @ApiModelProperty("打印份数")
    @Excel(name = "打印份数", orderNum = "9")
    private String printNumber;

    /**
     * Page count is the only Integer column here; every other value, including print copies and
     * the yuan amounts, is a String, so it is written exactly as the caller formats it.
     */
    @ApiModelProperty("复印页数")
    @Excel(name = "复印页数", orderNum = "10")
    private Integer copyPages;

    @ApiModelProperty("复印费用")
    @Excel(name = "复印费用(元)", orderNum = "11")
    private String copyFee;

    @ApiModelProperty("快递费用")
    @Excel(name = "快递费用(元)", orderNum = "12")
    private String expressFee;

    @ApiModelProperty("订单总金额")
    @Excel(name = "订单总金额(元)", orderNum = "13")
    private String orderPayAmount;

    @ApiModelProperty("订单状态")
    @Excel(name = "订单状态", orderNum = "14")
    private String orderStatusName;

}
