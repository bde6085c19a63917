package com.tormeria.wisdommedical.pojo.dto;

import com.tormeria.wisdommedical.pojo.vo.WxPayCallBackVo;

import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

/**
 * 微信支付订单状态
 */
@Data
public class WxPayOrderStatusDto extends WxPayCallBackVo {

    /**
     * 订单状态
     */
    @ApiModelProperty("订单状态;10：等待\u2f40付，20：已\u2f40付，21：已\u2f40付（含退款），30：已关闭，40：" +
            "已撤消，50：\u2f40付失败")
    private Integer orderStatus;
}
