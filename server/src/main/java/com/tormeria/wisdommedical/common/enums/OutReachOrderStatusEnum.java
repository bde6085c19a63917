/*
 * Translates one set of order status codes into another: value holds the first code, and display
 * holds a second code string rather than a label.
 */
package com.tormeria.wisdommedical.common.enums;

import java.util.HashMap;
import java.util.Map;

public enum  OutReachOrderStatusEnum {

    REFUNDING("6","1"),

    PAID("7","0"),

    REFUND_SUCCESS("8","2");

    private String value;
    private String display;

    OutReachOrderStatusEnum(String value, String display) {
        this.value = value;
        this.display = display;
    }

    private static Map<String, OutReachOrderStatusEnum> valueMap = new HashMap();

    static {
        for (OutReachOrderStatusEnum c : values()) {
            valueMap.put(c.value, c);
        }
    }

    public String getValue() {
        return value;
    }

    public String getDisplay(){
        return display;
    }

    /**
     * For example getDisplay("7") returns "0" and getDisplay("8") returns "2"; an unmapped or null
     * code returns null.
     */
    public static String getDisplay(String value){
        for (OutReachOrderStatusEnum p : values()) {
            if (p.value.equals(value)) {
                return p.display;
            }
        }
        return null;
    }
}
