/*
 * Supplies error codes and messages through the framework's IError contract, so each constant can
 * be handed to code that reads getErrCode and getMsg.
 */
package com.tormeria.wisdommedical.common.enums;

import com.tormeria.framework.response.IError;

/**
 * @Description: 定义错误描述枚举值
 */
public  enum  ErrorEnum implements IError {

    /**
     * Codes are strings: GENERAL_ERROR uses "-1", and the others are numeric strings of six or
     * seven digits.
     */
    GENERAL_ERROR("-1", "通用错误"),
    SYSYTEM_UNKNOW("900000", "系统未知错误"),
    PARAM_CHECK_FAILD("900101", "参数校验失败"),
    DATA_NOT_EXIST("900200","数据不存在"),
    DATA_ERROR("900201","数据异常"),
    FEIGN_FAIL("900102", "Feign服务调用异常"),
    NO_PERMISSION("1110001", "登录权限校验未通过"),
    ;

    private String errCode;
    private String msg;

    ErrorEnum(String errCode, String msg) {
        this.errCode =  errCode;
        this.msg = msg;
    }


    @Override
    public  String getMsg() {
        return this.msg;
    }


    @Override
    public String getErrCode() {
        return this.errCode;
    }
}
