/*
 * Tracks a medical order from review through payment, delivery or pickup to completion,
 * cancellation or failed review, using integer codes 1 to 7 with labels. The static getMsg
 * resolves a code to its label.
 */
package com.tormeria.wisdommedical.common.enums;

import java.util.HashMap;
import java.util.Map;

public enum MedicalAppointmentStatusEnum {

    Moderated(1,"待审核"),

    WAIT_FOR_PAYMENT(2,"待支付"),

    WAIT_FOR_DELIVERY(3,"待发货"),
    WAITING_FOR_PICK_UP(4,"待自提"),
    COMPLETED(5,"已完成"),
    CANCELLED(6,"已取消"),
    AUDIT_FAILED(7,"审核未通过");

    private Integer value;
    private String display;

    MedicalAppointmentStatusEnum(int value, String display) {
        this.value = value;
        this.display = display;
    }

    /**
     * Index from code to constant, filled by the static block once the constants exist.
     */
    private static Map<Integer, MedicalAppointmentStatusEnum> valueMap = new HashMap();

    static {
        for (MedicalAppointmentStatusEnum c : values()) {
            valueMap.put(c.value, c);
        }
    }

    public Integer getValue() {
        return value;
    }

    public String getDisplay(){
        return display;
    }
    /**
     * Returns null when no constant carries the given code.
     */
    public static String getMsg(Integer code) {
        for (MedicalAppointmentStatusEnum value : MedicalAppointmentStatusEnum.values()) {
            if (value.value == code) {
                return value.display;
            }
        }
        return null;
    }

}
