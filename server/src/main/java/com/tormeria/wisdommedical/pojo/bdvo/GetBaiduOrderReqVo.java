package com.tormeria.wisdommedical.pojo.bdvo;

import lombok.Data;

/**
 * 请求统一订单接口
 * request of get baidu order request
 */
@Data
public class GetBaiduOrderReqVo {

    /**
     * 申请appkey
     */
    private String appKey;
    /**
     * 拟定的唯一订单id
     */
    private String tpOrderId;

    /**
     * 订单id
     */
    private String orderId;

    /**
     * 透传信息
     */
    private String returnData;


    /**
     * 签名
     */
    private String rsaSign;
}
