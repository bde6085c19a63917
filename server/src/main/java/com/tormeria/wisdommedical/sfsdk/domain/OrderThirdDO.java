/*
 * Holds the fields of one courier order: the order number and date, patient identity, sender and
 * recipient addresses, parcel count and weight, declared and collected amounts, pickup and
 * handover options, and temperature-tracking flags. The class has no logic of its own. Values are
 * set and read through the accessors that Lombok generates, so callers fill an instance field by
 * field and pass it on. The only hand-written member is toString, which replaces the generated
 * one.
 */
package com.tormeria.wisdommedical.sfsdk.domain;

import java.util.Date;

import lombok.Data;

/**
 * Lombok generates getters, setters, equals, hashCode and a no-argument constructor from every
 * field. Because toString is declared below, Lombok skips its own, so equals and hashCode still
 * compare all fields, including those the hand-written toString leaves out. Numeric and flag
 * fields use boxed types, so an unset value stays null rather than zero or false.
 */
@Data
public class OrderThirdDO {


    // 订单编号
    private String bspOrderNo;

    // 下单时间
    private Date orderDate;

    // 支付方式
    private Integer payMethod;

    // 物流产品类别
    private String expressType;

    // 医院编号
    private String hospitalCode;

    // 订单的产品类别
    private String productCode;

    // 患者姓名
    private String patientName;

    // 患者电话
    private String patientPhone;

    // 患者身份证号码
    private String patientIdentityCardNo;

    // 发件人姓名
    private String srcName;

    // 发件人电话
    private String srcPhone;

    // 发件人省份
    private String srcProvince;

    // 发件人城市
    private String srcCity;

    // 发件人区域
    private String srcDistrict;

    // 发件人详细地址
    private String srcAddress;

    // 发件单位
    private String srcCompany;

    // 收件人姓名
    private String destName;

    // 收件人省份
    private String destProvince;

    // 收件人城市
    private String destCity;

    // 收件人区域
    private String destDistrict;

    // 收件人详细地址
    private String destAddress;

    // 收件人电话
    private String destPhone;

    // 包裹重量
    private String parcelWeighs;

    // 包裹个数
    private Integer packagesNo;

    // 托寄物信息
    private String depositumInfo;

    // 托寄物编号
    private String depositumNo;

    // 备注
    private String remark;

    // 月结卡号
    private String monthlyCard;

    // 下单后是否通知快递员取件
    private String callFlag;

    // 预约取件开始时间
    private String sendStartTime;

    // 下单任务标识
    private Integer orderTaskFlag;

    // 下单任务编码
    private String orderTaskCode;

    // 验证码
    private String verifyCode;

    // 是否签单返还
    private Boolean signFlag;

    // 声明价值
    private Long statementValue;

    // 包装个性化费用
    private Long packIndividuationMoney;

    // 代收货款金额
    private Long collectionMoney;

    // 代收货款卡号
    private String collectionNo;

    // 是否需要交接
    private Integer needHandover;

    // 处方号
    private String prescriptionNos;

    // 取件方式
    private Integer deliveryMethod;

    // 是否需要返回运单号
    private String needReturnTrackingNumber;

    // 是否需要温度回溯
    private Integer needTemperatureRetrospect;

    // 是否需要温度监控
    private Integer needTemperatureMonitoring;

    // 顺丰运单号
    private String mailNo;

    // 电子签名图片类型
    private Integer esignPictureType;

    // 取药人身份信息名称
    private String takeMedicineIdentityName;

    // 取药人身份信息号码
    private String takeMedicineIdentityValue;

    // 保险类型
    private String insureType;

    // sendStartTime, orderTaskFlag, orderTaskCode, verifyCode, mailNo and insureType are not printed
    @Override
    public String toString() {
        // Builds the text by plain concatenation, so a null field prints as the word null. Text
        // fields are wrapped in single quotes, giving for example bspOrderNo='null', while boxed
        // numbers and the Boolean print bare, as packagesNo=null or signFlag=true. The two
        // take-medicine identity fields are Strings yet print without quotes, so a value of 12
        // shows as takeMedicineIdentityValue=12. orderDate appears in Date's default toString
        // format. Any field added to the class must also be appended here to show up in the
        // output.
        return "OrderThirdDO{bspOrderNo='" + bspOrderNo + '\''
                + ", orderDate=" + orderDate
                + ", payMethod=" + payMethod
                + ", expressType='" + expressType + '\''
                + ", hospitalCode='" + hospitalCode + '\''
                + ", productCode='" + productCode + '\''
                + ", patientName='" + patientName + '\''
                + ", patientPhone='" + patientPhone + '\''
                + ", patientIdentityCardNo='" + patientIdentityCardNo + '\''
                + ", srcName='" + srcName + '\''
                + ", srcPhone='" + srcPhone + '\''
                + ", srcProvince='" + srcProvince + '\''
                + ", srcCity='" + srcCity + '\''
                + ", srcDistrict='" + srcDistrict + '\''
                + ", srcAddress='" + srcAddress + '\''
                + ", srcCompany='" + srcCompany + '\''
                + ", destName='" + destName + '\''
                + ", destProvince='" + destProvince + '\''
                + ", destCity='" + destCity + '\''
                + ", destDistrict='" + destDistrict + '\''
                + ", destAddress='" + destAddress + '\''
                + ", destPhone='" + destPhone + '\''
                + ", parcelWeighs='" + parcelWeighs + '\''
                + ", packagesNo=" + packagesNo
                + ", depositumInfo='" + depositumInfo + '\''
                + ", depositumNo='" + depositumNo + '\''
                + ", remark='" + remark + '\''
                + ", monthlyCard='" + monthlyCard + '\''
                + ", callFlag='" + callFlag + '\''
                + ", signFlag=" + signFlag
                + ", statementValue=" + statementValue
                + ", packIndividuationMoney=" + packIndividuationMoney
                + ", collectionMoney=" + collectionMoney
                + ", collectionNo='" + collectionNo + '\''
                + ", needHandover=" + needHandover
                + ", prescriptionNos='" + prescriptionNos + '\''
                + ", deliveryMethod=" + deliveryMethod
                + ", needReturnTrackingNumber='" + needReturnTrackingNumber + '\''
                + ", needTemperatureRetrospect=" + needTemperatureRetrospect
                + ", needTemperatureMonitoring=" + needTemperatureMonitoring
                + ", esignPictureType=" + esignPictureType
                + ", takeMedicineIdentityName=" + takeMedicineIdentityName
                + ", takeMedicineIdentityValue=" + takeMedicineIdentityValue
                + '}';
    }

}
