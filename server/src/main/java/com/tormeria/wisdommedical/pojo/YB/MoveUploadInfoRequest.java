/*
 * Upload payload for one visit: header fields as strings, with diseinfoList and feedetailList
 * nesting diagnosis entries and MoveUploadInfoFeedetailListRequest fee lines.
 */
package com.tormeria.wisdommedical.pojo.YB;

import lombok.Data;
import java.util.List;

@Data
public class MoveUploadInfoRequest {
    private String atddrNo;
    private String begntime;
    private String caty;
    private String chrgBchno;
    private String deptCode;
    private String deptName;
    private String diseCodg;
    private String diseName;
    /**
     * diseinfoList and feedetailList start null, not empty, so code that iterates them must set or
     * check them first.
     */
    private List<MoveUploadInfoDiseinfoListRequest> diseinfoList;
    private String drName;
    private String feeType;
    private List<MoveUploadInfoFeedetailListRequest> feedetailList;
    private String idNo;
    private String idType;
    private String insuCode;
    private String insuplcAdmdvs;
    private String insutype;
    private String iptOtpNo;
    private String mainCondDscr;
    private String mdtrtCertType;
    private String mdtrtId;
    private String medOrgOrd;
    private String medType;
    /**
     * medfeeSumamt is text like the per-line detItemFeeSumamt values, so comparing totals needs
     * parsing.
     */
    private String medfeeSumamt;
    private String midSetlFlag;
    private String orgCodg;
    private String orgId;
    private String organCode;
    private String payAuthNo;
    private String psnNo;
    private String psnSetlway;
    private String pubHospRfomFlag;
    private String rxCircFlag;
    private String uldLatlnt;
    private String userName;
}
