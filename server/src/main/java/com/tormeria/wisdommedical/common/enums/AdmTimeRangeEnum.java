/*
 * Maps outpatient session codes to display labels. Each constant carries an integer code and a
 * label, and the static getDisplay turns a stored code back into its label.
 */
package com.tormeria.wisdommedical.common.enums;

import java.util.HashMap;
import java.util.Map;

/**
 * 门诊时间范围
 */
public enum AdmTimeRangeEnum {

    /**
     * Declaration order does not follow the codes: NIGHT (3) comes before DAY (2), so ordinal() is
     * not the code.
     */
    MORNING(0,"上午"),
    AFTERNOON(1,"下午"),
    NIGHT(3,"夜间"),
    DAY(2,"白天"),
    ALL_DAY(4,"全日")

            ;

    private Integer value;
    private String display;

    AdmTimeRangeEnum(int value, String display) {
        this.value = value;
        this.display = display;
    }

    private static Map<Integer, AdmTimeRangeEnum> valueMap = new HashMap();

    static {
        for (AdmTimeRangeEnum c : values()) {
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
     * Scans the constants in declaration order, so getDisplay(2) returns 白天, while an unknown or
     * null code returns null.
     */
    public static String getDisplay(Integer value){
        for (AdmTimeRangeEnum c : values()) {
            if (c.value.equals(value)) {
                return c.display;
            }
        }
        return null;
    }


}
