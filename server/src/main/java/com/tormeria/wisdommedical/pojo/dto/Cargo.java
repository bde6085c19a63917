/*
 * Describes one cargo item with String fields only. Lombok @Data generates the accessors, equals,
 * hashCode and toString, and @ApiModelProperty labels each field for Swagger.
 */
package com.tormeria.wisdommedical.pojo.dto;

import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

/**
 * @Description 货物信息
 */
@Data
public class Cargo {
    @ApiModelProperty(value = "货物名称")
    private String cargoName;
    @ApiModelProperty(value = "货物类别")
    private String cargoCategory;
    @ApiModelProperty(value = "货物数量")
    private String cargoQuantity;
    /**
     * Quantity, value and weight are kept as text, so this class applies no numeric check or unit.
     */
    @ApiModelProperty(value = "货物价值")
    private String cargoValue;
    @ApiModelProperty(value = "货物重量")
    private String cargoWeight;
    @ApiModelProperty(value = "货物运单号")
    private String cargoMailNo;
    @ApiModelProperty(value = "订单号")
    private String orderNo;
    @ApiModelProperty(value = "长")
    private String length;
    @ApiModelProperty(value = "宽")
    private String width;
    @ApiModelProperty(value = "高")
    private String high;

}
