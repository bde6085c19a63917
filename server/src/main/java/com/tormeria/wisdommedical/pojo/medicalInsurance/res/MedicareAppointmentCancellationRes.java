/*
 * Carries the parameters for cancelling a medical insurance registration check-in or appointment
 * as plain strings: the settlement id, the serial number and time, and the two authorization
 * credentials. It has the same first five fields as the refund class, but no operator type,
 * department nature, IP or MAC. The setters store values unchanged and enforce none of the rules
 * documented in the annotations.
 */
package com.tormeria.wisdommedical.pojo.medicalInsurance.res;

import io.swagger.annotations.ApiModelProperty;

/**
 * @描述:撤销医保挂号签到/取消预约挂号
 */
public class MedicareAppointmentCancellationRes {
    /**
     * HI6202接口返回中的insuDivId字段
     */
    @ApiModelProperty(value = "医保结算表id", required = false, notes = "HI6202接口返回中的insuDivId字段")
    private String insuDivId;

    /**
     * 业务流水号，不传系统会自动生成流水号。医疗机构编码+ yyyyMMddHHmmssSSS+10以内随机数
     */
    @ApiModelProperty(value = "应用退款流水号", required = true, notes = "不传系统会自动生成流水号。医疗机构编码+ yyyyMMddHHmmssSSS+10以内随机数")
    private String appRefdSn;
    /**
     * yyyyMMddHHmmss,当前时间
     */
    @ApiModelProperty(value = "应用退费时间", required = true, notes = "yyyyMMddHHmmss,当前时间")
    private String appRefdTime;
    /**
     * 支付授权码与电子凭证授权码，二选一必填
     */
    @ApiModelProperty(value = "电子凭证授权 Token", required = true, notes = "与 payAuthNo 不可同时为空")
    private String ecToken;
    /**
     * 支付授权码
     */
    @ApiModelProperty(value = "支付授权码", required = true, notes = "与 ecToken 不可同时为空")
    private String payAuthNo;

    /**
     * insuDivId is annotated required = false; the other four fields are annotated required =
     * true.
     */
    public String getInsuDivId() {
        return insuDivId;
    }

    public void setInsuDivId(String insuDivId) {
        this.insuDivId = insuDivId;
    }

    /**
     * A null serial number is kept as null; nothing in this class fills one in.
     */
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

    /**
     * The setters do not check that at least one of ecToken and payAuthNo is set.
     */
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
     * Prints the five fields in declaration order, each value quoted.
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
