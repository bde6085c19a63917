package com.tormeria.wisdommedical.sfsdk.domain;

import com.alibaba.fastjson.JSONArray;

import lombok.Data;

/**
 * 下单接口参数
 */
@Data
public class TcPreOrderDTO {

    /**
     * 商家ID，顺丰供分配的商家ID
     */
    private String shopId;

    /**
     * 商家类型，非框码下单（arkCodeOrder）必传，其他类型不传
     * 1=大闸蟹，2=红酒，3=普通商品，4=散装饮用酒，5=小酒仙，6=预售商品（生鲜），7=生鲜；
     */
    private Integer shopType;

    /**
     * 用户坐标经纬度（高德）, 非框码下单（arkCodeOrder）必传，其他类型不传
     */
    private String userLng;

    /**
     * 用户坐标经纬度（高德）, 非框码下单（arkCodeOrder）必传，其他类型不传
     */
    private String userLat;

    /**
     * 用户地址，非框码下单（arkCodeOrder）必传，其他类型不传
     */
    private String userAddress;

    /**
     * 用户城市名，非框码下单（arkCodeOrder）必传，其他类型不传
     */
    private String cityName;

    /**
     * 订单重量（kg）
     * 非框码下单（arkCodeOrder）必传，其他类型不传
     */
    private Integer weight;

    /**
     * 商品类型，框码下单（arkCodeOrder）必传，其他类型不传。
     * 0=冻结品，1=常温品；
     */
    private Integer productType;

    /**
     * 商品总金额（单位：分）
     * 非框码下单（arkCodeOrder）必传，其他类型不传
     */
    private Integer totalPrice;

    /**
     * 默认0，0-表示即时单，1-表示预约单
     */
    private Integer isAppoint;

    /**
     * 配送日期类型，1-表示当日达，2-表示次日达，3-表示隔日达，8-表示3小时达，
     * 9-表示2.5小时达，10-表示2小时达，11-表示1小时达
     * 仓配非必填，其它必填
     */
    private Integer appointType;

    /**
     * 送达最晚时间
     */
    private Integer expectTime;

    /**
     * 调度最晚时间
     */
    private Integer expectPickupTime;

    /**
     * lbs规划路径控制类型：
     * 0-规划多点路径，1-仅规划当前单，必传
     */
    private Integer lbsType;

    /**
     * 应收用户金额，单位分
     */
    private Integer receiveUserMoney;

    /**
     * 是否价格保价，0-不保价，1-价格保价（即商品寄送价格），默认为0
     */
    private Integer isInsured;

    /**
     * 是否开启专人直送，0-不开启，1-开启，默认为0
     */
    private Integer isPersonDirect;

    /**
     * 1=普通车型; :2=半封闭轿车; 3=封闭轿车；4=面包车；
     */
    private Integer vehicle;

    /**
     * 声明价值
     */
    private Integer declaredValue;

    /**
     * 骑士后台小费 单位：分
     */
    private Integer gratuityFee;

    /**
     * 骑士取件方式，框码（必传） 0-骑手等待取件， 1-存放近地址取件
     */
    private Integer riderPickMethod;

    /**
     *  是否要货拿回
     */
    private Integer returnFlag;

    /**
     * 推送时间，取值为1970后的时间戳
     */
    private Integer pushTime;

    /**
     * 商家信息
     */
    private TcShopDTO shop;

    /**
     * 多点揽收地址信息
     * 必填多点地址的lbsType请传0
     */
    private JSONArray multiPickupInfo;
}
