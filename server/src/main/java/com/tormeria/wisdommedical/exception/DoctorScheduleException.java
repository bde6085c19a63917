/*
 * A checked exception with an optional message, set through Exception's own constructor.
 */
package com.tormeria.wisdommedical.exception;

/**
 * @Description: 医生信息异常类
 */
public class DoctorScheduleException extends Exception{
    public DoctorScheduleException() {
    }

    public DoctorScheduleException(String message) {
        super(message);
    }

}
