/*
 * Maps four consecutive shift periods to an integer code, a display label and an end-of-period
 * time string. The static lookups scan values() in declaration order and return null when nothing
 * matches.
 */
package com.tormeria.wisdommedical.common.enums.medical;

import java.util.HashMap;
import java.util.Map;

public enum AdmtimeRangeEnum {
    MORNING(1, "上午", "11:59:59"),     //上午
    AFTERNOON(2, "下午", "17:59:59"),    //下午
    NIGHT(3, "小夜", "23:59:59"),     //小夜
    NIGHT_SHIFT(4, "大夜", "7:59:59")    //大夜
    ;
    private Integer value;
    private String display;
    /**
     * Stored as an H:mm:ss string, not a parsed time, and only getEndTimeByValue reads it.
     */
    private String endTime;

    private static Map<Integer, AdmtimeRangeEnum> valueMap = new HashMap<>();
    static {
        for (AdmtimeRangeEnum e : AdmtimeRangeEnum.values()) {
            valueMap.put(e.getValue(), e);
        }
    }

    private AdmtimeRangeEnum(Integer value, String display, String endTime) {
        this.value = value;
        this.display = display;
        this.endTime = endTime;
    }

    public Integer getValue() {
        return value;
    }

    public String getDisplay() {
        return display;
    }


    /**
     * A null or unknown code matches no constant and yields null, because equals is called on each
     * constant's non-null value rather than on the argument.
     */
    public static String getDisplay(Integer value) {
        for (AdmtimeRangeEnum e : AdmtimeRangeEnum.values()) {
            if (e.getValue().equals(value)) {
                return e.getDisplay();
            }
        }
        return null;
    }

    public static Integer getValue(String display) {
        for (AdmtimeRangeEnum e : AdmtimeRangeEnum.values()) {
            if (e.getDisplay().equals(display)) {
                return e.getValue();
            }
        }
        return null;
    }

    /**
     * Matches on the display label, not the integer code, so passing "下午" returns "17:59:59".
     */
    public static String getEndTimeByValue(String display) {
        for (AdmtimeRangeEnum e : AdmtimeRangeEnum.values()) {
            if (e.getDisplay().equals(display)) {
                return e.endTime;
            }
        }
        return null;
    }
}
