/*
 * Carries the query for the recharge details of one inpatient stay over a date range. No field has
 * a validation constraint, so required=true marks only the Swagger documentation.
 */
package com.tormeria.wisdommedical.pojo.vo.reqvo;

import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

@Data
public class InHospitalRechargeDetailReqVO {
    @ApiModelProperty(value = "节点编号,注意不是医院编号", required = true, example = "661")
    private String organCode;

    @ApiModelProperty(value = "渠道编号", required = true, example = "PATIENT_WX,PATIENT_IOS,PATIENT_ANDROID,MANAGER")
    private String channelCode;

    @ApiModelProperty(value = "医院编码", required = true, example = "70008")
    private String hospitalCode;

    @ApiModelProperty(value = "住院号", required = true, example = "123")
    private String inHospNo;

    /**
     * Dates are plain YYYY-MM-DD strings with no format check here, and endDate alone is not
     * marked required.
     */
    @ApiModelProperty(value = "开始时间 YYYY-MM-DD", required = true, example = "2020-03-20")
    private String startDate;

    @ApiModelProperty(value = "结束时间 YYYY-MM-DD", example = "2020-03-25")
    private String endDate;

    @ApiModelProperty(value = "患者id")
    private String patientId;

    @ApiModelProperty(value = "丰城就诊记录出参，就诊号", required = true, example = "123")
    private String admId;

    private String organId;
}
