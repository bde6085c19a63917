/*
 * Request body for refunding an order. Bean Validation annotations mark which fields must be
 * present, and Lombok's @Data supplies the accessors.
 */
package com.tormeria.wisdommedical.pojo.vo.outreach;

import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;

@Data
public class RefundReq {
   @ApiModelProperty("预约唯一ID(本系统产生)")
   private String sysAppointmentId;

   @ApiModelProperty("渠道code")
   private String channelCode;


   @ApiModelProperty("支付类型 微信APP 支付：APP，小程序：JSAPI")
   @NotNull(message = "支付类型不能为空")
   private String payType;

   @ApiModelProperty("支付渠道 微信：wechat，支付宝：alipay ")
   @NotNull(message = "支付渠道不能为空")
   private String payChannel;

   /**
    * openId has no constraint, so it may be left null.
    */
   private String openId;

   @NotBlank(message = "医院code不能为空")
   private String hospitalCode;

   @ApiModelProperty("订单类型 1 挂号订单(包含当日丶预约和核酸)  2 门诊订单  3 住院预交金充值订单")
   @NotBlank(message = "订单类型不能为空")
   private String orderType;

   @ApiModelProperty
   @NotBlank(message = "退款金额")
   private String refundMoney;
}
