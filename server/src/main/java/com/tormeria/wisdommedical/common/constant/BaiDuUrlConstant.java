/*
 * String constants shared by the messaging code: template codes for cancel, booking, payment and
 * visit-reminder notices, a project code, notice texts shown to users, device type labels, push
 * channel identifiers and two user role labels. They are read statically, and the class holds no
 * state and runs no logic.
 */
package com.tormeria.wisdommedical.common.constant;

public class BaiDuUrlConstant {


    //取消预约挂号短信
    public static final String CANCEL_APPOINTMENT_TEMPLATE_CODE="order_cancel_notify";
    //预约挂号成功短信
    public static final String APPOINTMENT_SUCCESS_TEMPLATE_CODE="application_success_notify";
    //门诊缴费成功短信
    public static final String OUTPATIENT_SUCCESS_TEMPLATE_CODE="pay_success_notify";
    //就诊提醒
    public static final String ADM_WARN_TEMPLATE_CODE = "treatment_warn";

    //项目名称
    public static final String BUSICODE = "hlwyygh";

    //退号成功提示
    public static final String CANCEL_APPOINTMENT_MSG = "您已成功退号，费用将退回原支付账户";

    //预约成功提示
    public static final String APPOINTMENT_SUCCESS_MSG="您已成功挂号,请按时间就诊";

    //缴费成功提示
    public static final String OUTPATIENT_PAID_SUCCESS_MSG="缴费成功";

    //预约挂号
    public static final String APPOINTMENT = "预约挂号";

    //ios
    public static final String  DEVICE_TYPE_IOS = "IOS";

    //Android
    public static final String  DEVICE_TYPE_ANDROID = "Android";

    //友盟推送
    public static final String YOUMENG_PUSH_TYPE = "youmengPush";

    //微信推送
    public static final String WX_PUSH_TYPE = "weChatApplets";

    //短信推送
    public static final String SMS_PUSH_TYPE = "sms";

    /**
     * Role label. A comparison against it with equals is case-sensitive, so "Doctor" would not
     * match.
     */
    public static final String DOCTOR_TYPE="doctor";

    /**
     * The patient counterpart to DOCTOR_TYPE, in the same lowercase style.
     */
    public static final String PATIENT_TYPE="patient";
}
