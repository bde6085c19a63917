/*
 * Carries one order-creation request for a same-city delivery service as a plain mutable bean. The
 * flat fields hold the merchant, scheduling, insurance and fee options, while the receive, shop
 * and orderDetail objects hold the recipient, sender and goods. Every field is a boxed type, so an
 * option that is never set stays null rather than defaulting to zero.
 */
package com.tormeria.wisdommedical.sfsdk.domain;

import lombok.Data;

/**
 * Lombok generates getters, setters, toString, and equals/hashCode over all fields, including the
 * three nested objects. With no final fields it also gives a no-argument constructor, so callers
 * build an instance and then fill it with setters.
 */
@Data
public class TcOrderDTO {

    /**
     * 顺丰分配的开发者ID
     */
    private Integer devId;

    /**
     * 顺丰分配的门店代码
     */
    private String shopId;

    /**
     * 商家类型
     */
    private Integer shopType;

    /**
     * 商家订单号
     */
    private String merchantOrderNo;

    /**
     * 门店出货时间
     */
    private Integer shopPreparationTime;

    /**
     * 订单来源
     */
    private String orderSource;

    /**
     * 订单序号
     */
    private String orderSequence;

    /**
     * LBS类型
     */
    private Integer lbsType;

    /**
     * 支付方式：0-顺丰代收回账，1-商家代收回账
     */
    private Integer payType;

    /**
     * 下单时间
     */
    private Integer orderTime;

    /**
     * 是否预约：0—实时订单，1—预约订单
     */
    private Integer isAppoint;

    /**
     * 预约类型
     */
    private Integer appointType;

    /**
     * 期望送达时间
     */
    private Integer expectTime;

    /**
     * 期望取货时间
     */
    private Integer expectPickupTime;

    /**
     * 店铺期望出货时间
     */
    private Integer shopExpectTime;

    /**
     * 是否保价：0—不保价，1—保价
     */
    private Integer isInsured;

    /**
     * 是否优先指派
     */
    private Integer isPriorityAssign;

    /**
     * 是否直送标识
     */
    private Integer isPersonDirect;

    /**
     * 交通工具
     */
    private Integer vehicle;

    /**
     * 保价金额，单位分
     */
    private Integer declaredValue;

    /**
     * 小费，单位分
     */
    private Integer gratuityFee;

    /**
     * 备注
     */
    private String remark;

    /**
     * 骑士取货方式
     */
    private Integer riderPickMethod;

    /**
     * 是否退货单 0: 否、1: 是
     */
    private Integer returnFlag;

    /**
     * 下单推送时间
     */
    private Integer pushTime;

    /**
     * 订单版本号
     */
    private Integer version;

    /**
     * 收件人信息
     */
    private TcReceiveDTO receive;

    /**
     * 发件人信息
     */
    private TcShopDTO shop;

    /**
     * 货物信息
     */
    private TcOrderDetailDTO orderDetail;
}
