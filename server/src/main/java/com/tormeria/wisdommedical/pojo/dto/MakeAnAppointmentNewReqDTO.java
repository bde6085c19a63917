/*
 * Bundles a registration payment request: cost, pay type and transaction number describe the
 * self-pay part, while the insurance part sits in a nested settlement request object.
 */
package com.tormeria.wisdommedical.pojo.dto;

import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

@Data
public class MakeAnAppointmentNewReqDTO {

  @ApiModelProperty(value = "院区编码")
  private String hospitalCode;


  @ApiModelProperty(value = "挂号类型")
  private String regType;
  @ApiModelProperty(value = "订单号 1、现场挂号，填写占号返回订单号 2、预约取号，填写预约返回的唯一号")
  private String orderNo;


  @ApiModelProperty(value = "结算类型")
  private String responseType;
  @ApiModelProperty(value = "自费金额")
  private String ownCost;
  @ApiModelProperty(value = "自费部分支付方式")
  private String ownPayType;
  @ApiModelProperty(value = "自费部分支付流水号")
  private String ownPayTransNo;

  /**
   * The nested object is null until set; the generated equals, hashCode and toString include it,
   * so they also compare and print its fields.
   */
  @ApiModelProperty(value = "InsuSettlement")
  private InsuSettlementReqDTO insuSettlementReqDTO;

  @ApiModelProperty(value = "操作工号")
  private String operCode;

  @ApiModelProperty(value = "操作时间")
  private String operTime;

}
