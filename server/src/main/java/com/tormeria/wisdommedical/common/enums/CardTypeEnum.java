/*
 * Maps the two fee-type codes, "1" and "9", to their Chinese labels and back: static getDisplay
 * goes from code to label and getValue goes from label to code, each by a linear scan of the
 * constants.
 */
package com.tormeria.wisdommedical.common.enums;

import java.util.HashMap;
import java.util.Map;

public enum CardTypeEnum {

    OWN_EXPENSE("1", "自费"),
    MEDICAL_INSURANCE("9", "医保");

    private String value;
    private String display;
    private static Map<String, CardTypeEnum> valueMap;

    static {
        valueMap = new HashMap<String, CardTypeEnum>();
        for (CardTypeEnum item : values()) {
            valueMap.put(item.value, item);
        }
    }

    private CardTypeEnum(String value, String display) {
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
     * Matching uses String.equals on the stored code, so a null or unknown argument gives null
     * rather than an exception.
     */
    public static String getDisplay(String value) {
        for (CardTypeEnum item : values()) {
            if (item.value.equals(value)) {
                return item.display;
            }
        }
        return null;
    }

    /**
     * The label must match exactly; for example "医保" returns "9", and any other text returns null.
     */
    public static String getValue(String display) {
        for (CardTypeEnum item : values()) {
            if (item.display.equals(display)) {
                return item.value;
            }
        }
        return null;
    }

}
