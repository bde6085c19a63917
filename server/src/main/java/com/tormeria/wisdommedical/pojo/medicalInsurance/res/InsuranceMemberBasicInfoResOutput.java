/*
 * Holds one member lookup result in three parts: a BaseInfo record of personal fields, a list of
 * plain strings, and a list of InsuranceInfo records made only of string fields. The outer class
 * is a mutable bean whose setters store the given references directly, and whose equals, hashCode
 * and toString walk the three fields in the order baseinfo, idetinfo, insuinfo. Neither nested
 * class overrides equals or hashCode, so the outer equality reaches them through Object.equals,
 * which compares identity. Swagger annotations describe every field for API documentation, and
 * nothing in these classes enforces their required flags.
 */
package com.tormeria.wisdommedical.pojo.medicalInsurance.res;

import io.swagger.annotations.ApiModelProperty;

import java.util.List;

public class InsuranceMemberBasicInfoResOutput {
    /**
     * required = true is documentation metadata only: the field starts null and no code in this
     * class rejects a null value.
     */
    @ApiModelProperty(value = "基本信息", name = "baseinfo", required = true,notes = "个人基础信息")
    private BaseInfo baseinfo;
    /**
     * This is the only outer field marked required = false, and its elements are held as plain
     * strings rather than a nested record type.
     */
    @ApiModelProperty(value = "身份识别信息列表", name = "idetinfo", required = false,notes = "身份详细识别信息")
    private List<String> idetinfo;
    @ApiModelProperty(value = "保险信息列表", name = "insuinfo", required = true,notes = "个人参保信息列表")
    private List<InsuranceInfo> insuinfo;

    public BaseInfo getBaseinfo() {
        return baseinfo;
    }

    public List<String> getIdetinfo() {
        return idetinfo;
    }

    public List<InsuranceInfo> getInsuinfo() {
        return insuinfo;
    }

    public void setBaseinfo(BaseInfo baseinfo) {
        this.baseinfo = baseinfo;
    }

    public void setIdetinfo(List<String> idetinfo) {
        this.idetinfo = idetinfo;
    }

    public void setInsuinfo(List<InsuranceInfo> insuinfo) {
        this.insuinfo = insuinfo;
    }

    /**
     * Each labelled block breaks out when the field pair matches (both null, or equals returns
     * true) and otherwise falls through to return false, so the first differing field ends the
     * comparison. Calling canEqual on the other object lets a subclass that overrides canEqual
     * refuse equality from either side, which keeps the relation symmetric.
     */
    @Override
    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        } else if (!(o instanceof InsuranceMemberBasicInfoResOutput)) {
            return false;
        } else {
            InsuranceMemberBasicInfoResOutput other = (InsuranceMemberBasicInfoResOutput)o;
            if (!other.canEqual(this)) {
                return false;
            } else {
                // baseinfo is compared with the equals that BaseInfo inherits, which compares
                // identity: two outputs holding distinct BaseInfo objects with identical field
                // values are not equal.
                label47: {
                    Object this$baseinfo = this.getBaseinfo();
                    Object other$baseinfo = other.getBaseinfo();
                    if (this$baseinfo == null) {
                        if (other$baseinfo == null) {
                            break label47;
                        }
                    } else if (this$baseinfo.equals(other$baseinfo)) {
                        break label47;
                    }

                    return false;
                }

                label41: {
                    Object this$idetinfo = this.getIdetinfo();
                    Object other$idetinfo = other.getIdetinfo();
                    if (this$idetinfo == null) {
                        if (other$idetinfo == null) {
                            break label41;
                        }
                    } else if (this$idetinfo.equals(other$idetinfo)) {
                        break label41;
                    }

                    return false;
                }


                // List equality compares elements with their equals, which InsuranceInfo does not
                // override, so two lists of separately built records with the same contents
                // compare unequal.
                label34: {
                    Object this$insuinfo = this.getInsuinfo();
                    Object other$insuinfo = other.getInsuinfo();
                    if (this$insuinfo == null) {
                        if (other$insuinfo == null) {
                            break label34;
                        }
                    } else if (this$insuinfo.equals(other$insuinfo)) {
                        break label34;
                    }

                    return false;
                }

                return true;
            }
        }
    }

    protected boolean canEqual(final Object other) {
        return other instanceof InsuranceMemberBasicInfoResOutput;
    }

    /**
     * Folds the three fields in equals order with multiplier 59, using 43 for a null field; with
     * all three null the result is ((1*59+43)*59+43)*59+43 = 357642. Because the nested types keep
     * Object.hashCode, the hash follows object identity for them, in line with the equals above,
     * and int overflow wraps silently.
     */
    @Override
    public int hashCode() {
        int PRIME = 59;
        int result = 1;
        Object $baseinfo = this.getBaseinfo();
        result = result * 59 + ($baseinfo == null ? 43 : $baseinfo.hashCode());
        Object $idetinfo = this.getIdetinfo();
        result = result * 59 + ($idetinfo == null ? 43 : $idetinfo.hashCode());

        final Object $insuinfo = this.getInsuinfo();
        result = result * 59 + ($insuinfo == null ? 43 : $insuinfo.hashCode());
        return result;
    }

    /**
     * The concatenation calls the nested toString methods, so the result includes every BaseInfo
     * and InsuranceInfo field, and a null field prints as the text null.
     */
    public String toString() {
        return "InsuranceMemberBasicInfoResOutput(baseinfo=" + this.getBaseinfo() + ", idetinfo=" + this.getIdetinfo()  + ", insuinfo=" + this.getInsuinfo() + ")";
    }

    /**
     * One element of insuinfo: nine string fields with direct getters and setters, no validation,
     * and no equals or hashCode of its own.
     */
    public static class InsuranceInfo {
        /**
         * The value is kept as text and no numeric parsing happens here. The annotation name
         * matches the field name, while later fields give snake_case names such as cvlserv_flag
         * for cvlservFlag.
         */
        @ApiModelProperty(value = "账户余额", name = "balc", required = true,notes = "保险账户余额")
        private String balc;
        @ApiModelProperty(value = "增值服务标志", name = "cvlserv_flag", required = true,notes = "增值服务状态标记")
        private String cvlservFlag;
        @ApiModelProperty(value = "单位名称", name = "emp_name", required = true,notes = "参保单位名称")
        private String empName;
        @ApiModelProperty(value = "参保地行政区划代码", name = "insuplc_admdvs", required = true,notes = "参保地区域代码")
        private String insuplcAdmdvs;
        @ApiModelProperty(value = "险种类型代码", name = "insutype", required = true,notes = "保险种类代码")
        private String insutype;
        /**
         * This is the only field in this class marked required = false; like the other date fields
         * it is a String with no format enforced here.
         */
        @ApiModelProperty(value = "暂停参保日期", name = "paus_insu_date", required = false,notes = "暂停参保的日期")
        private String pausInsuDate;
        @ApiModelProperty(value = "参保开始日期", name = "psn_insu_date", required = true,notes = "个人参保起始日期")
        private String psnInsuDate;
        @ApiModelProperty(value = "参保状态代码", name = "psn_insu_stas", required = true,notes = "个人参保状态")
        private String psnInsuStas;
        @ApiModelProperty(value = "人员类别代码", name = "psn_type", required = true,notes = "人员分类代码")
        private String psnType;

        public String getBalc() {
            return balc;
        }

        public void setBalc(String balc) {
            this.balc = balc;
        }

        public String getCvlservFlag() {
            return cvlservFlag;
        }

        public void setCvlservFlag(String cvlservFlag) {
            this.cvlservFlag = cvlservFlag;
        }

        public String getEmpName() {
            return empName;
        }

        public void setEmpName(String empName) {
            this.empName = empName;
        }

        public String getInsuplcAdmdvs() {
            return insuplcAdmdvs;
        }

        public void setInsuplcAdmdvs(String insuplcAdmdvs) {
            this.insuplcAdmdvs = insuplcAdmdvs;
        }

        public String getInsutype() {
            return insutype;
        }

        public void setInsutype(String insutype) {
            this.insutype = insutype;
        }

        public String getPausInsuDate() {
            return pausInsuDate;
        }

        public void setPausInsuDate(String pausInsuDate) {
            this.pausInsuDate = pausInsuDate;
        }

        public String getPsnInsuDate() {
            return psnInsuDate;
        }

        public void setPsnInsuDate(String psnInsuDate) {
            this.psnInsuDate = psnInsuDate;
        }

        public String getPsnInsuStas() {
            return psnInsuStas;
        }

        public void setPsnInsuStas(String psnInsuStas) {
            this.psnInsuStas = psnInsuStas;
        }

        public String getPsnType() {
            return psnType;
        }

        public void setPsnType(String psnType) {
            this.psnType = psnType;
        }

        /**
         * Each value is wrapped in single quotes, so a null field prints as 'null', which looks
         * the same as the four-letter string null.
         */
        @Override
        public String toString() {
            return "InsuranceInfo{" +
                    "balc='" + balc + '\'' +
                    ", cvlservFlag='" + cvlservFlag + '\'' +
                    ", empName='" + empName + '\'' +
                    ", insuplcAdmdvs='" + insuplcAdmdvs + '\'' +
                    ", insutype='" + insutype + '\'' +
                    ", pausInsuDate='" + pausInsuDate + '\'' +
                    ", psnInsuDate='" + psnInsuDate + '\'' +
                    ", psnInsuStas='" + psnInsuStas + '\'' +
                    ", psnType='" + psnType + '\'' +
                    '}';
        }
    }

    /**
     * The personal record stored in baseinfo has the same shape as InsuranceInfo: nine strings,
     * plain accessors and a toString, but no equals or hashCode.
     */
    public static class BaseInfo {
        @ApiModelProperty(value = "年龄", name = "age", required = true,notes = "个人年龄描述")
        private String age;
        @ApiModelProperty(value = "出生日期", name = "brdy", required = true,notes = "个人出生日期")
        private String brdy;
        @ApiModelProperty(value = "证件号码", name = "certno", required = true,notes = "个人证件编号")
        private String certno;
        /**
         * This is the only field in this class marked required = false.
         */
        @ApiModelProperty(value = "扩展内容", name = "exp_content", required = false,notes = "额外信息内容")
        private String expContent;
        @ApiModelProperty(value = "性别代码", name = "gend", required = true,notes = "性别标识")
        private String gend;
        @ApiModelProperty(value = "国籍代码", name = "naty", required = true,notes = "国籍代码")
        private String naty;
        @ApiModelProperty(value = "证件类型", name = "psn_cert_type", required = true,notes = "个人证件类型")
        private String psnCertType;
        @ApiModelProperty(value = "姓名", name = "psn_name", required = true,notes = "个人姓名")
        private String psnName;
        @ApiModelProperty(value = "人员编号", name = "psn_no", required = true,notes = "系统内部人员编号")
        private String psnNo;

        public String getAge() {
            return age;
        }

        public void setAge(String age) {
            this.age = age;
        }

        public String getBrdy() {
            return brdy;
        }

        public void setBrdy(String brdy) {
            this.brdy = brdy;
        }

        public String getCertno() {
            return certno;
        }

        public void setCertno(String certno) {
            this.certno = certno;
        }

        public String getExpContent() {
            return expContent;
        }

        public void setExpContent(String expContent) {
            this.expContent = expContent;
        }

        public String getGend() {
            return gend;
        }

        public void setGend(String gend) {
            this.gend = gend;
        }

        public String getNaty() {
            return naty;
        }

        public void setNaty(String naty) {
            this.naty = naty;
        }

        public String getPsnCertType() {
            return psnCertType;
        }

        public void setPsnCertType(String psnCertType) {
            this.psnCertType = psnCertType;
        }

        public String getPsnName() {
            return psnName;
        }

        public void setPsnName(String psnName) {
            this.psnName = psnName;
        }

        public String getPsnNo() {
            return psnNo;
        }

        public void setPsnNo(String psnNo) {
            this.psnNo = psnNo;
        }

        /**
         * Prints every field, including certno and psnName, so any log line built from this object
         * or from the outer toString carries them verbatim.
         */
        @Override
        public String toString() {
            return "BaseInfo{" +
                    "age='" + age + '\'' +
                    ", brdy='" + brdy + '\'' +
                    ", certno='" + certno + '\'' +
                    ", expContent='" + expContent + '\'' +
                    ", gend='" + gend + '\'' +
                    ", naty='" + naty + '\'' +
                    ", psnCertType='" + psnCertType + '\'' +
                    ", psnName='" + psnName + '\'' +
                    ", psnNo='" + psnNo + '\'' +
                    '}';
        }
    }
}
