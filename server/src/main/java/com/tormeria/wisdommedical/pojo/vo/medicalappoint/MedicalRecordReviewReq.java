/*
 * Carries one review decision for an order, named by orderNumber, in a Lombok @Data holder.
 */
package com.tormeria.wisdommedical.pojo.vo.medicalappoint;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

import java.math.BigDecimal;

@Data
@Api("审核接口入参")
public class MedicalRecordReviewReq {

    @ApiModelProperty("审核结果 审核通过1;审核不通过2")
    private String auditResults;

    /**
     * BigDecimal keeps a fee exact, so 10 pages × 0.2 = 2.0 stays exactly 2.0 with no binary
     * rounding.
     */
    @ApiModelProperty("复印费用: 审核通过时必填，须等于 复印页数×0.2")
    private BigDecimal printingFee;

    @ApiModelProperty("复印页数: 审核通过时必填，后端按 0.2元/张 校验复印费用")
    private Integer copyPages;

    @ApiModelProperty("快递费用: 审核通过时必填，须≥0")
    private BigDecimal expressFee;

    @ApiModelProperty("未通过原因:若审核通过则为空")
    private String failureReason;

    @ApiModelProperty("订单编号 必传")
    private String orderNumber;

}
