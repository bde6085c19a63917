package com.tormeria.wisdommedical.sfsdk.domain.exchange;

import lombok.Data;

/**
 * 第三方下单请求DTO
 */
@Data
public class OrderThirdExchangeDO {


    /**
     * 【必填】否 丰桥订单号（主单号）， 填写路由接口返回的 BSPOrderNo，用 于恢复虚拟运单号并关联下单请求
     */
    private String bspOrderNo;

    /**
     * 【必填】是 第一次下单请求中的信息，通常是接口所必要的
     */
    private FirstOrderDO firstOrder;

    /**
     * 【必填】是 第二次下单请求中的信息，通常有但不是特别要紧
     */
    private SecondOrderDO secondOrder;

    /**
     * 【必填】否 丰桥订单号，用于订单第二次下达。
     */
    private String orderId;


}
