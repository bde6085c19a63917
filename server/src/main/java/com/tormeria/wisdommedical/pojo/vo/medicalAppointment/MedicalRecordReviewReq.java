/*
 * Review decision for one order, where the text code in auditResults decides whether printingFee
 * or failureReason is expected to be filled.
 */
package com.tormeria.wisdommedical.pojo.vo.medicalAppointment;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

/**
 * @Description: 审核接口入参
 */
@Data
@Api("审核接口入参")
public class MedicalRecordReviewReq {

    @ApiModelProperty("审核结果 审核通过1;审核不通过2")
    private String auditResults;

    @ApiModelProperty("复印费用: 若审核未通过则为空")
    private String printingFee;

    @ApiModelProperty("未通过原因:若审核通过则为空")
    private String failureReason;

    @ApiModelProperty("订单编号 必传")
    private String orderNumber;
}
