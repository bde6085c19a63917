/*
 * Identifies an appointment order by admId, orderId and mainOrderId, all unvalidated strings with
 * Lombok-generated accessors.
 */
package com.tormeria.wisdommedical.pojo.vo;

import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

@Data
public class MedicalAppointmentReq {
    @ApiModelProperty("订单编号")
    private String admId;
    @ApiModelProperty("医嘱项目ID")
    private String orderId;
    @ApiModelProperty("门诊主医嘱id")
    private String mainOrderId;
}
