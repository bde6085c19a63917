/*
 * Generic envelope holding a body of type T with a transaction id, date and time.
 */
package com.tormeria.wisdommedical.pojo.vo;

import lombok.Data;

@Data
public class RefundRequest<T> {
    private T body;
    private String transDate;
    private String transTime;
    private String transactionId;
}
