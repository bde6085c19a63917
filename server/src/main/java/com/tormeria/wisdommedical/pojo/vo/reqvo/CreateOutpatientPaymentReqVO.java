/*
 * Request body for creating an outpatient payment, naming the order and the hospital; Swagger
 * marks all three fields required.
 */
package com.tormeria.wisdommedical.pojo.vo.reqvo;

import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

@Data
public class CreateOutpatientPaymentReqVO {

    @ApiModelProperty(value = "门诊缴费订单号",required = true)
    private String outPatientId;

    @ApiModelProperty(value = "医院id",required = true)
    private String hospitalId;

    @ApiModelProperty(value = "医院名称",required = true)
    private String  hospitalName;

}
