/*
 * Groups three string values as a plain mutable bean with getters and setters and no documentation
 * annotations: an outpatient or inpatient serial number, a personal number and a treatment
 * registration id. equals, hashCode and toString read the values through the getters, and equal
 * objects always produce equal hashes.
 */
package com.tormeria.wisdommedical.pojo.YB;

public class MoveUploadInfoExtDataRegister {

    /**
     * 门诊住院流水号
     */
    private String iptOtpNo;
    /**
     * 个人编码
     */
    private String psnNo;
    /**
     * 就医登记号
     */
    private String mdtrtId;

    /**
     * The getters return null for any field whose setter was never called.
     */
    public String getIptOtpNo() {
        return iptOtpNo;
    }

    public String getPsnNo() {
        return psnNo;
    }

    public String getMdtrtId() {
        return mdtrtId;
    }

    public void setIptOtpNo(final String iptOtpNo) {
        this.iptOtpNo = iptOtpNo;
    }

    public void setPsnNo(final String psnNo) {
        this.psnNo = psnNo;
    }

    public void setMdtrtId(final String mdtrtId) {
        this.mdtrtId = mdtrtId;
    }

    /**
     * Two instances are equal only when all three values match. Null matches only null, and
     * non-null strings must match exactly, including case. A subclass can refuse the match by
     * overriding canEqual.
     */
    @Override
    public boolean equals(final Object o) {
        if (o == this)
            return true;
        if (!(o instanceof MoveUploadInfoExtDataRegister))
            return false;
        final MoveUploadInfoExtDataRegister other = (MoveUploadInfoExtDataRegister) o;
        if (!other.canEqual((Object) this))
            return false;
        final Object this$iptOtpNo = this.getIptOtpNo();
        final Object other$iptOtpNo = other.getIptOtpNo();
        if (this$iptOtpNo == null ? other$iptOtpNo != null : !this$iptOtpNo.equals(other$iptOtpNo))
            return false;
        final Object this$psnNo = this.getPsnNo();
        final Object other$psnNo = other.getPsnNo();
        if (this$psnNo == null ? other$psnNo != null : !this$psnNo.equals(other$psnNo))
            return false;
        final Object this$mdtrtId = this.getMdtrtId();
        final Object other$mdtrtId = other.getMdtrtId();
        if (this$mdtrtId == null ? other$mdtrtId != null : !this$mdtrtId.equals(other$mdtrtId))
            return false;
        return true;
    }

    protected boolean canEqual(final Object other) {
        return other instanceof MoveUploadInfoExtDataRegister;
    }

    @Override
    public int hashCode() {
        // Each step computes result * 59 + 43 when a value is null, so with all three values null
        // the result goes 1, 102, 6061 and ends at 357642.
        final int PRIME = 59;
        int result = 1;
        final Object $iptOtpNo = this.getIptOtpNo();
        result = result * PRIME + ($iptOtpNo == null ? 43 : $iptOtpNo.hashCode());
        final Object $psnNo = this.getPsnNo();
        result = result * PRIME + ($psnNo == null ? 43 : $psnNo.hashCode());
        final Object $mdtrtId = this.getMdtrtId();
        result = result * PRIME + ($mdtrtId == null ? 43 : $mdtrtId.hashCode());
        return result;
    }

    /**
     * Prints the three values in declaration order and shows unset ones as null.
     */
    public String toString() {
        return "MoveUploadInfoExtDataRegister(iptOtpNo=" + this.getIptOtpNo() + ", psnNo=" + this.getPsnNo() + ", mdtrtId=" + this.getMdtrtId() + ")";
    }
}
