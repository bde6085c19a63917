/*
 * Holds the inputs for a personal basic-information lookup as a mutable bean. There are three
 * internal identifiers (cashier user, fee category, hospital campus) and an insurance type. The
 * rest are fields marked third-party that describe the insured person's region, ID document, visit
 * credential, channel, operator and client machine. All sixteen fields are Strings with plain
 * getters and setters, and no setter checks its value, so the pairing rules in the annotations
 * fall to whoever fills the object.
 */
package com.tormeria.wisdommedical.pojo.medicalInsurance.res;

import io.swagger.annotations.ApiModelProperty;

/**
 * 人员基本信息查询
 *
 */

public class PersonBasicInfoRes {
    /**
     * The required flags only feed the generated Swagger API documentation; this class never
     * rejects a null userId, admReasonDr or hospId.
     */
    @ApiModelProperty(value = "收费员ID",required = true,notes = "")
    private String userId;
    @ApiModelProperty(value = "费别ID",required = true,notes = "")
    private String admReasonDr;
    @ApiModelProperty(value = "院区ID",required = true,notes = "")
    private  String hospId;
    /**
     * The note says hiType and admReasonDr may not both be empty, but nothing here checks that; an
     * object with both null still builds and prints.
     */
    @ApiModelProperty(value = "医保类型",required = false,notes = "与费别ID不能同时为空")
    private String hiType;

    /**
     * From here on each field is marked third-party. Code fields such as psnCardType, certType,
     * chnlNo, optertype and sgnType take values from the dictionary their notes refer to.
     */
    @ApiModelProperty(value = "参保地区划",required = false,notes = "第三方")
    private String insuplcadmdvs;
    @ApiModelProperty(value = "证件类型",required = false,notes = "第三方，见字典")
    private String psnCardType;
    @ApiModelProperty(value = "证件号码",required = false,notes = "第三方")
    private String cardNo;
    @ApiModelProperty(value = "就诊凭证类型",required = false,notes = "第三方，见字典")
    private String certType;
    @ApiModelProperty(value = "就诊凭证编号",required = false,notes = "第三方")
    private  String certNo;
    /**
     * cardSn becomes mandatory only when certType is "03". setCertType and setCardSn act
     * independently, so a caller must set both together.
     */
    @ApiModelProperty(value = "卡识别码",required = false,notes = "第三方，就诊凭证类型为“03”时卡识别码必填")
    private String cardSn;
    @ApiModelProperty(value = "渠道号",required = false,notes = "第三方，见字典")
    private String chnlNo;
    @ApiModelProperty(value = "经办人类别",required = false,notes = "第三方，见字典")
    private  String optertype;
    @ApiModelProperty(value = "部门性质",required = false,notes = "第三方，见字典")
    private String sgnType;
    /**
     * ip and mac are stored as given, with no format check on either address string.
     */
    @ApiModelProperty(value = "IP地址",required = false,notes = "第三方")
    private String ip;
    @ApiModelProperty(value = "MAC地址",required = false,notes = "第三方")
    private String mac;
    @ApiModelProperty(value = "人员姓名",required = false,notes = "第三方")
    private String psnName;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getAdmReasonDr() {
        return admReasonDr;
    }

    public void setAdmReasonDr(String admReasonDr) {
        this.admReasonDr = admReasonDr;
    }

    public String getHospId() {
        return hospId;
    }

    public void setHospId(String hospId) {
        this.hospId = hospId;
    }

    public String getHiType() {
        return hiType;
    }

    public void setHiType(String hiType) {
        this.hiType = hiType;
    }

    public String getInsuplcadmdvs() {
        return insuplcadmdvs;
    }

    public void setInsuplcadmdvs(String insuplcadmdvs) {
        this.insuplcadmdvs = insuplcadmdvs;
    }

    public String getPsnCardType() {
        return psnCardType;
    }

    public void setPsnCardType(String psnCardType) {
        this.psnCardType = psnCardType;
    }

    public String getCardNo() {
        return cardNo;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public String getCertType() {
        return certType;
    }

    public void setCertType(String certType) {
        this.certType = certType;
    }

    public String getCertNo() {
        return certNo;
    }

    public void setCertNo(String certNo) {
        this.certNo = certNo;
    }

    public String getCardSn() {
        return cardSn;
    }

    public void setCardSn(String cardSn) {
        this.cardSn = cardSn;
    }

    public String getChnlNo() {
        return chnlNo;
    }

    public void setChnlNo(String chnlNo) {
        this.chnlNo = chnlNo;
    }

    public String getOptertype() {
        return optertype;
    }

    public void setOptertype(String optertype) {
        this.optertype = optertype;
    }

    public String getSgnType() {
        return sgnType;
    }

    public void setSgnType(String sgnType) {
        this.sgnType = sgnType;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getPsnName() {
        return psnName;
    }

    public void setPsnName(String psnName) {
        this.psnName = psnName;
    }

    /**
     * Joins every field by string concatenation, so a null shows as the text null inside quotes,
     * for example userId='null', and cardNo and certNo appear exactly as stored. The output starts
     * with the literal label PersonBasicInfoReq, so log searches must use that text rather than
     * the class name.
     */
    @Override
    public String toString() {
        return "PersonBasicInfoReq{" +
                "userId='" + userId + '\'' +
                ", admReasonDr='" + admReasonDr + '\'' +
                ", hospId='" + hospId + '\'' +
                ", hiType='" + hiType + '\'' +
                ", insuplcadmdvs='" + insuplcadmdvs + '\'' +
                ", psnCardType='" + psnCardType + '\'' +
                ", cardNo='" + cardNo + '\'' +
                ", certType='" + certType + '\'' +
                ", certNo='" + certNo + '\'' +
                ", cardSn='" + cardSn + '\'' +
                ", chnlNo='" + chnlNo + '\'' +
                ", optertype='" + optertype + '\'' +
                ", sgnType='" + sgnType + '\'' +
                ", ip='" + ip + '\'' +
                ", mac='" + mac + '\'' +
                ", psnName='" + psnName + '\'' +
                '}';
    }
}
