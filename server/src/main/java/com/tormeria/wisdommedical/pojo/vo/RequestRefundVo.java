/*
 * Lombok data holder that names a refund by the system appointment ID together with order and
 * payment authorisation values.
 */
package com.tormeria.wisdommedical.pojo.vo;

import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

@Data
public class RequestRefundVo {

    @ApiModelProperty("预约唯一ID(本系统产生)")
    private String sysAppointmentId;

    private String orderId;

    private String payAuthNo;

    private String payToken;

}
