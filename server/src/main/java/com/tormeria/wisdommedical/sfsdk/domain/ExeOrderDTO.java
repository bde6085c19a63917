package com.tormeria.wisdommedical.sfsdk.domain;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * Lombok generates equals, hashCode and toString over every field, skuList included. Because
 * setters exist, changing a field after the object goes into a hash set or becomes a map key makes
 * it unfindable. All fields are wrapper types, so unset values stay null, not 0.
 */
@Data
@ToString
@EqualsAndHashCode
public class ExeOrderDTO {

    /**
     * 订单类型
     * 1.省内提单派送  2.跨省提单派送
     */
    private Integer exeOrderType;

    /**
     * 寄件方式
     * 1.上门取件  2.自寄
     */
    private Integer addressFetchingLogic;


    /**
     * 寄件方站点code
     */
    private Integer startStationCode;

    /**
     * 寄件方站点name
     */
    private String startStationName;

    /**
     * 寄件人姓名
     */
    private String startContactName;

    /**
     * 寄件人电话
     */
    private String startContactPhone;

    /**
     * 寄件方站点地址
     */
    private String startStationAddress;


    /**
     * 寄件方站点对应省份
     */
    private String startStationProvince;


    /**
     * 寄件方站点对应城市
     */
    private String startStationCity;


    /**
     * 寄件方站点对应区县
     */
    private String startStationDistrict;


    /**
     * 目的地站点所属省份
     */
    private String endStationProvince;

    /**
     * 目的地站点所属城市
     */
    private String endStationCity;

    /**
     * 目的地站点所属区县
     */
    private String endStationDistrict;

    /**
     * 目的地站点code
     */
    private String endStationCode;

    /**
     * 目的地站点name
     */
    private String endStationName;


    /**
     * 下单人姓名
     */
    private String endContactName;

    /**
     * 目的地收件人电话
     */
    private String endContactPhone;

    /**
     * 目的地站点地址
     */
    private String endStationAddress;

    /**
     * 货物类型
     */
    private Integer productType;

    /**
     * 产品类型
     */
    private Integer expressType;

    /**
     * 付款方式
     */
    private Integer payMethod;


    /**
     * 配送时效
     * 正常的温层时效或小时达
     */
    private Integer temperature;

    /**
     * 运输类型
     * 陆运 or 空运
     */
    private Integer transportType;


    /**
     * 是否保价
     */
    private Integer isInsure;

    /**
     * 保价金额
     */
    private String insureValue;


    /**
     * 是否放回签收单
     */
    private Integer isReturnTracking;

    /**
     * 配送单备注
     */
    private String exeOrderRemark;

    /**
     * 箱信息
     * 1封装箱单  2云仓装箱单  3上传箱单（暂不支持）   4无订单信息的箱单  5上传箱单（通过邮箱传入）
     */
    private Integer createBoxType;


    /**
     * 体积信息
     */
    private String exeVolume;

    /**
     * 重量信息
     */
    private String exeWeight;

    /**
     * 箱数
     */
    private Integer totalBoxCount;

    /**
     * 业务类型
     */
    private Integer businessType;

    /**
     * 最早配送时间
     */
    private Long orderEta;


    /** 最晚配送时间 **/
    private Long orderEtd;

    /** 业务人员工号 **/
    private String salesman;

    /** sku信息 **/
    private List<OtmsSkuDTO> skuList;
    //退货时必填
    private String returnTrackingCompany;//退回快递公司
    /**
     * This address and the contact name and phone below form the return group with
     * returnTrackingCompany, and are filled together for returns.
     */
    private String returnTrackingAddress;//退回地址
    private String returnTrackingContactName;//退回联系人
    private String returnTrackingContactPhone;//退回联系人电话

    /**
     * This class sets no default, so the flag stays null until it is set.
     */
    private Integer isReturnBox;//是否取回配送盒
    /**
     * Nothing here ties this to isReturnBox, so callers keep the two consistent.
     */
    private Integer returnBoxType; //取回箱子类型
}
