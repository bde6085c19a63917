/*
 * Refund request body carrying the order id, payment authorization code and openId, and Swagger
 * marks all three as required.
 */
package com.tormeria.wisdommedical.pojo.vo.reqvo;

import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

@Data
public class MedicalRefundReq {
    @ApiModelProperty(value = "门诊缴费/当日挂号订单号" , required = true)
    private String outPatientId;

    @ApiModelProperty(value = "支付授权码" , required = true)
    private String payAuthNo;

    @ApiModelProperty(value = "openId" , required = true)
    private String openId;
}
