/*
 * Request body for fetching a card holder's visit records, where card ID, card number, node code
 * and channel code are rejected when blank once Bean Validation runs, and an optional date range
 * narrows the search.
 */
package com.tormeria.wisdommedical.pojo.vo.reqvo;

import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

import javax.validation.constraints.NotBlank;

/**
 * 获取所有已就诊记录
 *
 */
@Data
public class GetAdmissionReqVO {
    /**
     * cardId : 654
     * cardNo : 123
     * organCode : 7008
     * channelCode : PATIENT_WX
     */
    @ApiModelProperty(value = "卡ID", required = true, example = "654")
    @NotBlank(message = "卡ID不能为空")
    private String cardId;
    @ApiModelProperty(value = "卡号", required = true, example = "123")
    @NotBlank(message = "卡号不能为空")
    private String cardNo;

    @ApiModelProperty(value = "节点编号,注意不是医院编号", required = true, example = "7008")
    @NotBlank(message = "节点编号不能为空")
    private String organCode;
    @ApiModelProperty(value = "渠道编号", required = true, example = "PATIENT_WX")
    @NotBlank(message = "渠道编号不能为空")
    private String channelCode;

    /**
     * Both bounds are optional strings described as year-month-day, but no constraint here
     * enforces that format.
     */
    @ApiModelProperty(value = "开始日期（yyyy-mm-dd）")
    private String bgDate;

    @ApiModelProperty(value = "结束日期（yyyy-mm-dd")
    private String edDate;

    /**
     * These two fields have no annotations, so they are neither documented as API properties nor
     * validated.
     */
    private String organId;
    private String patientID;
}
