/*
 * Separates medicine charges from diagnosis-and-treatment charges by the string codes "0" and "1",
 * with Chinese labels looked up through getDisplay.
 */
package com.tormeria.wisdommedical.common.enums.medical;

import java.util.HashMap;
import java.util.Map;

/**
 * 项目类型枚举类 0:药品 1:诊疗
 *
 */
public enum ItemTypeEnum {

    /**
     * 状态码
     */

    //0:药品  1:诊疗
    MEDICAL_PAY("0","药品缴费"),
    DIAGNOSIS_PAY("1","诊疗缴费");



    private String value;
    private String display;
    private static Map<String, ItemTypeEnum> valueMap = new HashMap<>();

    static {
        for (ItemTypeEnum e : ItemTypeEnum.values()) {
            valueMap.put(e.value, e);
        }
    }

    ItemTypeEnum(String value, String display) {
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
     * Codes are strings, so the lookup needs "0" or "1" as text; getDisplay("1") gives the
     * DIAGNOSIS_PAY label, while an unmatched or null value gives null.
     */
    public static String getDisplay(String value) {
        for (ItemTypeEnum e : values()) {
            if (e.value.equals(value))
                return e.display;
        }
        return null;
    }
}
