/*
 * Names the two payment channels, WeChat Pay and Alipay, by a string code with a label, and lets
 * the static getDisplay turn a stored code into that label.
 */
package com.tormeria.wisdommedical.common.enums;

import java.util.HashMap;
import java.util.Map;

public enum  PayChannelEnum {

    WECHAT("WECHAT","微信支付"),

    ALIPAY("ALIPAY","支付宝支付")

    ;
    private String value;
    private String display;

    PayChannelEnum(String value, String display) {
        this.value = value;
        this.display = display;
    }

    private static Map<String, PayChannelEnum> valueMap = new HashMap();

    static {
        for (PayChannelEnum c : values()) {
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
     * Case-sensitive: "WECHAT" gives 微信支付, while "wechat" or null gives null.
     */
    public static String getDisplay(String value){
        for (PayChannelEnum c : values()) {
            if (c.value.equals(value)) {
                return c.display;
            }
        }
        return null;
    }

}
