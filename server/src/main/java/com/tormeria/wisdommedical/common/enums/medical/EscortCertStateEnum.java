/*
 * Holds the states of an escort certificate, coded 11 to 14 with Chinese labels, and offers
 * getDesc to turn a stored code into its label.
 */
package com.tormeria.wisdommedical.common.enums.medical;

import java.util.HashMap;
import java.util.Map;

/**
 * 陪护证状态枚举类
 *
 */
public enum EscortCertStateEnum {

    TO_AUDIT(11,"待审核"),
    OK(12,"已生效"),
    REFUSE(13,"已拒绝"),
    FAIL(14,"已失效");


    private Integer value;
    private String display;
    private static Map<Integer, EscortCertStateEnum> valueMap = new HashMap<>();

    static {
        for (EscortCertStateEnum e : EscortCertStateEnum.values()) {
            valueMap.put(e.value, e);
        }
    }



    EscortCertStateEnum(int value, String display) {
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
     * Calls equals on the argument, so value must be non-null or a NullPointerException is thrown;
     * an unmatched code such as 10 returns null.
     */
    public static String getDesc(Integer value) {
        for (EscortCertStateEnum escortCertStateEnum:EscortCertStateEnum.values()){
            if(value.equals(escortCertStateEnum.getValue())){
                return escortCertStateEnum.getDisplay();
            }
        }
        return null;
    }
}
