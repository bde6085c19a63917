/*
 * Holds a refund request sent to the HIS with Lombok-generated accessors: both order numbers are
 * required, and the optional amount is in yuan.
 */
package com.tormeria.wisdommedical.pojo.vo;

import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

import java.math.BigDecimal;

/**
 * @description: his的退款定义
 */
@Data
public class RequestPaymentRefundVO {

      @ApiModelProperty(value = "退款订单号",required = true)
      private String refundOrdNo;

      @ApiModelProperty(value = "原支付订单号",required = true)
      private String orgPayOrdNo;

      /**
       * BigDecimal keeps yuan amounts exact, so refund cents are not lost to floating-point
       * rounding.
       */
      @ApiModelProperty(value = "退款金额 单位: 元 不填时默认整单退款或剩余可退款金额全退" )
      private BigDecimal amt;

      @ApiModelProperty(value = "退款原因")
      private String desc;
}
