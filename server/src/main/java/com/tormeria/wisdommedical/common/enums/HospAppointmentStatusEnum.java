/*
 * Lists hospital appointment states with labels, keyed by the string codes "1" to "4". It exposes
 * only per-constant getters and has no public lookup from a code back to a constant.
 */
package com.tormeria.wisdommedical.common.enums;

import java.util.HashMap;
import java.util.Map;

public enum HospAppointmentStatusEnum {


    DSH("1","待审核"),

    YYCG("2","预约成功"),

    QXYY("3","取消预约"),

    YYSB("4","预约失败")


    ;

    private String value;
    private String display;

    HospAppointmentStatusEnum(String value, String display) {
        this.value = value;
        this.display = display;
    }

    private static Map<String, HospAppointmentStatusEnum> valueMap = new HashMap();

    static {
        for (HospAppointmentStatusEnum c : values()) {
            valueMap.put(c.value, c);
        }
    }

    public String getValue() {
        return value;
    }

    public String getDisplay(){
        return display;
    }



}
