/*
 * Carries the result of an order lookup as plain string fields, with status and type given as code
 * strings; Lombok's @Data generates the accessors, and the Swagger annotations document each field
 * for the API docs.
 */
package com.tormeria.wisdommedical.pojo.vo.outreach;

import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

/**
 * @description: 订单查询
 */
@Data
public class QueryOrderResVO {

    @ApiModelProperty(value = "交易类型：0:预约挂号，1:当日挂号，2:住院预交金，3:门诊缴费" ,required = true)
   private String transType;
    @ApiModelProperty(value = "订单状态:0已支付，1退款中，2已退款", required = true)
    private String orderStatus;
    @ApiModelProperty(value = "商户订单号", required = true)
    private String orderNo;
    @ApiModelProperty(value = "第三方交易流水号（根据订单状态适配）", required = true)
    private String tradeNo;
    @ApiModelProperty(value = "支付渠道 微信: WECHAT 支付宝: ALIPAY", required = true)
    private String payChannel;
    @ApiModelProperty(value = "支付交易时间", required = true)
    private String payTime;
    /**
     * Times and amounts are kept as text, so no date format, numeric format or scale is enforced
     * by this class.
     */
    @ApiModelProperty(value = "支付交易金额",required = true)
   private String payAmount;
    /**
     * These two refund fields are the only ones not marked required, which matches order statuses
     * 1 and 2 being the refund states.
     */
    @ApiModelProperty(value = "退款交易时间")
   private String refundTime;
    @ApiModelProperty(value = "退款交易金额")
   private String refundAmount;
}
