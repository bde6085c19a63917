package com.tormeria.wisdommedical.sfsdk.domain;

import lombok.Data;

/**
 * 订单路由查询参数
 */
@Data
public class RouteQueryDTO {

    /**
     * 查询号类别 2:按订单号查询
     */
    private String trackingType;

    /**
     * 查询号
     */
    private String trackingNumber;

    /**
     * 手机号
     */
    private String phone;
}
