/*
 * A checked exception that can carry a message. Because it extends Exception, callers must declare
 * it.
 */
package com.tormeria.wisdommedical.exception;

/**
 * @Description: 科室异常
 */
public class DepartmentException extends Exception{
    public DepartmentException() {
    }

    public DepartmentException(String message) {
        super(message);
    }

}
