/*
 * Holds Alipay app payment response fields, with Lombok generating accessors from the snake_case
 * names.
 */
package com.tormeria.wisdommedical.pojo.YB;

import lombok.Data;
import lombok.ToString;

/**
 * 支付宝 APP 支付返回实体类
 */
@Data
@ToString
public class AlipayTradeAppPayRes {

    /** 支付授权码 */
    private String pay_auth_no;

    /** 商户订单号 */
    private String out_trade_no;

    /**
     * Bill number, kept in snake_case like the other fields.
     */
    private String bill_no;
}
