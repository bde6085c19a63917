/*
 * Holds one appointment payment order record, with getters, setters, equals, hashCode and toString
 * generated by Lombok @Data.
 */
package com.tormeria.wisdommedical.model;

import lombok.Data;
import java.util.Date;
import java.math.BigDecimal;

@Data
public class AppointmentPayorderEntity {
    private String bizDealSeq;
    private String bizSysSeq;
    private String businessByToDay;
    private String channelCode;
    /**
     * Amounts such as dealMoney and refundMoney use BigDecimal to keep exact decimal values.
     */
    private BigDecimal dealMoney;
    private String dealSeq;
    private String hospitalCode;
    private Long id;
    private Byte orderStatus;
    private String patientId;
    private String payBillNo;
    private String paymentSeq;
    private Date paymentTime;
    private String refundBillNo;
    private Byte refundChannelCode;
    private BigDecimal refundMoney;
    /**
     * refundRemrak keeps this spelling, so its accessors are getRefundRemrak and setRefundRemrak.
     */
    private String refundRemrak;
    private Byte refundStatus;
    private Date refundTime;
    private Byte refundType;
    private String remark;
    private String sysAppointmentId;
    private String userId;

    private String merchantId;
}
