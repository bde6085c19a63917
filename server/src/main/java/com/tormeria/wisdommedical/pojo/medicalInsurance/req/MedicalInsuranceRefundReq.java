/*
 * Carries an insurance refund request: the settlement id, an app refund serial number and time,
 * two alternative authorization credentials, and operator, department, IP and MAC details that the
 * annotations tie to revoking an insurance registration check-in. Getters and setters are plain,
 * and the Swagger annotations only document the fields, so no rule stated in them is checked by
 * this class.
 */
package com.tormeria.wisdommedical.pojo.medicalInsurance.req;

import io.swagger.annotations.ApiModelProperty;

/**
 *  医保退费请求实体
 */
public class MedicalInsuranceRefundReq {

    /**
     * Optional here, unlike the order inquiry request, where the same settlement id is marked
     * required.
     */
    @ApiModelProperty(value = "医保结算表id",required = false,notes = "来源于HI6202接口的insuDivId字段")
    private String insuDivId;//医保结算表id
    /**
     * Marked required, yet the notes describe a fallback value of institution code plus
     * yyyyMMddHHmmssSSS plus a random number below 10; this class generates nothing and leaves the
     * field null unless it is set.
     */
    @ApiModelProperty(value = "应用退款流水号",required = true,notes = "不传时系统自动生成，格式为医疗机构编码+yyyyMMddHHmmssSSS+10以内随机数")
    private String appRefdSn;//应用退款流水号
    /**
     * Expected to hold the current time as a 14-character yyyyMMddHHmmss string; being a plain
     * String, its format is not checked.
     */
    @ApiModelProperty(value = "应用退费时间",required = true,notes = "格式为yyyyMMddHHmmss，使用当前时间")
    private String appRefdTime;//应用退费时间
    /**
     * ecToken and payAuthNo work as a pair: the notes require at least one of them to be
     * non-empty, although each is annotated as required on its own.
     */
    @ApiModelProperty(value = "电子凭证授权 Token",required = true,notes = "与 payAuthNo 不可同时为空")
    private String ecToken;//电子凭证授权 Token
    @ApiModelProperty(value = "支付授权码",required = true,notes = "与 ecToken 不可同时为空")
    private String payAuthNo;//支付授权码
    /**
     * optertype, sgnType, ip and mac are documented as used only when cancelling an insurance
     * registration check-in, with the first two taking third-party dictionary values.
     */
    @ApiModelProperty(value = "经办人类别",required = true,notes = "第三方，见字典(撤销医保挂号签到使用)")
    private String optertype;//经办人类别
    @ApiModelProperty(value = "部门性质",required = true,notes = "第三方，见字典(撤销医保挂号签到使用)")
    private String sgnType;//部门性质
    @ApiModelProperty(value = "IP地址",required = true,notes = "第三方(撤销医保挂号签到使用)")
    private String ip;//IP地址
    @ApiModelProperty(value = "MAC地址",required = true,notes = "第三方(撤销医保挂号签到使用)")
    private String mac;//MAC地址

    public String getInsuDivId() {
        return insuDivId;
    }

    public void setInsuDivId(String insuDivId) {
        this.insuDivId = insuDivId;
    }

    public String getAppRefdSn() {
        return appRefdSn;
    }

    public void setAppRefdSn(String appRefdSn) {
        this.appRefdSn = appRefdSn;
    }

    public String getAppRefdTime() {
        return appRefdTime;
    }

    public void setAppRefdTime(String appRefdTime) {
        this.appRefdTime = appRefdTime;
    }

    public String getEcToken() {
        return ecToken;
    }

    public void setEcToken(String ecToken) {
        this.ecToken = ecToken;
    }

    public String getPayAuthNo() {
        return payAuthNo;
    }

    public void setPayAuthNo(String payAuthNo) {
        this.payAuthNo = payAuthNo;
    }

    /**
     * The bean property derived from this getter is "optertype" in all lower case, so JSON binding
     * uses that key rather than "opterType".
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


    /**
     * Prints every field in declaration order; a null field appears as 'null' because string
     * concatenation turns null into "null".
     */
    @Override
    public String toString() {
        return "MedicalInsuranceRefundReq{" +
                "insuDivId='" + insuDivId + '\'' +
                ", appRefdSn='" + appRefdSn + '\'' +
                ", appRefdTime='" + appRefdTime + '\'' +
                ", ecToken='" + ecToken + '\'' +
                ", payAuthNo='" + payAuthNo + '\'' +
                ", optertype='" + optertype + '\'' +
                ", sgnType='" + sgnType + '\'' +
                ", ip='" + ip + '\'' +
                ", mac='" + mac + '\'' +
                '}';
    }
}
