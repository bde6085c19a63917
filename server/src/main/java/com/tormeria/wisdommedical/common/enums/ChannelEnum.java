/*
 * Identifies the client that a request comes from by a string code such as PATIENT_WX. The clients
 * are the patient mini program, patient iOS and Android, the management console, and doctor iOS
 * and Android. A static lookup maps the code to a label.
 */
package com.tormeria.wisdommedical.common.enums;

import java.util.HashMap;
import java.util.Map;

public enum ChannelEnum {

    USER_APPLETS("PATIENT_WX","用户端小程序"),

    USER_IOS("PATIENT_IOS","用户端IOS"),

    USER_ANDROID("PATIENT_ANDROID","用户端Android"),

    MANAGER("MANAGER","管理端"),

    DOCTOR_IOS("DOCTOR_IOS","医生端IOS"),

    DOCTOR_ANDROID("DOCTOR_ANDROID","医生端Android")
    ;

    private String value;
    private String display;

    ChannelEnum(String value, String display) {
        this.value = value;
        this.display = display;
    }

    private static Map<String, ChannelEnum> valueMap = new HashMap();

    static {
        for (ChannelEnum c : values()) {
            valueMap.put(c.value, c);
        }
    }

    public String getValue() {
        return value;
    }


    public String getDisplay(){
        return display;
    }

    /**
     * Matches the code exactly and case-sensitively: getDisplay("MANAGER") gives 管理端, while
     * "manager" or null gives null.
     */
    public static String getDisplay(String value){
        for (ChannelEnum c : values()) {
            if (c.value.equals(value)) {
                return c.display;
            }
        }
        return null;
    }
}
