/*
 * Names the business source for which a refund serial number is generated, with codes 1 through 6
 * and a label for each. It offers only per-constant getters and no public static lookup from code
 * to label.
 */
package com.tormeria.wisdommedical.common.enums;

import java.util.HashMap;
import java.util.Map;

/**
 *退费流水号生成来源
 */
public enum BusinessTypeEnums {
    APPOINTMENT(1,"预约挂号"),

    CANCEL_APPOINTMENT(2,"取消预约挂号"),

    PAI_CONFIRM(3,"支付确认"),

    REFUND_WRITE(4,"退号写入流水"),

    OUTPATIENT(5,"门诊缴费"),

    INHOSPITAL(6,"住院预交金")
    ;

    private Integer value;
    private String display;

    BusinessTypeEnums(int value, String display) {
        this.value = value;
        this.display = display;
    }


    private static Map<Integer, BusinessTypeEnums> valueMap = new HashMap();

    static {
        for (BusinessTypeEnums c : values()) {
            valueMap.put(c.value, c);
        }
    }

    public Integer getValue() {
        return value;
    }

    public String getDisplay(){
        return display;
    }
}
