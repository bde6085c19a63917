/*
 * Lists the states of an inpatient deposit top-up record, integer codes 0 to 6 with Chinese
 * labels, and resolves a code to its label through getDisplay. The codes and labels match the
 * first seven constants of BusinessOrderStatusEnum.
 */
package com.tormeria.wisdommedical.common.enums.medical;

import java.util.HashMap;
import java.util.Map;

/**
 * 住院预交金充值明细状态枚举类
 *
 */
public enum InpatientDepositDetailStatusEnum {

    NOT_PAY(0,"待支付"),
    WAIT_CONFIRM(1,"已支付（待确认，中间状态）"),
    PAID(2,"已支付（已确认)"),
    CINFIRM_FAILED(3,"已支付（确认失败发起退款,中间状态)"),
    REFUND(4,"已退款"),
    HAS_CANCEL(5,"已取消(用户取消)"),
    UNKNOWN_STATUS(6,"未知状态");

    private Integer value;
    private String display;
    private static Map<Integer, InpatientDepositDetailStatusEnum> valueMap = new HashMap<>();

    static {
        for (InpatientDepositDetailStatusEnum e : InpatientDepositDetailStatusEnum.values()) {
            valueMap.put(e.value, e);
        }
    }

    InpatientDepositDetailStatusEnum(Integer value, String display) {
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
     * Scans the constants in declaration order; a null or out-of-range code, such as 7, returns
     * null.
     */
    public static String getDisplay(Integer value) {
        for (InpatientDepositDetailStatusEnum e : values()) {
            if (e.value.equals(value))
                return e.display;
        }
        return null;
    }
}
