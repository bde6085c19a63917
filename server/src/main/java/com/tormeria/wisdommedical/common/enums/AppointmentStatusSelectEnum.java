/*
 * Groups appointment states into four filter options, coded 1 to 4: pending, in progress, done,
 * and expired or refunded. Each option has display text.
 */
package com.tormeria.wisdommedical.common.enums;

import java.util.HashMap;
import java.util.Map;

/**
 *   根据预约状态分组的选择项枚举
 */
public enum AppointmentStatusSelectEnum {
    UN_DEAL(1,"待处理"),
    PROCESSING(2,"进行中"),
    DONE(3,"已完成"),
    CANCELORREFUND(4,"失效/退款");


    private Integer value;
    private String display;

    private static Map<Integer, AppointmentStatusSelectEnum> valueMap = new HashMap<>();

    static {
        for (AppointmentStatusSelectEnum e : values()) {
            valueMap.put(e.value, e);
        }
    }

    /**
     * The int argument is autoboxed into the Integer field, so getValue returns a boxed Integer.
     */
    AppointmentStatusSelectEnum(int value, String display) {
        this.value = value;
        this.display = display;
    }

    public Integer getValue() {
        return value;
    }

    public String getDisplay() {
        return display;
    }

}
