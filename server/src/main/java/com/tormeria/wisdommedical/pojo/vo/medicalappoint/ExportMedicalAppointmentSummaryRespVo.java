/*
 * Carries one row of the copy-order summary export, either a per-day row or the total row, with
 * counts as Integer and yuan amounts as String. EasyPOI turns each @Excel field into a column
 * placed by its orderNum, and @Data supplies the accessors.
 */
package com.tormeria.wisdommedical.pojo.vo.medicalappoint;

import cn.afterturn.easypoi.excel.annotation.Excel;

import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

/**
 * <p>
 * 病历复印数据导出汇总信息 -- 返回参数
 * </p>
 */
@Data
public class ExportMedicalAppointmentSummaryRespVo {

    @ApiModelProperty("日期（合计行写“合计”，按日行写具体日期）")
    @Excel(name = "日期", orderNum = "0")
    private String date;

    @ApiModelProperty("总申请订单数")
    @Excel(name = "总申请订单数", orderNum = "1")
    private Integer totalApplyCount;

    @ApiModelProperty("审核通过总数")
    @Excel(name = "审核通过总数", orderNum = "2")
    private Integer auditPassCount;

    @ApiModelProperty("取消订单总数")
    @Excel(name = "取消订单总数", orderNum = "3")
    private Integer cancelCount;

    @ApiModelProperty("已完成总数")
    @Excel(name = "已完成总数", orderNum = "4")
    private Integer completedCount;

    @ApiModelProperty("审核未通过总数")
    @Excel(name = "审核未通过总数", orderNum = "5")
    private Integer auditFailedCount;

    @ApiModelProperty("复印总页数")
    @Excel(name = "复印总页数", orderNum = "6")
    private Integer totalCopyPages;

    @ApiModelProperty("复印总套数")
    @Excel(name = "复印总套数", orderNum = "7")
    private Integer totalPrintNumber;

    /**
     * Amounts are Strings, so the sheet shows whatever text the caller sets, with no numeric
     * formatting or summing done by this class.
     */
    @ApiModelProperty("复印总金额")
    @Excel(name = "复印总金额(元)", orderNum = "8")
    private String totalCopyAmount;

    @ApiModelProperty("快递总金额")
    @Excel(name = "快递总金额(元)", orderNum = "9")
    private String totalExpressAmount;

    @ApiModelProperty("订单总金额")
    @Excel(name = "订单总金额(元)", orderNum = "10")
    private String totalOrderAmount;

}
