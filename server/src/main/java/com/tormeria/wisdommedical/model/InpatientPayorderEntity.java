/*
 * Holds one inpatient payment order carrying a Long inpatientDepositId, with dealMoney as
 * BigDecimal and payStatus, orderType and refundType as Byte codes.
 */
package com.tormeria.wisdommedical.model;

import lombok.Data;
import java.util.Date;
import java.math.BigDecimal;

@Data
public class InpatientPayorderEntity {
    private String bizSysSeq;
    private Date createTime;
    private BigDecimal dealMoney;
    private String dealSeq;
    private Long id;
    private Long inpatientDepositId;
    private String merchantId;
    private String merchantSeq;
    private Byte orderType;
    private String payBillNo;
    private Byte payStatus;
    private String paymentSeq;
    /**
     * paymentTime is a String here, unlike the Date in OpRechargePaymentOrderEntity.
     */
    private String paymentTime;
    private Byte refundType;
    private String remark;
    private Date updateTime;
    private String userId;

    private String bankTradeNo;
}
