/*
 * Holds one doctor's record from a Baidu interface or third-party SDK query, with value-based
 * equality: two records with the same field contents compare equal and hash alike. Getters come
 * from @Data, while the setters, equals, canEqual, hashCode and toString are written out here, and
 * Lombok does not generate a method that already exists. equals and hashCode read every field
 * through the getters in the same order. A field added to the class must therefore be added to
 * both, and to toString, so that equal objects keep equal hashes.
 */
package com.tormeria.wisdommedical.pojo.bdqueryvo;

import lombok.Data;

/**
 * 百度接口 和 第三方 sdk 查询结果
 */
@Data
public class DoctorResVo {
    /**
     * 医院所在城市Code选填
     */
    private String areaCode;

    /**
     * 科室ID必填
     */
    private String departmentCode;

    /**
     * 科室名称必填
     */
    private String departmentName;

    /**
     * 医生ID必填
     */
    private String doctorCode;

    /**
     * 医生姓名必填
     */
    private String doctorName;

    /**
     * 身份证选填
     */
    private String idCardNo;

    /**
     * 头像url选填
     */
    private String headImgUrl;

    /**
     * 职称code选填
     */
    private String titleTeachCode;

    /**
     * 职称name必填
     */
    private String titleTeachName;

    /**
     * 擅长选填
     */
    private String goodat;

    /**
     * 简介选填
     */
    private String intro;

    /**
     * 是否有号0 有，1 没有
     */
    private int serviceApntStatus;

    /**
     * Setters assign the argument directly with no checks, so null or empty text is stored as
     * given even for fields marked required; equals and hashCode treat null as its own value.
     */
    public void setAreaCode(final String areaCode) {
        this.areaCode = areaCode;
    }

    public void setDepartmentCode(final String departmentCode) {
        this.departmentCode = departmentCode;
    }

    public void setDepartmentName(final String departmentName) {
        this.departmentName = departmentName;
    }

    public void setDoctorCode(final String doctorCode) {
        this.doctorCode = doctorCode;
    }

    public void setDoctorName(final String doctorName) {
        this.doctorName = doctorName;
    }

    public void setIdCardNo(final String idCardNo) {
        this.idCardNo = idCardNo;
    }

    public void setHeadImgUrl(final String headImgUrl) {
        this.headImgUrl = headImgUrl;
    }

    public void setTitleTeachCode(final String titleTeachCode) {
        this.titleTeachCode = titleTeachCode;
    }

    public void setTitleTeachName(final String titleTeachName) {
        this.titleTeachName = titleTeachName;
    }

    public void setGoodat(final String goodat) {
        this.goodat = goodat;
    }

    public void setIntro(final String intro) {
        this.intro = intro;
    }

    /**
     * Any int is accepted here, not only the two values described on the field; equals compares it
     * with != and hashCode adds it unchanged.
     */
    public void setServiceApntStatus(final int serviceApntStatus) {
        this.serviceApntStatus = serviceApntStatus;
    }

    /**
     * Returns true only when o is a DoctorResVo, o's canEqual accepts this object, and every field
     * matches. Object fields are compared null-safely and the int status by value, and the method
     * returns at the first field that differs.
     */
    @Override
    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        }
        // instanceof is false for null, so equals(null) returns false at this point without
        // touching any field.
        if (!(o instanceof DoctorResVo)) {
            return false;
        }
        final DoctorResVo other = (DoctorResVo) o;
        // The other object is asked rather than this one, so a subclass that overrides canEqual
        // can refuse to equal a plain DoctorResVo in either direction, keeping equals symmetric.
        if (!other.canEqual(this)) {
            return false;
        }
        final Object this$areaCode = this.getAreaCode();
        final Object other$areaCode = other.getAreaCode();
        // Each labelled block breaks out when both values are null or this value equals the other.
        // Falling through to return false means exactly one side is null or the values differ. The
        // same pattern repeats for every object field below.
        areaCodeCheck:
        {
            if (this$areaCode == null) {
                if (other$areaCode == null) {
                    break areaCodeCheck;
                }
            } else if (this$areaCode.equals(other$areaCode)) {
                break areaCodeCheck;
            }
            return false;
        }
        final Object this$departmentCode = this.getDepartmentCode();
        final Object other$departmentCode = other.getDepartmentCode();
        departmentCodeCheck:
        {
            if (this$departmentCode == null) {
                if (other$departmentCode == null) {
                    break departmentCodeCheck;
                }
            } else if (this$departmentCode.equals(other$departmentCode)) {
                break departmentCodeCheck;
            }
            return false;
        }
        final Object this$departmentName = this.getDepartmentName();
        final Object other$departmentName = other.getDepartmentName();
        departmentNameCheck:
        {
            if (this$departmentName == null) {
                if (other$departmentName == null) {
                    break departmentNameCheck;
                }
            } else if (this$departmentName.equals(other$departmentName)) {
                break departmentNameCheck;
            }
            return false;
        }
        final Object this$doctorCode = this.getDoctorCode();
        final Object other$doctorCode = other.getDoctorCode();
        doctorCodeCheck:
        {
            if (this$doctorCode == null) {
                if (other$doctorCode == null) {
                    break doctorCodeCheck;
                }
            } else if (this$doctorCode.equals(other$doctorCode)) {
                break doctorCodeCheck;
            }
            return false;
        }
        final Object this$doctorName = this.getDoctorName();
        final Object other$doctorName = other.getDoctorName();
        doctorNameCheck:
        {
            if (this$doctorName == null) {
                if (other$doctorName == null) {
                    break doctorNameCheck;
                }
            } else if (this$doctorName.equals(other$doctorName)) {
                break doctorNameCheck;
            }
            return false;
        }
        final Object this$idCardNo = this.getIdCardNo();
        final Object other$idCardNo = other.getIdCardNo();
        idCardNoCheck:
        {
            if (this$idCardNo == null) {
                if (other$idCardNo == null) {
                    break idCardNoCheck;
                }
            } else if (this$idCardNo.equals(other$idCardNo)) {
                break idCardNoCheck;
            }
            return false;
        }
        final Object this$headImgUrl = this.getHeadImgUrl();
        final Object other$headImgUrl = other.getHeadImgUrl();
        headImgUrlCheck:
        {
            if (this$headImgUrl == null) {
                if (other$headImgUrl == null) {
                    break headImgUrlCheck;
                }
            } else if (this$headImgUrl.equals(other$headImgUrl)) {
                break headImgUrlCheck;
            }
            return false;
        }
        final Object this$titleTeachCode = this.getTitleTeachCode();
        final Object other$titleTeachCode = other.getTitleTeachCode();
        titleTeachCodeCheck:
        {
            if (this$titleTeachCode == null) {
                if (other$titleTeachCode == null) {
                    break titleTeachCodeCheck;
                }
            } else if (this$titleTeachCode.equals(other$titleTeachCode)) {
                break titleTeachCodeCheck;
            }
            return false;
        }
        final Object this$titleTeachName = this.getTitleTeachName();
        final Object other$titleTeachName = other.getTitleTeachName();
        titleTeachNameCheck:
        {
            if (this$titleTeachName == null) {
                if (other$titleTeachName == null) {
                    break titleTeachNameCheck;
                }
            } else if (this$titleTeachName.equals(other$titleTeachName)) {
                break titleTeachNameCheck;
            }
            return false;
        }
        final Object this$goodat = this.getGoodat();
        final Object other$goodat = other.getGoodat();
        goodatCheck:
        {
            if (this$goodat == null) {
                if (other$goodat == null) {
                    break goodatCheck;
                }
            } else if (this$goodat.equals(other$goodat)) {
                break goodatCheck;
            }
            return false;
        }
        final Object this$intro = this.getIntro();
        final Object other$intro = other.getIntro();
        introCheck:
        {
            if (this$intro == null) {
                if (other$intro == null) {
                    break introCheck;
                }
            } else if (this$intro.equals(other$intro)) {
                break introCheck;
            }
            return false;
        }
        // The primitive status is compared last: two records identical in all text fields but
        // holding 0 and 1 here are not equal.
        if (this.getServiceApntStatus() != other.getServiceApntStatus()) {
            return false;
        }
        return true;
    }

    /**
     * equals calls this on the other object; a subclass that adds fields should override it so
     * that mixed comparisons return false.
     */
    protected boolean canEqual(final Object other) {
        return other instanceof DoctorResVo;
    }

    /**
     * Folds the fields in the same order as equals: each step multiplies the running value by 59
     * and adds the field's hash, or 43 for null. For example, with areaCode and departmentCode
     * both null the value goes 1, 102, 6061. int overflow wraps silently, which only matters for
     * consistency with equals, and that still holds.
     */
    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final Object $areaCode = this.getAreaCode();
        result = result * 59 + (($areaCode == null) ? 43 : $areaCode.hashCode());
        final Object $departmentCode = this.getDepartmentCode();
        result = result * 59 + (($departmentCode == null) ? 43 : $departmentCode.hashCode());
        final Object $departmentName = this.getDepartmentName();
        result = result * 59 + (($departmentName == null) ? 43 : $departmentName.hashCode());
        final Object $doctorCode = this.getDoctorCode();
        result = result * 59 + (($doctorCode == null) ? 43 : $doctorCode.hashCode());
        final Object $doctorName = this.getDoctorName();
        result = result * 59 + (($doctorName == null) ? 43 : $doctorName.hashCode());
        final Object $idCardNo = this.getIdCardNo();
        result = result * 59 + (($idCardNo == null) ? 43 : $idCardNo.hashCode());
        final Object $headImgUrl = this.getHeadImgUrl();
        result = result * 59 + (($headImgUrl == null) ? 43 : $headImgUrl.hashCode());
        final Object $titleTeachCode = this.getTitleTeachCode();
        result = result * 59 + (($titleTeachCode == null) ? 43 : $titleTeachCode.hashCode());
        final Object $titleTeachName = this.getTitleTeachName();
        result = result * 59 + (($titleTeachName == null) ? 43 : $titleTeachName.hashCode());
        final Object $goodat = this.getGoodat();
        result = result * 59 + (($goodat == null) ? 43 : $goodat.hashCode());
        final Object $intro = this.getIntro();
        result = result * 59 + (($intro == null) ? 43 : $intro.hashCode());
        // The status is added as its raw int, so two records that differ only by status 0 versus 1
        // get hashes exactly one apart.
        result = result * 59 + this.getServiceApntStatus();
        return result;
    }

    @Override
    public String toString() {
        // Concatenates every field in declaration order; null values print as the text null, and
        // every field, idCardNo included, appears in full.
        return "DoctorResVo(areaCode=" + this.getAreaCode() + ", departmentCode=" + this.getDepartmentCode() + ", departmentName=" + this.getDepartmentName() + ", doctorCode=" + this.getDoctorCode() + ", doctorName=" + this.getDoctorName() + ", idCardNo=" + this.getIdCardNo() + ", headImgUrl=" + this.getHeadImgUrl() + ", titleTeachCode=" + this.getTitleTeachCode() + ", titleTeachName=" + this.getTitleTeachName() + ", goodat=" + this.getGoodat() + ", intro=" + this.getIntro() + ", serviceApntStatus=" + this.getServiceApntStatus() + ")";
    }
}
