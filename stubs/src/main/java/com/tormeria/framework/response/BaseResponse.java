// Stand-in for the maker's framework library (not served by any registry): only the members this program calls.
package com.tormeria.framework.response;

import lombok.Data;

/**
 * 统一返回体：code "1" 成功，"0" 失败
 */
@Data
public class BaseResponse<T> {

    public static final String SUCCESS_CODE = "1";
    public static final String ERROR_CODE = "0";

    private String code;
    private String msg;
    private T data;
    private String errCode;

    /** A success without data, as callers that only set data use it. */
    public BaseResponse() {
        this(SUCCESS_CODE, IError.DefaultErrorEnum.SUCCESS.getMsg(), null);
    }

    public BaseResponse(String code, String msg, T data) {
        this.code = code;
        this.msg = msg;
        this.data = data;
    }

    public boolean isSuccess() {
        return SUCCESS_CODE.equals(code);
    }

    public static <T> BaseResponse<T> success() {
        return new BaseResponse<>(SUCCESS_CODE, IError.DefaultErrorEnum.SUCCESS.getMsg(), null);
    }

    public static <T> BaseResponse<T> success(T data) {
        return new BaseResponse<>(SUCCESS_CODE, IError.DefaultErrorEnum.SUCCESS.getMsg(), data);
    }

    public static <T> BaseResponse<T> error(String msg) {
        return new BaseResponse<>(ERROR_CODE, msg, null);
    }
}
