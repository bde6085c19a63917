/*
 * One fee-detail line for MoveUploadInfoRequest.feedetailList; every field is a String, so counts,
 * prices, amounts and times pass through unparsed.
 */
package com.tormeria.wisdommedical.pojo.YB;

import lombok.Data;

@Data
public class MoveUploadInfoFeedetailListRequest {
    private String acordDeptCodg;
    private String acordDeptName;
    private String bilgDeptCodg;
    private String bilgDeptName;
    private String bilgDrCodg;
    private String bilgDrName;
    private String chrgBchno;
    /**
     * cnt, pric and detItemFeeSumamt stay text, so a value such as "2.0" is not normalised to "2"
     * and any arithmetic must parse them first.
     */
    private String cnt;
    private String combNo;
    private String detItemFeeSumamt;
    private String expContent;
    private String feeOcurTime;
    private String feedetlSn;
    private String hospApprFlag;
    private String initFeedetlSn;
    private String medListCodg;
    private String medListName;
    private String medListSpc;
    private String medType;
    private String medinsListCodg;
    private String memo;
    private String pric;
    private String psnNo;
    private String rxCircFlag;
}
