/*
 * Refund request of string fields; tencentRefundRequest is a String, not the TencentRefundRequest
 * type, so a nested request travels as text.
 */
package com.tormeria.wisdommedical.pojo.YB;

import lombok.Data;

@Data
public class RefundOrderRequest {
    private String appRefdSn;
    private String appRefdTime;
    private String ecToken;
    private String expContent;
    private String insuplc_admdvs;
    private String mdtrtarea_admvs;
    private String payAuthNo;
    private String refdType;
    private String tencentRefundRequest;

    /**
     * totlRefdAmt sits beside cashRefdAmt, fundRefdAmt and psnAcctRefdAmt; all are strings, so any
     * sum must parse them.
     */
    private String cashRefdAmt;
    private String fundRefdAmt;
    private String idNo;
    private String organCode;
    private String payOrdId;
    private String psnAcctRefdAmt;
    private String totlRefdAmt;
    private String userName;
}
