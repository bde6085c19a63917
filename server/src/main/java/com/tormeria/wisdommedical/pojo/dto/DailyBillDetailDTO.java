/*
 * One bill detail line; amount and the dates are strings, while status is an Integer code.
 */
package com.tormeria.wisdommedical.pojo.dto;

import lombok.Data;

@Data
public class DailyBillDetailDTO {
    private String amount;
    private String bankTranSerNo;
    private String orderNo;
    private String payDate;
    private String receiptId;
    private String refundDate;
    private Integer status;
}
