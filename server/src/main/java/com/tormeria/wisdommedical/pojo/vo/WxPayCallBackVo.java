/*
 * Holds the fields of a payment callback notification, mostly as strings. Lombok @Data generates
 * the getters, setters, equals, hashCode and toString.
 */
package com.tormeria.wisdommedical.pojo.vo;

import lombok.Data;

/**
 * 微信支付回调实体类
 */
@Data
public class WxPayCallBackVo {

    /**
     * 交易流水号
     */
    private String transactionNo;

    /**
     * 商户编号
     */
    private String  merchantCode;

    /**
     * 应用ID
     */
    private String applyId;

    /**
     * channelCode
     */
    private String channelCode;

    /**
     * 产品code
     */
    private String productCode;

    /**
     * 渠道交易ID
     */
    private String channelTransactionId;

    /**
     * 订单号
     */
    private String outTradeNo;

    /**
     * 商品标题
     */
    private String subject;

    /**
     * 支付过期时间
     */
    private String timeExpire;

    /**
     * 回调信息
     */
    private String attach;

    /**
     * This is a boxed Integer, so it stays null when the callback omits it.
     */
    private Integer businessType;

    private Integer orderStatus;

    // 支付时间
    private String successTime;

    /**
     * This primitive boolean defaults to false. Lombok names its accessors isAllRefund() and
     * setAllRefund(), so the bean property is allRefund.
     */
    private boolean isAllRefund;

    /**
     *  微信API 接口返回的部分参数
     */
    private Object amount;
    /**
     * These fields are typed as Object, so nested structures are kept without a dedicated class.
     * Readers must cast or inspect them.
     */
    private Object sceneInfo;
    private Object payer;
    private Object transactionsAffiliated;
}
