/*
 * Carries one patient's identity and contact details as a request body: hospital code, name,
 * certificate type and number, sex, phone zone and phone number, all held as strings. The Swagger
 * annotations only document each field for the API, and nothing here checks the values. equals,
 * hashCode and toString each read all seven fields through the getters, so two requests with the
 * same field values compare equal and hash alike.
 */
package com.tormeria.wisdommedical.pojo.vo.medicalconsortium.reqvo;

import io.swagger.annotations.ApiModelProperty;

public class PatientInformationReq{

    @ApiModelProperty(value = "医院编码 12100000000000000X   示例医院的编码")
    private String hospitalCode;

    @ApiModelProperty(value = "姓名")
    private String username;

    /**
     * Holds the certificate type as a string code, "1" to "4" per the annotation. The class does
     * not check it, so any string or null is kept as given.
     */
    @ApiModelProperty(value = "证件类型：1身份证，2军官证，3护照，4港澳台身份证")
    private String certificateType;

    @ApiModelProperty(value = "证件号码")
    private String identitycard;

    /**
     * Sex is also a string code, "1" or "2" per the annotation, and is stored unchecked.
     */
    @ApiModelProperty(value = "性别：1男，2女")
    private String sex;

    /**
     * The dialing zone, such as "+86", is kept apart from the number in telecom. Neither field's
     * format is checked.
     */
    @ApiModelProperty(value = "患者电话区号 +86")
    private String mobileZone;

    @ApiModelProperty(value = "患者电话")
    private String telecom;

    public String getHospitalCode() {
        return hospitalCode;
    }

    public String getUsername() {
        return username;
    }

    public String getCertificateType() {
        return certificateType;
    }

    public String getIdentitycard() {
        return identitycard;
    }

    public String getSex() {
        return sex;
    }

    public String getMobileZone() {
        return mobileZone;
    }

    public String getTelecom() {
        return telecom;
    }

    /**
     * Setters store the argument as given, with no trimming or validation. Null is accepted, and
     * equals and hashCode later treat it as a distinct value.
     */
    public void setHospitalCode(final String hospitalCode) {
        this.hospitalCode = hospitalCode;
    }

    public void setUsername(final String username) {
        this.username = username;
    }

    public void setCertificateType(final String certificateType) {
        this.certificateType = certificateType;
    }

    public void setIdentitycard(final String identitycard) {
        this.identitycard = identitycard;
    }

    public void setSex(final String sex) {
        this.sex = sex;
    }

    public void setMobileZone(final String mobileZone) {
        this.mobileZone = mobileZone;
    }

    public void setTelecom(final String telecom) {
        this.telecom = telecom;
    }

    /**
     * Compares field by field in declaration order and stops at the first difference. A null field
     * matches only a null field, so two fresh instances with nothing set are equal.
     */
    @Override
    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof PatientInformationReq)) {
            return false;
        }
        final PatientInformationReq other = (PatientInformationReq) o;
        // Asking the other object's canEqual keeps equality symmetric if a subclass overrides
        // canEqual to refuse plain instances of this class.
        if (!other.canEqual(this)) {
            return false;
        }
        final Object this$hospitalCode = this.getHospitalCode();
        final Object other$hospitalCode = other.getHospitalCode();
        if (this$hospitalCode == null ? other$hospitalCode != null : !this$hospitalCode.equals(other$hospitalCode)) {
            return false;
        }
        final Object this$username = this.getUsername();
        final Object other$username = other.getUsername();
        if (this$username == null ? other$username != null : !this$username.equals(other$username)) {
            return false;
        }
        final Object this$certificateType = this.getCertificateType();
        final Object other$certificateType = other.getCertificateType();
        if (this$certificateType == null ? other$certificateType != null
                : !this$certificateType.equals(other$certificateType)) {
            return false;
        }
        final Object this$identitycard = this.getIdentitycard();
        final Object other$identitycard = other.getIdentitycard();
        if (this$identitycard == null ? other$identitycard != null
                : !this$identitycard.equals(other$identitycard)) {
            return false;
        }
        final Object this$sex = this.getSex();
        final Object other$sex = other.getSex();
        if (this$sex == null ? other$sex != null : !this$sex.equals(other$sex)) {
            return false;
        }
        final Object this$mobileZone = this.getMobileZone();
        final Object other$mobileZone = other.getMobileZone();
        if (this$mobileZone == null ? other$mobileZone != null : !this$mobileZone.equals(other$mobileZone)) {
            return false;
        }
        final Object this$telecom = this.getTelecom();
        final Object other$telecom = other.getTelecom();
        if (this$telecom == null ? other$telecom != null : !this$telecom.equals(other$telecom)) {
            return false;
        }
        return true;
    }

    protected boolean canEqual(final Object other) {
        return other instanceof PatientInformationReq;
    }

    /**
     * Folds each field into a running int, in the same order that equals checks them: multiply by
     * 59, then add the field's hash, or 43 for null. Overflow simply wraps. With every field null,
     * the first step gives 1*59+43 = 102 and the second gives 102*59+43 = 6061.
     */
    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final Object $hospitalCode = this.getHospitalCode();
        result = result * PRIME + ($hospitalCode == null ? 43 : $hospitalCode.hashCode());
        final Object $username = this.getUsername();
        result = result * PRIME + ($username == null ? 43 : $username.hashCode());
        final Object $certificateType = this.getCertificateType();
        result = result * PRIME + ($certificateType == null ? 43 : $certificateType.hashCode());
        final Object $identitycard = this.getIdentitycard();
        result = result * PRIME + ($identitycard == null ? 43 : $identitycard.hashCode());
        final Object $sex = this.getSex();
        result = result * PRIME + ($sex == null ? 43 : $sex.hashCode());
        final Object $mobileZone = this.getMobileZone();
        result = result * PRIME + ($mobileZone == null ? 43 : $mobileZone.hashCode());
        final Object $telecom = this.getTelecom();
        result = result * PRIME + ($telecom == null ? 43 : $telecom.hashCode());
        return result;
    }

    @Override
    public String toString() {
        // Prints every field exactly as stored, including the certificate number and phone. A null
        // field appears as the text null.
        return "PatientInformationReq(hospitalCode=" + this.getHospitalCode() + ", username=" + this.getUsername()
                + ", certificateType=" + this.getCertificateType() + ", identitycard=" + this.getIdentitycard()
                + ", sex=" + this.getSex() + ", mobileZone=" + this.getMobileZone() + ", telecom=" + this.getTelecom()
                + ")";
    }
}
