/*
 * Generic response envelope that wraps a typed body, with a string status flag named issucess.
 */
package com.tormeria.wisdommedical.pojo.vo;

import lombok.Data;

@Data
public class RefundResponse<T> {
    private T body;
    private String issucess;
    private String message;

    private String transDate;
    private String transTime;
    private String transactionId;

    /**
     * Builds a failure response with issucess set to "0" and the given message; body and the
     * transaction fields stay null.
     */
    public static <T> RefundResponse<T> error(String message) {
        RefundResponse<T> response = new RefundResponse<>();
        response.setIssucess("0");
        response.setMessage(message);
        return response;
    }
}
