/*
 * Holds one converted shipping order as a Lombok @Data bean with generated accessors, covering
 * delivery options, patient and recipient details, pickup data, and cargo and added-service lists.
 * Only the package count has a hand-written getter.
 */
package com.tormeria.wisdommedical.sfsdk.domain.exchange;

import java.util.List;

import lombok.Data;

/**
 * @description: 转化后的订单 ORDER
 */
@Data
public class SecondOrderDO {

    /** 快件类型*/
    private String expressType;
    /** 支付类型*/
    private Integer payMethod;
    /** 快件产品类别*/
    private String productCode;
    /** 月结卡号*/
    private String monthlyCard;
    /** 包裹数*/
    private Integer packagesNo;

    /**
     * Replaces the getter Lombok would generate, so reads never see a count below 1 while the
     * field still stores the raw value.
     */
    public Integer getPackagesNo() {
        //如果包裹数不存在或小于1
        if (packagesNo == null || packagesNo < 1) {
            // For example, null, 0 or -3 are all reported as 1.
            return 1;
        }
        return packagesNo;
    }

    /** 患者姓名*/
    private String patientName;
    /** 患者电话*/
    private String patientPhone;
    /** 患者身份证*/
    private String patientIdentityCardNo;
    /** 收件人名称 destName*/
    private String destName;
    /** 收件人地址*/
    private String destProvince;
    /**
     * City, district and street address continue the recipient address begun by destProvince.
     */
    private String destCity;
    private String destDistrict;
    private String destAddress;
    /** 收件人电话*/
    private String destPhone;

    /** 是否通知收件人收件*/
    private String callFlag;
    /** 期望上门取件时间*/
    private String sendStartTime;
    /** 寄件人所属公司 srcCompany*/
    private String srcCompany;
    /** 备注*/
    private String remark;

    /** 订单取件标识*/
    private Integer orderTaskFlag;
    /** 一体化订单对象*/
    private String orderTaskCode;
    /** 正反单关联号*/
    private String verifyCode;
    /** 运单编号*/
    private String mailNo;
    /**包裹基本信息*/
    private List<CargoDO> cargoList;
    /** 增值服务*/
    private List<AddedServiceDO> addedServices;

}
