/*
 * Unchecked exception that carries an IError beside its message, so a handler can read which error
 * caused it. Each constructor takes a CardErrorEnum or an IError.DefaultErrorEnum, and uses that
 * enum's getMsg text unless a message is passed.
 */
package com.tormeria.wisdommedical.exception;

import com.tormeria.card.common.enums.CardErrorEnum;
import com.tormeria.framework.response.IError;

/**
 * @description 自定义运行时异常类
 */
public class CardRuntimeException extends RuntimeException{

    private static final long serialVersionUID = 1L;

    /**
     * Typed as IError so both enum types fit, and setErrorEnum can replace it after construction.
     */
    private IError errorEnum;

    public CardRuntimeException(CardErrorEnum errorEnum) {
        // A null enum throws NullPointerException here, before the field is set.
        super(errorEnum.getMsg());
        this.errorEnum = errorEnum;
    }

    public CardRuntimeException(CardErrorEnum errorEnum, String message) {
        super(message);
        this.errorEnum = errorEnum;
    }

    public CardRuntimeException(IError.DefaultErrorEnum errorEnum, String message) {
        super(message);
        this.errorEnum = errorEnum;
    }

    public CardRuntimeException(IError.DefaultErrorEnum errorEnum) {
        super(errorEnum.getMsg());
        this.errorEnum = errorEnum;
    }

    public IError getErrorEnum() {
        return errorEnum;
    }

    public void setErrorEnum(IError errorEnum) {
        this.errorEnum = errorEnum;
    }
}
