package com.tormeria.wisdommedical.pojo.dto;

import lombok.Data;

/**
 * 调起微信支付的返回参数实体类
 */
@Data
public class WechatPayRepDto {
    /**
     * 预下单返回的 prepay_id
     */
    private String prepayId;

    /**
     * 调起微信支付的APPID
     */
    private String appId;

    /**
     * 时间戳
     */
    private String timeStamp;

    /**
     * 随机字符串
     */
    private String nonceStr;

    /**
     * 订单详情扩展字符串
     */
    private String packageStr;

    /**
     * 签名方式
     */
    private String signType;

    /**
     * 支付签名
     */
    private String paySign;

    /**
     * 商户订单号
     */
    private String tradeNo;

    /**
     * 支付成功后跳转地址
     */
    private String returnUrl;

    /**
     * 微信支付的交易流水
     */
    private String transactionNo;

    /**
     * 商户号
     */
    private String mchid;

    /**
     * 子商户号
     */
    private String subMchid;
}
