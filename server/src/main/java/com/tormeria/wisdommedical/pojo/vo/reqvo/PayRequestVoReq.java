/*
 * Holds the fields of one payment request as a mutable bean. Its constraint annotations are
 * checked only when Bean Validation runs on an instance, and its property descriptions are
 * published through Swagger. Getters and setters just read and write the thirteen fields. equals,
 * hashCode and toString each walk all thirteen fields through the getters, in declaration order.
 * equals and hashCode use the same fields, so equal instances always hash alike. Changing a field
 * after putting an instance in a hash-based set or map changes its hash, and the entry can then no
 * longer be found.
 */
package com.tormeria.wisdommedical.pojo.vo.reqvo;

import io.swagger.annotations.ApiModelProperty;

import java.math.BigDecimal;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;

/**
 * 支付请求入参
 */
public class PayRequestVoReq {

    @ApiModelProperty(value = "支付渠道")
    @NotNull(message = "支付渠道不能为空")
    private String payChannel;
    /**
     * Checked like payChannel: null fails, but blank text passes.
     */
    @ApiModelProperty(value = "支付类型")
    @NotNull(message = "支付类型不能为空")
    private String payType;
    @ApiModelProperty(value = "商户编码")
    @NotBlank(message = "商户编码不能为空")
    private String mchCode;
    @ApiModelProperty(value = "业务编码")
    @NotBlank(message = "业务编码不能为空")
    private String serviceCode;
    /**
     * The only field without a constraint, so null passes validation; equals and hashCode still
     * treat null as a distinct value.
     */
    @ApiModelProperty(value = "用户标识：微信支付中的openId")
    private String userSign;
    @ApiModelProperty(value = "商户订单号")
    @NotBlank(message = "商户订单号不能为空")
    private String outTradeNo;
    /**
     * Only null is rejected: no range constraint exists, so zero or negative amounts pass
     * validation.
     */
    @ApiModelProperty(value = "商户订单总金额")
    @NotNull(message = "商户订单总金额不能为空")
    private BigDecimal totalAmount;
    /**
     * No constraint ties this amount to totalAmount, so validation does not stop it from exceeding
     * the total.
     */
    @ApiModelProperty(value = "商户订单实际支付金额")
    @NotNull(message = "商户订单实际支付金额不能为空")
    private BigDecimal actuallyAmount;
    @ApiModelProperty(value = "商品信息")
    @NotBlank(message = "商品信息不能为空")
    private String productInfo;
    @ApiModelProperty(value = "签名")
    @NotBlank(message = "签名不能为空")
    private String sign;
    @ApiModelProperty(value = "随机字符串")
    @NotBlank(message = "随机字符串不能为空")
    private String nonceStr;
    @ApiModelProperty(value = "退款回调地址")
    @NotBlank(message = "退款回调地址不能为空")
    private String payNotifyUrl;
    @ApiModelProperty(value = "应用Code")
    @NotBlank(message = "应用Code不能为空")
    private String applyCode;

    /**
     * Leaves every field null; an instance built this way fails validation until the required
     * fields are set.
     */
    public PayRequestVoReq() {
    }

    /**
     * Each getter returns the stored reference unchanged. equals, hashCode and toString read the
     * fields through these getters, so a subclass that overrides one changes those results as
     * well.
     */
    public String getPayChannel() {
        return this.payChannel;
    }

    public String getPayType() {
        return this.payType;
    }

    public String getMchCode() {
        return this.mchCode;
    }

    public String getServiceCode() {
        return this.serviceCode;
    }

    public String getUserSign() {
        return this.userSign;
    }

    public String getOutTradeNo() {
        return this.outTradeNo;
    }

    public BigDecimal getTotalAmount() {
        return this.totalAmount;
    }

    public BigDecimal getActuallyAmount() {
        return this.actuallyAmount;
    }

    public String getProductInfo() {
        return this.productInfo;
    }

    public String getSign() {
        return this.sign;
    }

    public String getNonceStr() {
        return this.nonceStr;
    }

    public String getPayNotifyUrl() {
        return this.payNotifyUrl;
    }

    public String getApplyCode() {
        return this.applyCode;
    }

    /**
     * Setters store values without any check, so an object can be left in a state that breaks its
     * annotations until a validator runs on it.
     */
    public void setPayChannel(final String payChannel) {
        this.payChannel = payChannel;
    }

    public void setPayType(final String payType) {
        this.payType = payType;
    }

    public void setMchCode(final String mchCode) {
        this.mchCode = mchCode;
    }

    public void setServiceCode(final String serviceCode) {
        this.serviceCode = serviceCode;
    }

    public void setUserSign(final String userSign) {
        this.userSign = userSign;
    }

    public void setOutTradeNo(final String outTradeNo) {
        this.outTradeNo = outTradeNo;
    }

    public void setTotalAmount(final BigDecimal totalAmount) {
        this.totalAmount = totalAmount;
    }

    public void setActuallyAmount(final BigDecimal actuallyAmount) {
        this.actuallyAmount = actuallyAmount;
    }

    public void setProductInfo(final String productInfo) {
        this.productInfo = productInfo;
    }

    public void setSign(final String sign) {
        this.sign = sign;
    }

    public void setNonceStr(final String nonceStr) {
        this.nonceStr = nonceStr;
    }

    public void setPayNotifyUrl(final String payNotifyUrl) {
        this.payNotifyUrl = payNotifyUrl;
    }

    public void setApplyCode(final String applyCode) {
        this.applyCode = applyCode;
    }

    /**
     * Returns false at the first field that differs, checking fields in declaration order. Two
     * nulls count as equal, and a null never equals a non-null. For example, two requests that
     * match everywhere but have payType "A" and null come out unequal at the second field.
     */
    @Override
    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        } else if (!(o instanceof PayRequestVoReq)) {
            return false;
        } else {
            PayRequestVoReq other = (PayRequestVoReq)o;
            // Calling canEqual on the other object lets a subclass that overrides canEqual refuse
            // equality with a plain instance, which keeps equals symmetric in both directions.
            if (!other.canEqual(this)) {
                return false;
            } else {
                // The labelled block is left by break when the values match, either both null or
                // equal. Otherwise control falls through to return false. The plain if form used
                // for mchCode gives the same result.
                label179: {
                    Object this$payChannel = this.getPayChannel();
                    Object other$payChannel = other.getPayChannel();
                    if (this$payChannel == null) {
                        if (other$payChannel == null) {
                            break label179;
                        }
                    } else if (this$payChannel.equals(other$payChannel)) {
                        break label179;
                    }

                    return false;
                }

                label172: {
                    Object this$payType = this.getPayType();
                    Object other$payType = other.getPayType();
                    if (this$payType == null) {
                        if (other$payType == null) {
                            break label172;
                        }
                    } else if (this$payType.equals(other$payType)) {
                        break label172;
                    }

                    return false;
                }

                // Same null-safe comparison written without a label: return false on mismatch,
                // otherwise go on to the next field.
                Object this$mchCode = this.getMchCode();
                Object other$mchCode = other.getMchCode();
                if (this$mchCode == null) {
                    if (other$mchCode != null) {
                        return false;
                    }
                } else if (!this$mchCode.equals(other$mchCode)) {
                    return false;
                }

                label158: {
                    Object this$serviceCode = this.getServiceCode();
                    Object other$serviceCode = other.getServiceCode();
                    if (this$serviceCode == null) {
                        if (other$serviceCode == null) {
                            break label158;
                        }
                    } else if (this$serviceCode.equals(other$serviceCode)) {
                        break label158;
                    }

                    return false;
                }

                Object this$userSign = this.getUserSign();
                Object other$userSign = other.getUserSign();
                if (this$userSign == null) {
                    if (other$userSign != null) {
                        return false;
                    }
                } else if (!this$userSign.equals(other$userSign)) {
                    return false;
                }

                label144: {
                    Object this$outTradeNo = this.getOutTradeNo();
                    Object other$outTradeNo = other.getOutTradeNo();
                    if (this$outTradeNo == null) {
                        if (other$outTradeNo == null) {
                            break label144;
                        }
                    } else if (this$outTradeNo.equals(other$outTradeNo)) {
                        break label144;
                    }

                    return false;
                }

                // BigDecimal.equals also compares scale, so totals of 10.0 and 10.00 make two
                // requests unequal even though compareTo reports them as the same amount.
                Object this$totalAmount = this.getTotalAmount();
                Object other$totalAmount = other.getTotalAmount();
                if (this$totalAmount == null) {
                    if (other$totalAmount != null) {
                        return false;
                    }
                } else if (!this$totalAmount.equals(other$totalAmount)) {
                    return false;
                }

                label130: {
                    // actuallyAmount is compared by the same scale-sensitive BigDecimal.equals as
                    // totalAmount.
                    Object this$actuallyAmount = this.getActuallyAmount();
                    Object other$actuallyAmount = other.getActuallyAmount();
                    if (this$actuallyAmount == null) {
                        if (other$actuallyAmount == null) {
                            break label130;
                        }
                    } else if (this$actuallyAmount.equals(other$actuallyAmount)) {
                        break label130;
                    }

                    return false;
                }

                label123: {
                    Object this$productInfo = this.getProductInfo();
                    Object other$productInfo = other.getProductInfo();
                    if (this$productInfo == null) {
                        if (other$productInfo == null) {
                            break label123;
                        }
                    } else if (this$productInfo.equals(other$productInfo)) {
                        break label123;
                    }

                    return false;
                }

                label116: {
                    // sign and nonceStr take part in equality, so two requests with the same order
                    // data but different signatures are unequal.
                    Object this$sign = this.getSign();
                    Object other$sign = other.getSign();
                    if (this$sign == null) {
                        if (other$sign == null) {
                            break label116;
                        }
                    } else if (this$sign.equals(other$sign)) {
                        break label116;
                    }

                    return false;
                }

                label109: {
                    Object this$nonceStr = this.getNonceStr();
                    Object other$nonceStr = other.getNonceStr();
                    if (this$nonceStr == null) {
                        if (other$nonceStr == null) {
                            break label109;
                        }
                    } else if (this$nonceStr.equals(other$nonceStr)) {
                        break label109;
                    }

                    return false;
                }

                Object this$payNotifyUrl = this.getPayNotifyUrl();
                Object other$payNotifyUrl = other.getPayNotifyUrl();
                if (this$payNotifyUrl == null) {
                    if (other$payNotifyUrl != null) {
                        return false;
                    }
                } else if (!this$payNotifyUrl.equals(other$payNotifyUrl)) {
                    return false;
                }

                Object this$applyCode = this.getApplyCode();
                Object other$applyCode = other.getApplyCode();
                if (this$applyCode == null) {
                    if (other$applyCode != null) {
                        return false;
                    }
                } else if (!this$applyCode.equals(other$applyCode)) {
                    return false;
                }

                // Reached only when all thirteen fields matched.
                return true;
            }
        }
    }

    /**
     * Any PayRequestVoReq, subclasses included, is accepted here; a subclass must override this to
     * narrow it.
     */
    protected boolean canEqual(final Object other) {
        return other instanceof PayRequestVoReq;
    }

    /**
     * Starts at 1, then for each field in the order equals uses, multiplies by 59 and adds the
     * field's hash, or 43 if it is null. int arithmetic wraps silently on overflow. Example: with
     * every field null, the first step gives 1*59+43 = 102 and the second gives 102*59+43 = 6061,
     * continuing this way through all thirteen fields.
     */
    @Override
    public int hashCode() {
        int PRIME = 59;
        int result = 1;
        Object $payChannel = this.getPayChannel();
        result = result * 59 + ($payChannel == null ? 43 : $payChannel.hashCode());
        Object $payType = this.getPayType();
        result = result * 59 + ($payType == null ? 43 : $payType.hashCode());
        Object $mchCode = this.getMchCode();
        result = result * 59 + ($mchCode == null ? 43 : $mchCode.hashCode());
        Object $serviceCode = this.getServiceCode();
        result = result * 59 + ($serviceCode == null ? 43 : $serviceCode.hashCode());
        Object $userSign = this.getUserSign();
        result = result * 59 + ($userSign == null ? 43 : $userSign.hashCode());
        Object $outTradeNo = this.getOutTradeNo();
        result = result * 59 + ($outTradeNo == null ? 43 : $outTradeNo.hashCode());
        Object $totalAmount = this.getTotalAmount();
        // BigDecimal.hashCode depends on scale, matching its equals, so 10.0 and 10.00 usually
        // give different hashes here.
        result = result * 59 + ($totalAmount == null ? 43 : $totalAmount.hashCode());
        Object $actuallyAmount = this.getActuallyAmount();
        result = result * 59 + ($actuallyAmount == null ? 43 : $actuallyAmount.hashCode());
        Object $productInfo = this.getProductInfo();
        result = result * 59 + ($productInfo == null ? 43 : $productInfo.hashCode());
        Object $sign = this.getSign();
        result = result * 59 + ($sign == null ? 43 : $sign.hashCode());
        Object $nonceStr = this.getNonceStr();
        result = result * 59 + ($nonceStr == null ? 43 : $nonceStr.hashCode());
        Object $payNotifyUrl = this.getPayNotifyUrl();
        result = result * 59 + ($payNotifyUrl == null ? 43 : $payNotifyUrl.hashCode());
        Object $applyCode = this.getApplyCode();
        result = result * 59 + ($applyCode == null ? 43 : $applyCode.hashCode());
        return result;
    }

    /**
     * Lists every field by name with its value as stored; a null prints as "null", and sign and
     * nonceStr are written out as they are.
     */
    @Override
    public String toString() {
        return "PayRequestVoReq(payChannel=" + this.getPayChannel() + ", payType=" + this.getPayType() + ", mchCode=" + this.getMchCode() + ", serviceCode=" + this.getServiceCode() + ", userSign=" + this.getUserSign() + ", outTradeNo=" + this.getOutTradeNo() + ", totalAmount=" + this.getTotalAmount() + ", actuallyAmount=" + this.getActuallyAmount() + ", productInfo=" + this.getProductInfo() + ", sign=" + this.getSign() + ", nonceStr=" + this.getNonceStr() + ", payNotifyUrl=" + this.getPayNotifyUrl() + ", applyCode=" + this.getApplyCode() + ")";
    }
}
