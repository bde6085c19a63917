/*
 * Associates three clinic schedule types with integer codes and display labels. The static
 * converters translate in either direction by scanning values() and return null for an unmatched
 * or null argument.
 */
package com.tormeria.wisdommedical.common.enums.medical;

import java.util.HashMap;
import java.util.Map;

public enum  ScheduleTypeEnum {

    BEFORE_ADM(1, "普通门诊"),
    BEING_ADM(2, "网络门诊"),
    AFTER_ADM(3, "联合门诊")
    ;

    private Integer value;

    private String display;

    /**
     * Filled once, in the static block below, with each constant keyed by its code.
     */
    private static Map<Integer, ScheduleTypeEnum> valueMap = new HashMap<>();

    static {
        for (ScheduleTypeEnum e : ScheduleTypeEnum.values()) {
            valueMap.put(e.getValue(), e);
        }
    }

    private ScheduleTypeEnum(Integer value, String display) {
        this.value = value;
        this.display = display;
    }

    public Integer getValue() {
        return value;
    }

    public String getDisplay() {
        return display;
    }

    public static String getDisplay(Integer value) {
        for (ScheduleTypeEnum e : ScheduleTypeEnum.values()) {
            if (e.getValue().equals(value)) {
                return e.getDisplay();
            }
        }
        return null;
    }

    /**
     * Requires an exact string match, so "网络门诊" gives 2, while a label with extra spaces gives
     * null.
     */
    public static Integer getValue(String display) {
        for (ScheduleTypeEnum e : ScheduleTypeEnum.values()) {
            if (e.getDisplay().equals(display)) {
                return e.getValue();
            }
        }
        return null;
    }
}
