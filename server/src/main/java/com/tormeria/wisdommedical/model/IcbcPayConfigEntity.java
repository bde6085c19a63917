/*
 * Mutable holder for one set of payment configuration values: an Integer id plus twelve strings
 * for app ids, key text, request URLs, merchant and protocol numbers and mode settings. Getters
 * and setters read and write the fields directly with no checks, so any field may be null or empty
 * and nothing here parses or validates a key or URL. equals, hashCode and toString each walk all
 * thirteen fields in declaration order. Two instances are equal only when every field matches,
 * with null matching only null.
 */
package com.tormeria.wisdommedical.model;

/**
 * 工行支付配置实体类
 */
public class IcbcPayConfigEntity {
    /**
     * Boxed Integer, so it stays null until set; equals and hashCode both handle that null case.
     */
    private Integer id;
    private String icbcAppid;
    /**
     * Key material is kept as plain strings; the format or encoding is left to whatever code reads
     * it.
     */
    private String icbcPrivateKey;
    private String icbcPublicKey;
    private String icbcPayUrl;
    private String icbcRefundUrl;
    private String icbcMerId;
    private String payMode;
    private String accessType;
    private String merPrtclNo;
    private String shopAppid;
    private String icbcOrderQry;
    private String icbcRefundQueryUrl;

    public Integer getId() {
        return id;
    }

    public String getIcbcAppid() {
        return icbcAppid;
    }

    public String getIcbcPrivateKey() {
        return icbcPrivateKey;
    }

    public String getIcbcPublicKey() {
        return icbcPublicKey;
    }

    public String getIcbcPayUrl() {
        return icbcPayUrl;
    }

    public String getIcbcRefundUrl() {
        return icbcRefundUrl;
    }

    public String getIcbcMerId() {
        return icbcMerId;
    }

    public String getPayMode() {
        return payMode;
    }

    public String getAccessType() {
        return accessType;
    }

    public String getMerPrtclNo() {
        return merPrtclNo;
    }

    public String getShopAppid() {
        return shopAppid;
    }

    public String getIcbcOrderQry() {
        return icbcOrderQry;
    }

    public String getIcbcRefundQueryUrl() {
        return icbcRefundQueryUrl;
    }

    /**
     * Each setter stores the argument as given, with no trimming, null check or copy, so a later
     * equals or hashCode sees exactly the value passed.
     */
    public void setId(final Integer id) {
        this.id = id;
    }

    public void setIcbcAppid(final String icbcAppid) {
        this.icbcAppid = icbcAppid;
    }

    public void setIcbcPrivateKey(final String icbcPrivateKey) {
        this.icbcPrivateKey = icbcPrivateKey;
    }

    public void setIcbcPublicKey(final String icbcPublicKey) {
        this.icbcPublicKey = icbcPublicKey;
    }

    public void setIcbcPayUrl(final String icbcPayUrl) {
        this.icbcPayUrl = icbcPayUrl;
    }

    public void setIcbcRefundUrl(final String icbcRefundUrl) {
        this.icbcRefundUrl = icbcRefundUrl;
    }

    public void setIcbcMerId(final String icbcMerId) {
        this.icbcMerId = icbcMerId;
    }

    public void setPayMode(final String payMode) {
        this.payMode = payMode;
    }

    public void setAccessType(final String accessType) {
        this.accessType = accessType;
    }

    public void setMerPrtclNo(final String merPrtclNo) {
        this.merPrtclNo = merPrtclNo;
    }

    public void setShopAppid(final String shopAppid) {
        this.shopAppid = shopAppid;
    }

    public void setIcbcOrderQry(final String icbcOrderQry) {
        this.icbcOrderQry = icbcOrderQry;
    }

    public void setIcbcRefundQueryUrl(final String icbcRefundQueryUrl) {
        this.icbcRefundQueryUrl = icbcRefundQueryUrl;
    }

    @Override
    public boolean equals(final Object o) {
        // Identity short cut: an object is always equal to itself, so the per-field comparisons
        // below are skipped.
        if (o == this) return true;
        // The instanceof test also rejects null, because null is never an instance of any type.
        if (!(o instanceof IcbcPayConfigEntity)) return false;
        final IcbcPayConfigEntity other = (IcbcPayConfigEntity) o;
        // Asking the other object whether it accepts this one keeps equals symmetric when a
        // subclass overrides canEqual to refuse plain instances of this class.
        if (!other.canEqual((Object) this)) return false;
        final Object this$id = this.getId();
        final Object other$id = other.getId();
        // Null-safe comparison used for every field: two nulls count as equal, one null against a
        // value does not, and otherwise the field's own equals decides.
        if (this$id == null ? other$id != null : !this$id.equals(other$id)) return false;
        final Object this$icbcAppid = this.getIcbcAppid();
        final Object other$icbcAppid = other.getIcbcAppid();
        if (this$icbcAppid == null ? other$icbcAppid != null : !this$icbcAppid.equals(other$icbcAppid)) return false;
        final Object this$icbcPrivateKey = this.getIcbcPrivateKey();
        final Object other$icbcPrivateKey = other.getIcbcPrivateKey();
        if (this$icbcPrivateKey == null ? other$icbcPrivateKey != null : !this$icbcPrivateKey.equals(other$icbcPrivateKey))
            return false;
        final Object this$icbcPublicKey = this.getIcbcPublicKey();
        final Object other$icbcPublicKey = other.getIcbcPublicKey();
        if (this$icbcPublicKey == null ? other$icbcPublicKey != null : !this$icbcPublicKey.equals(other$icbcPublicKey))
            return false;
        final Object this$icbcPayUrl = this.getIcbcPayUrl();
        final Object other$icbcPayUrl = other.getIcbcPayUrl();
        if (this$icbcPayUrl == null ? other$icbcPayUrl != null : !this$icbcPayUrl.equals(other$icbcPayUrl))
            return false;
        final Object this$icbcRefundUrl = this.getIcbcRefundUrl();
        final Object other$icbcRefundUrl = other.getIcbcRefundUrl();
        if (this$icbcRefundUrl == null ? other$icbcRefundUrl != null : !this$icbcRefundUrl.equals(other$icbcRefundUrl))
            return false;
        final Object this$icbcMerId = this.getIcbcMerId();
        final Object other$icbcMerId = other.getIcbcMerId();
        if (this$icbcMerId == null ? other$icbcMerId != null : !this$icbcMerId.equals(other$icbcMerId)) return false;
        final Object this$payMode = this.getPayMode();
        final Object other$payMode = other.getPayMode();
        if (this$payMode == null ? other$payMode != null : !this$payMode.equals(other$payMode)) return false;
        final Object this$accessType = this.getAccessType();
        final Object other$accessType = other.getAccessType();
        if (this$accessType == null ? other$accessType != null : !this$accessType.equals(other$accessType))
            return false;
        final Object this$merPrtclNo = this.getMerPrtclNo();
        final Object other$merPrtclNo = other.getMerPrtclNo();
        if (this$merPrtclNo == null ? other$merPrtclNo != null : !this$merPrtclNo.equals(other$merPrtclNo))
            return false;
        final Object this$shopAppid = this.getShopAppid();
        final Object other$shopAppid = other.getShopAppid();
        if (this$shopAppid == null ? other$shopAppid != null : !this$shopAppid.equals(other$shopAppid)) return false;
        final Object this$icbcOrderQry = this.getIcbcOrderQry();
        final Object other$icbcOrderQry = other.getIcbcOrderQry();
        if (this$icbcOrderQry == null ? other$icbcOrderQry != null : !this$icbcOrderQry.equals(other$icbcOrderQry))
            return false;
        final Object this$icbcRefundQueryUrl = this.getIcbcRefundQueryUrl();
        final Object other$icbcRefundQueryUrl = other.getIcbcRefundQueryUrl();
        // Reached only when every earlier field matched; this last field decides the outcome.
        if (this$icbcRefundQueryUrl == null ? other$icbcRefundQueryUrl != null : !this$icbcRefundQueryUrl.equals(other$icbcRefundQueryUrl))
            return false;
        return true;
    }

    /**
     * Subclasses that add fields can override this so that a base instance and a subclass instance
     * never compare equal in either direction.
     */
    protected boolean canEqual(final Object other) {
        return other instanceof IcbcPayConfigEntity;
    }

    @Override
    public int hashCode() {
        // Folds each field into the hash in the same order equals checks them, so equal objects
        // always get equal hashes.
        final int PRIME = 59;
        // Starts at 1 and multiplies by 59 before adding each field, so the order of fields
        // changes the result.
        int result = 1;
        final Object $id = this.getId();
        // A null field adds 43 instead of a hash code; for example, a null id makes the running
        // value 1 * 59 + 43 = 102, and a second null field makes it 102 * 59 + 43 = 6061.
        result = result * PRIME + ($id == null ? 43 : $id.hashCode());
        final Object $icbcAppid = this.getIcbcAppid();
        result = result * PRIME + ($icbcAppid == null ? 43 : $icbcAppid.hashCode());
        final Object $icbcPrivateKey = this.getIcbcPrivateKey();
        result = result * PRIME + ($icbcPrivateKey == null ? 43 : $icbcPrivateKey.hashCode());
        final Object $icbcPublicKey = this.getIcbcPublicKey();
        result = result * PRIME + ($icbcPublicKey == null ? 43 : $icbcPublicKey.hashCode());
        final Object $icbcPayUrl = this.getIcbcPayUrl();
        result = result * PRIME + ($icbcPayUrl == null ? 43 : $icbcPayUrl.hashCode());
        final Object $icbcRefundUrl = this.getIcbcRefundUrl();
        result = result * PRIME + ($icbcRefundUrl == null ? 43 : $icbcRefundUrl.hashCode());
        final Object $icbcMerId = this.getIcbcMerId();
        result = result * PRIME + ($icbcMerId == null ? 43 : $icbcMerId.hashCode());
        final Object $payMode = this.getPayMode();
        result = result * PRIME + ($payMode == null ? 43 : $payMode.hashCode());
        final Object $accessType = this.getAccessType();
        result = result * PRIME + ($accessType == null ? 43 : $accessType.hashCode());
        final Object $merPrtclNo = this.getMerPrtclNo();
        result = result * PRIME + ($merPrtclNo == null ? 43 : $merPrtclNo.hashCode());
        final Object $shopAppid = this.getShopAppid();
        result = result * PRIME + ($shopAppid == null ? 43 : $shopAppid.hashCode());
        final Object $icbcOrderQry = this.getIcbcOrderQry();
        result = result * PRIME + ($icbcOrderQry == null ? 43 : $icbcOrderQry.hashCode());
        final Object $icbcRefundQueryUrl = this.getIcbcRefundQueryUrl();
        // Int arithmetic wraps on overflow after a few fields, which is harmless because the same
        // inputs always wrap to the same value.
        result = result * PRIME + ($icbcRefundQueryUrl == null ? 43 : $icbcRefundQueryUrl.hashCode());
        return result;
    }

    @Override
    public String toString() {
        // String concatenation prints a null field as the text null rather than throwing, so this
        // works on a half-filled instance.
        return "IcbcPayConfigEntity(id=" + this.getId() + ", icbcAppid=" + this.getIcbcAppid() + ", icbcPrivateKey=" + this.getIcbcPrivateKey() + ", icbcPublicKey=" + this.getIcbcPublicKey() + ", icbcPayUrl=" + this.getIcbcPayUrl() + ", icbcRefundUrl=" + this.getIcbcRefundUrl() + ", icbcMerId=" + this.getIcbcMerId() + ", payMode=" + this.getPayMode() + ", accessType=" + this.getAccessType() + ", merPrtclNo=" + this.getMerPrtclNo() + ", shopAppid=" + this.getShopAppid() + ", icbcOrderQry=" + this.getIcbcOrderQry() + ", icbcRefundQueryUrl=" + this.getIcbcRefundQueryUrl() + ")";
    }
}
