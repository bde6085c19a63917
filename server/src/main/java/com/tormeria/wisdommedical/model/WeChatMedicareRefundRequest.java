/*
 * Holds the parameters of a medical-insurance refund through WeChat. These are the platform and
 * merchant order and refund numbers, the amount and reason as strings, a nonce, and the hospital
 * system's visit serial and registration bill numbers. Lombok @Data generates the accessors.
 */
package com.tormeria.wisdommedical.model;

import lombok.Data;

@Data
public class WeChatMedicareRefundRequest {


    /**
     *   平台支付订单号
     */
    private String payOrdId;

    /**
     *   退款金额
     */
    private String refundAmount;

    /**
     *   退款原因
     */
    private String refundReason;

    /**
     *   医保平台商户ID
     */
    private String mchId;

    /**
     *   随机字符串
     */
    private String nonceStr;

    /**
     *   商户订单号
     */
    private String hospOutTradeNo;

    /**
     *   商户退款单号
     */
    private String hospOutRefundNo;

    /**
     *   HIS的就诊流水
     */
    private String cancelSerialNo;

    /**
     *   HIS挂号单据号
     */
    private String cancelBillNo;
}
