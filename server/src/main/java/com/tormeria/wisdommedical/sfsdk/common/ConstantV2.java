/*
 * Holds the request paths of the v2 open API as public string constants. Each one is the private
 * prefix "/api/open/api/v2" with a fixed suffix added, so editing the prefix changes every path at
 * once; for example, URI_CREATE_ORDER becomes "/api/open/api/v2/createOrder". The OTMS and TC
 * groups add an extra path segment, so URI_SFTC_CREATE_ORDER becomes
 * "/api/open/api/v2/tc/createOrder". All the values are relative paths that start with a slash, so
 * a full URL needs a host placed in front of them. Because each constant is a compile-time
 * constant expression, Java inlines its value into the classes that use it, so changing the prefix
 * requires recompiling those classes too.
 */
package com.tormeria.wisdommedical.sfsdk.common;

/**
 * 1、所有URI请求记录保存目录
 */
public class ConstantV2 {

    // <editor-fold desc="新api-URI">

    /*** API 前缀 ***/
    private static final String OPEN_API_URI_PREFIX = "/api/open/api/v2";

    /**
     * Resolves to "/api/open/api/v2/preOrder"; unlike its neighbours, it has no description
     * comment.
     */
    public static final String URI_PRE_ORDER = OPEN_API_URI_PREFIX + "/preOrder";

    /*** 新增运费查询 ***/
    public static final String URI_FREIGHT_QUERY = OPEN_API_URI_PREFIX + "/freightQuery";

    /*** I.下订单 ***/
    public static final String URI_CREATE_ORDER = OPEN_API_URI_PREFIX + "/createOrder";

    /*** II.添加退货单 ***/
    public static final String URI_ADD_EXCHANGE_ORDER = OPEN_API_URI_PREFIX + "/addExchangeOrder";

    /*** III.订单路由查询 ***/
    public static final String URI_LIST_ORDER_ROUTE = OPEN_API_URI_PREFIX + "/queryRoutes";

    /*** IV.取消下单  ***/
    public static final String URI_CANCEL_ORDER = OPEN_API_URI_PREFIX + "/cancelThirdOrder";

    /*** V.筛选下单:预览接口 ***/
    public static final String URI_SIEVE_ORDER = OPEN_API_URI_PREFIX + "/sieveOrder";

    /*** V.筛选下单:预览plus接口_改 ***/
    public static final String URI_SIEVE_ORDER_PLUS = OPEN_API_URI_PREFIX + "/sieveOrderPlus";

    /*** VI.月结下单:预览accessToken接口_改 ***/
    public static final String URI_WANTED_ORDER = OPEN_API_URI_PREFIX + "/wantedOrder";

    /*** VII.子单号填充_改 ***/
    public static final String URI_SFWAY_BILL = OPEN_API_URI_PREFIX + "/sfwaybill";

    /*** VIII.列举自打印信息 ***/
    public static final String URI_LIST_SELF_PRINT = OPEN_API_URI_PREFIX + "/listSelfPrintDO";

    /*** IX.顺丰电子面单打印 ***/
    public static final String URI_PRINT_WAYBILLS = OPEN_API_URI_PREFIX + "/printWaybills";

    /*** X.获取PrintTask结果 ***/
    public static final String URI_GET_WP_RESULT = OPEN_API_URI_PREFIX + "/getTaskResult";

    /*** XI.查询下单时校验价格值字段（orderSource对应的校验字段） ***/
    public static final String URI_SUPPORT_VALUE = OPEN_API_URI_PREFIX + "/supportValue";

    /*** 获取邮箱温度***/
    public static final String URI_GET_MAIL_HUMITURE = OPEN_API_URI_PREFIX + "/getMailHumiture";

    /**一键智能寄件-温度面单*/
    public static final String URI_TEMPERATURE = OPEN_API_URI_PREFIX + "/order/temperature";

    /*** 查询第三方订单详情信息***/
    public static final String URI_ORDER_DETAIL = OPEN_API_URI_PREFIX + "/thirdOrderDetail";

    /*** 顺丰子单号申请***/
    public static final String URI_SUB_MAIL_NO = OPEN_API_URI_PREFIX + "/addSubMailNo";

    /*** 通用模式取消下单 ***/
    public static final String URI_COMMON_CANCEL_ORDER = OPEN_API_URI_PREFIX + "/cancelOrder";

    /*** OTMS下单 ***/
    public static final String URI_OTMS_ADD_ORDER = OPEN_API_URI_PREFIX + "/otms/addOrder";

    /*** OTMS取消下单 ***/
    public static final String URI_OTMS_CANCEL_ORDER = OPEN_API_URI_PREFIX + "/otms/cancelOrder";

    /***  OTMS订单路由查询 ***/
    public static final String URI_OTMS_LIST_ROUTE = OPEN_API_URI_PREFIX + "/otms/listOtmsOrderRoute";

    /****** TC系列 *************/

    /*** TC下订单 ***/
    public static final String URI_SFTC_CREATE_ORDER = OPEN_API_URI_PREFIX + "/tc/createOrder";

    /*** TC预下单 ***/
    public static final String URI_SFTC_PRE_CREATE_ORDER = OPEN_API_URI_PREFIX + "/tc/preCreateOrder";

    /*** TC取消订单 ***/
    public static final String URI_SFTC_CANCEL_ORDER = OPEN_API_URI_PREFIX + "/tc/cancelOrder";

    /*** TC消息信息 ***/
    public static final String URI_SFTC_LIST_ORDER_FEED = OPEN_API_URI_PREFIX + "/tc/listOrderFeed";

    /*** TC订单状态查询 ***/
    public static final String URI_SFTC_GET_ORDER_STATUS = OPEN_API_URI_PREFIX + "/tc/getOrderStatus";

    /*** TC查询配送员信息 ***/
    public static final String URI_SFTC_GET_CALLBACK_INFO = OPEN_API_URI_PREFIX + "/tc/getCallbackInfo";

    /*** TC配送员实时经纬度查询 ***/
    public static final String URI_SFTC_RIDER_VIEW_V2 = OPEN_API_URI_PREFIX + "/tc/riderViewV2";

    /*** API生产运单号 ***/
    public static final String URI_API_GENERATE_MAIL_NO = OPEN_API_URI_PREFIX + "/generateMailNo";

    /*** API仓库路由注册 ***/
    public static final String URI_REGISTER_ROUTE = OPEN_API_URI_PREFIX + "/registerRoute";

    // </editor-fold>

}
