/*
 * Generic result holder with a success flag, code, message and payload.
 */
package com.tormeria.wisdommedical.sfsdk.domain;

import lombok.Data;

/**
 * MRDS服务器统一返回
 */
@Data
public class Resp<T> {

    private boolean success;

    private String code;

    private String message;

    private T result;

    /**
     * Sets only success and message, so code and result stay null.
     */
    public static <T> Resp<T> fail(String message) {
        Resp<T> resp = new Resp<>();
        resp.setSuccess(false);
        resp.setMessage(message);
        return resp;
    }
}
