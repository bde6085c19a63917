/*
 * Maps the payment-method codes "3" to "6" to Chinese labels that each end in 支付. It uses the same
 * four codes as PayTypeEnum, but its labels differ, and the only lookup it offers is from code to
 * label.
 */
package com.tormeria.wisdommedical.common.enums;

import java.util.HashMap;
import java.util.Map;

public enum PayWayCodeEnum {

    WX("3", "微信支付"),
    ZFB("4", "支付宝支付"),
    SZRMB("5", "数字人民币支付"),
    XYZF("6", "信用支付")
    ;
    private String value;
    private String display;
    private static Map<String, PayWayCodeEnum> valueMap;

    static {
        valueMap = new HashMap<String, PayWayCodeEnum>();
        for (PayWayCodeEnum item : values()) {
            valueMap.put(item.value, item);
        }
    }

    private PayWayCodeEnum(String value, String display) {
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
     * A code outside "3" to "6", or null, fails every String.equals test and returns null; for
     * example "7" returns null.
     */
    public static String getDisplay(String value) {
        for (PayWayCodeEnum item : values()) {
            if (item.value.equals(value)) {
                return item.display;
            }
        }
        return null;
    }


}
