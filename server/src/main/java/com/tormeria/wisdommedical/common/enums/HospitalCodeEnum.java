/*
 * Ties each of two integer hospital codes to a short lowercase key and a full name. The static
 * getDisplay and getName methods find the key or the name for a code by scanning the constants,
 * and return null when no code matches.
 */
package com.tormeria.wisdommedical.common.enums;

import java.util.HashMap;
import java.util.Map;

public enum HospitalCodeEnum {

    PJ(130134, "pj", "示例诊疗中心"),
    SZ(130284, "sz", "示例诊疗中心东部分部");

    private Integer value;
    private String display;

    private String name;

    private static Map<Integer, HospitalCodeEnum> valueMap;

    static {
        valueMap = new HashMap<Integer, HospitalCodeEnum>();
        for (HospitalCodeEnum item : values()) {
            valueMap.put(item.value, item);
        }
    }

    /**
     * Takes a primitive int that is autoboxed into the Integer field, so the stored value is never
     * null and the value.equals calls in the lookups cannot throw.
     */
    private HospitalCodeEnum(int value, String display, String name) {
        this.value = value;
        this.display = display;
        this.name = name;
    }

    public Integer getValue() {
        return this.value;
    }

    public String getDisplay() {
        return this.display;
    }

    public String getName() {
        return this.name;
    }


    public static String getDisplay(Integer value) {
        for (HospitalCodeEnum item : values()) {
            if (item.value.equals(value)) {
                return item.display;
            }
        }
        return null;
    }

    /**
     * For 130284 this returns the second constant's name; a null argument fails every equals test
     * and yields null.
     */
    public static String getName(Integer value) {
        for (HospitalCodeEnum item : values()) {
            if (item.value.equals(value)) {
                return item.name;
            }
        }
        return null;
    }
}
