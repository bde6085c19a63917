/*
 * Distinguishes advance booking (code 1) from same-day registration (code 2), and converts a code
 * to its label through the static getDisplay.
 */
package com.tormeria.wisdommedical.common.enums;

import java.util.HashMap;
import java.util.Map;

public enum AppointmentTypeEnums {

    APPOINTMENT(1,"预约挂号"),

    DAY_APPOINTMENT(2,"当日挂号");

    private Integer value;
    private String display;

    AppointmentTypeEnums(Integer value, String display) {
        this.value = value;
        this.display = display;
    }

    private static Map<Integer, AppointmentTypeEnums> valueMap = new HashMap();

    static {
        for (AppointmentTypeEnums c : values()) {
            valueMap.put(c.value, c);
        }
    }

    public Integer getValue() {
        return value;
    }

    public String getDisplay(){
        return display;
    }

    /**
     * Compares with c.value.equals(value), so a null argument matches nothing and returns null
     * instead of throwing; getDisplay(2) returns 当日挂号.
     */
    public static String getDisplay(Integer value){
        for (AppointmentTypeEnums c : values()) {
            if (c.value.equals(value)) {
                return c.display;
            }
        }
        return null;
    }

}
