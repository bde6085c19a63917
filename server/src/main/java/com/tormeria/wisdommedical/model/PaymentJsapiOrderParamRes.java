/*
 * Holds six string values in one mutable object that callers fill through setters and read through
 * getters, with value-based equality, hashing and text output. No field is checked or defaulted,
 * so each stays null until set. equals and hashCode read the same six fields through the getters,
 * so equal objects hash alike. Changing a field after the object is stored in a hash-based
 * collection changes its hash.
 */
package com.tormeria.wisdommedical.model;

/**
 * @Desc JSAPI调起支付所需参数
 **/
public class PaymentJsapiOrderParamRes {
    private String appId;
    private String timeStamp;
    private String nonceStr;
    private String newpackage;
    private String signType;
    private String paySign;

    public String getAppId() {
        return appId;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public String getNonceStr() {
        return nonceStr;
    }

    public String getNewpackage() {
        return newpackage;
    }

    public String getSignType() {
        return signType;
    }

    public String getPaySign() {
        return paySign;
    }

    public void setAppId(final String appId) {
        this.appId = appId;
    }

    public void setTimeStamp(final String timeStamp) {
        this.timeStamp = timeStamp;
    }

    public void setNonceStr(final String nonceStr) {
        this.nonceStr = nonceStr;
    }

    public void setNewpackage(final String newpackage) {
        this.newpackage = newpackage;
    }

    public void setSignType(final String signType) {
        this.signType = signType;
    }

    public void setPaySign(final String paySign) {
        this.paySign = paySign;
    }

    @Override
    public boolean equals(final Object o) {
        // Passing the same reference returns true before any field is read.
        if (o == this) return true;
        if (!(o instanceof PaymentJsapiOrderParamRes)) return false;
        final PaymentJsapiOrderParamRes other = (PaymentJsapiOrderParamRes) o;
        // Asking the other object's canEqual, not just testing instanceof, keeps equality
        // symmetric when a subclass overrides canEqual to reject plain instances of this class.
        if (!other.canEqual((Object) this)) return false;
        final Object this$appId = this.getAppId();
        final Object other$appId = other.getAppId();
        // A field pair matches when both are null or String.equals holds. The first mismatch
        // returns false, and the later fields are not read.
        if (this$appId == null ? other$appId != null : !this$appId.equals(other$appId)) return false;
        final Object this$timeStamp = this.getTimeStamp();
        final Object other$timeStamp = other.getTimeStamp();
        if (this$timeStamp == null ? other$timeStamp != null : !this$timeStamp.equals(other$timeStamp)) return false;
        final Object this$nonceStr = this.getNonceStr();
        final Object other$nonceStr = other.getNonceStr();
        if (this$nonceStr == null ? other$nonceStr != null : !this$nonceStr.equals(other$nonceStr)) return false;
        final Object this$newpackage = this.getNewpackage();
        final Object other$newpackage = other.getNewpackage();
        if (this$newpackage == null ? other$newpackage != null : !this$newpackage.equals(other$newpackage))
            return false;
        final Object this$signType = this.getSignType();
        final Object other$signType = other.getSignType();
        if (this$signType == null ? other$signType != null : !this$signType.equals(other$signType)) return false;
        final Object this$paySign = this.getPaySign();
        final Object other$paySign = other.getPaySign();
        if (this$paySign == null ? other$paySign != null : !this$paySign.equals(other$paySign)) return false;
        return true;
    }

    /**
     * A subclass that adds state can override this to return false for objects that are not its
     * own type.
     */
    protected boolean canEqual(final Object other) {
        return other instanceof PaymentJsapiOrderParamRes;
    }

    @Override
    public int hashCode() {
        // Starting from 1, each field multiplies the running result by 59 and adds its hash, or 43
        // for null, and int overflow wraps silently. With every field null the steps give 102,
        // 6061, 357642, 21100921 and 1244954382, and the last step wraps to 437864549.
        final int PRIME = 59;
        int result = 1;
        final Object $appId = this.getAppId();
        result = result * PRIME + ($appId == null ? 43 : $appId.hashCode());
        final Object $timeStamp = this.getTimeStamp();
        result = result * PRIME + ($timeStamp == null ? 43 : $timeStamp.hashCode());
        final Object $nonceStr = this.getNonceStr();
        result = result * PRIME + ($nonceStr == null ? 43 : $nonceStr.hashCode());
        final Object $newpackage = this.getNewpackage();
        result = result * PRIME + ($newpackage == null ? 43 : $newpackage.hashCode());
        final Object $signType = this.getSignType();
        result = result * PRIME + ($signType == null ? 43 : $signType.hashCode());
        final Object $paySign = this.getPaySign();
        result = result * PRIME + ($paySign == null ? 43 : $paySign.hashCode());
        return result;
    }

    @Override
    public String toString() {
        // A null field prints as the text null, and every field, paySign included, is printed in
        // full.
        return "PaymentJsapiOrderParamRes(appId=" + this.getAppId() + ", timeStamp=" + this.getTimeStamp() + ", nonceStr=" + this.getNonceStr() + ", newpackage=" + this.getNewpackage() + ", signType=" + this.getSignType() + ", paySign=" + this.getPaySign() + ")";
    }
}
