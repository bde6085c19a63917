package com.tormeria.wisdommedical.alipay.response;

/**
 *  支付宝退款查询结果
 */
public class AliPayRefuntQueryResponse {
}
