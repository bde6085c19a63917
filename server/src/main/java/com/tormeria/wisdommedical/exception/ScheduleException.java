/*
 * A checked exception holding an optional message. Callers must catch it or declare it.
 */
package com.tormeria.wisdommedical.exception;

/**
 * @Description: 排班信息异常类
 */
public class ScheduleException extends Exception{
    public ScheduleException() {
    }

    public ScheduleException(String message) {
        super(message);
    }

}
