/*
 * Tells whether a cancelled appointment had been paid: code 1 for unpaid, code 2 for paid. The
 * static getDisplay turns a code into its label.
 */
package com.tormeria.wisdommedical.common.enums;

import java.util.HashMap;
import java.util.Map;

public enum CancelAppointmentTypeEnums {
    UN_PAY_CANCEL(1,"未缴费取消"),

    PAY_CANCEL(2,"已缴费取消")
    ;

    private Integer value;
    private String display;




    CancelAppointmentTypeEnums(Integer value, String display) {
        this.value = value;
        this.display = display;
    }

    /**
     * Filled by the static block below with each constant under its code, after the constants
     * themselves exist.
     */
    private static Map<Integer, CancelAppointmentTypeEnums> valueMap = new HashMap();

    static {
        for (CancelAppointmentTypeEnums c : values()) {
            valueMap.put(c.value, c);
        }
    }

    public Integer getValue() {
        return value;
    }

    public String getDisplay(){
        return display;
    }

    public static String getDisplay(Integer value){
        for (CancelAppointmentTypeEnums c : values()) {
            if (c.value.equals(value)) {
                return c.display;
            }
        }
        return null;
    }

}
