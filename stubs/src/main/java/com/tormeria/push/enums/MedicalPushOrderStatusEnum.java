// Stand-in for the push service model library (not served by any registry): only the members this program calls.
package com.tormeria.push.enums;

/**
 * 支付宝医疗订单推送状态：1 预约成功，8 已取消
 */
public enum MedicalPushOrderStatusEnum {
    REGISTERED(1, "预约成功"),
    CANCELED(8, "已取消");

    private final int code;
    private final String display;

    MedicalPushOrderStatusEnum(int code, String display) {
        this.code = code;
        this.display = display;
    }

    /**
     * 按状态码取显示值，未知状态码返回 null
     */
    public static String getDisplay(int code) {
        for (MedicalPushOrderStatusEnum item : values()) {
            if (item.code == code) {
                return item.display;
            }
        }
        return null;
    }
}
