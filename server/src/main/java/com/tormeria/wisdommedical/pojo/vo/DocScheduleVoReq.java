/*
 * Request body naming a hospital code and a doctor code, both required, for looking up that
 * doctor's schedule. The two NotBlank constraints reject null, empty and whitespace-only values,
 * but only when a Bean Validation step is run on the object. equals, hashCode and toString are
 * built from the same two fields.
 */
package com.tormeria.wisdommedical.pojo.vo;

import io.swagger.annotations.ApiModelProperty;

import javax.validation.constraints.NotBlank;

/**
*   @Description  获取医生 排班信息
*/
public class DocScheduleVoReq {

    @NotBlank(message = "医院编码不能为空")
    @ApiModelProperty(value = "医院编码")
    private String organCode;

    @NotBlank(message = "医生code不能为空")
    @ApiModelProperty(value = "医生code")
    private String docCode;


    public String getOrganCode() {
        return organCode;
    }

    public String getDocCode() {
        return docCode;
    }

    public void setOrganCode(String organCode) {
        this.organCode = organCode;
    }

    public void setDocCode(String docCode) {
        this.docCode = docCode;
    }

    /**
     * Both codes must match, and null matches only null. canEqual is checked on the other object
     * so a subclass can keep equality symmetric.
     */
    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof DocScheduleVoReq)) return false;
        final DocScheduleVoReq other = (DocScheduleVoReq) o;
        if (!other.canEqual((Object) this)) return false;
        final Object this$organCode = this.getOrganCode();
        final Object other$organCode = other.getOrganCode();
        if (this$organCode == null ? other$organCode != null : !this$organCode.equals(other$organCode)) return false;
        final Object this$docCode = this.getDocCode();
        final Object other$docCode = other.getDocCode();
        if (this$docCode == null ? other$docCode != null : !this$docCode.equals(other$docCode)) return false;
        return true;
    }

    protected boolean canEqual(final Object other) {
        return other instanceof DocScheduleVoReq;
    }

    @Override
    public int hashCode() {
        // Uses the same 59/43 folding as the sibling response types. With both codes null the hash
        // is 6061, and an object that never went through validation reaches this with nulls
        // without failing.
        final int PRIME = 59;
        int result = 1;
        final Object $organCode = this.getOrganCode();
        result = result * PRIME + ($organCode == null ? 43 : $organCode.hashCode());
        final Object $docCode = this.getDocCode();
        result = result * PRIME + ($docCode == null ? 43 : $docCode.hashCode());
        return result;
    }

    @Override
    public String toString() {
        return "DocScheduleVoReq(organCode=" + this.getOrganCode() + ", docCode=" + this.getDocCode() + ")";
    }
}
