/*
 * Refund record whose refundAmount is a Double, so binary rounding applies: 0.1 + 0.2 gives
 * 0.30000000000000004.
 */
package com.tormeria.wisdommedical.pojo.vo.outreach;

import java.util.Date;

import lombok.Data;

@Data
public class GetRefundRecordRes {
    private String refundNo;
    private String outRefundNo;
    private Double refundAmount;
    private Date refundTime;
    private String tradeStatus;
    private Integer status;
}
