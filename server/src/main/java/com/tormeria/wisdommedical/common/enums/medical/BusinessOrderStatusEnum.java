/*
 * Enumerates the states of a business order or payment flow, each a numeric code with a Chinese
 * label, and getDisplay maps a code back to that label. Codes 0 to 6 run in order, while the two
 * administrator refund results use 11 and 12.
 */
package com.tormeria.wisdommedical.common.enums.medical;

import java.util.HashMap;
import java.util.Map;

/**
 * 订单业务流水 状态枚举类
 *
 */
public enum BusinessOrderStatusEnum {

    /**
     * 业务流水/订单状态码
     */
    //0：待支付，1：已支付（待确认，中间状态）,2：已支付（已确认）,3：已支付（确认失败发起退款,中间状态）,4：已退款,5：已取消(用户取消)
    NOT_PAY(0,"待支付"),
    WAIT_CONFIRM(1,"已支付（待确认，中间状态）"),
    PAID(2,"已支付（已确认)"),
    CINFIRM_FAILED(3,"已支付（确认失败发起退款,中间状态)"),
    REFUND(4,"已退款"),
    HAS_CANCEL(5,"已取消(用户取消)"),
    UNKNOWN_STATUS(6,"未知状态"),
    /**
     * Codes jump from 6 to 11 here, so a constant's ordinal() is not its code; getValue() gives
     * the real code.
     */
    ADMIN_LAUNCH_REFUND_SUCCESS(11,"管理员发起退款成功"),
    ADMIN_LAUNCH_REFUND_FAIL(12,"管理员发起退款失败");



    private Integer value;
    private String display;
    private static Map<Integer, BusinessOrderStatusEnum> valueMap = new HashMap<>();

    static {
        for (BusinessOrderStatusEnum e : BusinessOrderStatusEnum.values()) {
            valueMap.put(e.value, e);
        }
    }

    /**
     * 私有构造函数，限制ENUM实例个数
     *
     * @param value
     * @param display
     */
    private BusinessOrderStatusEnum(Integer value, String display) {
        this.value = value;
        this.display = display;
    }

    public Integer getValue() {
        return this.value;
    }

    public String getDisplay() {
        return this.display;
    }

    /**
     * An unmatched code such as 7, or null, returns null rather than UNKNOWN_STATUS.
     */
    public static String getDisplay(Integer value) {
        for (BusinessOrderStatusEnum e : values()) {
            if (e.value.equals(value))
                return e.display;
        }
        return null;
    }

}
