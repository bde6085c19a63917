/*
 * Carries the parameters of a medical insurance refund as plain strings: the settlement id, the
 * refund serial number and time, two authorization credentials, and the operator type, department
 * nature, IP and MAC used when cancelling a registration check-in. Each field has a getter and a
 * setter that store and return values unchanged, with no parsing or checks. The ApiModelProperty
 * annotations only describe the fields to Swagger. Their required flags, the yyyyMMddHHmmss time
 * format and the rule that ecToken and payAuthNo may not both be empty are not enforced anywhere
 * in this class.
 */
package com.tormeria.wisdommedical.pojo.medicalInsurance.res;

import io.swagger.annotations.ApiModelProperty;

/**
 * @描述 交易退款
 */
public class MedicalInsuranceRefundRes {
    /**
     * 医保结算表id
     */
    @ApiModelProperty(value = "医保结算表id", required = false, notes = "来源于HI6202接口的insuDivId字段")
    private String insuDivId;
    /**
     * 应用退款流水号
     * 不传系统自动生成流水号,格式如下:机构编码+yyyyMMddHHmmssSSS+10以内随机数
     */
    @ApiModelProperty(value = "应用退款流水号", required = true, notes = "不传时系统自动生成，格式为医疗机构编码+yyyyMMddHHmmssSSS+10以内随机数")
    private String appRefdSn;
    /**
     * 应用退费时间
     * yyyyMMddHHmmss,调用退费时间，为当前时间
     */
    @ApiModelProperty(value = "应用退费时间", required = true, notes = "格式为yyyyMMddHHmmss，使用当前时间")
    private String appRefdTime;
    /**
     * 电子凭证授权token
     * ecToken和payAuthNo不可同时为空
     */
    @ApiModelProperty(value = "电子凭证授权 Token", required = true, notes = "与 payAuthNo 不可同时为空")
    private String ecToken;
    /**
     * 支付授权码
     * ecToken和payAuthNo不可同时为空
     */
    @ApiModelProperty(value = "支付授权码", required = true, notes = "与 ecToken 不可同时为空")
    private String payAuthNo;
    /**
     * 经办人类别
     * 第三方，见字典(撤销医保挂号签到使用)
     */
    @ApiModelProperty(value = "经办人类别", required = true, notes = "第三方，见字典(撤销医保挂号签到使用)")
    private String optertype;
    /**
     * 部门性质
     * 第三方，见字典(撤销医保挂号签到使用)
     */
    @ApiModelProperty(value = "部门性质", required = true, notes = "第三方，见字典(撤销医保挂号签到使用)")
    private String sgnType;
    /**
     * IP地址
     * 第三方(撤销医保挂号签到使用)
     */
    @ApiModelProperty(value = "IP地址", required = true, notes = "第三方(撤销医保挂号签到使用)")
    private String ip;
    /**
     * MAC地址
     * 第三方(撤销医保挂号签到使用)
     */
    @ApiModelProperty(value = "MAC地址", required = true, notes = "第三方(撤销医保挂号签到使用)")
    private String mac;

    /**
     * insuDivId is the only field annotated required = false, so Swagger documents it as optional.
     */
    public String getInsuDivId() {
        return insuDivId;
    }

    public void setInsuDivId(String insuDivId) {
        this.insuDivId = insuDivId;
    }

    public String getAppRefdSn() {
        return appRefdSn;
    }

    /**
     * The value is stored as given; this class generates no serial number, so a null stays null.
     */
    public void setAppRefdSn(String appRefdSn) {
        this.appRefdSn = appRefdSn;
    }

    public String getAppRefdTime() {
        return appRefdTime;
    }

    /**
     * No format or length check: a value that is not 14 digits in yyyyMMddHHmmss form is stored
     * unchanged.
     */
    public void setAppRefdTime(String appRefdTime) {
        this.appRefdTime = appRefdTime;
    }

    public String getEcToken() {
        return ecToken;
    }

    /**
     * The setter accepts null, so both credentials can be left empty at the same time without any
     * error here.
     */
    public void setEcToken(String ecToken) {
        this.ecToken = ecToken;
    }

    public String getPayAuthNo() {
        return payAuthNo;
    }

    public void setPayAuthNo(String payAuthNo) {
        this.payAuthNo = payAuthNo;
    }

    public String getOptertype() {
        return optertype;
    }

    /**
     * The dictionary code is kept as a raw string and is not checked against any set of allowed
     * values.
     */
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

    /**
     * The address is not validated, and neither is the MAC address below.
     */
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
     * Lists all nine fields in declaration order, each value wrapped in quotes, so nulls appear as
     * 'null'.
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
