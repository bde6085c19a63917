/*
 * Holds the request for confirming an insurance settlement: the settlement id, the way and amount
 * the patient pays out of pocket, the authorization code for cancelling, the operator and
 * department types, and the client's network address. Fields are set one by one through plain
 * setters with no validation, so any may be null, and the required flags in the Swagger
 * annotations are not checked here. It has no equals or hashCode, so instances compare by
 * identity.
 */
package com.tormeria.wisdommedical.pojo.medicalInsurance.req;

import io.swagger.annotations.ApiModelProperty;

import java.math.BigDecimal;

public class SettlementConfirmationReq {
    @ApiModelProperty(value = "医保结算表id", required = true, notes = "此ID来源于HI6202接口的insuDivId字段")
    private String insuDivId;
    @ApiModelProperty(value = "自付部分支付方式id", required = true, notes = "需参考各项目维护的自付部分支付方式ID")
    private String ownPayPMDr;
    /**
     * Swagger shows this amount as a double, but the field is a BigDecimal, so a value like 12.30
     * keeps its scale and is not subject to binary floating-point rounding.
     */
    @ApiModelProperty(value = "自付部分金额", dataType = "double", required = true, notes = "由医保系统返回，需第三方处理的患者自付金额")
    private BigDecimal ownPayAmt;
    @ApiModelProperty(value = "支付授权码", required = true, notes = "His医保确认失败时使用此码撤销结算")
    private String payAuthNo;
    @ApiModelProperty(value = "经办人类别", required = true, notes = "操作者类别，具体见第三方字典定义，用于处理医保挂号签到失败情况")
    private String optertype;
    @ApiModelProperty(value = "部门性质", required = true, notes = "部门类型代码，参考第三方字典，在撤销医保挂号签到时使用")
    private String sgnType;
    @ApiModelProperty(value = "IP地址", required = true, notes = "发起请求的客户端IP地址")
    private String ip;
    @ApiModelProperty(value = "MAC地址", required = true, notes = "发起请求设备的MAC地址")
    private String mac;

    public String getInsuDivId() {
        return insuDivId;
    }

    public void setInsuDivId(String insuDivId) {
        this.insuDivId = insuDivId;
    }

    public String getOwnPayPMDr() {
        return ownPayPMDr;
    }

    public void setOwnPayPMDr(String ownPayPMDr) {
        this.ownPayPMDr = ownPayPMDr;
    }

    public BigDecimal getOwnPayAmt() {
        return ownPayAmt;
    }

    public void setOwnPayAmt(BigDecimal ownPayAmt) {
        this.ownPayAmt = ownPayAmt;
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
     * Unlike the string fields, ownPayAmt is printed without quotes using BigDecimal.toString, so
     * 12.30 prints as ownPayAmt=12.30 and an unset amount as ownPayAmt=null.
     */
    @Override
    public String toString() {
        return "SettlementConfirmationReq{" +
                "insuDivId='" + insuDivId + '\'' +
                ", ownPayPMDr='" + ownPayPMDr + '\'' +
                ", ownPayAmt=" + ownPayAmt +
                ", payAuthNo='" + payAuthNo + '\'' +
                ", optertype='" + optertype + '\'' +
                ", sgnType='" + sgnType + '\'' +
                ", ip='" + ip + '\'' +
                ", mac='" + mac + '\'' +
                '}';
    }
}
