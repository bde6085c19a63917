package com.tormeria.wisdommedical.sfsdk.domain.exchange;

import lombok.Data;

import java.util.List;

/**
 * Lombok generates accessors only for fields without a hand-written one, so getPackagesNo below
 * replaces the generated getter. The generated toString, equals and hashCode read fields through
 * getters, so a null packagesNo prints as 1 and equals an instance holding 1.
 */
@Data
public class FirstOrderDO {

    /**
     * 【必填】是 .收派模式：0-上门揽件(默认值)，1-到店自送
     */
    private String expressType;

    /**
     * 【必填】否 运费结算方式(默认值为1)
     */
    private Integer payMethod;

    /**
     * 【必填】是 顺丰产品类型 INT001：顺丰次晨：顺丰时效-次日 SKYEXPRESS：特惠专配
     */
    private String productCode;

    /**
     * 【可选】否 顺丰月结卡号
     */
    private String monthlyCard;

    /**
     * 【可选】否 包裹数。默认值：1 多个包裹运单，支持批量寄件
     */
    private Integer packagesNo;

    /**
     * 【必填】是 订单收件人，即患者姓名。长度不能超过256个字符/64个汉字 注意：患者姓名须真实、准确，中间不能有空格，不支持数字。
     */
    private String patientName;

    /**
     * 【必填】是 订单收件人，即患者手机号码。真实准确的手机号码不超过20位，座机号码请带上区号，如：0221234567890区号，分机号上传字段 patientPhone 格式：电话加分机号，如 02333336666-8888。
     */
    private String patientPhone;

    /**
     * 【必填】否 寄件人证件号码,表单上传身份证图片时为必填，不支持字母。 寄件人证件号码：新增字段-寄件人证件号码
     */
    private String patientIdentityCardNo;

    /**
     * 【必填】是 订单发件人，即医院名称。长度不能超过256个字符/64个汉字
     */
    private String srcName;

    /**
     * 【必填】是 订单发件人电话，即医院电话，若有分机号（如转12346号），传座机号码带上分机号，都添加到电话这一字段中不超过 20 位，如 0221234567890。 座机号码请带上区号。 如 0221234567890 (注意：区号是 3-4 位，最多能带 4 位，不用加"0")，分机号加在座机号码后面，以”-”隔开，如 02333336666-8888。 若有分机号（如转 12346 号），传座机号码带上分机号， 都添加到电话这一字段中。
     */
    private String srcPhone;

    /**
     * 【必填】是 发件人省份，长度不能超过60个字符
     */
    private String srcProvince;

    /**
     * 【必填】是 发件人城市，长度不能超过60个字符
     */
    private String srcCity;

    /**
     * 【必填】否 发件人县/区，长度不能超过60个字符
     */
    private String srcDistrict;

    /**
     * 【必填】是 发件人详细地址只可含有中文字母、阿拉伯数字或”-#()（）+”等字符；为保障服务体验，不需要填写省、市、区；不需要特殊符号
     */
    private String srcAddress;

    /**
     * 【必填】是 收件人名称，即病理供应商名称。长度不能超过256个字符/64个汉字。
     */
    private String destName;

    /**
     * 【必填】是 收件人省份长度不能超过60个字符
     */
    private String destProvince;

    /**
     * 【必填】是 收件人城市长度不能超过60个字符
     */
    private String destCity;

    /**
     * 【必填】否 收件人县/区 长度不能超过60个字符
     */
    private String destDistrict;

    /**
     * 【必填】是 订单收件人详细地址，不需要填写省、市、区；不需要特殊符号
     */
    private String destAddress;

    /**
     * 【必填】是 订单收件人电话，即病理供应商电话，长度不能超过20位
     */
    private String destPhone;

    /**
     * 【可选】否 丰桥订单号（子单号），只能下单时传入 客户订单号和顺丰订单号建立唯一关联，用于在一个订单创建完成后，需要录入预计揽件时间、备注、可享受的增值服务等。返回时候需要
     */
    private String mailNo;

    /**
     * 【可选】否 快递员的通知策略。 1、打电话；2、发短信。 不填默认：快递员暂时不会与您联系。 快递员的通知策略
     */
    private String callFlag;

    /**
     * 【必填】是 预计揽件时间，格式：YYYY-MM-DD HH24:MM:SS，eg：2009-12-25 13:00:00，必要：不填表示不指定时间，快递员看到后与用户确定
     */
    private String sendStartTime;

    /**
     * 【可选】否 寄件人公司，长度不能超过16个汉字
     */
    private String srcCompany;

    /**
     * 【可选】否 长度不能超过100个汉字 备注（如到付月结账号，订单备注，备注包含订单类型PCR/抗原）
     */
    private String remark;

    /**
     * 【可选】否 是否开启拍照揽件（0-不开启，1-开启）。1、开启。开启选项，快递员在收取订单时需要拍摄图片上传，图片将作为交寄时的验证，图片保存周期为30天； 0、不开启。不开启则无需拍照。注意该图片不会自动以邮件形式发送给用户。
     */
    private Integer orderTaskFlag;

    /**
     * 【可选】否 加密字段，回调的 checkcode = orderTaskCode 解密后的值
     */
    private String orderTaskCode;

    /**
     * 【必填】否 为保证交寄安全，需要将商品放入信息告知顺丰快递员，顺丰快递员向用户索取该核验码，以确定是同一用户，仅用于上门揽件。 订单 id，即六位随机数
     */
    private String verifyCode;

    /**
     * 【可选】是 货物详情
     */
    private List<CargoDO> cargoList;

    /**
     * 【可选】是 增值服务列表
     */
    private List<AddedServiceDO> addedServices;

    /**
     * Callers always get a package count of at least 1, while the setter still stores the raw
     * value. For example, null, 0 and -2 read as 1, and 3 reads as 3.
     */
    public Integer getPackagesNo() {
        //多个包裹运单，支持批量寄件
        if (null == this.packagesNo || this.packagesNo < 1) {
            // A missing or non-positive count falls back to the documented default of a single
            // package.
            return 1;
        }
        // Any count of 1 or more is passed through unchanged, which allows batch shipments.
        return packagesNo;
    }

}
