/*
 * Enumerates the payment and refund states of a business bill as codes 0 to 7: waiting, paying,
 * paid or failed, then refunding, refunded or refund failed, each with a label. getDisplay turns a
 * stored code into its label.
 */
package com.tormeria.wisdommedical.common.enums;

import java.util.HashMap;
import java.util.Map;

/**
 * @description 业务账单支付状态
 */

public enum ServicePayBillStatusEnum {
    UNKNOW(0, "未知"),
    WAIT_PAY(1, "待支付"),
    PAYING(2, "支付中"),
    PAID(3, "已支付"),
    PAY_FAIL(4, "支付失败"),
    REFUNDING(5, "退款中"),
    REFUNDED(6, "已退款"),
    REFUND_FAIL(7, "退款失败");

    private Integer value;
    private String display;
    private static Map<Integer, ServicePayBillStatusEnum> valueMap = new HashMap<Integer, ServicePayBillStatusEnum>();

    ServicePayBillStatusEnum(Integer value, String display) {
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
     * Returns the first constant whose code equals the argument, e.g. 5 gives the REFUNDING label;
     * codes outside 0 to 7, or null, give null.
     */
    public static String getDisplay(Integer value) {
        for (ServicePayBillStatusEnum e : ServicePayBillStatusEnum.values()) {
            if (e.getValue().equals(value)) {
                return e.getDisplay();
            }
        }
        return null;
    }

    static {
        for (ServicePayBillStatusEnum e : ServicePayBillStatusEnum.values()) {
            valueMap.put(e.value, e);
        }
    }

}
