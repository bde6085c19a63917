/*
 * A checked exception holding an optional message. Callers must handle it or declare it.
 */
package com.tormeria.wisdommedical.exception;

/**
 * @Description: 账单异常
 */
public class BillException extends Exception{
    public BillException() {
    }

    public BillException(String message) {
        super(message);
    }

}
