/*
 * Holds the fields sent in a WeChat payment request: channel, merchant code, application id,
 * nested business content and callback URL. Lombok @Data generates the accessors.
 */
package com.tormeria.wisdommedical.pojo.vo;

import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

/**
 * 微信支付请求参数vo
 */
@Data
public class WechatPayRequestVo {
    /**
     * 默认传lzbank
     */
    @ApiModelProperty("lzbank")
    private String paymentChannel;

    @ApiModelProperty("商户编号")
    private String merchantCode;

    @ApiModelProperty("应⽤Id")
    private String applyId;

    /**
     * 支付业务相关数据
     */
    private BizContent bizContent;

    /**
     * 支付成功后回调地址
     */
    @ApiModelProperty("支付回调地址")
    private String notifyUrl;
}
