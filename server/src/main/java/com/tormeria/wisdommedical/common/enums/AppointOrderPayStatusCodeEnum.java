/*
 * Maps the payment-status codes 1 to 6 of an appointment order to their display text. The codes
 * run from unpaid, through paid, partial or full refund and refund request, to completed refund.
 * getDisplay(Integer) turns a stored code back into its text.
 */
package com.tormeria.wisdommedical.common.enums;

import java.util.HashMap;
import java.util.Map;

/**
 * @Description 预约挂号订单支付状态Code枚举
 */
public enum AppointOrderPayStatusCodeEnum {
    UNPAY(1, "未支付"),
    PAY_COMPLETED(2, "支付完成"),
    REFUND_SOME(3, "部分退费"),
    REFUND_ALL(4, "全部退费"),
    REFUND_APPLY(5, "申请退费"),
    REFUND_COMPLETED(6, "退费完成");
    private Integer value;
    private String display;

    private static Map<Integer, AppointOrderPayStatusCodeEnum> valueMap = new HashMap<>();

    static {
        for (AppointOrderPayStatusCodeEnum e : values()) {
            valueMap.put(e.value, e);
        }
    }

    AppointOrderPayStatusCodeEnum(Integer value, String display) {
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
     * 根据value获取display
     *
     * @param value
     * @return
     */
    public static String getDisplay(Integer value) {
        // Scans the constants in declaration order. For example, 4 returns REFUND_ALL's text. Null
        // or a code outside 1–6 falls through to null, because Integer.equals is false for both.
        for (AppointOrderPayStatusCodeEnum e : values()) {
            if (e.value.equals(value)) {
                return e.display;
            }
        }
        return null;
    }
}
