/*
 * Request parameters for looking up outpatient payment order details, with Lombok generating the
 * accessors; the order is identified by its order number, or otherwise by the card and ticket
 * fields.
 */
package com.tormeria.wisdommedical.pojo.vo.reqvo;

import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

import javax.validation.constraints.NotBlank;

/**
 * 门诊缴费订单明细请求参数（门诊缴费订单号、卡号、票据流水号、渠道名称）
 */
@Data
public class OutpatientPaymentOrderDetailReqVO {

    @ApiModelProperty(value = "门诊缴费订单号", required = true)
    private String outPatientId;

    @ApiModelProperty(value = "卡号 无outPatientId必传", required = true)
    private String cardId;

    @ApiModelProperty(value = "卡号 无outPatientId必传", required = true)
    private String cardNo;

    @ApiModelProperty(value = "票据流水号 无outPatientId必传", required = true)
    private String admId;

    /**
     * Of all the fields, only this one carries a validation constraint, which rejects null, empty
     * or whitespace-only values.
     */
    @ApiModelProperty(value = "渠道名称", required = true)
    @NotBlank(message = "渠道名称不能为空")
    private String channelName;

}
