/*
 * Records which side carried out a refund, with getDisplay mapping a code to its label: this
 * system (0), the HIS side (1) or a reconciliation platform (2).
 */
package com.tormeria.wisdommedical.common.enums;

import java.util.HashMap;
import java.util.Map;

public enum RefundChannelCodeEnum {

    CURRENT_SYSTEM_REFUND(0,"本系统退款"),

    HIS_REFUND(1,"his方退款"),

    RECONCILIATION_PLATFORM_REFUND(2,"对账平台退款");


    private Integer value;
    private String display;

    RefundChannelCodeEnum(Integer value, String display) {
        this.value = value;
        this.display = display;
    }

    private static Map<Integer, RefundChannelCodeEnum> valueMap = new HashMap();

    static {
        for (RefundChannelCodeEnum c : values()) {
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
     * Code 0 is a real entry, so getDisplay(0) returns 本系统退款; only null or codes outside 0 to 2
     * return null.
     */
    public static String getDisplay(Integer value){
        for (RefundChannelCodeEnum c : values()) {
            if (c.value.equals(value)) {
                return c.display;
            }
        }
        return null;
    }


}
