/*
 * Request object carrying one receipt ID, which validation rejects when null, empty or
 * whitespace-only.
 */
package com.tormeria.wisdommedical.pojo.vo.reqvo;

import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

import javax.validation.constraints.NotBlank;

/**
 * Lombok generates the getter, setter, equals, hashCode and toString for receiptId.
 */
@Data
public class HospitalReconciliationReqVO {

    /**
     * 住院充值凭证ID(HIS返回)
     */
    @NotBlank
    @ApiModelProperty(value = "住院充值凭证ID(HIS返回)")
    private String receiptId;
}
