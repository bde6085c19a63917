/*
 * Carries the single settlement id used to look up an insurance order, which the annotation says
 * comes from the insuDivId in the HI6202 response; the required flag only documents the field and
 * is not enforced here.
 */
package com.tormeria.wisdommedical.pojo.medicalInsurance.req;

import io.swagger.annotations.ApiModelProperty;

public class MedicalInsuranceOrderInquiryReq {
    @ApiModelProperty(value = "医保结算表id",required = true,notes = "HI6202接口返回中的insuDivId字段")
    private String insuDivId;//医保结算表id

    public String getInsuDivId() {
        return insuDivId;
    }

    public void setInsuDivId(String insuDivId) {
        this.insuDivId = insuDivId;
    }

    @Override
    public String toString() {
        return "MedicalInsuranceOrderInquiryReq{" +
                "insuDivId='" + insuDivId + '\'' +
                '}';
    }
}
