/*
 * Summary entry for one electronic report in a report list, documented with Swagger field
 * metadata. All values, including type and times, are Strings with plain accessors, so formats and
 * codes are conventions not checked here; toString labels its output ListReportHosRes.
 */
package com.tormeria.wisdommedical.pojo.vo;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

/**
 * 电子报告列表
 */
@ApiModel(value = "电子报告列表信息")
public class ReportInfo {

    @ApiModelProperty(value = "报告编号（条码号）",required = true)
    private String reportNo;
    @ApiModelProperty(value = "报告名称",required = true)
    private String reportName;
    /**
     * Stored as text: "1" marks a lab report and "2" an examination report, so comparisons are on
     * strings, not numbers.
     */
    @ApiModelProperty(value = "报告类型 1:检验报告 2检查报告",required = true)
    private String reportType;
    @ApiModelProperty(value = "报告时间yyyy-MM-dd HH:mm:ss",required = true)
    private String reportDate;
    /**
     * A second form of the report time beside reportDate; the two are set separately and nothing
     * keeps them in agreement.
     */
    @ApiModelProperty(value = "时间戳",required = true)
    private String reportTime;
    /**
     * Several orders come as one comma-joined string, e.g. two orders give "A,B"; callers split on
     * commas to recover them.
     */
    @ApiModelProperty(value = "报告对应医嘱名称，多个医嘱以逗号分隔",required = true)
    private String tsName;
    @ApiModelProperty(value = "报告对应医嘱编码",required = true)
    private String tsCode;

    public String getReportNo() {
        return reportNo;
    }

    public void setReportNo(String reportNo) {
        this.reportNo = reportNo;
    }

    public String getReportName() {
        return reportName;
    }

    public void setReportName(String reportName) {
        this.reportName = reportName;
    }

    public String getReportType() {
        return reportType;
    }

    public void setReportType(String reportType) {
        this.reportType = reportType;
    }

    public String getReportDate() {
        return reportDate;
    }

    public void setReportDate(String reportDate) {
        this.reportDate = reportDate;
    }

    public String getReportTime() {
        return reportTime;
    }

    public void setReportTime(String reportTime) {
        this.reportTime = reportTime;
    }

    public String getTsName() {
        return tsName;
    }

    public void setTsName(String tsName) {
        this.tsName = tsName;
    }

    public String getTsCode() {
        return tsCode;
    }

    public void setTsCode(String tsCode) {
        this.tsCode = tsCode;
    }

    @Override
    public String toString() {
        // The label differs from the class name, so log searches for these entries should look for
        // ListReportHosRes.
        return "ListReportHosRes{" +
                "reportNo='" + reportNo + '\'' +
                ", reportName='" + reportName + '\'' +
                ", reportType='" + reportType + '\'' +
                ", reportDate='" + reportDate + '\'' +
                ", reportTime='" + reportTime + '\'' +
                ", tsName='" + tsName + '\'' +
                ", tsCode='" + tsCode + '\'' +
                '}';
    }
}
