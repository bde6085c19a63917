/*
 * Fields of an appointment cancellation request; Lombok @Data generates accessors, equals,
 * hashCode and toString, and the Swagger labels document each field.
 */
package com.tormeria.wisdommedical.pojo.dto;

import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

/**
 * <p>
 * Description:取消预约
 */
@Data
public class CancellationRequestDTO {

    @ApiModelProperty("院区编码")
    private String hospitalCode;

    @ApiModelProperty("病历号")
    private String pid;

    @ApiModelProperty("证件类型")
    private String certType;

    @ApiModelProperty("证件号码")
    private String certNo;

    @ApiModelProperty("预约唯一号")
    private String preRegNo;

    @ApiModelProperty(value = "操作工号")
    private String operCode;
    /**
     * Operator time is a plain string, so nothing here checks its format.
     */
    @ApiModelProperty(value = "操作时间")
    private String operTime;
    @ApiModelProperty("订单号")
    private String orderNo;
}
