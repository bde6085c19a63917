/*
 * Holds the request to revoke an uploaded fee detail. It names the settlement record and the
 * sign-in data used to undo the insurance registration sign-in. Accessors and toString are
 * hand-written rather than Lombok-generated, and no equals or hashCode is defined, so two
 * instances compare by identity.
 */
package com.tormeria.wisdommedical.pojo.medicalInsurance.req;

import io.swagger.annotations.ApiModelProperty;

/**
 * @description：撤销费用明细上传请求入参
 */
public class FeeDetailUploadRevokeRequestReq {

    /**
     * This value must come from an earlier 6202 call's insuDivId, since the setter accepts any
     * string, including null.
     */
    @ApiModelProperty(value = "医保结算表id", required = true, notes = "此ID来源于HI6202接口的insuDivId字段")
    private String insuDivId;

    @ApiModelProperty(value = "经办人类别", required = true, notes = "类别代码，具体见第三方字典（用于撤销医保挂号签到）")
    private String optertype;

    @ApiModelProperty(value = "部门性质", required = true, notes = "部门性质代码，具体见第三方字典（用于撤销医保挂号签到）")
    private String sgnType;

    @ApiModelProperty(value = "IP地址", required = true, notes = "发起请求的IP地址（撤销医保挂号签到使用）")
    private String ip;

    @ApiModelProperty(value = "MAC地址", required = true, notes = "发起请求的MAC地址（撤销医保挂号签到使用）")
    private String mac;

    public String getInsuDivId() {
        return insuDivId;
    }

    public void setInsuDivId(String insuDivId) {
        this.insuDivId = insuDivId;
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
     * Each value is quoted as written, so a null field prints as the text null inside quotes, for
     * example ip='null'.
     */
    @Override
    public String toString() {
        return "FeeDetailUploadRevokeRequestReq{" +
                "insuDivId='" + insuDivId + '\'' +
                ", optertype='" + optertype + '\'' +
                ", sgnType='" + sgnType + '\'' +
                ", ip='" + ip + '\'' +
                ", mac='" + mac + '\'' +
                '}';
    }
}
