/*
 * A checked exception holding an optional message. Callers must catch it or declare it.
 */
package com.tormeria.wisdommedical.exception;

/**
 * @Description: 住院异常
 */
public class InHospitalException extends Exception{
    public InHospitalException() {
    }

    public InHospitalException(String message) {
        super(message);
    }

}
