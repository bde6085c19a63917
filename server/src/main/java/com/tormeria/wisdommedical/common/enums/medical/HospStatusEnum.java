/*
 * Names the two inpatient states by single-letter string codes with Chinese labels; getDisplay
 * resolves a code to its label.
 */
package com.tormeria.wisdommedical.common.enums.medical;

import java.util.HashMap;
import java.util.Map;

/**
 * 住院状态枚举类
 *
 */
public enum HospStatusEnum {

    /**
     * 状态码
     */


    IN_HOSPITAL("A", "在院(A则可进行住院预交金充值)"),
    OUT_HOSPITAL("D", "出院");


    private String value;
    private String display;
    private static Map<String, HospStatusEnum> valueMap = new HashMap<>();

    static {
        for (HospStatusEnum e : HospStatusEnum.values()) {
            valueMap.put(e.value, e);
        }
    }

    HospStatusEnum(String value, String display) {
        this.value = value;
        this.display = display;
    }

    public String getValue() {
        return value;
    }

    public String getDisplay() {
        return display;
    }

    /**
     * Matching is exact and case-sensitive through String.equals, so "a" or " A" return null, as
     * does null itself; getDisplay("D") returns the OUT_HOSPITAL label.
     */
    public static String getDisplay(String value) {
        for (HospStatusEnum e : values()) {
            if (e.value.equals(value))
                return e.display;
        }
        return null;
    }
}
