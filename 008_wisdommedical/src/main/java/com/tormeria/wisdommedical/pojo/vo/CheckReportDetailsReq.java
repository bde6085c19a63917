package com.tormeria.wisdommedical.pojo.vo;

import lombok.Data;

@Data
public class CheckReportDetailsReq {
    private String cardId;
    private String organCode;
    private String reportNo;
    private String reportType;
}
