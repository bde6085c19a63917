/*
 * Holds seven string values that its API annotations describe as the input for cancelling a
 * fee-detail upload: the pay order number, institution code, pay token, certificate number and
 * type, user name, and extension data. Callers fill the object through the setters and read it
 * through the getters. equals, hashCode and toString also go through the getters rather than
 * reading the fields directly. Equality and hashing cover only these seven values and never call
 * the YbBaseRequest versions, so two instances that differ only in inherited state compare equal
 * and hash alike.
 */
package com.tormeria.wisdommedical.pojo.YB;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

/**
 * The description and each ApiModelProperty text only feed the Swagger API documentation; nothing
 * in this class reads them at runtime.
 */
@ApiModel(description = "费用明细上传撤销入参")
public class MedicalRevokeorderRequest extends YbBaseRequest {


    /**
     * 支付订单号 处方上传的出参订单号
     */
    @ApiModelProperty("支付订单号 处方上传的出参订单号")
    private String payOrdId;
    /**
     * 机构编号 原结算处方机构编号
     */
    @ApiModelProperty("机构编号 原结算处方机构编号")
    private String orgCodg;
    /**
     * 支付token 授权的出参
     */
    @ApiModelProperty("支付token 授权的出参")
    private String payToken;
    /**
     * 证件号码
     */
    @ApiModelProperty("证件号码")

    private String idNo;

    /**
     * 用户姓名
     */
    @ApiModelProperty("用户姓名")

    private String userName;
    /**
     * 证件类别 字典人员证件类型(psn_cert_type)
     */
    @ApiModelProperty("证件类别 字典人员证件类型(psn_cert_type)")
    private String idType;

    /**
     * 扩展数据可参考FSI的接口要求
     */
    @ApiModelProperty("扩展数据可参考FSI的接口要求")
    private String expContent;

    /**
     * Each getter returns the stored reference unchanged, so a value that was never set reads as
     * null.
     */
    public String getPayOrdId() {
        return payOrdId;
    }

    public String getOrgCodg() {
        return orgCodg;
    }

    public String getPayToken() {
        return payToken;
    }

    public String getIdNo() {
        return idNo;
    }

    public String getUserName() {
        return userName;
    }

    public String getIdType() {
        return idType;
    }

    public String getExpContent() {
        return expContent;
    }

    /**
     * Each setter stores whatever it receives, including null and empty strings, without trimming
     * or any format check.
     */
    public void setPayOrdId(final String payOrdId) {
        this.payOrdId = payOrdId;
    }

    public void setOrgCodg(final String orgCodg) {
        this.orgCodg = orgCodg;
    }

    public void setPayToken(final String payToken) {
        this.payToken = payToken;
    }

    public void setIdNo(final String idNo) {
        this.idNo = idNo;
    }

    public void setUserName(final String userName) {
        this.userName = userName;
    }

    public void setIdType(final String idType) {
        this.idType = idType;
    }

    public void setExpContent(final String expContent) {
        this.expContent = expContent;
    }

    /**
     * Two instances are equal only when all seven values match; the values are checked in
     * declaration order, and the check stops at the first mismatch.
     */
    @Override
    public boolean equals(final Object o) {
        if (o == this)
            return true;
        if (!(o instanceof MedicalRevokeorderRequest))
            return false;
        final MedicalRevokeorderRequest other = (MedicalRevokeorderRequest) o;
        // Asking the other object whether it accepts this one keeps equality symmetric when a
        // subclass overrides canEqual to refuse plain instances.
        if (!other.canEqual((Object) this))
            return false;
        final Object this$payOrdId = this.getPayOrdId();
        final Object other$payOrdId = other.getPayOrdId();
        // Every field uses this null-safe test: two nulls match, a null never matches a non-null,
        // and otherwise String.equals decides, so "A1" and "a1" differ.
        if (this$payOrdId == null ? other$payOrdId != null : !this$payOrdId.equals(other$payOrdId))
            return false;
        final Object this$orgCodg = this.getOrgCodg();
        final Object other$orgCodg = other.getOrgCodg();
        if (this$orgCodg == null ? other$orgCodg != null : !this$orgCodg.equals(other$orgCodg))
            return false;
        final Object this$payToken = this.getPayToken();
        final Object other$payToken = other.getPayToken();
        if (this$payToken == null ? other$payToken != null : !this$payToken.equals(other$payToken))
            return false;
        final Object this$idNo = this.getIdNo();
        final Object other$idNo = other.getIdNo();
        if (this$idNo == null ? other$idNo != null : !this$idNo.equals(other$idNo))
            return false;
        final Object this$userName = this.getUserName();
        final Object other$userName = other.getUserName();
        if (this$userName == null ? other$userName != null : !this$userName.equals(other$userName))
            return false;
        final Object this$idType = this.getIdType();
        final Object other$idType = other.getIdType();
        if (this$idType == null ? other$idType != null : !this$idType.equals(other$idType))
            return false;
        final Object this$expContent = this.getExpContent();
        final Object other$expContent = other.getExpContent();
        if (this$expContent == null ? other$expContent != null : !this$expContent.equals(other$expContent))
            return false;
        return true;
    }

    /**
     * Overrides the YbBaseRequest version so that only objects of this class or its subclasses
     * pass the check in equals.
     */
    @Override
    protected boolean canEqual(final Object other) {
        return other instanceof MedicalRevokeorderRequest;
    }

    @Override
    public int hashCode() {
        // Each field is folded in as result * 59 plus the field's hash, with 43 standing for null,
        // and int overflow wraps. With all seven fields null, the result reaches 1244954382 after
        // five fields, wraps at the sixth and ends at 64204658.
        final int PRIME = 59;
        int result = 1;
        final Object $payOrdId = this.getPayOrdId();
        result = result * PRIME + ($payOrdId == null ? 43 : $payOrdId.hashCode());
        final Object $orgCodg = this.getOrgCodg();
        result = result * PRIME + ($orgCodg == null ? 43 : $orgCodg.hashCode());
        final Object $payToken = this.getPayToken();
        result = result * PRIME + ($payToken == null ? 43 : $payToken.hashCode());
        final Object $idNo = this.getIdNo();
        result = result * PRIME + ($idNo == null ? 43 : $idNo.hashCode());
        final Object $userName = this.getUserName();
        result = result * PRIME + ($userName == null ? 43 : $userName.hashCode());
        final Object $idType = this.getIdType();
        result = result * PRIME + ($idType == null ? 43 : $idType.hashCode());
        final Object $expContent = this.getExpContent();
        result = result * PRIME + ($expContent == null ? 43 : $expContent.hashCode());
        return result;
    }

    /**
     * Lists the seven values in declaration order and prints unset ones as null; inherited fields
     * are not included.
     */
    public String toString() {
        return "MedicalRevokeorderRequest(payOrdId=" + this.getPayOrdId() + ", orgCodg=" + this.getOrgCodg() + ", payToken=" + this.getPayToken() + ", idNo=" + this.getIdNo() + ", userName=" + this.getUserName() + ", idType=" + this.getIdType() + ", expContent=" + this.getExpContent() + ")";
    }
}
