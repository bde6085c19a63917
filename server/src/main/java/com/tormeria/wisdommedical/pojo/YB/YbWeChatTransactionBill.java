/*
 * Describes one row of a WeChat medical-insurance reconciliation bill as a Lombok @Data bean,
 * which generates accessors, equals, hashCode and toString for the instance fields but not for the
 * static map. Every column is held as a String, so amounts, rates and times stay as unparsed text,
 * and converting them is left to callers. The static map links each Chinese column header to the
 * name of the field that stores that column, and each value in it matches a field declared below.
 * getFieldByChineseName exposes that lookup, so a caller can turn a header label into a property
 * name before filling in an instance.
 */
package com.tormeria.wisdommedical.pojo.YB;

import cn.hutool.core.map.MapUtil;
import lombok.Data;

import java.util.Map;

/**
 * 医保微信对账基础类
 *
 * @Project wisdommedical
 * @Description 医保微信对账基础类
 */

@Data
public class YbWeChatTransactionBill {

    /**
     * 存放中文名到字段名的映射
     */
    private static final Map<String, String> fieldMap = MapUtil
            .builder("交易时间", "transactionTime")
            .put("公众账号ID", "publicAccountId")
            .put("商户号", "merchantId")
            .put("子商户号", "subMerchantId")
            .put("设备号", "deviceNumber")
            .put("微信订单号", "weChatOrderId")
            .put("商户订单号", "merchantOrderId")
            .put("用户标识", "userIdentification")
            .put("交易类型", "transactionType")
            .put("交易状态", "transactionStatus")
            .put("付款银行", "paymentBank")
            .put("货币种类", "currencyType")
            .put("总金额", "totalAmount")
            .put("代金券或立减优惠金额", "couponDiscountAmount")
            .put("微信退款单号", "weChatRefundOrderId")
            .put("商户退款单号", "merchantRefundOrderId")
            .put("退款金额", "refundAmount")
            .put("代金券或立减优惠退款金额", "couponRefundAmount")
            .put("退款类型", "refundType")
            .put("退款状态", "refundStatus")
            .put("商品名称", "productName")
            .put("商户数据包", "merchantData")
            .put("手续费", "serviceFee")
            .put("费率", "feeRate")
            .put("医保支付流水", "medicalInsurancePaymentSerial")
            .put("医院订单号", "hospitalOrderId")
            .put("医保业务流水号", "medicalInsuranceBusinessSerial")
            .put("医保业务单据号", "medicalInsuranceBillNumber")
            .put("医疗机构退款流水号", "medicalInstitutionRefundSerial")
            .put("医保撤销流水号", "medicalInsuranceCancelSerial")
            .put("医保撤销单据号", "medicalInsuranceCancelBillNumber")
            .put("医疗机构编码", "medicalInstitutionCode")
            .put("医保外部交易支付结算成功时间","medicalInsuranceExternalPaymentSuccessTime")
            .put("医保支付资金","medicalInsurancePaymentAmount")
            .put("医保自费资金","medicalInsuranceOutOfPocketAmount")
            .put("医保总交易金额","medicalInsuranceTotalTransactionAmount")
            .put("撤销金额","cancellationAmount")
            .put("医保外部撤销成功时间","medicalInsuranceExternalCancellationSuccessTime")
            .put("医院名称", "hospitalName")
            .put("订单支付类型", "orderPaymentType")
            .put("是否允许预结算费用发生变化", "allowPreSettlementFeeChange")
            .put("订单支付方式", "orderPaymentMethod")
            .put("订单号", "orderNumber")
            .put("退款订单号", "refundOrderNumber")
            .put("订单下单时间", "orderPlacingTime")
            .put("订单状态", "orderStatus")
            .put("订单自费金额", "orderOutOfPocketAmount")
            .put("订单医保金额", "orderMedicalInsuranceAmount")
            .put("订单总金额", "orderTotalAmount")
            .put("微信医保支付总单号", "weChatMedicalInsuranceTotalOrderNumber")
            .put("微信医保支付退款总单号", "weChatMedicalInsuranceRefundTotalOrderNumber")
            .put("是否已进行医保对账", "hasMedicalInsuranceReconciliation")
            .put("医保个账金额", "medicalInsuranceIndividualAmount")
            .put("医保统筹金额", "medicalInsuranceOverallAmount")
            .put("医保其他金额", "medicalInsuranceOtherAmount")
            .put("系统参考号", "systemReferenceNumber")
            .build();

    /**
     * 交易时间
     */
    private String transactionTime;

    /**
     * 公众账号ID
     */
    private String publicAccountId;

    /**
     * 商户号
     */
    private String merchantId;

    /**
     * 子商户号
     */
    private String subMerchantId;

    /**
     * 设备号
     */
    private String deviceNumber;

    /**
     * 微信订单号
     */
    private String weChatOrderId;

    /**
     * 商户订单号
     */
    private String merchantOrderId;

    /**
     * 用户标识
     */
    private String userIdentification;

    /**
     * 交易类型
     */
    private String transactionType;

    /**
     * 交易状态
     */
    private String transactionStatus;

    /**
     * 付款银行
     */
    private String paymentBank;

    /**
     * 货币种类
     */
    private String currencyType;

    /**
     * 总金额
     */
    private String totalAmount;

    /**
     * 代金券或立减优惠金额
     */
    private String couponDiscountAmount;

    /**
     * 微信退款单号
     */
    private String weChatRefundOrderId;

    /**
     * 商户退款单号
     */
    private String merchantRefundOrderId;

    /**
     * 退款金额
     */
    private String refundAmount;

    /**
     * 代金券或立减优惠退款金额
     */
    private String couponRefundAmount;

    /**
     * 退款类型
     */
    private String refundType;

    /**
     * 退款状态
     */
    private String refundStatus;

    /**
     * 商品名称
     */
    private String productName;

    /**
     * 商户数据包
     */
    private String merchantData;

    /**
     * 手续费
     */
    private String serviceFee;

    /**
     * 费率
     */
    private String feeRate;

    /**
     * 医保支付流水
     */
    private String medicalInsurancePaymentSerial;

    /**
     * 医院订单号
     */
    private String hospitalOrderId;

    /**
     * 医保业务流水号
     */
    private String medicalInsuranceBusinessSerial;

    /**
     * 医保业务单据号
     */
    private String medicalInsuranceBillNumber;

    /**
     * 医疗机构退款流水号
     */
    private String medicalInstitutionRefundSerial;

    /**
     * 医保撤销流水号
     */
    private String medicalInsuranceCancelSerial;

    /**
     * 医保撤销单据号
     */
    private String medicalInsuranceCancelBillNumber;

    /**
     * 医疗机构编码
     */
    private String medicalInstitutionCode;

    /**
     * 医保外部交易支付结算成功时间
     */
    private String medicalInsuranceExternalPaymentSuccessTime;

    /**
     * 医保支付资金
     */
    private String medicalInsurancePaymentAmount;


    /**
     * 医保自费资金
     */
    private String medicalInsuranceOutOfPocketAmount;

    /**
     * 医保总交易金额
     */
    private String medicalInsuranceTotalTransactionAmount;

    /**
     * 撤销金额
     */
    private String cancellationAmount;

    /**
     * 医保外部撤销成功时间
     */
    private String medicalInsuranceExternalCancellationSuccessTime;


    /**
     * 医院名称
     */
    private String hospitalName;

    /**
     * 订单支付类型
     */
    private String orderPaymentType;

    /**
     * 是否允许预结算费用发生变化
     */
    private String allowPreSettlementFeeChange;

    /**
     * 订单支付方式
     */
    private String orderPaymentMethod;

    /**
     * 订单号
     */
    private String orderNumber;

    /**
     * 退款订单号
     */
    private String refundOrderNumber;

    /**
     * 订单下单时间
     */
    private String orderPlacingTime;

    /**
     * 订单状态
     */
    private String orderStatus;

    /**
     * 订单自费金额
     */
    private String orderOutOfPocketAmount;

    /**
     * 订单医保金额
     */
    private String orderMedicalInsuranceAmount;

    /**
     * 订单总金额
     */
    private String orderTotalAmount;

    /**
     * 微信医保支付总单号
     */
    private String weChatMedicalInsuranceTotalOrderNumber;

    /**
     * 微信医保支付退款总单号
     */
    private String weChatMedicalInsuranceRefundTotalOrderNumber;

    /**
     * 是否已进行医保对账
     */
    private String hasMedicalInsuranceReconciliation;

    /**
     * 医保个账金额
     */
    private String medicalInsuranceIndividualAmount;

    /**
     * 医保统筹金额
     */
    private String medicalInsuranceOverallAmount;

    /**
     * 医保其他金额
     */
    private String medicalInsuranceOtherAmount;

    /**
     * 系统参考号
     */
    private String systemReferenceNumber;


    /**
     * Returns the field name for an exact header string, for example "总金额" gives "totalAmount" and
     * "医保统筹金额" gives "medicalInsuranceOverallAmount". The lookup is a plain map get, so a header
     * that is not listed, or one that differs by spaces or wording, returns null, and callers must
     * handle that case before using the result as a property name.
     */
    public static String getFieldByChineseName(String chineseName) {
        return fieldMap.get(chineseName);
    }
}
