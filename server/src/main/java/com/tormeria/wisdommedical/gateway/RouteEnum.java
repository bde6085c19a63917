/*
 * Lists route strings, with each constant holding one fixed string value. getEnum turns a string
 * back into its constant by scanning values() in declaration order. It returns null for blank or
 * unmatched input. Two constants, JY_REPORT_DATAIL and LIS_REPORT_LIST, hold the same string
 * "getjyReportItem", so looking up that string always returns JY_REPORT_DATAIL, the one declared
 * first.
 */
package com.tormeria.wisdommedical.gateway;

import org.apache.commons.lang.StringUtils;

/**
 * Values are compared with String.equals, so case matters: "PacsReportList" matches
 * PACS_REPORT_LIST, but "pacsReportList" matches nothing.
 */
public enum RouteEnum {

    /**
     * 影像科结果明细 || 超声科结果明细
     */
    JC_REPORT_DATAIL("getInspectReportItem"),

    /**
     * 检验科结果详情
     * 基因检报告详情可直接调用该接口
     */
    JY_REPORT_DATAIL("getjyReportItem"),

    /**
     *当日挂号预缴费
     */
    DAY_REGISTERHT_PAY("dayRegistrationPay"),

    CONFIRM_REGISTER("confirmAppointment"),
    /**
     * 前置机 新增挂号
     */
    REGISTERHT_PAY("confirmAppointmentPay"),
    /**
     * 获取门诊时间
     */
    GET_TIME_INFO("getTimeInfo"),
    /**
     * 住院信息
     */
    GET_INP_ADMISSION("getTotalCost"),
    /**
     * 住院充值记录
     */
    INPATIENT_GETPREPAY_RECORD("inpatientGetPrepayRecord"),
    /**
     * 获取医生排班信息
     */
    GET_DOC_SCHEDULE_INFO("getDocScheduleInfo"),
    /**
     * 住院预缴费记录
     */
    INP_ATIENTDOPRE_PAY("inpatientDoPrePay"),
    /**
     * 住院日账单收费记录
     */
    GET_DAILY_BILL("getDailyBill"),

    /**
     * 查询待缴费用
     */
    QUERY_PENDPAYMENT_INFOR("queryPendPaymentInfor"),

    /**
     * 缴费详情
     */
    PATIENT_PAYMENT_DETAILS("patientPaymentDetails"),

    /**
     * 批量缴费
     */
    OUT_PAY("outPay"),

    OUT_PAY_REAL("comfirmPayReal"),
    /**
     * 查看药品、检查明细
     */
    GET_DETAIL_COST("getDetailCost"),

    /**
     * his 取号
     */
    HT_APPOINT("htAppoint"),

    /**
     * 解锁挂号
     */
    UNLOCK_REGISTER("unLockRegister"),
    /**
     * 当日预支付HIS返回挂号取号信息
     */
    DAY_PAY_REGISTRATION("dayPayRegistration"),
    /**
     * 统一支付:新增挂号
     */
    PAY_REGISTRATION("payRegistration"),
    /**
     * 统一支付：挂号
     */
    PAY_REGISTRATIONHIS("payRegistrationHis"),
    /**
     * his 取消挂号
     */
    CANCEL_REGISTER("cancelRegister"),

    /**
     * his 取消预约挂号
     */
    CANCEL_REGISTERHT("cancelAppointment"),

    /**
     * his 退款
     */
    RETURN_REGISTER("returnPay"),

    /**
     * his 取号
     */
    GET_APPOINT_RECORD("getAppointRecord"),

    /**
     * his 当日挂号挂号
     */
    DAY_REGISTER("dayRegister"),

    /**
     * 检验报告单
     */
    REPORT_LISTS("getjyReport"),

    /**
     * 检验报告明细
     */
    LIS_REPORT_LIST("getjyReportItem"),

    /**
     * 查询检验/检查报告的PDF地址
     */
    GET_REPORT_URL("getReportUrl"),

    /**
     * 获取检查报告
     */
    PACS_REPORT_LIST("PacsReportList"),

    /**
     * 查看住院详情
     */
    GET_INP_DETAIL("getInpDetail"),

    /**
     * 住院押金交纳
     */
    DEPOSIT("deposit"),

    /**
     *住院押金交纳记录查询
     */
    GET_IP_DEPOSIT_RECORDS("getIPDepositRecords"),

    /**
     *住院数据查询
     */
    GET_ORD_ITEMS("getOrdItems"),

    /**
     * 获取出院当天病人费用
     */
    GET_OUTHOSP_REC("getOutHospRec"),


    /**
     * 住院查询科室接口
     */
    GET_ADMISSION("getAdmission"),
    /**
     * 用户-获取住院患者接口
     */
    GET_ADMISSION_DEPT("getAdmissionByDeptCode"),

    /**
     * 住院项目缴费
     */
    PAY_ITEM("payItem"),

    /**
     * 出院试结算接口
     */
    PRE_SETTLEMENT("preSettlement"),

    /**
     * 住院费用详情
     */
    COMFIRM_PAY_NEW("comfirmPayNew"),

    /**
     *获取缴费明细
     */
    GET_PAY_RECORDS("getPayRecords"),

    /**
     *获取处方及检验检查申请信息
     */
    GET_RECIPEL("getRecipel"),

    /**
     * 查询病人基本信息
     */
    QUERY_CARD_INFO("queryCardInfo"),

    /**
     * 根据人员id和卡号查询用户信息
     */
    REGISTER_CARD_INFO("registerCardInfo"),

    /**
     * 获取排班信息
     */
    GET_SCHEDULE("getSchedule"),

    /**
     *获取科室的排班信息
     */
    GET_DEPT_SCHEDULE("getDeptSchedule"),

    /**
     *   获取一段时间内的排班医生列表
     */
    GET_DOCTOR_INFO("getDoctorInfo"),

   /**
     * 获取排队单号的接口
     */
    GET_WAITING_QUEUE("getWaitingQueue"),

    /**
     * 锁号服务
     */
    LOCK_SOURCE_NUMBER("lockSourceNumber"),

    /**
     * 获取his的账单信息
     */
    GET_HIS_BILL_INFO("getHisBillInfo"),

    /**
     * 预约挂号\预缴费退款回调
     */
    REFUND_RESULT("refundResult"),

    /**
     * 根据医院编码，科室编码，日期，医生编码，查询预约取号医院具体信息
     */
    AVAILABLE_APPOINT_LIST("getAvailableAppointList"),

    /**
     * 获取号源信息
     */
    GET_SCHDULE_INFO("getSchduleInfo"),

    /**
     * 预约核对 confirmAppoint
     */
    CONFIRM_APPOINT_CHECK("confirmAppoint"),

    /**
     * 根据患者ID获取患者预约挂号记录
     */
    GET_APPOINT_RECORD_LIST("getAppointRecordList"),


    /**
     * 退号/改期
     */
    CANCEL_OR_CHANGE("cancelOrChange"),

    /**
     * 查询实时账单
     */
    GET_REAL_TIME_HIS_BILL("getRealTimeHisBill"),

    /**
     * 获取体检列表
     */
    GET_PHY_CHECK_REPORT_LIST("GetPhyCheckReportList"),

    /**
     * 获取体检的 完成项目
     */
    GET_PHY_CHECK_REPORT_ITEM("GetPhyCheckReportItem"),

    /**
     * 获取出院小结
     */
    GET_DISCHARGE_RECORD("getDischargeRecord"),

    /**
     * 统一缴费接口
     */
    PAYMENT("advancePayment"),

    /**
     * 查询预缴金
     */
    QUERY_PAYMENT("queryPayment"),

    /**
     * 预缴金
     */
    REFUND_PAYMENT("refundPayment"),

    /**
     * 统一下单：创建订单
     */
    CREATE_ORDER("createOrder"),

    /**
     * 统一下单：查询订单
     */
    QUERY_ORDER("queryOrder"),

    /**
     * 统一下单：撤销订单
     */
    REVOKE_ORDER("revokeOrder"),

    /**
     * 统一下单：关闭订单
     */
    CLOSE_ORDER("closeOrder"),

    /**
     * 统一下单：退款
     */
    REFUND("refund"),

    /**
     * 查询退款
     */
    QUERY_REFUND("queryRefund"),

    /**
     * 查询支付订单
     */
    QUERY_PAY_ORDER("queryPayOrder"),

    /**
     * 查询账单
     */
    QUERY_BILL("queryBill");

    /**
     * Set only by the constructor from each constant's declaration. Nothing in the enum reassigns
     * it later, even though it is not final.
     */
    private String value;

    /**
     * An enum constructor can only be private, so constants are the only instances and their
     * values are fixed at class load.
     */
    private RouteEnum(String value) {
        this.value = value;
    }

    /**
     * Does a linear search over every constant on each call, with no map, so lookup cost grows
     * with the number of constants.
     */
    public static RouteEnum getEnum(String value) {
        // Commons Lang isBlank is true for null, "" and whitespace-only strings, so " " returns
        // null without scanning.
        if (StringUtils.isBlank(value)) {
            return null;
        } else {
            // Scans in declaration order, so when two constants share a string, the earlier one
            // always wins.
            for (RouteEnum languageEnum : values()) {
                // Calling equals on the argument is safe here, because the blank check above has
                // already ruled out null.
                if (value.equals(languageEnum.getValue())) {
                    return languageEnum;
                }
            }

            // A non-blank string that matches no constant, such as "getTimeinfo" with a lower-case
            // i, returns null, so callers must check for null.
            return null;
        }
    }

    /**
     * Returns the raw route string exactly as declared, which is the same string getEnum compares
     * against.
     */
    public String getValue() {
        return this.value;
    }

}
