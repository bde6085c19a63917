/*
 * Carries a request to withdraw a booking, named by the system-generated appointment ID, with
 * payment type and channel, hospital code and refund reason; the validation annotations take
 * effect only where bean validation is run on it.
 */
package com.tormeria.wisdommedical.pojo.vo;

import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;

@Data
public class WithdrawNumberVoReq {

    @ApiModelProperty(value = "预约唯一ID(本系统产生)")
    private String sysAppointmentId;

    @ApiModelProperty(value = "渠道code")
    private String channelCode;

    @ApiModelProperty(value = "支付类型 微信APP 支付：APP，小程序：JSAPI")
    @NotNull(message = "支付类型不能为空")
    private String payType;

    @ApiModelProperty(value = "支付渠道 微信：wechat，支付宝：alipay ")
    @NotNull(message = "支付渠道不能为空")
    private String payChannel;

    /**
     * 微信小程序提交
     */

    private String openId;

    @NotBlank(message = "医院code不能为空")
    private String hospitalCode;


    @ApiModelProperty(value = "退款原因")
    private String remark;
}
