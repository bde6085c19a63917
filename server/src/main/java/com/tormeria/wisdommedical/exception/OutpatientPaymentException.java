/*
 * A checked exception built with or without a message. It extends Exception, so it is always
 * checked.
 */
package com.tormeria.wisdommedical.exception;

/**
 * @Description: 门诊缴费异常
 */
public class OutpatientPaymentException extends Exception{
    public OutpatientPaymentException() {
    }

    public OutpatientPaymentException(String message) {
        super(message);
    }

}
