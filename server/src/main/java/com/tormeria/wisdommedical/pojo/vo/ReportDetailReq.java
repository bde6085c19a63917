/*
 * Request body for fetching one report's detail: it adds a required report number, checked as not
 * blank by Bean Validation, and an optional card id to the fields inherited from the base report
 * request.
 */
package com.tormeria.wisdommedical.pojo.vo;

import io.swagger.annotations.ApiModelProperty;

import javax.validation.constraints.NotBlank;

/**
 * 获取报告详情请求体
 */
public class ReportDetailReq extends NetReportBaseRequest {

    /**
     * 报告编号
     */
    @NotBlank
    @ApiModelProperty(value = "报告编号", required = true)
    private String reportNo;

    /**
     * Has no constraint, so it may be null or blank when validation passes.
     */
    private String cardId;

    public String getReportNo() {
        return reportNo;
    }

    public void setReportNo(String reportNo) {
        this.reportNo = reportNo;
    }

    public String getCardId() {
        return cardId;
    }

    public void setCardId(String cardId) {
        this.cardId = cardId;
    }

    @Override
    public String toString() {
        // Prints only the two fields declared here, not those inherited from the base request.
        return "ReportDetailReq{" +
                "reportNo='" + reportNo + '\'' +
                "cardId='" + cardId + '\'' +
                '}';
    }
}
