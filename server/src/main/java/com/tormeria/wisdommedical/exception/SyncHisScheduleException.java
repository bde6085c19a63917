/*
 * A checked exception built with or without a message and passed straight to Exception.
 */
package com.tormeria.wisdommedical.exception;

/**
 * @Description: 排班信息异常类
 */
public class SyncHisScheduleException extends Exception{
    public SyncHisScheduleException() {
    }

    public SyncHisScheduleException(String message) {
        super(message);
    }

}
