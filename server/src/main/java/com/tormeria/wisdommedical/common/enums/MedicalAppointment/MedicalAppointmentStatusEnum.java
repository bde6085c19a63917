/*
 * Defines the outpatient appointment states, each pairing an integer code from 1 to 7 with a
 * Chinese label. getMsg turns a stored code back into its label by scanning the constants.
 */
package com.tormeria.wisdommedical.common.enums.MedicalAppointment;

import java.util.HashMap;
import java.util.Map;

/**
 * 门诊预约状态枚举类
 *
 */
public enum MedicalAppointmentStatusEnum {


    /**
     * 状态码
     */

    Moderated(1,"待审核"),
    WAIT_FOR_PAYMENT(2,"待支付"),
    WAIT_FOR_DELIVERY(3,"待发货"),
    WAITING_FOR_PICK_UP(4,"待自提"),
    COMPLETED(5,"已完成"),
    CANCELLED(6,"已取消"),
    AUDIT_FAILED(7,"审核未通过")

    ;

    private Integer value;
    private String display;
    private static Map<Integer, MedicalAppointmentStatusEnum> valueMap = new HashMap<>();

    static {
        for (MedicalAppointmentStatusEnum e : MedicalAppointmentStatusEnum.values()) {
            // Indexes each constant by its code; if two constants shared a code, the one declared
            // later would win.
            valueMap.put(e.value, e);
        }
    }



    MedicalAppointmentStatusEnum(int value, String display) {
        this.value = value;
        this.display = display;
    }

    /**
     * Returns null when no constant carries the code, and also when code is null; getMsg(6) yields
     * the CANCELLED label.
     */
    public static String getMsg(Integer code){
        for(MedicalAppointmentStatusEnum value : MedicalAppointmentStatusEnum.values()){
            if(value.value == code){
                return value.display;
            }
        }
        return null;
    }

    public Integer getValue() {
        return value;
    }

    public String getDisplay() {
        return display;
    }
}
