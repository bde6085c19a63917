/*
 * Holds a WeChat medical-insurance refund reply as plain string fields. Lombok @Data generates the
 * getters, setters, equals, hashCode and toString, and the Swagger annotations describe each field
 * for the API docs.
 */
package com.tormeria.wisdommedical.pojo.YB;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

@Data
@ApiModel(description = "微信医保申请退款返回")
public class TencentRefundResponse {

    /**
     * return_code gives the call's status, while result_code below gives the business result, so
     * each is checked on its own.
     */
    @ApiModelProperty(value = "返回状态码")
    private String return_code;

    @ApiModelProperty(value = "return_msg")
    private String return_msg;

    @ApiModelProperty(value = "业务结果")
    private String result_code;

    @ApiModelProperty(value = "错误代码")
    private String err_code;

    @ApiModelProperty(value = "错误代码描述")
    private String err_code_des;

    @ApiModelProperty(value = "随机字符串")
    private String nonce_str;

    /**
     * Amounts are strings, not numbers, so callers must parse them before doing arithmetic.
     */
    @ApiModelProperty(value = "订单总金额")
    private String total_fee;

    @ApiModelProperty(value = "现金退款金额")
    private String cash_refund_fee;

    @ApiModelProperty(value = "医保退款金额（目前只能全额退）")
    private String insurance_refund_fee;

    @ApiModelProperty(value = "微信生成的退款医疗订单号")
    private String med_refund_id;

    @ApiModelProperty(value = "微信医保支付生成的微信支付退款订单号")
    private String cash_refund_id;

    @ApiModelProperty(value = "微信医保支付生成的医保退款单号")
    private String insurance_refund_id;

    @ApiModelProperty(value = "签名")
    private String sign;

}
