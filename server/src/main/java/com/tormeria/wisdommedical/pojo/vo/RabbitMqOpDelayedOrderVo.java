/*
 * Holds the outpatient id, hospital code and channel code, with Lombok-generated accessors, equals
 * and toString.
 */
package com.tormeria.wisdommedical.pojo.vo;

import lombok.Data;
import lombok.ToString;

@Data
@ToString
public class RabbitMqOpDelayedOrderVo {
    /** 门诊id **/
    private String outPatientId;
    /** 医院编码 **/
    private String hospitalCode;
    /** 渠道 **/
    private String channelCode;

}
