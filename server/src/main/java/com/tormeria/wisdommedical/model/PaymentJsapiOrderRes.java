/*
 * Result of a JSAPI order; Lombok @Data generates its accessors, equals, hashCode and toString.
 */
package com.tormeria.wisdommedical.model;

import lombok.Data;

@Data
public class PaymentJsapiOrderRes {

    private String orderToken;      //微信JSAPI或支付宝服务窗支付授权参数	处理后的字符串
    private String payUrl;          //H5网页支付链接
    private String merchatNo;       //商户号
    private String merchatOrderNo;  //下单流水号


}
