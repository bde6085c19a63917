/*
 * Each constant holds a relative route string for one external interface. The first eight hold
 * slash-separated paths, and the rest hold bare interface names such as "getTimeInfo". getValue()
 * gives the string, and getEnum(String) maps a received string back to its constant. RouteEnumPro
 * declares the same constant names with the same values, except for three paths. So which of the
 * two enums a caller references decides which path set it gets.
 */
package com.tormeria.wisdommedical.common.enums;

import org.apache.commons.lang.StringUtils;

/**
 * @Description  指保路由枚举
 */

public enum  RouteEnum {

    /**
     * 指保路由枚举
     */
    ZB_GUIDE_REDPOINT("rum/open/zbGuideRedPoint"),
    /**
     * Path values here start without a slash and include no host, only the path segments.
     */
    ZB_DOC_CONS("wwwhos/mis/v1/get_doc_consult_url"),
    ZB_DOC_PACKAGE("wwwhos/server/v1/openapi/package"),
    DOCTOR_LIST_UR("wwwhos/mis/v1/doctor_list_url"),
    PATIENT_MSG_COUNT("wwwhos/server/v1/openapi/patient_msg_count"),
    /**
     * This value and the next two start with an extra "hospitalImjjh/" segment, and the next two
     * also carry "cream_liantiao/". RouteEnumPro holds the same three without these leading
     * segments; for example, its ZB_DEPART_LIST is "rum/open/zbDepartList".
     */
    ZB_DEPART_LIST("hospitalImjjh/rum/open/zbDepartList"),
    PUSH_ORDER_INFO("hospitalImjjh/cream_liantiao/wwwhos/server/v1/openapi/push_order_info"),
    UPDATE_ORDER_INFO("hospitalImjjh/cream_liantiao/wwwhos/server/v1/openapi/update_order_info"),

    /**
     * 当日挂号接口url
     */
    DAY_REGISTERHT_PAY("dayRegistrationPay"),
    /**
     * 确认挂号接口
     */
    CONFIRM_REGISTER("confirmAppointment"),
    /**
     * 预约挂号接口
     */
    REGISTERHT_PAY("confirmAppointmentPay"),
    /**
     * 获取放号时间接口
     */
    GET_TIME_INFO("getTimeInfo"),
    /**
     * 获取在院病人信息接口
     */
    GET_INP_ADMISSION("getTotalCost"),
    /**
     * 住院预交金查询接口
     */
    INPATIENT_GETPREPAY_RECORD("inpatientGetPrepayRecord"),
    /**
     * 获取排班信息接口
     */
    GET_DOC_SCHEDULE_INFO("getDocScheduleInfo"),
    /**
     * 住院预交金充值接口
     */
    INP_ATIENTDOPRE_PAY("inpatientDoPrePay"),
    /**
     * 获取每日支付金额接口
     */
    GET_DAILY_BILL("getDailyBill"),
    /**
     * 待结算单据查询
     */
    QUERY_PENDPAYMENT_INFOR("queryPendPaymentInfor"),
    /**
     * 待结算单据详情查询
     */
    PATIENT_PAYMENT_DETAILS("patientPaymentDetails"),
    /**
     * 门诊处方缴费接口
     */
    OUT_PAY("outPay"),

    /*
     * 门诊处方缴费确定接口
     * */
    OUT_PAY_REAL("comfirmPayReal"),

    /**
     * 门诊费用明细查询接口
     */
    GET_DETAIL_COST("getDetailCost"),
    /*
     * 预约互通接口
     * */
    HT_APPOINT("htAppoint"),

    /*
     * 解锁预约号源
     * */
    UNLOCK_REGISTER("unLockRegister"),

    /*
     * 当日挂号（当日挂号、确认收费）
     * */
    DAY_PAY_REGISTRATION("dayPayRegistration"),

    /*
     * 预约挂号(确认收费)
     * */
    PAY_REGISTRATION("payRegistration"),

    /*
     * 缴费/修改支付信息
     * */
    PAY_REGISTRATIONHIS("payRegistrationHis"),

    /*
     * 取消挂号(当日+预约)
     * */
    CANCEL_REGISTER("cancelRegister"),
    /**
     * This constant has no comment of its own. Its value is "cancelAppointment", not
     * "cancelRegister", so the two cancel constants resolve to different interface names.
     */
    CANCEL_REGISTERHT("cancelAppointment"),
    /*
     * 退款接口
     * */
    RETURN_REGISTER("returnPay"),

    /*
     * 查询已预约挂号(用于查询项目的交易结果)
     * */
    GET_APPOINT_RECORD("getAppointRecord"),
    /*
     * 当日挂号
     * */
    DAY_REGISTER("dayRegister"),
    /**
     * 检测报告单列表接口
     */
    REPORT_LISTS("getjyReport"),
    /**
     * 检验细项报告
     */
    LIS_REPORT_LIST("getjyReportItem"),
    /**
     * 根据单号获取检查单
     */
    GET_REPORT_URL("getReportUrl"),
    /**
     * 检查报告单列表
     */
    PACS_REPORT_LIST("PacsReportList"),
    /**
     * 获取诊间住院押金账户信息接口
     */
    GET_INP_DETAIL("getInpDetail"),
    /**
     * 诊间住院押金充值接口
     */
    DEPOSIT("deposit"),
    /**
     * 诊间获取住院病人费用明细接口
     */
    GET_IP_DEPOSIT_RECORDS("getIPDepositRecords"),
    /**
     * 诊间住院费用获取接口
     */
    GET_ORD_ITEMS("getOrdItems"),
    /**
     * 诊间获取已出院列表接口
     */
    GET_OUTHOSP_REC("getOutHospRec"),
    /**
     * 诊间获取住院在院病人信息接口
     */
    GET_ADMISSION("getAdmission"),
    /**
     * 诊间通过病区号获取住院在院病人信息接口
     */
    GET_ADMISSION_DEPT("getAdmissionByDeptCode"),
    /**
     * 诊间住院结账接口
     */
    PAY_ITEM("payItem"),
    /**
     * 诊间住院获取预结算信息接口
     */
    PRE_SETTLEMENT("preSettlement"),
    /**
     * 诊间住院缴费接口
     */
    COMFIRM_PAY_NEW("comfirmPayNew"),
    /**
     * 诊间门诊获取支付单据接口
     */
    GET_PAY_RECORDS("getPayRecords"),
    /**
     * 诊间门诊获取处方单接口
     */
    GET_RECIPEL("getRecipel"),
    /**
     * 诊间扫码时根据病历卡号查询卡信息接口
     */
    QUERY_CARD_INFO("queryCardInfo"),
    /**
     * 挂号医生扫码查询接口
     */
    REGISTER_CARD_INFO("registerCardInfo"),
    /**
     * 按日期获取预约可挂信息
     */
    GET_SCHEDULE("getSchedule"),
    /**
     * 获取科室预约可挂
     */
    GET_DEPT_SCHEDULE("getDeptSchedule"),
    /**
     * 获取科室当前医生预约可挂信息
     */
    GET_DOCTOR_INFO("getDoctorInfo"),
    /**
     * 预约后的出票信息推送
     */
    GET_WAITING_QUEUE("getWaitingQueue"),
    /**
     * 锁号
     */
    LOCK_SOURCE_NUMBER("lockSourceNumber"),
    /**
     * 获取his实时账单
     */
    GET_HIS_BILL_INFO("getHisBillInfo"),
    /**
     * hos处理完his退款信息后，返回退款结果
     */
    REFUND_RESULT("refundResult"),
    /**
     * 查询预约记录列表
     */
    AVAILABLE_APPOINT_LIST("getAvailableAppointList"),
    /**
     * 获取排班信息
     */
    GET_SCHDULE_INFO("getSchduleInfo"),
    /**
     * 确认预约
     */
    CONFIRM_APPOINT_CHECK("confirmAppoint"),
    /**
     * 查询已预约挂号
     */
    GET_APPOINT_RECORD_LIST("getAppointRecordList"),
    /**
     * 医院改病人预约信息(推送信息至hos)
     */
    CANCEL_OR_CHANGE("cancelOrChange"),
    /**
     * 获取实时账单
     */
    GET_REAL_TIME_HIS_BILL("getRealTimeHisBill"),
    /**
     * 体检报告列表
     */
    GET_PHY_CHECK_REPORT_LIST("GetPhyCheckReportList"),
    /**
     * 体检报告细项
     */
    GET_PHY_CHECK_REPORT_ITEM("GetPhyCheckReportItem"),
    /**
     * 获取住院记录
     */
    GET_DISCHARGE_RECORD("getDischargeRecord"),

    /**
     * 预付款接口
     */
    PAYMENT("advancePayment"),

    /**
     * 查询付款接口
     */
    QUERY_PAYMENT("queryPayment"),
    /**
     * 付款退款接口
     */
    REFUND_PAYMENT("refundPayment"),
    /**
     * 创建订单接口
     */
    CREATE_ORDER("createOrder"),
    /**
     * 查询订单接口
     */
    QUERY_ORDER("queryOrder"),
    /**
     * 撤销订单接口
     */
    REVOKE_ORDER("revokeOrder"),
    /**
     * 关闭订单接口
     */
    CLOSE_ORDER("closeOrder"),
    /**
     * 申请退款接口
     */
    REFUND("refund"),
    /**
     * 查询退款接口
     */
    QUERY_REFUND("queryRefund"),
    /**
     * 下载账单接口
     */
    QUERY_BILL("queryBill");



    /**
     * The route string passed in by each constant. It is set once in the constructor, and getEnum
     * compares against it.
     */
    private String value;

    /**
     * Only stores the string. Each constant is built once, in declaration order, when the enum
     * class initializes.
     */
    RouteEnum(String value){
        this.value = value;
    }

    /**
     * Reverse lookup by exact, case-sensitive match. Blank input (null, empty or whitespace, per
     * StringUtils.isBlank) returns null before the loop, so value.equals never runs on null. For
     * example, "getTimeInfo" gives GET_TIME_INFO, while "gettimeinfo" or "  " gives null.
     */
    public static RouteEnum getEnum(String value){
        if (StringUtils.isBlank(value)) {
            return null;
        }
        // Walks all constants in declaration order and returns the first one whose value matches.
        // An unknown string ends the loop and yields null, so callers have to handle null.
        for (RouteEnum routeEnum : RouteEnum.values()) {
            // Compares the whole string, so a path has to include every leading segment. For
            // example, "rum/open/zbDepartList" returns null here, because ZB_DEPART_LIST holds
            // "hospitalImjjh/rum/open/zbDepartList".
            if (value.equals(routeEnum.getValue())) {
                return routeEnum;
            }
        }
        return null;
    }

    /**
     * Returns the route string. The enum does not override toString, so name() and toString() give
     * the constant name, such as "GET_TIME_INFO", not this value.
     */
    public String getValue(){
        return value;
    }
}
