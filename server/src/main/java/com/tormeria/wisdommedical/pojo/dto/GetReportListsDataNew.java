/*
 * Holds one entry of a result-report list as String fields. Lombok generates the accessors, a
 * no-argument constructor and a constructor taking all fourteen fields in declaration order, so
 * reordering the fields changes that constructor's parameter order.
 */
package com.tormeria.wisdommedical.pojo.dto;

import io.swagger.annotations.ApiModelProperty;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 查询结果报告列表
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
public class GetReportListsDataNew {
    /**
     * The required flags only mark fields in the Swagger model; nothing in this class rejects a
     * null value.
     */
    @ApiModelProperty(value = "报告编号（条码号）",required = true)
    private String reportNo;
    @ApiModelProperty(value = "报告名称",required = true)
    private String reportName;
    /**
     * The type code is stored as text such as "1" or "2", and nothing limits it to those values.
     */
    @ApiModelProperty(value = "报告类型 1:检验报告 2检查报告",required = true)
    private String reportType;
    @ApiModelProperty(value = "报告时间yyyy-MM-dd HH:mm:ss",required = true)
    private String reportDate;
    @ApiModelProperty(value = "时间戳",required = true)
    private String reportTime;
    /**
     * Several order names share one comma-separated string, so readers must split it themselves.
     */
    @ApiModelProperty(value = "报告对应医嘱名称，多个医嘱以逗号分隔",required = true)
    private String tsName;
    @ApiModelProperty(value = "报告对应医嘱编码",required = true)
    private String tsCode;
    @ApiModelProperty(value = "标本类型",required = true)
    private String specName;
    @ApiModelProperty(value = "检验人",required = true)
    private String recUser;
    @ApiModelProperty(value = "审核人",required = true)
    private String authUser;
    @ApiModelProperty(value = "审核时间",required = true)
    private String authTime;
    @ApiModelProperty(value = "采集时间",required = true)
    private String colTime;
    @ApiModelProperty(value = "检查主观",required = true)
    private String checkDesc;
    @ApiModelProperty(value = "检查客观",required = true)
    private String checkResult;

}
