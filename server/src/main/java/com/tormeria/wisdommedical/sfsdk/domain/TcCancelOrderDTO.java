package com.tormeria.wisdommedical.sfsdk.domain;

import lombok.Data;

/**
 * Description 同城配取消推送实体类
 * */
@Data
public class TcCancelOrderDTO {

    /**
     * 顺丰唯一订单编号
     * */
    private String orderId;

    /**
     * 订单类型
     * 1-发货单,2-待取件单
     * */
    private Integer orderType;

    /**
     * 商户订单号
     * */
    private String merchantOrderNo;

    /**
     * 门店code
     * */
    private String shopId;

    /**
     * 门店类型
     * 1-线下（即丰桥合作门店）,2-自营
     * */
    private Integer shopType;

    /**
     * 取消原因code
     * */
    private Integer cancelCode;

    /**
     * 取消原因Content
     * */
    private String cancelReason;

    /**
     * 推送时间
     * */
    private Integer pushTime;
}
