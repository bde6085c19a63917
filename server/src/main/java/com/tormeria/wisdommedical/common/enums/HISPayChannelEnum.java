/*
 * Maps each payment channel code used with the HIS to a display label, and returns the label for a
 * given code. The static map is keyed by the same codes.
 */
package com.tormeria.wisdommedical.common.enums;

import java.util.HashMap;
import java.util.Map;

public enum HISPayChannelEnum {


    WECHAT("WXZF", "微信"),
    ALIPAY("ZFB", "支付宝");


    private String value;
    private String display;

    HISPayChannelEnum(String value, String display) {
        this.value = value;
        this.display = display;
    }

    public String getValue() {
        return value;
    }

    public String getDisplay() {
        return display;
    }

    private static Map<String, HISPayChannelEnum> valueMap = new HashMap<>();

    static {
        for (HISPayChannelEnum e : HISPayChannelEnum.values()) {
            // Keys the map by code. The two codes differ, so no entry overwrites another.
            valueMap.put(e.value, e);
        }
    }

    /**
     * Compares the code with each constant using equals, so matching is case-sensitive. For
     * example, "WXZF" returns WECHAT's label, while an unknown or null code returns null.
     */
    public static String getDisplay(String value) {
        for (HISPayChannelEnum item : HISPayChannelEnum.values()){
            if (item.getValue().equals(value)){
                return item.getDisplay();
            }
        }

        return null;
    }

}
