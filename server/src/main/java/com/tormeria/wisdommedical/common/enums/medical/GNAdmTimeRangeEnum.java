/*
 * Lists appointment time ranges, coded 1 to 4 with Chinese labels, and maps a code to its label
 * through getDisplay.
 */
package com.tormeria.wisdommedical.common.enums.medical;

import java.util.HashMap;
import java.util.Map;

//预约时段 1:上午 2:下午 3:白天 4:夜间
public enum GNAdmTimeRangeEnum {

    MORNING(1,"上午"),
    AFTERNOON(2,"下午"),
    /**
     * NIGHT (4) is declared before DAY (3), so values() yields codes 1, 2, 4, 3 and ordinal()
     * differs from the code for these two constants.
     */
    NIGHT(4,"夜间"),
    DAY(3,"白天");


    private Integer value;
    private String display;
    private static Map<Integer, GNAdmTimeRangeEnum> valueMap = new HashMap<>();

    static {
        for (GNAdmTimeRangeEnum e : GNAdmTimeRangeEnum.values()) {
            valueMap.put(e.value, e);
        }
    }



    GNAdmTimeRangeEnum(int value, String display) {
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
        for (GNAdmTimeRangeEnum e : values()) {
            if (e.value.equals(value))
                return e.display;
        }
        return null;
    }
}
