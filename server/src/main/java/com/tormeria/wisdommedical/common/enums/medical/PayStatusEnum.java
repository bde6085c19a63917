/*
 * Defines two outpatient charge states whose codes 0 and 1 each cover both a payment stage and a
 * refund stage, with Chinese labels resolved by getDisplay.
 */
package com.tormeria.wisdommedical.common.enums.medical;

import java.util.HashMap;
import java.util.Map;

/**
 * 门诊缴费交易已缴费和已退款状态枚举类
 *
 */
public enum PayStatusEnum {

    WAIT_PAY_OR_REFUND(0,"待支付（待退款）"),
    HAS_PAY_OR_REFUND(1,"已支付（已退款）");



    private Integer value;
    private String display;
    private static Map<Integer, PayStatusEnum> valueMap = new HashMap<>();

    static {
        for (PayStatusEnum e : PayStatusEnum.values()) {
            valueMap.put(e.value, e);
        }
    }



    PayStatusEnum(Integer value, String display) {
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
     * Looks up by equals on each constant's code; null or an unknown code such as 2 returns null,
     * and getDisplay(1) returns the HAS_PAY_OR_REFUND label.
     */
    public static String getDisplay(Integer value) {
        for (PayStatusEnum e : values()) {
            if (e.value.equals(value))
                return e.display;
        }
        return null;
    }
}
