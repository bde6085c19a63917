/*
 * Pairs export column headings with outpatient-payment field names for converting between the two.
 * Value holds the Chinese heading and display holds the field name, so getDisplay maps a heading
 * to a field name and getValue maps a field name to a heading.
 */
package com.tormeria.wisdommedical.common.enums;

import java.util.HashMap;
import java.util.Map;

public enum DowOutPatientFieldEnum {
    OUT_PATIENTID("订单号","outPatientId"),
    ORDER_SEQ("就诊卡号","patientCardNo"),
    PATIENT_NAME("患者姓名","patientName"),
    DEPT_NAME("就诊科室","deptName"),
    DOCTOR_NAME("就诊医生","doctorName"),
    ADM_DATE("就诊日期","admDate"),
    ORDER_MONEY("缴费金额","orderMoney"),
    PAY_TIME("支付时间","payTime"),
    PAY_TYPE("支付方式","payType"),
    ORDER_STATUS("订单状态","orderStatus")
    ;

    private String value;
    private String display;

    DowOutPatientFieldEnum(String value, String display) {
        this.value = value;
        this.display = display;
    }

    private static Map<String,DowOutPatientFieldEnum> valueMap = new HashMap();

    static {
        for (DowOutPatientFieldEnum c : values()) {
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
     * Scans in declaration order and compares headings exactly, so getDisplay("支付时间") returns
     * payTime, while no match or null returns null.
     */
    public static String getDisplay(String value){
        for (DowOutPatientFieldEnum p : values()) {
            if (p.value.equals(value)) {
                return p.display;
            }
        }
        return null;
    }

    /**
     * Inverse of getDisplay: getValue("payType") returns 支付方式. This static overload takes a field
     * name, whereas the no-argument getValue returns this constant's heading.
     */
    public static String getValue(String display){
        for (DowOutPatientFieldEnum p : values()) {
            if (p.display.equals(display)) {
                return p.value;
            }
        }
        return null;
    }

}
