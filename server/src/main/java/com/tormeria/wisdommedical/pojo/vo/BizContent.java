/*
 * Payment order body carrying the merchant order number, title, absolute expiry time, amount, a
 * pass-back attach string, business type, payer and patient, with Lombok @Data supplying
 * accessors, equals, hashCode and toString.
 */
package com.tormeria.wisdommedical.pojo.vo;

import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

@Data
public class BizContent {
    @ApiModelProperty(value = "商户订单号。由商家⾃定义，32个字符以内，仅⽀持字⺟、数字、下划线且需保证在商户端不重复。")
    private String outTradeNo;
    @ApiModelProperty(value = "订单标题。注意：不可使⽤特殊字符，如 /，=，& 等。")
    private String subject;
    @ApiModelProperty(value = "订单绝对超时时间。格式为yyyy-MM-dd HH:mm:ss")
    private String timeExpire;
    @ApiModelProperty(value = "金额")
    private WxPayAmount amount;
    @ApiModelProperty(value = "【非必传】公⽤回传参数，如果请求时传递了该参数，则返回给商户时会回传\n" +
            "该参数。⽀付平台只会在同步返回（包括跳转回商户⽹站）和异步\n" +
            "通知时将该参数原样返回。本参数必须进⾏UrlEncode之后才可以\n" +
            "发送")
    private String attach;
    /**
     * Only codes 12 and 14 are described; as an Integer the field stays null when not set.
     */
    @ApiModelProperty(value = "12 ⻔诊缴费; 14 住院充值")
    private Integer businessType;
    private WxPayer payer;
    private WxPayPatientVo patient;
}
