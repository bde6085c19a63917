/*
 * Holds the string project codes for registration and payment services, each with a label, and
 * resolves a code string back to its label through getDisplay.
 */
package com.tormeria.wisdommedical.common.enums;

import java.util.HashMap;
import java.util.Map;

/**
 * @description 挂号项目编码
 */

public enum ServiceCodeEnum {
    DAY_APPOINTMENT("ZHJY-DAY-APPOINTMENT", "当日挂号"),
    APPOINTMENT("ZHJY-APPOINTMENT", "预约挂号"),
    CANCLE_APPOINTMENT("ZHJY-CANCLE-APPOINTMENT", "取消预约"),
    REFUND_NUMMBER("ZHJY-REFUND-NUMMBER", "退号"),
    OUTPATIENT("ZHJY-OUTPATIENT", "门诊缴费"),
    DEPOSITPAY("ZHJY-INHOSPDEPOSIT", "住院预交金"),
    MEDICAL_DUPLICATE("ZHJY-MEDICAL-DUPLICATE", "病案复印");

    private String value;
    private String display;
    private static Map<String, ServiceCodeEnum> valueMap = new HashMap<String, ServiceCodeEnum>();

    ServiceCodeEnum(String value, String display) {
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
     * Exact String.equals match on the full code: "ZHJY-OUTPATIENT" returns the OUTPATIENT label,
     * while a lower-case or otherwise altered string, or null, falls through to null.
     */
    public static String getDisplay(String value) {
        for (ServiceCodeEnum e : ServiceCodeEnum.values()) {
            if (e.getValue().equals(value)) {
                return e.getDisplay();
            }
        }
        return null;
    }

    static {
        for (ServiceCodeEnum e : ServiceCodeEnum.values()) {
            valueMap.put(e.value, e);
        }
    }

}
