/*
 * Names three cancellation sources, each with a label: two automatic platform ones (codes 1 and 2)
 * and a channel one (code 3). The static getDisplay maps a code back to its label.
 */
package com.tormeria.wisdommedical.common.enums;

import java.util.HashMap;
import java.util.Map;

public enum CancelTypeEnum {

    PLATFORM_STOP_DIAGNOSIS(1,"平台停替诊自动取消"),
    NOT_PAY(2,"平台未交费自动取消"),

    CHANNEL_CANCEL(3,"渠道取消");



    private Integer value;
    private String display;

    CancelTypeEnum(Integer value, String display) {
        this.value = value;
        this.display = display;
    }

    private static Map<Integer, CancelTypeEnum> valueMap = new HashMap();

    static {
        for (CancelTypeEnum c : values()) {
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
     * Returns null for a null code or one with no constant, for example getDisplay(4).
     */
    public static String getDisplay(Integer value){
        for (CancelTypeEnum c : values()) {
            if (c.value.equals(value)) {
                return c.display;
            }
        }
        return null;
    }


}
