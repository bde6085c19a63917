/*
 * Holds a patient ID card number and an order status filter, both strings without validation
 * constraints.
 */
package com.tormeria.wisdommedical.pojo.vo;

import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

@Data
public class MedicalAppointmentOrderReq {
    @ApiModelProperty("病人身份证")
    private String patientIdCard;
    /**
     * Status codes arrive as text, so callers send "1" through "5".
     */
    @ApiModelProperty("1  未预约  2 已预约 3  已完成  4  已取消  5 预约失败")
    private String orderStatus;
}
