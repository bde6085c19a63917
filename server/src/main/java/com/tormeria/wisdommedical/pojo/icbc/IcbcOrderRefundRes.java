package com.tormeria.wisdommedical.pojo.icbc;

import lombok.Data;

/**
 * Lombok generates accessors, equals, hashCode and toString over every field. Amounts are kept as
 * strings, mostly in fen per their notes. returnCode and success are primitives, so if never set
 * they read as 0 and false rather than null.
 */
@Data
public class IcbcOrderRefundRes {

    /**
     * 终端接入方式
     */
    private String accessType;
    /**
     * 商户传入附加数据
     */
    private String attach;
    /**
     * 工行优惠
     */
    private String bankDiscAmt;
    /**
     * 借贷标记， 1:借记卡，
     */
    private String cardFlag;
    /**
     * 卡种,1:借记卡,
     */
    private String cardKind;
    /**
     * 卡号
     */
    private String cardNo;
    /**
     * 优惠券优惠金额分
     */
    private String couponAmt;
    /**
     * 部分退款传"Y"，全部退款传"N"
     */
    private String decrFlag;
    /**
     * 电子券金额分
     */
    private String ecouponAmt;
    /**
     * 商家优惠
     */
    private String merDiscAmt;
    /**
     * 商户编号
     */
    private String merId;
    /**
     * 通知信息流水号
     */
    private String msgId;
    /**
     * openId
     */
    private String openId;

    /**
     * 订单的退款流水号
     */
    private String orderId;

    /**
     * 原订单编号
     */
    private String outTradeNo;

    /**
     * 退款支付状态
     */
    private String payStatus;
    /**
     * 交易的实际支付时间（格式：YYYYMMDDHHmmss）
     */
    private String payTime;

    /**
     * payType 3:京东白条支付 <br>
     * 0:全渠道银行卡支付<br>
     * 2:全渠道工行食堂卡支付<br>
     * 12:工行个人钱包支付<br>
     * 14-6,4,2:工银 e 支付<br>
     */
    private String payType;

    /**
     * 交易退款实际支付金额
     */
    private String paymentAmt;
    /**
     * 工行积分支付金额分
     */
    private String pointAmt;
    /**
     * 接口错误依据该字段返回错误码
     */
    private int returnCode;
    /**
     * 错误码异常时，通过该字段返回错误信息
     */
    private String returnMsg;
    /**
     * 是否成功
     */
    private boolean success;
    /**
     * Third-party coupon and discount amounts, held as unparsed strings like the other amounts
     * here.
     */
    private String thirdPartyCouponAmt;
    private String thirdPartyDiscountAmt;
    /**
     * 第三方流水号
     */
    private String thirdTradeNo;
    /**
     * 交易退款总金额-单位：分
     */
    private String totalAmt;
    /**
     * 总优惠金额分
     */
    private String totalDiscAmt;
}
