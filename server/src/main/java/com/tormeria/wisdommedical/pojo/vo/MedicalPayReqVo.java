package com.tormeria.wisdommedical.pojo.vo;

import java.math.BigDecimal;

import lombok.Data;

/**
 * 医保支付/结果查询/退款入参（同一订单号即医保明细上传的 medOrgOrd）
 */
@Data
public class MedicalPayReqVo {
    /**
     * 商户订单号（医保明细上传的 medOrgOrd）
     */
    private String outTradeNo;
    /**
     * 支付渠道
     */
    private String payChannel;
    /**
     * 支付类型
     */
    private String payType;
    /**
     * 微信 openId
     */
    private String openId;
    /**
     * 订单总金额
     */
    private BigDecimal totalAmount;
    /**
     * 个人自付（现金）金额
     */
    private BigDecimal ownPayAmt;
    /**
     * 支付平台订单号（退款用）
     */
    private String dealTradeNo;
    /**
     * 退款金额
     */
    private BigDecimal refundAmount;
}
