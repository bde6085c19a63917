/*
 * Lists the refund status stages as codes 0 to 4, each with a display label, and lets callers turn
 * a stored code back into its label through the static getDisplay lookup.
 */
package com.tormeria.wisdommedical.common.enums;

import java.util.HashMap;
import java.util.Map;

/**
 * @description 退款状态
 */

public enum RefundStatusEnum {
    NOT_APPLICATION(0, "未发起退款申请"),
    APPLICATION_UNKNOWN(1, "退款申请未知"),
    SUCCESSFUL_APPLICATION_AWAITS_CONFIRMATION(2, "已申请成功待确认"),
    REFUNDS_AWAITING_CONFIRMATION(3, "已退款成功待确认"),
    REFUND_AND_CONFIRMATION(4, "已退款并确认");

    private Integer value;
    private String display;
    private static Map<Integer, RefundStatusEnum> valueMap = new HashMap<Integer, RefundStatusEnum>();

    RefundStatusEnum(Integer value, String display) {
        this.value = value;
        this.display = display;
    }

    public Integer getValue() {
        return value;
    }

    public String getDisplay() {
        return display;
    }

    /**
     * Scans the constants in declaration order and returns the label of the one whose code equals
     * the argument, e.g. 2 gives the SUCCESSFUL_APPLICATION_AWAITS_CONFIRMATION label. An unknown
     * code or null yields null, since Integer.equals(null) is false.
     */
    public static String getDisplay(Integer value) {
        for (RefundStatusEnum e : RefundStatusEnum.values()) {
            if (e.getValue().equals(value)) {
                return e.getDisplay();
            }
        }
        return null;
    }

    static {
        for (RefundStatusEnum e : RefundStatusEnum.values()) {
            valueMap.put(e.value, e);
        }
    }

}
