/*
 * Query input of a date range, several patient identifiers, an organ code, paging and a report
 * type. pageNum is an Integer while pageSize is a String, and the dates stay unparsed strings.
 */
package com.tormeria.wisdommedical.pojo.vo;

import lombok.Data;

@Data
public class ListReportHosReq {
    private String beginDate;
    private String cardId;
    private String cardNo;
    private String credNo;
    private String endDate;
    private String idCard;
    private String organCode;
    private Integer pageNum;
    private String pageSize;
    private String patientId;
    private String reportType;
}
