/*
 * Gives the three queue states (visiting, waiting and visited) as string codes "1" to "3" with
 * labels, and turns a code back into its label.
 */
package com.tormeria.wisdommedical.common.enums;

import java.util.HashMap;
import java.util.Map;

/**
 *
 * @description 候诊查询接口date.waitingStatus字段描述
 */

public enum WaitingStatusEnum {
    VISITING("1","就诊中"),
    WAITING("2","等候中"),
    VISITED("3","已就诊");

    private String value;
    private String display;
    private static Map<String, WaitingStatusEnum> valueMap = new HashMap<String, WaitingStatusEnum>();
    WaitingStatusEnum(String value, String display) {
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
     * Exact string match over the three constants: "2" gives the WAITING label, while "0", " 2" or
     * null give null.
     */
    public static String getDisplay(String value){
        for(WaitingStatusEnum e: WaitingStatusEnum.values()){
            if(e.getValue().equals(value)){
                return e.getDisplay();
            }
        }
        return null;
    }

    static {
        for(WaitingStatusEnum e: WaitingStatusEnum.values()){
            valueMap.put(e.value, e);
        }
    }

}
