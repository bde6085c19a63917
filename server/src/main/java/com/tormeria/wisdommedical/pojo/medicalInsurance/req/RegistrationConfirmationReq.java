/*
 * Holds the two values needed to confirm an insurance-settled registration, with plain accessors
 * and no validation, so either field may stay null.
 */
package com.tormeria.wisdommedical.pojo.medicalInsurance.req;

import io.swagger.annotations.ApiModelProperty;

public class RegistrationConfirmationReq {

    @ApiModelProperty(value = "医保结算表id",required = true,notes = "HI6202接口返回中的insuDivId字段")
    private String insuDivId;
    @ApiModelProperty(value = "支付授权码",required = true,notes = "His医保确认失败时，使用此字段撤销医保结算使用")
    private String payAuthNo;

    public String getInsuDivId() {
        return insuDivId;
    }

    public void setInsuDivId(String insuDivId) {
        this.insuDivId = insuDivId;
    }

    public String getPayAuthNo() {
        return payAuthNo;
    }

    public void setPayAuthNo(String payAuthNo) {
        this.payAuthNo = payAuthNo;
    }

    /**
     * Each value is wrapped in single quotes, so an unset field prints as insuDivId='null'.
     * Because equals and hashCode are not overridden, instances compare by identity.
     */
    @Override
    public String toString() {
        return "RegistrationConfirmationReq{" +
                "insuDivId='" + insuDivId + '\'' +
                ", payAuthNo='" + payAuthNo + '\'' +
                '}';
    }
}
