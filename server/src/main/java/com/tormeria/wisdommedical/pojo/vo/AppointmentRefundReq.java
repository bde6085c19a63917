/*
 * Refund request naming payChannel and receptId, with regFee kept as text.
 */
package com.tormeria.wisdommedical.pojo.vo;

import lombok.Data;

@Data
public class AppointmentRefundReq {
    private String payChannel;
    private String receptId;

    private String regFee;
}
