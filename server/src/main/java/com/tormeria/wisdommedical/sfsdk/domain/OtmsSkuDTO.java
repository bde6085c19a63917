package com.tormeria.wisdommedical.sfsdk.domain;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * One box and SKU line. Units differ per field: lengths in centimetres, weights in grams, volumes
 * in cubic centimetres, price in fen. Dates are Long, while unit price, item weight and item
 * volume are Strings, so callers format those numbers themselves.
 */
@Getter
@Setter
@ToString
@EqualsAndHashCode
public class OtmsSkuDTO {
    /**
     * 关联箱号 箱号 须关联基础编码SkuInfos
     */
    private String boxNo;
    /**
     * 箱的长度 单位：厘米
     */
    private Double boxLength;
    /**
     * 箱的宽度 单位：厘米
     */
    private Double boxWidth;
    /**
     * 箱的高度 单位：厘米
     */
    private Double boxHeight;
    /**
     * 箱的重量 单位：克
     */
    private Double boxWeight;
    /**
     * 箱的体积 单位：立方厘米
     */
    private Double boxVolume;
    /**
     * 箱自定义备注 箱自定义备注
     */
    private String boxCustomerExtraInfo;
    /**
     * 生产批号 采购入库该字段必填
     */
    private String produceNumber;
    /**
     * 生产日期 采购入库该字段必填
     */
    private Long produceDate;
    /**
     * 失效日期 采购入库该字段必填
     */
    private Long expireDate;
    /**
     * 商品单价 单位：分
     */
    private String unitPrice;
    /**
     * 商品编码 须关联基础编码SkuInfos
     */
    private String skuNo;
    /**
     * 商品名称
     */
    private String skuName;
    /**
     * 商品数量
     */
    private Integer skuCount;
    /**
     * 单个商品重量 单位：克
     */
    private String skuWeight;
    /**
     * 单个商品的体积 单位：立方厘米
     */
    private String skuVolume;
    /**
     * SKU所有人 SKU所有人
     */
    private String permitHolder;
    /**
     * SKU自定义备注 SKU自定义备注
     */
    private String skuCustomerExtraInfo;
    private String trboxType;
}
