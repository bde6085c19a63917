/*
 * Pairs export column headings with appointment-order field names and converts in both directions.
 * The constructor stores its first argument in value, so value holds the Chinese heading and
 * display holds the field name. As a result getDisplay(heading) yields a field name, and
 * getValue(fieldName) yields a heading.
 */
package com.tormeria.wisdommedical.common.enums;

import java.util.HashMap;
import java.util.Map;

public enum  DowFieldListEnum {
    ORDER_SEQ("订单号","orderSeq"),
    PATIENT_NAME("患者姓名","patientName"),
    CARD_NO("患者身份证号","patientIdCard"),
    DOCTOR_NAME("挂号医生","doctorName"),
    DEPT_NAME("挂号科室","deptName"),
    APPOINTMENT_TIME("预约时间","appointmentTime"),
    ORDER_MONEY("挂号金额","orderMoney"),
    ORDER_STATUS("订单状态","orderStatus"),
    ORDER_DATE("下单时间","orderDate");

    private String value;
    private String display;

    DowFieldListEnum(String value, String display) {
        this.value = value;
        this.display = display;
    }

    private static Map<String,DowFieldListEnum> valueMap = new HashMap();

    static {
        for (DowFieldListEnum c : values()) {
            valueMap.put(c.value, c);
        }
    }

    public String getValue() {
        return value;
    }

    public String getDisplay(){
        return display;
    }

    public static String getDisplay(String value){
        for (DowFieldListEnum p : values()) {
            if (p.value.equals(value)) {
                return p.display;
            }
        }
        return null;
    }
    /**
     * Reverse lookup by field name: getValue("orderSeq") returns 订单号, and an unknown or null name
     * returns null.
     */
    public static String getValue(String display){
        for (DowFieldListEnum p : values()) {
            if (p.display.equals(display)) {
                return p.value;
            }
        }
        return null;
    }
}
