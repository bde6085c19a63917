/*
 * Lists appointment order states, each pairing an integer status code with a label. The static
 * getDisplay resolves a stored code to its label by scanning the constants in declaration order.
 */
package com.tormeria.wisdommedical.common.enums;

import java.util.HashMap;
import java.util.Map;

/**
 * 预约状态枚举
 */
public enum AppointmentStatusEnum {

    APPOINT_SUCCESS(2,"预约成功"),
    WAIT_PAY(2,"待支付"),
    CANCEL(5,"已取消"),
    WAIT_REFUND_CONFIRM(6,"已退号(等待退费确认)"),
    PAY(7,"已支付"),
    ALREADY_REFUND_CONFIRM(8,"已退费确认"),
    WAIT_HIS_CONFIRM(11,"支付成功，待his确认"),
    LAUNCH_AUTO_REFUND(15,"发起自动退款"),
    APPOINT_FAIL(16,"支付成功,挂号失败"),
    LAUNCH_AUTO_REFUND_FAIL(17,"发起自动退款失败,请联系管理员"),
    ADMIN_LAUNCH_REFUND_SUCCESS(18,"管理员发起退款起调成功"),
    IN_PAYMENT(3,"支付中");

    private Integer value;
    private String display;

    AppointmentStatusEnum(int value, String display) {
        this.value = value;
        this.display = display;
    }

    /**
     * Index from code to constant, filled once when the class is initialised. Static initializers
     * run in textual order, so this field must stay above the block that fills it.
     */
    private static Map<Integer, AppointmentStatusEnum> valueMap = new HashMap();

    static {
        for (AppointmentStatusEnum c : values()) {
            valueMap.put(c.value, c);
        }
    }

    public static String getDisplay(Integer value) {
        for (AppointmentStatusEnum c : values()) {
            if (c.value.equals(value)) {
                return c.display;
            }
        }
        return null;
    }

    public Integer getValue(){
        return value;
    }

    public String getDisplay(){
        return display;
    }

}
