/*
 * Holds one diagnosis entry as nine string values, which its API annotations describe as an
 * element of a diseinfoList node: diagnosis type, sort number, code, name, department, doctor code
 * and name, diagnosis time, and a validity flag. It implements Serializable so instances can go
 * through Java serialization, and it is filled and read only through its setters and getters.
 * equals, hashCode and toString also read the values through the getters and agree with each
 * other, so objects that are equal by equals always produce the same hash.
 */
package com.tormeria.wisdommedical.pojo.YB;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;

/**
 * The annotation texts only describe the model in the Swagger API documentation and play no part
 * in equality, hashing or output.
 */
@ApiModel(description = "diseinfoList节点参数")
public class MoveUploadInfoDiseinfoListRequest implements Serializable {
    /**
     * 诊断类别 his返回
     */
    @ApiModelProperty("诊断类别 his返回")
    private String diagType;

    /**
     * 诊断排序号
     */
    @ApiModelProperty("诊断排序号")
    private String diagSrtNo;

    /**
     * 诊断代码
     */
    @ApiModelProperty("诊断代码")
    private String diagCode;
    /**
     * 诊断名称
     */
    @ApiModelProperty("诊断名称")
    private String diagName;
    /**
     * 诊断科室
     */
    @ApiModelProperty("诊断科室")
    private String diagDept;

    /**
     * 诊断医生编码
     */
    @ApiModelProperty("诊断医生编码")
    private String diseDorNo;

    /**
     * 诊断医生姓
     */
    @ApiModelProperty("诊断医生姓")
    private String diseDorName;

    /**
     * 诊断时间yyyy-MM-dd HH:mm:ss
     */
    @ApiModelProperty("诊断时间yyyy-MM-dd HH:mm:ss")
    private String diagTime;
    /**
     * 有效标志
     */
    @ApiModelProperty("有效标志")
    private String valiFlag;

    public String getDiagType() {
        return diagType;
    }

    /**
     * The sort number is held as a String rather than a number, so equals treats "1" and "01" as
     * different entries.
     */
    public String getDiagSrtNo() {
        return diagSrtNo;
    }

    public String getDiagCode() {
        return diagCode;
    }

    public String getDiagName() {
        return diagName;
    }

    public String getDiagDept() {
        return diagDept;
    }

    public String getDiseDorNo() {
        return diseDorNo;
    }

    public String getDiseDorName() {
        return diseDorName;
    }

    /**
     * The time is returned exactly as stored; nothing here parses it or checks that it follows the
     * yyyy-MM-dd HH:mm:ss pattern given in its description.
     */
    public String getDiagTime() {
        return diagTime;
    }

    public String getValiFlag() {
        return valiFlag;
    }

    /**
     * The setters store any value without validation, including null and empty strings, and they
     * may be called in any order.
     */
    public void setDiagType(final String diagType) {
        this.diagType = diagType;
    }

    public void setDiagSrtNo(final String diagSrtNo) {
        this.diagSrtNo = diagSrtNo;
    }

    public void setDiagCode(final String diagCode) {
        this.diagCode = diagCode;
    }

    public void setDiagName(final String diagName) {
        this.diagName = diagName;
    }

    public void setDiagDept(final String diagDept) {
        this.diagDept = diagDept;
    }

    public void setDiseDorNo(final String diseDorNo) {
        this.diseDorNo = diseDorNo;
    }

    public void setDiseDorName(final String diseDorName) {
        this.diseDorName = diseDorName;
    }

    public void setDiagTime(final String diagTime) {
        this.diagTime = diagTime;
    }

    public void setValiFlag(final String valiFlag) {
        this.valiFlag = valiFlag;
    }

    /**
     * Compares all nine values in declaration order and returns false at the first mismatch. Null
     * matches only null, and strings must match exactly, so case and spacing count.
     */
    @Override
    public boolean equals(final Object o) {
        if (o == this)
            return true;
        if (!(o instanceof MoveUploadInfoDiseinfoListRequest))
            return false;
        final MoveUploadInfoDiseinfoListRequest other = (MoveUploadInfoDiseinfoListRequest) o;
        // Lets the other object veto the comparison through its own canEqual, which keeps equals
        // symmetric if a subclass narrows canEqual.
        if (!other.canEqual((Object) this))
            return false;
        final Object this$diagType = this.getDiagType();
        final Object other$diagType = other.getDiagType();
        if (this$diagType == null ? other$diagType != null : !this$diagType.equals(other$diagType))
            return false;
        final Object this$diagSrtNo = this.getDiagSrtNo();
        final Object other$diagSrtNo = other.getDiagSrtNo();
        if (this$diagSrtNo == null ? other$diagSrtNo != null : !this$diagSrtNo.equals(other$diagSrtNo))
            return false;
        final Object this$diagCode = this.getDiagCode();
        final Object other$diagCode = other.getDiagCode();
        if (this$diagCode == null ? other$diagCode != null : !this$diagCode.equals(other$diagCode))
            return false;
        final Object this$diagName = this.getDiagName();
        final Object other$diagName = other.getDiagName();
        if (this$diagName == null ? other$diagName != null : !this$diagName.equals(other$diagName))
            return false;
        final Object this$diagDept = this.getDiagDept();
        final Object other$diagDept = other.getDiagDept();
        if (this$diagDept == null ? other$diagDept != null : !this$diagDept.equals(other$diagDept))
            return false;
        final Object this$diseDorNo = this.getDiseDorNo();
        final Object other$diseDorNo = other.getDiseDorNo();
        if (this$diseDorNo == null ? other$diseDorNo != null : !this$diseDorNo.equals(other$diseDorNo))
            return false;
        final Object this$diseDorName = this.getDiseDorName();
        final Object other$diseDorName = other.getDiseDorName();
        if (this$diseDorName == null ? other$diseDorName != null : !this$diseDorName.equals(other$diseDorName))
            return false;
        final Object this$diagTime = this.getDiagTime();
        final Object other$diagTime = other.getDiagTime();
        if (this$diagTime == null ? other$diagTime != null : !this$diagTime.equals(other$diagTime))
            return false;
        final Object this$valiFlag = this.getValiFlag();
        final Object other$valiFlag = other.getValiFlag();
        if (this$valiFlag == null ? other$valiFlag != null : !this$valiFlag.equals(other$valiFlag))
            return false;
        return true;
    }

    /**
     * Declared here rather than inherited, since the class extends only Object. A subclass that
     * overrides it to test for its own type will no longer equal plain instances of this class.
     */
    protected boolean canEqual(final Object other) {
        return other instanceof MoveUploadInfoDiseinfoListRequest;
    }

    @Override
    public int hashCode() {
        // Each value is folded in as result * 59 plus its hash, with 43 for null, using int
        // arithmetic that wraps. With all nine values null, the running total overflows at every
        // step from the sixth on and ends at 158117686.
        final int PRIME = 59;
        int result = 1;
        final Object $diagType = this.getDiagType();
        result = result * PRIME + ($diagType == null ? 43 : $diagType.hashCode());
        final Object $diagSrtNo = this.getDiagSrtNo();
        result = result * PRIME + ($diagSrtNo == null ? 43 : $diagSrtNo.hashCode());
        final Object $diagCode = this.getDiagCode();
        result = result * PRIME + ($diagCode == null ? 43 : $diagCode.hashCode());
        final Object $diagName = this.getDiagName();
        result = result * PRIME + ($diagName == null ? 43 : $diagName.hashCode());
        final Object $diagDept = this.getDiagDept();
        result = result * PRIME + ($diagDept == null ? 43 : $diagDept.hashCode());
        final Object $diseDorNo = this.getDiseDorNo();
        result = result * PRIME + ($diseDorNo == null ? 43 : $diseDorNo.hashCode());
        final Object $diseDorName = this.getDiseDorName();
        result = result * PRIME + ($diseDorName == null ? 43 : $diseDorName.hashCode());
        final Object $diagTime = this.getDiagTime();
        result = result * PRIME + ($diagTime == null ? 43 : $diagTime.hashCode());
        final Object $valiFlag = this.getValiFlag();
        result = result * PRIME + ($valiFlag == null ? 43 : $valiFlag.hashCode());
        return result;
    }

    /**
     * Prints the nine values in declaration order and shows unset ones as null.
     */
    public String toString() {
        return "MoveUploadInfoDiseinfoListRequest(diagType=" + this.getDiagType() + ", diagSrtNo=" + this.getDiagSrtNo() + ", diagCode=" + this.getDiagCode() + ", diagName=" + this.getDiagName() + ", diagDept=" + this.getDiagDept() + ", diseDorNo=" + this.getDiseDorNo() + ", diseDorName=" + this.getDiseDorName() + ", diagTime=" + this.getDiagTime() + ", valiFlag=" + this.getValiFlag() + ")";
    }
}
