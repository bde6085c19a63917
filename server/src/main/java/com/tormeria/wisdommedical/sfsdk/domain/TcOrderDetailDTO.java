/*
 * Holds one order's totals (money in fen, weight in grams, volume in litres, item and kind counts)
 * and its per-product list; it only stores values and checks none of them.
 */
package com.tormeria.wisdommedical.sfsdk.domain;

import java.util.List;

import lombok.Data;

/**
 * Lombok generates getters, setters, equals, hashCode and toString; boxed Integer fields stay null
 * until set, so an unset total differs from zero.
 */
@Data
public class TcOrderDetailDTO {

    /**
     * 商品总金额，单位为分
     */
    private Integer totalPrice;

    /**
     * 商品类型，框码下单（arkCodeOrder）必传，其他类型不传；
     * 0=冻结品，1=常温品；
     */
    private Integer productType;

    /**
     * 用户实付金额，单位为分
     */
    private Integer userMoney;

    /**
     * 商家原价金额，单位为分
     */
    private Integer shopMoney;

    /**
     * 订单总重量，单位为克
     */
    private Integer weightGram;

    /**
     * 订单总体积，单位为升
     */
    private Integer volumeLitre;

    /**
     * 配送费金额，单位为分
     */
    private Integer deliveryMoney;

    /**
     * 订单商品总数量
     */
    private Integer productNum;

    /**
     * 订单商品总类
     */
    private Integer productTypeNum;

    /**
     * 商品详情
     */
    private List<TcProductDetailDTO> productDetail;
}
