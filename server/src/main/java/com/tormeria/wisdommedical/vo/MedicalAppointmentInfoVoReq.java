/*
 * Holds the fields of a payment order request, such as channel, type, merchant and order codes,
 * amounts, signature and notify address. Each field is described for the Swagger API docs and
 * checked against its constraint annotations when Bean Validation runs. Lombok generates the
 * accessors, equals, hashCode and toString, so the class is a plain data carrier with no logic of
 * its own.
 */
package com.tormeria.wisdommedical.vo;

import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

import java.math.BigDecimal;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;

/**
 * The constraints differ by field. payChannel and payType use NotNull, so null fails but an empty
 * string passes. The NotBlank fields also reject empty and whitespace-only text. The two amounts
 * only need to be present and get no sign or range check. userSign, subUserSign and authCode are
 * optional.
 */
@Data
public class MedicalAppointmentInfoVoReq {
    /**
     * 支付渠道
     */
    @ApiModelProperty("支付渠道")
    @NotNull(message = "支付渠道不能为空")
    private String payChannel;
    /**
     * 支付类型
     */
    @ApiModelProperty("支付类型")
    @NotNull(message = "支付类型不能为空")
    private String payType;
    /**
     * 商户编码
     */
    @ApiModelProperty("商户编码")
    @NotBlank(message = "商户编码不能为空")
    private String mchCode;
    /**
     * 业务编码
     */
    @ApiModelProperty("业务编码")
    @NotBlank(message = "业务编码不能为空")
    private String serviceCode;
    /**
     * 用户标识：微信支付中的openId
     */
    @ApiModelProperty("用户标识：微信支付中的openId")
    private String userSign;
    /**
     * 商户订单号
     */
    @ApiModelProperty("商户订单号")
    @NotBlank(message = "商户订单号不能为空")
    private String outTradeNo;
    /**
     * 用户标识：子商户微信支付中的openId
     */
    @ApiModelProperty("用户标识：子商户微信支付中的openId")
    private String subUserSign;
    /**
     * 商户订单总金额
     */
    @ApiModelProperty("商户订单总金额")
    @NotNull(message = "商户订单总金额不能为空")
    private BigDecimal totalAmount;
    /**
     * 商户订单实际支付金额
     */
    @ApiModelProperty("商户订单实际支付金额")
    @NotNull(message = "商户订单实际支付金额不能为空")
    private BigDecimal actuallyAmount;
    /**
     * 商品信息
     */
    @ApiModelProperty("商品信息")
    @NotBlank(message = "商品信息不能为空")
    private String productInfo;
    /**
     * 用户付款码
     */
    @ApiModelProperty("用户付款码")
    private String authCode;
    /**
     * 签名
     */
    @ApiModelProperty("签名")
    @NotBlank(message = "签名不能为空")
    private String sign;
    /**
     * 随机字符串
     */
    @ApiModelProperty("随机字符串")
    @NotBlank(message = "随机字符串不能为空")
    private String nonceStr;
    /**
     * 退款回调地址
     */
    @ApiModelProperty("退款回调地址")
    @NotBlank(message = "退款回调地址不能为空")
    private String payNotifyUrl;
    /**
     * 应用Code
     */
    @ApiModelProperty("应用Code")
    @NotBlank(message = "应用Code不能为空")
    private String applyCode;


}
