/*
 * Lists the three visit states, coded 1 to 3, with Chinese labels; the static getDisplay maps a
 * stored code to its label.
 */
package com.tormeria.wisdommedical.common.enums.medical;

import java.util.HashMap;
import java.util.Map;

/**
 * 就诊状态枚举类
 *
 */
public enum AdmStatusEnum {

    /**
     * 状态码
     */


    BEFORE_ADM(1, "未就诊"),
    BEING_ADM(2, "就诊中"),
    AFTER_ADM(3, "已就诊");


    private Integer value;
    private String display;
    private static Map<Integer, AdmStatusEnum> valueMap = new HashMap<>();

    static {
        for (AdmStatusEnum e : AdmStatusEnum.values()) {
            valueMap.put(e.value, e);
        }
    }

    private AdmStatusEnum(Integer value, String display) {
        this.value = value;
        this.display = display;
    }

    public Integer getValue() {
        return this.value;
    }

    public String getDisplay() {
        return this.display;
    }

    /**
     * Calls equals on the constant's own code, so a null argument finds no match and yields null;
     * getDisplay(2) returns the BEING_ADM label.
     */
    public static String getDisplay(Integer value) {
        for (AdmStatusEnum e : values()) {
            if (e.value.equals(value))
                return e.display;
        }
        return null;
    }

}
