/*
 * A checked exception carrying an optional message that callers must handle.
 */
package com.tormeria.wisdommedical.exception;

public class WaitingQueueException extends Exception{
    public WaitingQueueException() {
    }

    public WaitingQueueException(String message) {
        super(message);
    }

}
