/*
 * Gathers string constants for the request paths used for department, doctor and schedule lookups,
 * appointment registration and cancellation, the take-number pre-confirm and confirm calls, and
 * payment, payment-result and refund calls. Most entries are host-less paths starting with a
 * slash, while the two asynchronous notification entries are full addresses with scheme, host and
 * port.
 */
package com.tormeria.wisdommedical.common.constant;

/**
 * Every field is a public static final String literal, so it is a compile-time constant that Java
 * copies into each class that reads it; changing a value means those classes must be recompiled
 * too.
 */
public class UrlConstant {

    /**
     * 获取科室查询地址 地址
     */
    public static final String DEPT_URL = "/dept/getDeptList";

    /**
     * 医生信息查询地址
     */
    public static final String DOCTOR_URL = "/doctor/getDoctorList";

    /**
     * 获取排班信息
     */
    public static final String DOCTOR_SCHEDULE_URL = "/schedule/getScheduleSource";

    // 挂号类

    /**
     * 确认预约挂号业务
     */
    public static final String APPOINTMENT_URL = "/appoint/register/confirm";
    /**
     * 取消预约挂号
     */
    public static final String APPOINTMENT_CANCEL_URL = "/appoint/register/cancel";


    /**
     * 【预约挂号】取号预确认接口
     */
    public static final String REGISTER_PRECONFIRM_URL ="/appoint/newRegister/preConfirm";

    /**
     * 【预约挂号】取号确认接口
     */
    public static final String REGISTER_CONFIRM_URL ="/appoint/newRegister/confirm";

    /**
     * 支付平台 支付
     */
    public static final String GET_PAID_BY_A_PAYMENT_PLATFORM = "/paymentPlatforms/payment";

    /**
     * 支付平台 结果查询
     */
    public static final String PAYMENT_RESULTS = "/paymentPlatforms/paymentResultInquiry";

    /**
     *  支付平台      退款
     */
    public static final String PAYMENT_PLATFORM_REFUNDS = "/paymentPlatforms/paymentRefund";

    /**
     *  支付平台  异步支付信息
     */
    public static final String NOTIFY_URL = "http://10.7.0.142:9098/paymentPlatforms/payAsynchronousNotifications";

    /**
     *  支付平台  退款异步通知
     */
    public static final String REFUND_NOTIFY_URL = "http://10.7.0.142:9098/paymentPlatforms/refundAsynchronousNotification";

}
