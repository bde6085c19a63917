/*
 * Translates a time arrangement id into a one-hour appointment slot. Each id string is the slot's
 * starting hour, and the three static lookups return the slot's range label, its start time or its
 * end time. Every lookup scans the constants in order and returns null when no id matches. Morning
 * slots run from 8 to 12 and afternoon slots from 14 to 18, so no id covers 12 to 14.
 */
package com.tormeria.wisdommedical.common.enums;

import java.util.HashMap;
import java.util.Map;

/**
 *
 * @description 接口返回timeslotList.timeArrangeId字段描述
 */

public enum TimeArrangeIdTypeEnum {
    EIGHT_TO_NINE("8","08:00-09:00","08:00","09:00"),
    NINE_TO_TEN("9","09:00-10:00","09:00","10:00"),
    TEN_TO_ELEVEN("10","10:00-11:00","10:00","11:00"),
    ELEVEN_TO_TWELVE("11","11:00-12:00","11:00","12:00"),
    FOURTEEN_TO_FIFTEEN("14","14:00-15:00","14:00","15:00"),
    FIFTEEN_TO_SIXTEN("15","15:00-16:00","15:00","16:00"),
    SIXTEN_TO_SEVENTEEN("16","16:00-17:00","16:00","17:00"),
    SEVENTEEN_TO_EIGHTEEN("17","17:00-18:00","17:00","18:00");
    private String value;
    private String display;
    private String timeStart;
    private String timeEnd;

    private static Map<String, TimeArrangeIdTypeEnum> valueMap = new HashMap<String, TimeArrangeIdTypeEnum>();

    TimeArrangeIdTypeEnum(String value, String display,String timeStart,String timeEnd) {
        this.value = value;
        this.display = display;
        this.timeStart=timeStart;
        this.timeEnd=timeEnd;
    }

    public String getValue() {
        return value;
    }

    public String getDisplay() {
        return display;
    }

    /**
     * E.g. "9" returns "09:00-10:00". Ids carry no leading zero, so "09" returns null.
     */
    public static String getDisplay(String value) {
        for (TimeArrangeIdTypeEnum e : TimeArrangeIdTypeEnum.values()) {
            if (e.getValue().equals(value)) {
                return e.getDisplay();
            }
        }
        return null;
    }

    /**
     * Returns timeStart, e.g. "14" gives "14:00".
     */
    public static String getStartTime(String value) {
        for (TimeArrangeIdTypeEnum e : TimeArrangeIdTypeEnum.values()) {
            if (e.getValue().equals(value)) {
                return e.timeStart;
            }
        }
        return null;
    }

    /**
     * @param value 挂号时间安排Id
     * @return 时间段结束时间
     */
    public static String getTimeEnd(String value) {
        // E.g. "17" gives "18:00", while "12" matches nothing and returns null.
        for (TimeArrangeIdTypeEnum e : TimeArrangeIdTypeEnum.values()) {
            if (e.getValue().equals(value)) {
                return e.timeEnd;
            }
        }
        return null;
    }

    static {
        for (TimeArrangeIdTypeEnum e : TimeArrangeIdTypeEnum.values()) {
            valueMap.put(e.value, e);
        }
    }


}
