/*
 * Distinguishes on-site registration, code "1", from taking a number for an existing appointment,
 * code "2". Two static lookups convert between each code and its Chinese label by scanning the
 * constants, and both return null when nothing matches.
 */
package com.tormeria.wisdommedical.common.enums;

import java.util.HashMap;
import java.util.Map;

public enum ResponseTypeEnums {
    ON_SITE_REGISTRATION("1", "现场挂号"),
    APPOINTMENT_REGISTRATION("2", "预约取号");

    private String value;
    private String display;
    private static Map<String, ResponseTypeEnums> valueMap;

    static {
        valueMap = new HashMap<String, ResponseTypeEnums>();
        for (ResponseTypeEnums item : values()) {
            valueMap.put(item.value, item);
        }
    }

    private ResponseTypeEnums(String value, String display) {
        this.value = value;
        this.display = display;
    }

    public String getValue() {
        return this.value;
    }

    public String getDisplay() {
        return this.display;
    }


    /**
     * For example "2" returns "预约取号", while a null argument returns null without throwing.
     */
    public static String getDisplay(String value) {
        for (ResponseTypeEnums item : values()) {
            if (item.value.equals(value)) {
                return item.display;
            }
        }
        return null;
    }

    /**
     * The label must match exactly, so "现场挂号" returns "1" and any other text returns null.
     */
    public static String getValue(String display) {
        for (ResponseTypeEnums item : values()) {
            if (item.display.equals(display)) {
                return item.value;
            }
        }
        return null;
    }

}
