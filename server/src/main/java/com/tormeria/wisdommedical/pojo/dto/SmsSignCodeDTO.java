/*
 * Holds a doctor code and a patient code as strings, documented for Swagger, and gives the pair
 * value semantics. GetSmsClientCodeDTO embeds it and relies on its equals, hashCode and toString
 * for its own. Changes here therefore alter how that class compares, hashes and prints.
 */
package com.tormeria.wisdommedical.pojo.dto;

import io.swagger.annotations.ApiModelProperty;

public class SmsSignCodeDTO {
    /**
     * 医生编码
     */
    @ApiModelProperty("医生编码")
    private String doctorCode;
    /**
     * 病人编码
     */
    @ApiModelProperty("病人编码")
    private String patientCode;
    public SmsSignCodeDTO() {
    }


    public String getDoctorCode() {
        return this.doctorCode;
    }

    public String getPatientCode() {
        return this.patientCode;
    }

    public void setDoctorCode(final String doctorCode) {
        this.doctorCode = doctorCode;
    }

    public void setPatientCode(final String patientCode) {
        this.patientCode = patientCode;
    }

    /**
     * Two instances are equal only when both doctorCode and patientCode match, with null matching
     * only null. The doctor code is checked first, and a mismatch there returns without looking at
     * the patient code.
     */
    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        } else if (!(o instanceof SmsSignCodeDTO)) {
            return false;
        } else {
            SmsSignCodeDTO other = (SmsSignCodeDTO)o;
            if (!other.canEqual(this)) {
                return false;
            } else {
                Object this$doctorCode = this.getDoctorCode();
                Object other$doctorCode = other.getDoctorCode();
                if (this$doctorCode == null) {
                    if (other$doctorCode != null) {
                        return false;
                    }
                } else if (!this$doctorCode.equals(other$doctorCode)) {
                    return false;
                }

                Object this$patientCode = this.getPatientCode();
                Object other$patientCode = other.getPatientCode();
                if (this$patientCode == null) {
                    if (other$patientCode != null) {
                        return false;
                    }
                } else if (!this$patientCode.equals(other$patientCode)) {
                    return false;
                }

                return true;
            }
        }
    }

    protected boolean canEqual(final Object other) {
        return other instanceof SmsSignCodeDTO;
    }

    /**
     * Combines the two codes as (1*59 + h(doctorCode))*59 + h(patientCode), with h of null taken
     * as 43; two nulls give 102*59+43 = 6061. Swapping the two codes usually changes the hash,
     * because the first term is multiplied by 59.
     */
    public int hashCode() {
        int PRIME = 59;
        int result = 1;
        Object $doctorCode = this.getDoctorCode();
        result = result * 59 + ($doctorCode == null ? 43 : $doctorCode.hashCode());
        Object $patientCode = this.getPatientCode();
        result = result * 59 + ($patientCode == null ? 43 : $patientCode.hashCode());
        return result;
    }

    public String toString() {
        return "SmsSignCodeDTO(doctorCode=" + this.getDoctorCode() + ", patientCode=" + this.getPatientCode() + ")";
    }
}
