package com.tormeria.wisdommedical.common.enums;

/**
 * 微信支付方式
 */
public enum WeChatPayTypeEnum {

    JSAPI("JSAPI", "JSAPI");

    private String value;
    private String display;

    WeChatPayTypeEnum(String value, String display) {
        this.value = value;
        this.display = display;
    }

    public String getValue() {
        return value;
    }

    public String getDisplay() {
        return display;
    }
}
