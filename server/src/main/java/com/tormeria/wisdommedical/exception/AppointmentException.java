/*
 * A checked exception that can carry an optional message, so callers must catch it or declare it.
 */
package com.tormeria.wisdommedical.exception;

/**
 * @Description: 预约异常
 */
public class AppointmentException extends Exception{
    public AppointmentException() {
    }

    public AppointmentException(String message) {
        super(message);
    }

}
