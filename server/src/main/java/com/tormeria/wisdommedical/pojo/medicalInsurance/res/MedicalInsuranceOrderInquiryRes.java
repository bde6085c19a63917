/*
 * Carries the medical insurance settlement id (insuDivId) for an order inquiry as a single string,
 * with Swagger documentation metadata on the field.
 */
package com.tormeria.wisdommedical.pojo.medicalInsurance.res;

import io.swagger.annotations.ApiModelProperty;

public class MedicalInsuranceOrderInquiryRes {
    @ApiModelProperty(value = "医保结算表id", required = true, notes = "HI6202接口返回中的insuDivId字段")
    private String insuDivId;

    public String getInsuDivId() {
        return insuDivId;
    }

    public void setInsuDivId(String insuDivId) {
        this.insuDivId = insuDivId;
    }

    /**
     * Wraps the value in quotes, so a null id prints as insuDivId='null'.
     */
    @Override
    public String toString() {
        return "MedicalInsuranceOrderInquiryReq{" +
                "insuDivId='" + insuDivId + '\'' +
                '}';
    }
}
