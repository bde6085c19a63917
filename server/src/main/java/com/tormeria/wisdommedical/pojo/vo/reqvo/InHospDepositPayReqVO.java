/*
 * Carries the payment request for a deposit order identified by orderSeq, with the payment type
 * and channel to use.
 */
package com.tormeria.wisdommedical.pojo.vo.reqvo;

import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

import javax.validation.constraints.NotNull;

/**
 * @Description 缴住院押金支付
 **/

@Data
public class InHospDepositPayReqVO {
    @ApiModelProperty("订单唯一ID(本系统产生)")
    private String orderSeq;

    @ApiModelProperty("渠道code")
    private String channelCode;

    @ApiModelProperty("支付类型 微信APP 支付：APP，小程序：JSAPI")
    @NotNull(message = "支付类型不能为空")
    private String payType;

    @ApiModelProperty("支付渠道 微信：wechat，支付宝：alipay ")
    @NotNull(message = "支付渠道不能为空")
    private String payChannel;

    private String openId;
}
