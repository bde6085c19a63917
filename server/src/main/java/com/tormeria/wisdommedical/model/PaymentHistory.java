/*
 * Holds one payment and refund history row whose amounts, such as totlrefdamt, cashrefdamt,
 * fundrefdamt and psnacctrefdamt, are Strings, while paystatus, status and type are Byte codes.
 */
package com.tormeria.wisdommedical.model;

import lombok.Data;
import java.util.Date;

@Data
public class PaymentHistory {
    private String appcode;
    private String cancelbillnol;
    private String cancelserialno;
    private String cashrefdamt;
    private String ectoken;
    private String expcontent;
    private String fundrefdamt;
    private Long id;
    private String idno;
    private String organcode;
    private String outtradeno;
    private String payordid;
    private Byte paystatus;
    private String psnacctrefdamt;
    private Byte status;
    private String totlrefdamt;
    private String tradeno;
    private Byte type;
    /**
     * updateTime is the only Date field; other time values, such as apprefdtime, are Strings.
     */
    private Date updateTime;
    private String username;

    private String apprefdsn;
    private String apprefdtime;
    private String designatedrefundasset;
    private String payauthno;
    private String refdtype;
    private String refundreason;
}
