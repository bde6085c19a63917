/*
 * Request fields for updating an appointment record: several identifiers, status, payment details,
 * remark and appointment number and address. Lombok generates getters, setters, equals, hashCode
 * and toString.
 */
package com.tormeria.wisdommedical.pojo.vo;

import java.math.BigDecimal;
import java.util.Date;

import lombok.Data;
import lombok.ToString;

@Data
@ToString
public class UpdatePayAppointmentRecordVoReq {
    private String sysAppointmentId;
    private String appointmentId;
    private String receptId;
    private String admId;

    private Date   updateTime;
    private Integer   appointStatus;
    private String   payAccdate;
    private String   payPostId;
    private String payTransationId;
    private String   payChannel;
    private String   payChannelCode;
    /**
     * BigDecimal keeps the amount as an exact decimal value.
     */
    private BigDecimal  payAmount;

    private   String  remark;
    private String appointNo;
    private String admAdress;
}
