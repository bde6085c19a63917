/*
 * Order reference built from channel, hospital, order and appointment identifiers.
 */
package com.tormeria.wisdommedical.pojo.vo;

import lombok.Data;

@Data
public class RabbitMqDelayedOrderVo {
    private String channelCode;
    private String hospitalCode;
    private String orderId;
    private String sysAppointmentId;
}
