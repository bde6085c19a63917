/*
 * Maps order status codes, held as strings such as "2" and "11", to labels; getDisplay turns a
 * stored code string into its label.
 */
package com.tormeria.wisdommedical.common.enums;

import java.util.HashMap;
import java.util.Map;

public enum  OrderStatusEnum {
    SUCCEEDED("2","预约成功"),

    CANCELLED("5","已取消"),

    RETURNED("6","已退号"),

    REGISTERED("7","已挂号"),

    REFUNDED("8","已退费"),

    PAID("11","11已支付");


    private String value;
    private String display;

    OrderStatusEnum(String value, String display) {
        this.value = value;
        this.display = display;
    }

    private static Map<String, OrderStatusEnum> valueMap = new HashMap();

    static {
        for (OrderStatusEnum c : values()) {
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
     * Matches whole strings only, so "02" or " 2" finds nothing and returns null, as does a null
     * argument.
     */
    public static String getDisplay(String value){
        for (OrderStatusEnum p : values()) {
            if (p.value.equals(value)) {
                return p.display;
            }
        }
        return null;
    }
}
