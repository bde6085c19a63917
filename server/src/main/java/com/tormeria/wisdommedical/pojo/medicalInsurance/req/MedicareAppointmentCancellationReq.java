/*
 * Carries a medicare appointment cancellation request with the settlement id, refund serial number
 * and time, and two alternative authorization credentials. It holds the refund request's first
 * five fields without the operator, department, IP and MAC fields, and its accessors are plain and
 * unchecked.
 */
package com.tormeria.wisdommedical.pojo.medicalInsurance.req;

import io.swagger.annotations.ApiModelProperty;

public class MedicareAppointmentCancellationReq {

    /**
     * Optional; the notes trace it to insuDivId in the HI6202 response.
     */
    @ApiModelProperty(value = "医保结算表id",required = false,notes = "HI6202接口返回中的insuDivId字段")
    private String insuDivId;
    /**
     * The notes promise a generated serial number when none is passed, but nothing here generates
     * one, so the field stays null unless set.
     */
    @ApiModelProperty(value = "应用退款流水号",required = true,notes = "不传系统会自动生成流水号。医疗机构编码+ yyyyMMddHHmmssSSS+10以内随机数")
    private String appRefdSn;//应用退款流水号
    @ApiModelProperty(value = "应用退费时间",required = true,notes = "yyyyMMddHHmmss,当前时间")
    private String appRefdTime;//应用退费时间
    /**
     * Per the notes, at least one of ecToken and payAuthNo must be non-empty; neither this class
     * nor the annotations enforce that.
     */
    @ApiModelProperty(value = "电子凭证授权 Token",required = true,notes = "与 payAuthNo 不可同时为空")
    private String ecToken;//电子凭证授权 Token
    @ApiModelProperty(value = "支付授权码",required = true,notes = "与 ecToken 不可同时为空")
    private String payAuthNo;//支付授权码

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
     * Lists all five fields in declaration order, and null values print as 'null'.
     */
    @Override
    public String toString() {
        return "MedicareAppointmentCancellationReq{" +
                "insuDivId='" + insuDivId + '\'' +
                ", appRefdSn='" + appRefdSn + '\'' +
                ", appRefdTime='" + appRefdTime + '\'' +
                ", ecToken='" + ecToken + '\'' +
                ", payAuthNo='" + payAuthNo + '\'' +
                '}';
    }
}
