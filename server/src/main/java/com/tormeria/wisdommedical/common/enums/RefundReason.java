/*
 * Pairs each refund cause with a numeric code and a display label. Callers read either one from a
 * constant through the two getters, and the codes 0 to 3 are all distinct.
 */
package com.tormeria.wisdommedical.common.enums;

import java.util.HashMap;
import java.util.Map;

/**
 * @description 退款原因
 */

public enum RefundReason {
    DEFAULT_NO(0, "无"),
    PAY_FAIL_REFUND(1, "支付确认失败退款"),
    FEFUND_NUMBER(2, "用户主动退号"),
    STOP_RECEIVING_OUTPATIENTS(3, "停替诊自动退号");

    private Integer value;
    private String display;
    private static Map<Integer, RefundReason> valueMap = new HashMap<Integer, RefundReason>();

    /**
     * The int code passed here is boxed into the Integer field, so getValue returns an Integer.
     */
    RefundReason(int value, String display) {
        this.value = value;
        this.display = display;
    }

    public Integer getValue() {
        return value;
    }

    public String getDisplay() {
        return display;
    }

    static {
        for (RefundReason e : RefundReason.values()) {
            valueMap.put(e.value, e);
        }
    }

}
