/*
 * Holds an order request for a logistics order-management service: customer and order identifiers,
 * an order type, flags for review and automatic pushing, and a list of execution orders. Lombok
 * generates the accessors, toString, equals and hashCode from these fields.
 */
package com.tormeria.wisdommedical.sfsdk.domain;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import java.util.List;

/**
 * Equality and hash cover every field, including the execution order list, so changing an instance
 * after it is used as a map key alters its hash.
 */
@Getter
@Setter
@ToString
@EqualsAndHashCode
public class OtmsOrderDTO {
    /**
     * 集团客户统一下单编码。电商类型必填
     */
    private String projectCode;
    /**
     * 顺丰客户编码 crm系统客户系统分配的客户的编码，电商类型此参数为必填
     */
    private String customerCode;
    /**
     * 客户订单号 客户系统自己的订单号，用于后续查询此订单
     */
    private String merchantOrderNo;
    /**
     * 子客户编号(可选项) 客户如要直接将订单推送到子客户下，则填写子客户的客户编号。如果不填，则是推送到主客户下。
     */
    private String custId;
    /**
     * 订单类型 1、电商订单 2、销售出库3、采购入库
     */
    private Integer orderType;
    /**
     * 是否需要审核 true、false 如果是true，则需要调用审核订单的服务，如果为false，审核服务自动被执行
     */
    private Integer isNeedCheck;
    /**
     * 是否自动推送订单 true、false 仅适用于电商类型的订单，如果此字段是0，则为预约订单，指令订单不会自动推送，支持待出库拦截和修改;
     * 如果此字段是1，则订单一经下达，指令订单会实时推送，不允许再拦截和修改;
     * 如果此字段为空，则兼容原来的预约确认订单接口
     */
    private Integer autoPush;
    /**
     * 执行订单列表
     */
    private List<ExeOrderDTO> exeOrderList;
}
