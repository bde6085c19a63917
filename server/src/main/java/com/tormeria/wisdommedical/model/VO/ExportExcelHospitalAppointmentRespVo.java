package com.tormeria.wisdommedical.model.VO;

import cn.afterturn.easypoi.excel.annotation.Excel;

import io.swagger.annotations.ApiModelProperty;

import lombok.Data;

/**
 * @ClassName ExportExcelHospitalAppointmentRespVo
 * @Description 导出excel所 返回的一些对象
 */
@Data
public class ExportExcelHospitalAppointmentRespVo {

    /**
     * 预约单ID
     */
    @ApiModelProperty("预约编号")
    @Excel(name = "预约编号", orderNum = "0")
    private String appointmentId;

    /**
     * 患者姓名
     */
    @ApiModelProperty("患者姓名")
    @Excel(name = "患者姓名", orderNum = "1")
    private String patientName;

    /**
     * 患者手机号
     */
    @ApiModelProperty("患者联系方式")
    @Excel(name = "患者手机号", orderNum = "2")
    private String patientPhone;

    /**
     * 患者身份证号
     */
    @ApiModelProperty("患者身份证号")
    @Excel(name = "患者身份证号", orderNum = "3")
    private String patientIdCard;
    /**
     * 预约时间
     */
    @ApiModelProperty("预约时间")
    @Excel(name = "预约时间", orderNum = "4")
    private String createTime;
    /**
     * 预约所申请的科室名称
     */
    @ApiModelProperty("预约科室名称")
    @Excel(name = "申请科室", orderNum = "5")
    private String deptName;
    /**
     *  入院时间
     */
    @ApiModelProperty("入院时间")
    @Excel(name = "入院时间", orderNum = "6")
    private String inHospitalTime;

    /**
     * 订单状态描述
     */
    @ApiModelProperty("订单状态描述")
    @Excel(name = "预约进度", orderNum = "7")
    private String statusRemark;

}
