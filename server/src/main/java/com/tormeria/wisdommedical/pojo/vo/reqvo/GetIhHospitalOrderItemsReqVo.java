/*
 * Identifies the hospital stay whose order items are requested, by organ, channel and hospital
 * codes, inpatient number and patient ID, all documented as required but carrying no validation
 * constraints.
 */
package com.tormeria.wisdommedical.pojo.vo.reqvo;

import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

/**
 * request vo
 */
@Data
public class GetIhHospitalOrderItemsReqVo {
    @ApiModelProperty(value = "节点编号,注意不是医院编号", required = true, example = "661")
    private String organCode;
    @ApiModelProperty(value = "渠道编号", required = true, example = "PATIENT_WX,PATIENT_IOS,PATIENT_ANDROID,MANAGER")
    private String channelCode;
    @ApiModelProperty(value = "医院编码", required = true, example = "661")
    private String hospitalCode;
    @ApiModelProperty(value = "住院号", required = true, example = "ZY616812112")
    private String inHospNo;
    @ApiModelProperty(value = "患者ID", required = true, example = "N0006812112")
    private String patientId;
    /**
     * Despite the required flag, its description says to leave it out on the first fetch, so null
     * here is expected.
     */
    @ApiModelProperty(value = "筛选日期,首次获取不传", required = true, example = "2019-03-22")
    private String freeDate;

    private String organId;
}
