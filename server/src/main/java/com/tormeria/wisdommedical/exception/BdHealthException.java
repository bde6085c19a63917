/*
 * Checked exception that carries an optional message and adds nothing beyond Exception.
 */
package com.tormeria.wisdommedical.exception;

public class BdHealthException extends Exception {

    public BdHealthException() {
        super();
    }

    public BdHealthException(String message) {
        super(message);
    }
}
