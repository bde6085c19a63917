/*
 * Holds the parameters of a WeChat statement download request: app and merchant IDs, bill date,
 * bill type, a random string, plus an internal hospital code. Lombok's @Data turns the snake_case
 * names into accessors such as getMch_id.
 */
package com.tormeria.wisdommedical.pojo.YB;

import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

/**
 * Lombok also generates equals, hashCode and toString; the only constructor is the implicit
 * no-argument one.
 */
@Data
public class TencentbilldownloadReqVO {
    /**
     * 微信分配的公众账号ID
     */
    @ApiModelProperty("微信分配的公众账号ID")
    private String appid;
    /**
     * 商户号
     */
    @ApiModelProperty("商户号")
    private String mch_id;
    /**
     * 对账单日期
     */
    @ApiModelProperty("对账单日期")
    private String bill_date;
    /**
     * 账单类型 ALL:返回当日所有订单信息，默认值
     * SUCCESS:返回当日成功支付的订单
     * REFUND:返回当日退款订单
     */
    @ApiModelProperty("帐单类型 ALL:返回当日所有订单信息，默认值\n" +
            "SUCCESS:返回当日成功支付的订单\n" +
            "REFUND:返回当日退款订单")
    private String bill_type;
    /**
     * 随机字符串
     */
    @ApiModelProperty("随机字符串")
    private String nonce_str;

    /**
     * 医院code
     */
    @ApiModelProperty("医院code")
    private String organCode;


}
