/*
 * Lists outpatient payment states, keyed by the string codes "0" to "6": unpaid, paying, paid,
 * payment failed and three refund states.
 */
package com.tormeria.wisdommedical.common.enums;

/**
 *门诊缴费状态枚举类
 */
public enum PayStatusEnum {


        ZERO("0","未支付"),
        ONE("1","支付中"),
        TWO("2","支付成功"),
        THREE("3","支付失败"),
        FROU("4","退款中"),
        FIVE("5","退款成功"),
        SIX("6","退款失败");

        public String getValue() {
            return value;
        }

        public String getDisplay() {
            return display;
        }

        private String value;
        private String display;

        PayStatusEnum(String value, String display){
            this.value=value;
            this.display=display;
        }

        /**
         * Returns the matching constant rather than its label: getDisplay("2") yields TWO, and an
         * unknown or null code yields null.
         */
        public static PayStatusEnum getDisplay(String value){
            for (PayStatusEnum p : values()) {
                if (p.value.equals(value)) {
                    return p;
                }
            }
            return null;
        }


}
