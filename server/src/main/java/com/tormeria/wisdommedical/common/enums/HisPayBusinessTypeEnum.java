/*
 * Pairs each payment business type with its short code ("Reg", "Charge", "OPDEP", "IPDEP") and
 * display text. The types are registration, in-clinic payment, outpatient top-up and inpatient
 * deposit.
 */
package com.tormeria.wisdommedical.common.enums;

import java.util.HashMap;
import java.util.Map;

/**
 * @ClassName HisPayBusinessTypeEnum
 * @Description his支付业务类型
 */
public enum HisPayBusinessTypeEnum {

    REG("Reg","挂号"),
    OUTPATIENT_PAY("Charge","诊间支付"),
    OUTPATIENT_RECHARGE("OPDEP","门诊充值"),
    INPATIENT_DEPOSIT("IPDEP","住院押金");

    private String value;
    private String display;

    private static Map<String, HisPayBusinessTypeEnum> valueMap = new HashMap<>();

    static {
        for (HisPayBusinessTypeEnum e : values()) {
            valueMap.put(e.value, e);
        }
    }

    HisPayBusinessTypeEnum(String value, String display){
        this.value = value;
        this.display = display;
    }

    /**
     * Returns the short code, not the display text; the two differ for every constant.
     */
    public String getValue(){
        return value;
    }

    public String getDisplay(){
        return display;
    }
}
