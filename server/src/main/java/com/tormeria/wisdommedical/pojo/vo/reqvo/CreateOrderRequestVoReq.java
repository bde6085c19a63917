/*
 * Carries the data needed to create a payment order: channel, method, merchant order number,
 * title, amount and timeout, with optional payer, payment-code, buyer and operator details. Lombok
 * @Data generates the accessors, equals, hashCode and toString.
 */
package com.tormeria.wisdommedical.pojo.vo.reqvo;

import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

@Data
public class CreateOrderRequestVoReq {

    /**
     * The required flags only shape the Swagger documentation, and nothing in this class rejects a
     * null field.
     */
    @ApiModelProperty(value = "支付渠道", required = true)
    private  String payChannel;

    @ApiModelProperty(value = "支付方式", required = true)
    private  String payWay;

    @ApiModelProperty(value = "业务类型 ", required = false)
    private  String busType;

    @ApiModelProperty(value = "业务中消费者唯一号:门诊号 病人编号", required = false)
    private String payerId;

    @ApiModelProperty(value = "商户订单号(调用方Caller内部唯一号)", required = true)
    private String orderNo;

    @ApiModelProperty(value = "订单主题", required = true)
    private String orderTitle;

    /**
     * BigDecimal keeps yuan amounts such as 12.50 exact.
     */
    @ApiModelProperty(value = "总金额 单位元" ,required = true)
    private java.math.BigDecimal totalFee;

    @ApiModelProperty(value = "有效时间 单位分钟" ,required = true)
    private Integer timeout;

    @ApiModelProperty(value = "付款码 auth_code" ,required = false)
    private String payCode;

    @ApiModelProperty(value = "用户标识(支付宝场景下的buyer_id)" ,required = false)
    private String openId;

    @ApiModelProperty(value = "操作员/收银员" ,required = false)
    private String operator;

}
