/*
 * Response model for confirming a medical-insurance settlement, holding four string fields that
 * the Swagger annotations mark as required; Lombok's @Data generates getters, setters, equals,
 * hashCode and toString, so the class holds no logic.
 */
package com.tormeria.wisdommedical.pojo.medicalInsurance.res;

import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

@Data
public class SettlementConfirmationRes {


    @ApiModelProperty(value = "his医保结算表id",required = true,notes = "此ID来源于HI6202接口的insuDivId字段")
    private String insuDivId;


    @ApiModelProperty(value = "医保订单状态",required = true,notes = "需参考各项目维护的自付部分支付方式ID")
    private String ordStas;


    @ApiModelProperty(value = "his医保结算状态",dataType = "double", required = true,notes = "由医保系统返回，需第三方处理的患者自付金额")
    private String divFlag;

    @ApiModelProperty(value = "his医保订单表状态",required = true,notes = "His医保确认失败时使用此码撤销结算")
    private String payOrdFlag;


}
