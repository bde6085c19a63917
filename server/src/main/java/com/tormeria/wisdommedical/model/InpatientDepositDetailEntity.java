/*
 * Holds one inpatient deposit row as read and written by InpatientDepositDetailEntityMapper, which
 * looks rows up by the Long id, by orderSeq or by receiptId.
 */
package com.tormeria.wisdommedical.model;

import lombok.Data;
import java.util.Date;
import java.math.BigDecimal;

@Data
public class InpatientDepositDetailEntity {
    private String admissionNo;
    private String cardId;
    private String cardNo;
    private String channel;
    private Date createTime;
    private String hospitalCode;
    private Long id;
    private BigDecimal inHospitalProduceMoney;
    private Date inpatientDate;
    private BigDecimal money;
    private String orderSeq;
    private String organCode;
    private String organName;
    private String patientId;
    private String patientName;
    private String patientOrganId;
    /**
     * payTime is a String, while createTime, updateTime and inpatientDate are Dates.
     */
    private String payTime;
    /**
     * Balances and totals are BigDecimal to keep exact decimal amounts.
     */
    private BigDecimal preMoneyBalance;
    private BigDecimal preMoneyTotalMoney;
    private String receiptId;
    private String remark;
    private Byte status;
    private Date updateTime;
    private String userId;
    private String visitId;
}
