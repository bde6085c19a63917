/*
 * Holds one row of the medical_logistics_order table as a plain data object. MyBatis-Plus maps it
 * to that table through the annotation, and Lombok's @Data generates the getters, setters, equals,
 * hashCode and toString, so the class has no behaviour of its own.
 */
package com.tormeria.wisdommedical.model;

import com.baomidou.mybatisplus.annotation.TableName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

import java.math.BigDecimal;
import java.util.Date;

/**
 * <p>描述：medical_logistics_order物流订单表</p>
 */
@TableName("medical_logistics_order")
@ApiModel(value = "病案物流")
@Data
public class MedicalLogisticsOrderEntity {

    /**
     * A primitive int, so an unset id reads as 0 rather than null, unlike the Integer fields
     * below, which stay null when no value is given.
     */
    private int id;
    private Date createTime;
    private Date updateTime;
    private String orderSeq;
    private String orderNumber;
    private String dealSeq;
    private String bankTradeNo;
    private Date payTime;
    private String payMethod;
    private String mchId;
    private Date refundTime;
    private String mainNo;
    /**
     * The charge fields use BigDecimal so that sums keep exact decimal values without
     * floating-point rounding.
     */
    private BigDecimal logisticsBasisAmount;
    private BigDecimal overweightAmount;
    private BigDecimal packageAmout;
    private BigDecimal payAmount;
    private String invoiceTitle;
    private String invoiceNum;
    private String srcName;
    private String srcPhone;
    private String srcProvince;
    private String srcCity;
    private String srcDistrict;
    private String srcDetailAddress;
    private String srcAddress;
    private String destName;
    private String destPhone;
    private String destProvince;
    private String destCity;
    private String destDistrict;
    private String destDetailAddress;
    private String destAddress;
    /**
     * The coordinates and the delivery distance are stored as text, so any numeric use needs
     * parsing first.
     */
    private String destLatitude;
    private String destLongitude;
    private String destDeliveryDistance;
    private String destAddressId;
    private String destTitle;
    private String parcelWeighs;
    private Integer packageNo;
    private String depositumInfo;
    private Integer depositumNo;
    private String remark;
    private String monthlyCard;
    private String packStandardMoney;
    private String productCode;
    private Integer logisticsPayMethod;
    private Integer expressType;
    private String channelCode;
    private String logisticsName;
    private String hospitalId;
    private String hospitalName;
    private String appCode;
    /**
     * An Integer that may be null; its status codes are not defined in this class.
     */
    private Integer orderStatus;
    private String bizSysSeq;
    /**
     * 配送方式【航天必填  1-串点模式 2-同城急送模式】
     */
    @ApiModelProperty(value = "配送方式【航天必填  1-串点模式 2-同城急送模式】")
    private Integer distributionType;
    /**
     * 发货药房id
     */
    @ApiModelProperty(value = "发货药房id")
    private String deliveryStoreId;
    private Integer sendType;
    private String distributor;
    private String distributorPhone;
    private Date sendTime;

}
