/*
 * Row model for exporting hospital appointments with EasyPOI: each field becomes one column whose
 * header is its @Excel name and whose position is its orderNum, running from 0 to 7. Every value
 * is a String, so times and status text are written exactly as set and must be formatted before
 * export.
 */
package com.tormeria.wisdommedical.pojo.vo.hospappoint;

import cn.afterturn.easypoi.excel.annotation.Excel;

import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

@Data
public class ExportExcelHospitalAppointmentRespVo {
    @ApiModelProperty(value = "预约编号")
    @Excel(name = "预约编号",orderNum = "0")
    private String appointmentId;

    @ApiModelProperty(value = "患者姓名")
    @Excel(name = "患者姓名",orderNum = "1")
    private String patientName;


    @ApiModelProperty(value = "患者联系方式")
    @Excel(name = "患者手机号",orderNum = "2")
    private String patientPhone;

    @ApiModelProperty(value = "患者身份证号")
    @Excel(name = "患者身份证号",orderNum = "3")
    private String patientIdCard;

    @ApiModelProperty(value = "预约时间")
    @Excel(name = "预约时间",orderNum = "4")
    private String createTime;

    /**
     * The column header differs from the API description: the department appears under the
     * applying-department heading.
     */
    @ApiModelProperty(value = "预约科室名称")
    @Excel(name = "申请科室",orderNum = "5")
    private String deptName;

    @ApiModelProperty("入院时间")
    @Excel(name = "入院时间",orderNum = "6")
    private String inHospitalTime;

    /**
     * The status description text is exported under the appointment-progress heading.
     */
    @ApiModelProperty(value = "订单状态描述")
    @Excel(name = "预约进度",orderNum = "7")
    private String statusRemark;
}
