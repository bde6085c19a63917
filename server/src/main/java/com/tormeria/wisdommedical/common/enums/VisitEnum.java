/*
 * Encodes whether a clinic session is suspended, code "0", or valid, code "1", and the static
 * getDisplay lookup turns a code into its Chinese label.
 */
package com.tormeria.wisdommedical.common.enums;

import java.util.HashMap;
import java.util.Map;

public enum VisitEnum {


    STOP_CLINIC("0", "停诊"),
    VALID("1", "有效");


    /**
     * 值
     */
    private String value;
    /**
     * 描述
     */
    private String display;

    private static Map<String, VisitEnum> valueMap;

    static {
        valueMap = new HashMap<String, VisitEnum>();
        for (VisitEnum item : values()) {
            valueMap.put(item.value, item);
        }
    }

    private VisitEnum(String value, String display) {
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
     * Any other code, and null, returns null, so from the result alone a caller cannot tell an
     * unknown code from a missing one.
     */
    public static String getDisplay(String value) {
        for (VisitEnum item : values()) {
            if (item.value.equals(value)) {
                return item.display;
            }
        }
        return null;
    }

}
