/*
 * Distinguishes payment bills (code 1) from refund bills (code 2) and converts a stored code back
 * to its label.
 */
package com.tormeria.wisdommedical.common.enums;

import java.util.HashMap;
import java.util.Map;

/**
 * @description 业务账单类型
 */

public enum ServiceBillTypeEnum {
    PAY_BILL(1, "支付账单"),
    REFUND_BILL(2, "退款账单");

    private Integer value;
    private String display;
    private static Map<Integer, ServiceBillTypeEnum> valueMap = new HashMap<Integer, ServiceBillTypeEnum>();

    ServiceBillTypeEnum(Integer value, String display) {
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
     * Compares each constant's Integer code with equals rather than by identity, so any boxed 1 or
     * 2 matches; other codes, including 0, and null return null.
     */
    public static String getDisplay(Integer value) {
        for (ServiceBillTypeEnum e : ServiceBillTypeEnum.values()) {
            if (e.getValue().equals(value)) {
                return e.getDisplay();
            }
        }
        return null;
    }

    static {
        for (ServiceBillTypeEnum e : ServiceBillTypeEnum.values()) {
            valueMap.put(e.value, e);
        }
    }

}
