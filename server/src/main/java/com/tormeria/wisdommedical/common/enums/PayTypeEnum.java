/*
 * Describes payment types by a string code, a Chinese label and a lowercase channel name. Three
 * static lookups convert code to label, label to code, and channel name to code. Each one scans
 * the constants in declaration order and returns the first match or null.
 */
package com.tormeria.wisdommedical.common.enums;

import java.util.HashMap;
import java.util.Map;

public enum PayTypeEnum {

    WX_PAY("3", "微信","wechat"),
    ALI_PAY("4", "支付宝","alipay"),
    DIGITAL_CURRENCY_PAY("5","数字人民币",""),
    Credit_Card_PAY("6","信用支付","");
    private String value;
    private String display;
    private String name;
    private static Map<String, PayTypeEnum> valueMap;

    static {
        valueMap = new HashMap<String, PayTypeEnum>();
        for (PayTypeEnum item : values()) {
            valueMap.put(item.value, item);
        }
    }

    private PayTypeEnum(String value, String display,String name) {
        this.value = value;
        this.display = display;
        this.name=name;
    }

    public String getValue() {
        return this.value;
    }

    public String getDisplay() {
        return this.display;
    }

    public String getName() {
        return this.name;
    }

    /**
     * Exact string match on the code; for example "4" returns "支付宝", and a null or unknown code
     * returns null.
     */
    public static String getDisplay(String value) {
        for (PayTypeEnum item : values()) {
            if (item.value.equals(value)) {
                return item.display;
            }
        }
        return null;
    }

    public static String getValue(String display) {
        for (PayTypeEnum item : values()) {
            if (item.display.equals(display)) {
                return item.value;
            }
        }
        return null;
    }

    /**
     * Matches on the name field but returns the code: "alipay" returns "4" and "wechat" returns
     * "3". An unrecognised name returns null.
     */
    public static String getName(String name) {
        for (PayTypeEnum item : values()) {
            if (item.name.equals(name)) {
                return item.value;
            }
        }
        return null;
    }
}
