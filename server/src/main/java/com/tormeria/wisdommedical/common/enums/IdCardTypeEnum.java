/*
 * Lists identity-document types as two-digit string codes with Chinese labels. getDisplay looks up
 * the label for a code and getValue looks up the code for a label, both by linear scan, and both
 * return null when nothing matches.
 */
package com.tormeria.wisdommedical.common.enums;

import java.util.HashMap;
import java.util.Map;

public enum IdCardTypeEnum {

    ID_CARD("01", "居民身份证"),
    HOUSEHOLD_REGISTER("02", "居民户口簿"),
    PASSPORT("03", "护照"),
    MILITARY_ID("04", "军官证"),

    DRIVERS_LICENSE("05", "驾驶证"),
    HOME_RETURN_PERMIT("06", "港澳居民来往内地通行证"),

    M_TRAVEL_PERMIT_TAIWAN_RESIDENTS("07", "台湾居民来往内地通行证"),
    /**
     * The codes run from "01" to "07" and then "09", so an input of "08" finds no constant.
     */
    OTHER_LEGALLY_VALID_CERTIFICATES("09", "其他法定有效证件");

    private String value;
    private String display;
    private static Map<String, IdCardTypeEnum> valueMap;

    static {
        valueMap = new HashMap<String, IdCardTypeEnum>();
        for (IdCardTypeEnum item : values()) {
            valueMap.put(item.value, item);
        }
    }

    private IdCardTypeEnum(String value, String display) {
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
     * Codes are compared as strings, so the leading zero matters: "1" does not match "01" and
     * returns null.
     */
    public static String getDisplay(String value) {
        for (IdCardTypeEnum item : values()) {
            if (item.value.equals(value)) {
                return item.display;
            }
        }
        return null;
    }

    /**
     * The whole label must match character for character, so a shortened form of one of the longer
     * permit names returns null.
     */
    public static String getValue(String display) {
        for (IdCardTypeEnum item : values()) {
            if (item.display.equals(display)) {
                return item.value;
            }
        }
        return null;
    }


}
