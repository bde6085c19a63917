/*
 * Generic forwarding result with a typed body, a string code and a message.
 */
package com.tormeria.wisdommedical.pojo.YB;

import lombok.Data;

/**
 * 医保转发结果: code "1" 成功, "0" 失败
 */
@Data
public class ResultResponse<T> {
    private T body;
    private String code;
    private String message;

    /**
     * Sets code "0" and the message, leaving body null for any T.
     */
    public static <T> ResultResponse<T> error(String message) {
        ResultResponse<T> response = new ResultResponse<>();
        response.setCode("0");
        response.setMessage(message);
        return response;
    }
}
