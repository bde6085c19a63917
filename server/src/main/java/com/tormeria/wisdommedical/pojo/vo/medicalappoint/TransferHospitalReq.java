/*
 * Names an order and the hospital campus it moves from and to, as a Lombok @Data request holder.
 */
package com.tormeria.wisdommedical.pojo.vo.medicalappoint;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

/**
 * 转院接口入参
 */
@Data
@Api("转院接口入参")
public class TransferHospitalReq {

    /**
     * The required flag only marks the field in the Swagger docs.
     */
    @ApiModelProperty(value = "订单编号", required = true)
    private String orderNumber;

    @ApiModelProperty(value = "转出院区名称（当前订单所在院区）", required = true)
    private String fromHospitalName;

    @ApiModelProperty(value = "转入院区名称", required = true)
    private String toHospitalName;
}
