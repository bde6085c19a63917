/*
 * Groups four strings that locate a doctor: hospital ID and hospital name, department code and
 * doctor code. It is a mutable bean: setters fill it and getters read it. equals, hashCode and
 * toString go through those getters over all four fields in declared order, so two instances are
 * equal only when all four strings match.
 */
package com.tormeria.wisdommedical.pojo.bdqueryvo;

public class DoctorNumberSourceReqVo {

    //医院ID
    private String hospitalID;

    //医院名称
    private String hospitalName;

    //部门编码
    private String departmentCode;

    //医生编码
    private String doctorCode;

    public String getHospitalID() {
        return hospitalID;
    }

    public String getHospitalName() {
        return hospitalName;
    }

    public String getDepartmentCode() {
        return departmentCode;
    }

    public String getDoctorCode() {
        return doctorCode;
    }

    public void setHospitalID(String hospitalID) {
        this.hospitalID = hospitalID;
    }

    public void setHospitalName(String hospitalName) {
        this.hospitalName = hospitalName;
    }

    public void setDepartmentCode(String departmentCode) {
        this.departmentCode = departmentCode;
    }

    public void setDoctorCode(String doctorCode) {
        this.doctorCode = doctorCode;
    }

    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof DoctorNumberSourceReqVo)) return false;
        final DoctorNumberSourceReqVo other = (DoctorNumberSourceReqVo) o;
        // Lets a subclass that overrides canEqual refuse the comparison, keeping a.equals(b) and
        // b.equals(a) in agreement.
        if (!other.canEqual((Object) this)) return false;
        final Object this$hospitalID = this.getHospitalID();
        final Object other$hospitalID = other.getHospitalID();
        // The hospital ID and the hospital name are compared separately. Two instances with the
        // same ID but differently written names are therefore not equal.
        if (this$hospitalID == null ? other$hospitalID != null : !this$hospitalID.equals(other$hospitalID))
            return false;
        final Object this$hospitalName = this.getHospitalName();
        final Object other$hospitalName = other.getHospitalName();
        if (this$hospitalName == null ? other$hospitalName != null : !this$hospitalName.equals(other$hospitalName))
            return false;
        final Object this$departmentCode = this.getDepartmentCode();
        final Object other$departmentCode = other.getDepartmentCode();
        if (this$departmentCode == null ? other$departmentCode != null : !this$departmentCode.equals(other$departmentCode))
            return false;
        final Object this$doctorCode = this.getDoctorCode();
        final Object other$doctorCode = other.getDoctorCode();
        if (this$doctorCode == null ? other$doctorCode != null : !this$doctorCode.equals(other$doctorCode))
            return false;
        // Reached only when all four fields match, with null matching only null.
        return true;
    }

    protected boolean canEqual(final Object other) {
        return other instanceof DoctorNumberSourceReqVo;
    }

    @Override
    public int hashCode() {
        // Four rounds of result * 59 + fieldHash, with 43 for a null field. With all fields null
        // the values run 102, 6061, 357642, 21100921, which stays inside int range.
        final int PRIME = 59;
        int result = 1;
        final Object $hospitalID = this.getHospitalID();
        result = result * PRIME + ($hospitalID == null ? 43 : $hospitalID.hashCode());
        final Object $hospitalName = this.getHospitalName();
        result = result * PRIME + ($hospitalName == null ? 43 : $hospitalName.hashCode());
        final Object $departmentCode = this.getDepartmentCode();
        result = result * PRIME + ($departmentCode == null ? 43 : $departmentCode.hashCode());
        final Object $doctorCode = this.getDoctorCode();
        result = result * PRIME + ($doctorCode == null ? 43 : $doctorCode.hashCode());
        return result;
    }

    @Override
    public String toString() {
        // Names each of the four fields in declared order; a null field prints as null.
        return "DoctorNumberSourceReqVo(hospitalID=" + this.getHospitalID() + ", hospitalName=" + this.getHospitalName() + ", departmentCode=" + this.getDepartmentCode() + ", doctorCode=" + this.getDoctorCode() + ")";
    }


}
