/*
 * Maps an XML document whose root element is Response onto five string fields with JAXB, binding
 * directly to the fields rather than through the accessors. Unmarshalling fills each field from
 * the element named in its XmlElement annotation, and an element missing from the XML leaves its
 * field null. The hand-written equals, hashCode and toString then treat the five fields in one
 * fixed order, resultCode, admReason, handle, userID, expString, and allow null in each.
 */
package com.tormeria.wisdommedical.pojo.medicalInsurance.res;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * @Description 医保请求返回的信息实体类
 */
@XmlRootElement(name = "Response")
@XmlAccessorType(XmlAccessType.FIELD)
public class MedicalInsurInfoResVo {
    /**
     * Element names are matched case-sensitively, so a ResultCode element binds here while a
     * resultCode element would not.
     */
    @XmlElement(name = "ResultCode")
    private String resultCode;
    @XmlElement(name = "AdmReason")
    private String admReason;
    @XmlElement(name = "Handle")
    private String handle;
    @XmlElement(name = "UserID")
    private String userID;
    @XmlElement(name = "ExpString")
    private String expString;

    public String getResultCode() {
        return resultCode;
    }

    public String getAdmReason() {
        return admReason;
    }

    public String getHandle() {
        return handle;
    }

    public String getUserID() {
        return userID;
    }

    public String getExpString() {
        return expString;
    }

    public void setResultCode(String resultCode) {
        this.resultCode = resultCode;
    }

    public void setAdmReason(String admReason) {
        this.admReason = admReason;
    }

    public void setHandle(String handle) {
        this.handle = handle;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public void setExpString(String expString) {
        this.expString = expString;
    }

    /**
     * Two block styles appear. Labelled blocks break on a match and fall through to return false,
     * and plain if chains return false on a mismatch. Both accept a pair only when both values are
     * null or String.equals holds. Example: resultCode "0" against "0" passes, while null against
     * "0" returns false at once and the remaining fields are not examined.
     */
    @Override
    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        } else if (!(o instanceof MedicalInsurInfoResVo)) {
            return false;
        } else {
            MedicalInsurInfoResVo other = (MedicalInsurInfoResVo)o;
            // Asking the other object's canEqual lets a subclass that narrows canEqual refuse
            // equality with a plain instance from either side.
            if (!other.canEqual(this)) {
                return false;
            } else {
                label59: {
                    Object this$resultCode = this.getResultCode();
                    Object other$resultCode = other.getResultCode();
                    if (this$resultCode == null) {
                        if (other$resultCode == null) {
                            break label59;
                        }
                    } else if (this$resultCode.equals(other$resultCode)) {
                        break label59;
                    }

                    return false;
                }

                Object this$admReason = this.getAdmReason();
                Object other$admReason = other.getAdmReason();
                if (this$admReason == null) {
                    if (other$admReason != null) {
                        return false;
                    }
                } else if (!this$admReason.equals(other$admReason)) {
                    return false;
                }

                label45: {
                    Object this$handle = this.getHandle();
                    Object other$handle = other.getHandle();
                    if (this$handle == null) {
                        if (other$handle == null) {
                            break label45;
                        }
                    } else if (this$handle.equals(other$handle)) {
                        break label45;
                    }

                    return false;
                }

                label38: {
                    Object this$UserID = this.getUserID();
                    Object other$UserID = other.getUserID();
                    if (this$UserID == null) {
                        if (other$UserID == null) {
                            break label38;
                        }
                    } else if (this$UserID.equals(other$UserID)) {
                        break label38;
                    }

                    return false;
                }

                Object this$expString = this.getExpString();
                Object other$expString = other.getExpString();
                if (this$expString == null) {
                    if (other$expString != null) {
                        return false;
                    }
                } else if (!this$expString.equals(other$expString)) {
                    return false;
                }

                return true;
            }
        }
    }

    protected boolean canEqual(final Object other) {
        return other instanceof MedicalInsurInfoResVo;
    }

    /**
     * Folds the fields in equals order with multiplier 59 and 43 for null. With all five fields
     * null the steps give 102, 6061, 357642, 21100921 and finally 1244954382. With real strings
     * the arithmetic wraps silently on int overflow.
     */
    @Override
    public int hashCode() {
        int PRIME = 59;
        int result = 1;
        Object $resultCode = this.getResultCode();
        result = result * 59 + ($resultCode == null ? 43 : $resultCode.hashCode());
        Object $admReason = this.getAdmReason();
        result = result * 59 + ($admReason == null ? 43 : $admReason.hashCode());
        Object $handle = this.getHandle();
        result = result * 59 + ($handle == null ? 43 : $handle.hashCode());
        Object $UserID = this.getUserID();
        result = result * 59 + ($UserID == null ? 43 : $UserID.hashCode());
        Object $expString = this.getExpString();
        result = result * 59 + ($expString == null ? 43 : $expString.hashCode());
        return result;
    }

    /**
     * Labels use the Java field names such as userID rather than the XML element names such as
     * UserID, and null fields print as null.
     */
    @Override
    public String toString() {
        return "MedicalInsurInfoResVo(resultCode=" + this.getResultCode() + ", admReason=" + this.getAdmReason() + ", handle="
                + this.getHandle() + ", userID=" + this.getUserID() + ", expString=" + this.getExpString() + ")";
    }
}
