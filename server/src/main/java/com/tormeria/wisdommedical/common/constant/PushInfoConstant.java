/*
 * Groups string constants used for notifications: template codes, message texts shown to users,
 * push channel names, recipient types and device platform names. The admission-request entries
 * come in three variants, success, failure and cancel, each with both a message text and a
 * template code. Every field is a public static final string literal, so it is a compile-time
 * constant copied into any class that reads it, and a changed value reaches that class only after
 * it is recompiled.
 */
package com.tormeria.wisdommedical.common.constant;

/**
 * 推送相关常量
 */
public class PushInfoConstant {

  /**
   * 预约退号模板code
   */

  public static final String CANCEL_APPOINTMENT_TEMPLATE_CODE = "order_cancel_notify";


  /**
   * 预约成功模板code
   */
  public static final String APPOINTMENT_SUCCESS_TEMPLATE_CODE = "application_success_notify";

  /**
   * 门诊支付成功模板code
   */
  public static final String OUTPATIENT_SUCCESS_TEMPLATE_CODE = "pay_success_notify";

  /**
   * 查阅病历失败模板
   */
  public static final String MEDICAL_RECORD_FAILED = "medical_record_failed";

  /**
   * 审核结果通知模板
   */
  public static final String AUDIT_RESULT_NOTICE = "audit_result_notice";

  /**
   * 就诊异常警告通知模板
   */
  public static final String ADM_WARN_TEMPLATE_CODE = "treatment_warn";

  /**
   * 业务代码 消息
   */
  public static final String BUSICODE = "hlwyygh";

  /**
   * 退号文案
   */
  public static final String CANCEL_APPOINTMENT_MSG = "您已成功退号，费用将退回原支付账户";

  /**
   * 预约成功文案
   */
  public static final String APPOINTMENT_SUCCESS_MSG = "您已成功挂号,请按时间就诊";

  /**
   * 检验检查报告发送
   */
  public static final String INSPECTION_NOTICE = "您检验报告已出,请即时查看";

  /**
   * 门诊缴费成功
   */
  public static final String OUTPATIENT_PAID_SUCCESS_MSG = "缴费成功";


  /**
   * 预约挂号
   */
  public static final String APPOINTMENT = "预约挂号";

  /**
   * 消息支持推送平台
   */
  public static final String DEVICE_TYPE_IOS = "IOS";

  /**
   * Shares the platform Javadoc above with DEVICE_TYPE_IOS. The two literals differ in casing, all
   * capitals against mixed case, so a case-sensitive equals check must use each spelling exactly
   * as written here.
   */
  public static final String DEVICE_TYPE_ANDROID = "Android";

  /**
   * 友盟推送类型
   */
  public static final String YOUMENG_PUSH_TYPE = "youmengPush";
  /**
   * 微信推送
   */
  public static final String WX_PUSH_TYPE = "weChatApplets";


  /**
   * 短信推送
   */
  public static final String SMS_PUSH_TYPE = "sms";


  /**
   * 医生
   */
  public static final String DOCTOR_TYPE= "doctor";


  /**
   * 患者
   */
  public static final String PATIENT_TYPE= "patient";


  /**
   * 就诊提醒
   */
  public static final String APPOINTMENT_REMINDER= "appointment_reminder";

  /**
   * 病历支付
   */
  public static final String MEDICAL_RECORD_PAYMENT= "medical_record_payment";


  /**
   * 病历邮寄
   */
  public static final String MEDICAL_RECORD_DELIVERY= "medical_record_delivery";



  /**
   * 入院申请成功文案
   */
  public static final String HOSPITAL_SUCCESS_APPOINTMENT_MSG  = "住院中心会以电话形式告知您相关入院事项！";

  /**
   * 入院申请失败文案
   */
  public static final String HOSPITAL_FAILURE_APPOINTMENT_MSG  = "您的入院申请失败，可重新进行入院申请。";

  /**
   * 入院申请取消文案
   */
  public static final String HOSPITAL_CANCEL_APPOINTMENT_MSG  = "您的入院申请已取消，可重新进行入院申请。";


  /**
   * 入院申请成功模板code
   */
  public static final String HOSPITAL_SUCCESS_APPOINTMENT  = "notice_success_admission";

  /**
   * 入院申请失败模板code
   */
  public static final String HOSPITAL_FAILURE_APPOINTMENT  = "notice_failure_admission";

  /**
   * 入院申请取消模板code
   */
  public static final String HOSPITAL_CANCEL_APPOINTMENT  = "notice_cancel_admission";

}
