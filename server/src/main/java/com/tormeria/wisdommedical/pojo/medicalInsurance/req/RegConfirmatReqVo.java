/*
 * Holds a registration confirmation request as twenty-six string fields with no logic of its own.
 * Lombok's @Data generates the accessors, toString, equals and hashCode, so two instances with
 * equal field values compare equal.
 */
package com.tormeria.wisdommedical.pojo.medicalInsurance.req;

import lombok.Data;

@Data
public class RegConfirmatReqVo {
    private String transactionId;
    private String extOrgCode;
    private String clientType;
    private String hospitalId;
    private String terminalID;
    private String scheduleItemCode;
    private String extUserID;
    private String patientCard;
    private String cardType;
    private String patientId;
    private String payBankCode;
    private String payCardNo;
    private String payModeCode;
    /**
     * Amounts such as payFee and payAmt are kept as text, so no parsing or rounding happens here.
     */
    private String payFee;
    private String payInsuFeeStr;
    private String queueNo;
    private String payTradeNo;
    private String payTime;
    private String payAmt;
    private String platformNo;
    private String outPayNo;
    private String payChannel;
    private String posPayStr;
    private String payDate;
    private String userId;
    private String firstAdm;
}
