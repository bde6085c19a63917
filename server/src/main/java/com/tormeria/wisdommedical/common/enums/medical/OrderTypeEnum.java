/*
 * Tells payment orders (code 1) from refund orders (code 2), each with a Chinese label, and maps a
 * code to that label through getDisplay.
 */
package com.tormeria.wisdommedical.common.enums.medical;

import java.util.HashMap;
import java.util.Map;

/**
 * 订单类型枚举类：1-支付订单，2-退款订单
 *
 */
public enum OrderTypeEnum {

    /**
     * 状态码
     */

    PAYMENT_ORDER(1,"支付订单"),
    REFUND_ORDER(2,"退款订单");



    private Integer value;
    private String display;
    private static Map<Integer, OrderTypeEnum> valueMap = new HashMap<>();

    static {
        for (OrderTypeEnum e : OrderTypeEnum.values()) {
            valueMap.put(e.value, e);
        }
    }

    /**
     * 私有构造函数，限制ENUM实例个数
     *
     * @param value
     * @param display
     */
    private OrderTypeEnum(Integer value, String display) {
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
     * Calls equals on the constant's code, so null or any code other than 1 and 2 returns null;
     * getDisplay(2) returns the refund-order label.
     */
    public static String getDisplay(Integer value) {
        for (OrderTypeEnum e : values()) {
            if (e.value.equals(value))
                return e.display;
        }
        return null;
    }

}
