/*
 * One bill line. amount and transDate are strings, so totals need parsing, for example into
 * BigDecimal, before summing.
 */
package com.tormeria.wisdommedical.pojo.vo.outreach;

import lombok.Data;

@Data
public class DailyBillDetailItemsResVO {
    private String amount;
    private String bankTranSerNo;
    private String orderNo;
    private String receiptId;
    private String tradeType;
    private String transDate;
    private String transType;
}
