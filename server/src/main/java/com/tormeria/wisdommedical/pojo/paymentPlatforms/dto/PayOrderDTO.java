/*
 * Carries only a tsPayId string.
 */
package com.tormeria.wisdommedical.pojo.paymentPlatforms.dto;

import lombok.Data;

@Data
public class PayOrderDTO {
    private String tsPayId;
}
