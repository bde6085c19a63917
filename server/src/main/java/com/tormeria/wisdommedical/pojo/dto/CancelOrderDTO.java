package com.tormeria.wisdommedical.pojo.dto;

import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

/**
 * @Description 取消订单
 */
@Data
public class CancelOrderDTO {

    /**
     * 物流订单号
     */
    @ApiModelProperty(value = "物流订单号",example = "112104302300991",required = true)
    private String logisticsOrderNo;

    /**
     * 运单号
     */
    @ApiModelProperty(value = "运单号",example = "112104302300991",required = true)
    private String waybillNo;

    /**
     * 取消原因
     */
    @ApiModelProperty(value = "取消原因",example = "客户取消",required = true)
    private String cancelReason;

}
