/*
 * Maps each HIS business route to the string that callers pass as businessCode when resolving a
 * front-machine endpoint, and finds a constant from that string.
 */
package com.tormeria.wisdommedical.gateway;

import org.apache.commons.lang.StringUtils;

public enum RouteEnum {

    /**
     * 预约挂号接口路由
     */
    REGISTER_RECORD("registerRecord"),//获取预约挂号记录
    /**
     * Shares the value "lockSourceNumber" with LOCK_SOURCE_NUMBER below. getEnum scans in
     * declaration order, so that string always returns this constant.
     */
    LOCKSOURCENUMBER("lockSourceNumber"),// 挂号预约取号锁号
    PAY_REGISTRATION("payRegistration"),//挂号预约支付回调通知
    CANCEL_REGISTER("cancelRegister"),//取消预约
    RETURN_REGISTER("returnRegister"),//退号


    /**
     * 报告
     */
    GET_APPOINT_RECORD("getAppointRecord"),//获取体检预约
    /**
     * Values are matched case-sensitively, so "getReportLists" does not find this constant; only
     * "GetReportLists" does.
     */
    REPORT_LISTS("GetReportLists"),//获取报告列表
    LIS_REPORT_LIST("LisReportList"),//检验报告列表
    GET_REPORT_URL("getReportUrl"),//获取报告内容
    PACS_REPORT_LIST("PacsReportList"),// 检查报告列表

    /**
     * 住院业务接口路由
     */
    GET_INP_ADMISSION("getInpAdmission"),//获取在院患者信息
    QUERYINHOSPITAL("queryInHospital"),//根据住院号查询住院患者登记信息
    GET_INP_DETAIL("getInpDetail"),//患者住院详情接口
    DEPOSIT("deposit"),//交押金
    GET_IP_DEPOSIT_RECORDS("getIPDepositRecords"),//查询患者住院缴押金历史记录

    /**
     * 门诊业务
     */
    GET_ORD_ITEMS("getOrdItems"),
    GET_ADMISSION("getAdmission"),
    PAY_ITEM("payItem"),
    COMFIRM_PAY_NEW("comfirmPayNew"),
    GET_PAY_RECORDS("getPayRecords"),

    /**
     * 就诊人业务
     */
    QUERY_CARD_INFO("queryCardInfo"),
    REGISTER_CARD_INFO("registerCardInfo"),

    /**
     * 排班信息
     */
    GET_SCHEDULE("getSchedule"),
    GET_SCHEDULE_TIME("getScheduleTime"),
    GET_DAY_SCHEDULE("getDaySchedule"),
    GET_DOC_SCHEDULE("getDocSchedule"),
    GET_DEPT_SCHEDULE("getDeptSchedule"),
    GET_DEPT_DOCTOR("getDeptDoctorInfo"),

    /**
     *排队业务
     */
    GET_WAITING_QUEUE("getWaitingQueue"),
    WAITING_REPORT("waitingReport"),
    LOCK_SOURCE_NUMBER("lockSourceNumber"),

    /**
     *账单通知
     */
    GET_HIS_BILL_INFO("getHisBillInfo"),
    REFUND_RESULT("refundResult"),

    /**
     * 获取实时住院消费信息
     */
    GET_REAL_TIME_HIS_BILL("getRealTimeHisBill"),

    /**
     * 支付
     */
    PAYMENT("payment"),
    REFUND("refund"),
    QUERY_PAY_ORDER("queryPayOrder"),
    PAY_HIS_NOTICE("payHisNotice"),
    QUERY_PACKAGE("queryPackage"),
    QUERY_PACKAGE_INFO("queryPackageInfo"),

    QUERY_APPOINTMENT("queryAppointment"),
    QUERY_RESULT("queryResult"),
    PAY_APPOINTMENT("payAppointment");

    /**
     * Route string that is matched against the business_code column in the endpoint lookup; it is
     * set once, by the constructor.
     */
    private String value;
    RouteEnum(String state) {
        this.value = state;
    }

    /**
     * Returns null for a null, empty or whitespace-only keyword, and for any value that no
     * constant carries. Otherwise it returns the first constant, in declaration order, whose value
     * equals the keyword exactly.
     */
    public static RouteEnum getEnum(String keyWord){
        if(StringUtils.isBlank(keyWord)){
            return null;
        }
        for(RouteEnum languageEnum : RouteEnum.values()){
            if (keyWord.equals(languageEnum.getValue())){
                return languageEnum;
            }
        }
        return null;
    }

    public String getValue() {
        return value;
    }
}
