/*
 * Gives the reasons a same-day registration is refunded, each as an integer code with a label, and
 * resolves a code to its label through the static getDisplay.
 */
package com.tormeria.wisdommedical.common.enums;

import java.util.HashMap;
import java.util.Map;

public enum DayAppointRefundCodeEnum {

    /**
     * The codes 900102 and 900101 have the same digits as ErrorEnum's FEIGN_FAIL and
     * PARAM_CHECK_FAILD codes, but are held here as integers rather than strings.
     */
    FEIGN_REQUEST_ERROR(900102,"feign调用异常退款"),
    PARAM_VALID_ERROR(900101,"参数校验异常退款"),
    HIS_RETURN_ERROR(0,"his返回错误码"),

    //请求his退号失败

    REQUEST_HIS_FAIL(420,"请求his不通退款")
    ;

    private Integer value;
    private String display;

    DayAppointRefundCodeEnum(int value, String display) {
        this.value = value;
        this.display = display;
    }

    private static Map<Integer, DayAppointRefundCodeEnum> valueMap = new HashMap();

    static {
        for (DayAppointRefundCodeEnum c : values()) {
            valueMap.put(c.value, c);
        }
    }

    public Integer getValue() {
        return value;
    }

    public String getDisplay(){
        return display;
    }

    public static String getDisplay(Integer value){
        for (DayAppointRefundCodeEnum c : values()) {
            if (c.value.equals(value)) {
                return c.display;
            }
        }
        return null;
    }

}
