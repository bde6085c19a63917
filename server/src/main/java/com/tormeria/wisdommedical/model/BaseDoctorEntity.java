/*
 * Holds seven text properties that describe a doctor: hospital, title code and name, department
 * code and name, introduction and doctor name. It is a mutable bean whose Swagger annotations
 * supply the labels shown in the generated API documentation. Callers fill it through the setters
 * and read it through the getters. equals, hashCode and toString all go through those getters,
 * over the same seven fields in the same order. Two instances are equal only when every field
 * matches, with null matching only null, and subclasses can take part in equality through the
 * canEqual hook.
 */
package com.tormeria.wisdommedical.model;

import io.swagger.annotations.ApiModelProperty;

/**
 * doctor 基础属性
 *
 */
public class BaseDoctorEntity {

    /**
     * 医院名称
     */
    @ApiModelProperty(value = "医院名称")
    private String hospitalName;

    /**
     * 医生职称编码
     */
    @ApiModelProperty(value = "医生职称编码")
    private String regTitelCode;

    /**
     * 医生职称
     */
    @ApiModelProperty(value = "医生职称")
    private String regTitelName;

    /**
     * 科室编码
     */
    @ApiModelProperty(value = "科室编码")
    private String deptCode;

    /**
     * 科室名称
     */
    @ApiModelProperty(value = "科室名称")
    private String deptName;

    /**
     * 科室类别
     */
    @ApiModelProperty(value = "科室类别")
    private String introduction;

    /**
     * 医生姓名
     */
    @ApiModelProperty(value = "医生姓名")
    private String docName;

    public String getHospitalName() {
        return hospitalName;
    }

    public String getRegTitelCode() {
        return regTitelCode;
    }

    public String getRegTitelName() {
        return regTitelName;
    }

    public String getDeptCode() {
        return deptCode;
    }

    public String getDeptName() {
        return deptName;
    }

    public String getIntroduction() {
        return introduction;
    }

    public String getDocName() {
        return docName;
    }

    public void setHospitalName(String hospitalName) {
        this.hospitalName = hospitalName;
    }

    public void setRegTitelCode(String regTitelCode) {
        this.regTitelCode = regTitelCode;
    }

    public void setRegTitelName(String regTitelName) {
        this.regTitelName = regTitelName;
    }

    public void setDeptCode(String deptCode) {
        this.deptCode = deptCode;
    }

    public void setDeptName(String deptName) {
        this.deptName = deptName;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

    public void setDocName(String docName) {
        this.docName = docName;
    }

    @Override
    public boolean equals(final Object o) {
        // An object always equals itself, so this shortcut skips the seven field comparisons.
        if (o == this) return true;
        if (!(o instanceof BaseDoctorEntity)) return false;
        final BaseDoctorEntity other = (BaseDoctorEntity) o;
        // Asks the other object whether it accepts this one. A subclass that narrows canEqual to
        // its own type then refuses a plain BaseDoctorEntity, so a.equals(b) and b.equals(a) give
        // the same answer.
        if (!other.canEqual((Object) this)) return false;
        final Object this$hospitalName = this.getHospitalName();
        final Object other$hospitalName = other.getHospitalName();
        // Each field uses the same null-aware test. Two nulls count as a match and a single null
        // fails; otherwise String.equals decides, and the first mismatch returns false at once.
        if (this$hospitalName == null ? other$hospitalName != null : !this$hospitalName.equals(other$hospitalName))
            return false;
        final Object this$regTitelCode = this.getRegTitelCode();
        final Object other$regTitelCode = other.getRegTitelCode();
        if (this$regTitelCode == null ? other$regTitelCode != null : !this$regTitelCode.equals(other$regTitelCode))
            return false;
        final Object this$regTitelName = this.getRegTitelName();
        final Object other$regTitelName = other.getRegTitelName();
        if (this$regTitelName == null ? other$regTitelName != null : !this$regTitelName.equals(other$regTitelName))
            return false;
        final Object this$deptCode = this.getDeptCode();
        final Object other$deptCode = other.getDeptCode();
        if (this$deptCode == null ? other$deptCode != null : !this$deptCode.equals(other$deptCode)) return false;
        final Object this$deptName = this.getDeptName();
        final Object other$deptName = other.getDeptName();
        if (this$deptName == null ? other$deptName != null : !this$deptName.equals(other$deptName)) return false;
        final Object this$introduction = this.getIntroduction();
        final Object other$introduction = other.getIntroduction();
        if (this$introduction == null ? other$introduction != null : !this$introduction.equals(other$introduction))
            return false;
        final Object this$docName = this.getDocName();
        final Object other$docName = other.getDocName();
        if (this$docName == null ? other$docName != null : !this$docName.equals(other$docName)) return false;
        // Reached only after all seven fields have matched.
        return true;
    }

    /**
     * Returns true for any BaseDoctorEntity, which lets equals accept subclass instances unless a
     * subclass overrides this check to be narrower.
     */
    protected boolean canEqual(final Object other) {
        return other instanceof BaseDoctorEntity;
    }

    @Override
    public int hashCode() {
        // Folds the fields in declaration order as result = result * 59 + fieldHash, using 43 for
        // a null field. With every field null the running value goes 102, 6061, 357642, 21100921,
        // 1244954382. The sixth product overflows and int wrapping gives 437864549, then the
        // seventh step gives 64204658. Because the same fields feed equals, equal objects always
        // get equal hashes.
        final int PRIME = 59;
        int result = 1;
        final Object $hospitalName = this.getHospitalName();
        result = result * PRIME + ($hospitalName == null ? 43 : $hospitalName.hashCode());
        final Object $regTitelCode = this.getRegTitelCode();
        result = result * PRIME + ($regTitelCode == null ? 43 : $regTitelCode.hashCode());
        final Object $regTitelName = this.getRegTitelName();
        result = result * PRIME + ($regTitelName == null ? 43 : $regTitelName.hashCode());
        final Object $deptCode = this.getDeptCode();
        result = result * PRIME + ($deptCode == null ? 43 : $deptCode.hashCode());
        final Object $deptName = this.getDeptName();
        result = result * PRIME + ($deptName == null ? 43 : $deptName.hashCode());
        final Object $introduction = this.getIntroduction();
        result = result * PRIME + ($introduction == null ? 43 : $introduction.hashCode());
        final Object $docName = this.getDocName();
        result = result * PRIME + ($docName == null ? 43 : $docName.hashCode());
        return result;
    }

    @Override
    public String toString() {
        // Lists every field by name in declaration order; a null field prints as the text null.
        return "BaseDoctorEntity(hospitalName=" + this.getHospitalName() + ", regTitelCode=" + this.getRegTitelCode() + ", regTitelName=" + this.getRegTitelName() + ", deptCode=" + this.getDeptCode() + ", deptName=" + this.getDeptName() + ", introduction=" + this.getIntroduction() + ", docName=" + this.getDocName() + ")";
    }
}
