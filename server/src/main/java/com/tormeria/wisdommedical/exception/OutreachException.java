/*
 * A checked exception whose optional message goes straight to Exception.
 */
package com.tormeria.wisdommedical.exception;

public class OutreachException extends Exception{
    public OutreachException() {
    }

    public OutreachException(String message) {
        super(message);
    }

}
