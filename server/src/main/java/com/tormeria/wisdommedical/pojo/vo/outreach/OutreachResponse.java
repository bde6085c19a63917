/*
 * Generic reply envelope whose status is the string issucess, set to "1" or "0" by the two
 * factories.
 */
package com.tormeria.wisdommedical.pojo.vo.outreach;

import lombok.Data;

@Data
public class OutreachResponse<T> {
    private T body;
    private String issucess;
    private String message;

    private String transDate;
    private String transTime;
    private String transactionId;

    /**
     * Marks success with issucess "1" and the given body; message and the transaction fields stay
     * null.
     */
    public static <T> OutreachResponse<T> success(T body) {
        OutreachResponse<T> response = new OutreachResponse<>();
        response.setIssucess("1");
        response.setBody(body);
        return response;
    }

    /**
     * Marks failure with issucess "0" and the message. The body stays null, so readers should test
     * issucess before using it.
     */
    public static <T> OutreachResponse<T> error(String message) {
        OutreachResponse<T> response = new OutreachResponse<>();
        response.setIssucess("0");
        response.setMessage(message);
        return response;
    }
}
