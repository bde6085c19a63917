/*
 * Maps the transaction type codes "0" to "3" to their labels for appointment registration,
 * same-day registration, inpatient deposit and outpatient payment.
 */
package com.tormeria.wisdommedical.common.enums;

import java.util.HashMap;
import java.util.Map;

/**
 * @className TransTypeEnum
 * @description 交易类型
 */

public enum TransTypeEnum {
    APPOINT_REGIST("0","预约挂号"),
    DAILY_REGIST("1","当日挂号"),
    INHOSPITAL("2", "住院预交金"),
    OUTPATIENT("3", "门诊缴费");

    private String value;
    private String display;
    private static Map<String, TransTypeEnum> valueMap = new HashMap<String, TransTypeEnum>();
    TransTypeEnum(String value, String display) {
        this.value = value;
        this.display = display;
    }

    public String getValue() {
        return value;
    }
    public String getDisplay() {
        return display;
    }

    /**
     * Codes are strings, so the lookup needs "0" rather than a number. An unmatched string or null
     * returns null after every constant has been scanned.
     */
    public static String getDisplay(String value){
        for(TransTypeEnum e: TransTypeEnum.values()){
            if(e.getValue().equals(value)){
                return e.getDisplay();
            }
        }
        return null;
    }

    static {
        for(TransTypeEnum e: TransTypeEnum.values()){
            valueMap.put(e.value, e);
        }
    }


}
