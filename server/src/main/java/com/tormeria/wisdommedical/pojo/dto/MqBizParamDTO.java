/*
 * Message parameters naming an orderId and a refundId.
 */
package com.tormeria.wisdommedical.pojo.dto;

import lombok.Data;

@Data
public class MqBizParamDTO {
    private String orderId;
    private String refundId;
}
