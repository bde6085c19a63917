/*
 * A checked exception built with or without a message and passed straight to Exception.
 */
package com.tormeria.wisdommedical.exception;

/**
 * @Description: 预约退款异常
 */
public class AppointmentRefundException extends Exception{
    public AppointmentRefundException() {
    }

    public AppointmentRefundException(String message) {
        super(message);
    }

}
