/*
 * Maps three order status codes to integers instead of text labels: 2 to 0, 3 to 1 and 4 to 2. The
 * codes 2, 3 and 4 are the ones BusinessOrderStatusEnum gives to PAID, CINFIRM_FAILED and REFUND,
 * and getDisplay performs the code-to-integer lookup.
 */
package com.tormeria.wisdommedical.common.enums.medical;

import java.util.HashMap;
import java.util.Map;

/**
 * 外联订单支付状态枚举
 *
 */
public enum OutReachOrderStatusEnum {

    /**
     * 业务流水/订单状态码
     */
    //0：待支付，1：已支付（待确认，中间状态）,2：已支付（已确认）,3：已支付（确认失败发起退款,中间状态）,4：已退款,5：已取消(用户取消)
    OUT_PATIENT_ORDER_PAYED(2,0),
    OUT_PATIENT_ORDER_REFUNDING(3,1),
    OUT_PATIENT_ORDER_REFUNDED(4,2);





    private Integer value;
    private Integer display;
    private static Map<Integer, OutReachOrderStatusEnum> valueMap = new HashMap<>();

    static {
        for (OutReachOrderStatusEnum e : OutReachOrderStatusEnum.values()) {
            valueMap.put(e.value, e);
        }
    }

    /**
     * 私有构造函数，限制ENUM实例个数
     *
     * @param value
     * @param display
     */
    private OutReachOrderStatusEnum(Integer value, Integer display) {
        this.value = value;
        this.display = display;
    }

    public Integer getValue() {
        return this.value;
    }

    public Integer getDisplay() {
        return this.display;
    }

    /**
     * Returns an Integer, not a String: getDisplay(3) matches OUT_PATIENT_ORDER_REFUNDING and
     * yields 1, while an unmatched or null code yields null.
     */
    public static Integer getDisplay(Integer value) {
        for (OutReachOrderStatusEnum e : values()) {
            if (e.value.equals(value))
                return e.display;
        }
        return null;
    }


}
