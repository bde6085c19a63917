/*
 * Holds the inputs for a person basic information query: a few fields marked required, plus
 * optional ones the notes tie to a third party. Accessors are hand-written and store values as
 * given, so rules from the notes, such as hiType versus admReasonDr, are left to callers. Without
 * an equals override, two requests with equal fields still compare unequal.
 */
package com.tormeria.wisdommedical.pojo.medicalInsurance.req;

import io.swagger.annotations.ApiModelProperty;

/**
 * @Description 人员基本信息查询请求实体
 */
public class PersonBasicInfoReq {
    /**
     * 收费员ID
     */
    @ApiModelProperty(value = "收费员ID", required = true, notes = "")
    private String userId;
    /**
     * 费别ID
     */
    @ApiModelProperty(value = "费别ID", required = true, notes = "")
    private String admReasonDr;
    /**
     * 院区ID
     */
    @ApiModelProperty(value = "院区ID", required = true, notes = "")
    private String hospId;
    /**
     * 医保类型
     */
    @ApiModelProperty(value = "医保类型", required = false, notes = "与费别ID不能同时为空")
    private String hiType;
    /**
     * 参保地区划
     */
    @ApiModelProperty(value = "参保地区划", required = false, notes = "第三方")
    private String insuplcadmdvs;
    /**
     * 证件类型
     */
    @ApiModelProperty(value = "证件类型", required = false, notes = "第三方，见字典")
    private String psnCardType;
    /**
     * 证件号码
     */
    @ApiModelProperty(value = "证件号码", required = false, notes = "第三方")
    private String cardNo;
    /**
     * 就诊凭证类型
     */
    @ApiModelProperty(value = "就诊凭证类型", required = false, notes = "第三方，见字典")
    private String certType;
    /**
     * 就诊凭证编号
     */
    @ApiModelProperty(value = "就诊凭证编号", required = false, notes = "第三方")
    private String certNo;
    /**
     * 卡识别码
     */
    @ApiModelProperty(value = "卡识别码", required = false, notes = "第三方，就诊凭证类型为“03”时卡识别码必填")
    private String cardSn;
    /**
     * 渠道号
     */
    @ApiModelProperty(value = "渠道号", required = false, notes = "第三方，见字典")
    private String chnlNo;
    /**
     * 经办人类别
     */
    @ApiModelProperty(value = "经办人类别", required = false, notes = "第三方，见字典")
    private String optertype;
    /**
     * 部门性质
     */
    @ApiModelProperty(value = "部门性质", required = false, notes = "第三方，见字典")
    private String sgnType;
    /**
     * IP地址
     */
    @ApiModelProperty(value = "IP地址", required = false, notes = "第三方")
    private String ip;
    /**
     * MAC地址
     */
    @ApiModelProperty(value = "MAC地址", required = false, notes = "第三方")
    private String mac;
    /**
     * 人员姓名
     */
    @ApiModelProperty(value = "人员姓名", required = false, notes = "第三方")
    private String psnName;

    /**
     * Each getter and setter pair reads or writes one field directly; a setter keeps null or empty
     * values as they are.
     */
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

    /**
     * Per the notes, hiType and admReasonDr must not both be empty, yet nothing in this class
     * checks it, so whoever builds the request has to.
     */
    public String getHiType() {
        return hiType;
    }

    public void setHiType(String hiType) {
        this.hiType = hiType;
    }

    /**
     * The bean property here is insuplcadmdvs, all lower case, while OutpatientPreRegistratReqVo
     * names its field insuplcAdmdvs, so copying between the two by property name leaves this value
     * unset.
     */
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

    /**
     * When certType is "03" the notes make cardSn mandatory; setting one does not set or check the
     * other.
     */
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

    /**
     * optertype and sgnType share their names with the fields of
     * OutpatientRegistratConfirmatReqVo, so matching by property name carries them across.
     */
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

    /**
     * ip and mac are the same third-party fields the registration requests carry, each kept as
     * free text.
     */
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
     * Lists all sixteen fields in declaration order; a null field prints as the quoted text null,
     * so a request with only userId "u1" set yields userId='u1', admReasonDr='null' and so on,
     * which reads the same as the literal string null.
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
