/*
 * Request body for reviewing a medical-record copy order. It carries the audit outcome as a string
 * code, then either the copying fee or the failure reason depending on that outcome, plus the
 * required order number. Lombok @Data generates the accessors.
 */
package com.tormeria.wisdommedical.model.MedicalAppointment;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

@Api("审核接口入参")
@Data
public class MedicalRecordReviewReq {


    /**
     * 审核结果 审核通过1;审核不通过2
     */
    @ApiModelProperty(value = "审核结果 审核通过1;审核不通过2")
    private String auditResults;

    /**
     * 复印费用: 若审核未通过则为空
     */
    @ApiModelProperty(value = "复印费用: 若审核未通过则为空")
    private String printingFee;

    /**
     * 未通过原因:若审核通过则为空
     */
    @ApiModelProperty(value = "未通过原因:若审核通过则为空")
    private String failureReason;

    /**
     * 订单编号 必传
     */
    @ApiModelProperty(value = "订单编号 必传")
    private String orderNumber;
}
