/*
 * Holds the data for one shipping order: top-level order fields plus five nested sections for the
 * patient, the sender and receiver, the cargo, the WeiPai parameters and extra services. It has no
 * logic of its own. A caller fills it through the setters and passes it on, and each nested
 * section is a separate object attached by reference through its own setter. Lombok's @Data
 * supplies getters, equals, hashCode and toString for every class here, while the setters are
 * written out by hand, so Lombok skips generating setters with those names.
 */
package com.tormeria.wisdommedical.sfsdk.domain.v2;

import lombok.Data;

/**
 * <pre>{@code
 * 业务描述: 顺丰寄件实体类
 * }</pre>
 *
 */
@Data
public class CreateOrderDTO {
    /**
     * 系统内部唯一订单号
     */
    private String merchantOrderNo;
    /**
     * 寄件模式
     */
    private String expressType;
    /**
     * 付款方式
     */
    private Integer payMethod;
    /**
     * 月结卡号
     */
    private String monthlyCard;
    /**
     * 呼叫标识
     */
    private String callFlag;
    /**
     * 寄件开始时间
     */
    private String sendStartTime;
    /**
     * 顺丰运单号
     */
    private String mailNo;
    /**
     * 寄件的包裹声明价值
     */
    private Long statementValue;
    /**
     * 保价类型
     */
    private String insureType;
    /**
     * 包裹数
     */
    private Integer packagesNo;
    /**
     * 产品编码
     */
    private String productCode;
    /**
     * 是否交接
     */
    private Integer needHandover;
    /**
     * 备注
     */
    private String remark;
    /**
     * 订单附加信息
     */
    private String attach;
    /**
     * 患者信息
     */
    private PatientInfoDTO patientInfo;
    /**
     * 发件人、收件人信息
     */
    private ContactInfoDTO contactInfo;
    /**
     * 货物详情
     */
    private CargoDetailDTO cargoDetail;
    /**
     * 围拍参数
     */
    private WeiPaiParamsDTO weiPaiParams;
    /**
     * 顺丰服务、代收货款、包裹个性化等信息
     */
    private ServiceDTO service;

    public void setMerchantOrderNo(String merchantOrderNo) {
        this.merchantOrderNo = merchantOrderNo;
    }

    public void setExpressType(String expressType) {
        this.expressType = expressType;
    }

    /**
     * payMethod is a boxed Integer, so null stays distinct from any number. No range check runs
     * here, and any value the caller passes is kept unchanged.
     */
    public void setPayMethod(Integer payMethod) {
        this.payMethod = payMethod;
    }

    public void setMonthlyCard(String monthlyCard) {
        this.monthlyCard = monthlyCard;
    }

    public void setCallFlag(String callFlag) {
        this.callFlag = callFlag;
    }

    public void setSendStartTime(String sendStartTime) {
        this.sendStartTime = sendStartTime;
    }

    public void setMailNo(String mailNo) {
        this.mailNo = mailNo;
    }

    /**
     * The value is stored as a Long with no unit conversion or sign check, so 0L and -5L are both
     * accepted as they are.
     */
    public void setStatementValue(Long statementValue) {
        this.statementValue = statementValue;
    }

    public void setInsureType(String insureType) {
        this.insureType = insureType;
    }

    /**
     * packagesNo is not checked against anything else in the class, and nothing here ties it to
     * the weights held in CargoDetailDTO.parcelWeighs.
     */
    public void setPackagesNo(Integer packagesNo) {
        this.packagesNo = packagesNo;
    }

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }

    public void setNeedHandover(Integer needHandover) {
        this.needHandover = needHandover;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setAttach(String attach) {
        this.attach = attach;
    }

    /**
     * Keeps a reference to the passed object rather than a copy, so changes made to that
     * PatientInfoDTO after this call show through this order. The same holds for the other
     * nested-section setters below.
     */
    public void setPatientInfo(PatientInfoDTO patientInfo) {
        this.patientInfo = patientInfo;
    }

    public void setContactInfo(ContactInfoDTO contactInfo) {
        this.contactInfo = contactInfo;
    }

    public void setCargoDetail(CargoDetailDTO cargoDetail) {
        this.cargoDetail = cargoDetail;
    }

    public void setWeiPaiParams(WeiPaiParamsDTO weiPaiParams) {
        this.weiPaiParams = weiPaiParams;
    }

    /**
     * Passing null detaches the service section and getService then returns null. Code reading
     * this object must handle an absent section, as with the other four nested sections.
     */
    public void setService(ServiceDTO service) {
        this.service = service;
    }

    @Data
    public static class PatientInfoDTO {
        /**
         * 姓名
         */
        private String patientName;
        /**
         * 联系方式，手机号或者电话
         */
        private String patientPhone;
        /**
         * 身份证号
         */
        private String patientIdentityCardNo;
        /**
         * 处方号
         */
        private String prescriptionNos;
        /**
         * 取件身份对象名称
         */
        private String takeMedicineIdentityName;
        /**
         * 取件身份对象值
         */
        private String takeMedicineIdentityValue;

        public void setPatientName(String patientName) {
            this.patientName = patientName;
        }

        public void setPatientPhone(String patientPhone) {
            this.patientPhone = patientPhone;
        }

        /**
         * The identity card number is held as a plain String, and this class does no length or
         * checksum validation on it.
         */
        public void setPatientIdentityCardNo(String patientIdentityCardNo) {
            this.patientIdentityCardNo = patientIdentityCardNo;
        }

        /**
         * prescriptionNos is a single String despite the plural name, and this class neither
         * splits nor joins it.
         */
        public void setPrescriptionNos(String prescriptionNos) {
            this.prescriptionNos = prescriptionNos;
        }

        public void setTakeMedicineIdentityName(String takeMedicineIdentityName) {
            this.takeMedicineIdentityName = takeMedicineIdentityName;
        }

        public void setTakeMedicineIdentityValue(String takeMedicineIdentityValue) {
            this.takeMedicineIdentityValue = takeMedicineIdentityValue;
        }
    }

    /**
     * Groups sender fields (src prefix) and receiver fields (dest prefix), and only the sender
     * side has a company field. Each address is split into province, city, district and a
     * free-text address, and each part is stored on its own with no cross-check between them.
     */
    @Data
    public static class ContactInfoDTO {
        /**
         * 发件人姓名
         */
        private String srcName;
        /**
         * 发件人联系方式（手机）
         */
        private String srcPhone;
        /**
         * 发件人省/直辖市
         */
        private String srcProvince;
        /**
         * 发件人城市
         */
        private String srcCity;
        /**
         * 发件人地区/县
         */
        private String srcDistrict;
        /**
         * 发件人联系地址
         */
        private String srcAddress;
        /**
         * 发件人公司名称
         */
        private String srcCompany;
        /**
         * 收件人姓名
         */
        private String destName;
        /**
         * 收件人联系方式（手机）
         */
        private String destPhone;
        /**
         * 收件人省/直辖市
         */
        private String destProvince;
        /**
         * 收件人城市
         */
        private String destCity;
        /**
         * 收件人地区/县
         */
        private String destDistrict;
        /**
         * 收件人联系地址
         */
        private String destAddress;

        public void setSrcName(String srcName) {
            this.srcName = srcName;
        }

        public void setSrcPhone(String srcPhone) {
            this.srcPhone = srcPhone;
        }

        public void setSrcProvince(String srcProvince) {
            this.srcProvince = srcProvince;
        }

        public void setSrcCity(String srcCity) {
            this.srcCity = srcCity;
        }

        public void setSrcDistrict(String srcDistrict) {
            this.srcDistrict = srcDistrict;
        }

        public void setSrcAddress(String srcAddress) {
            this.srcAddress = srcAddress;
        }

        public void setSrcCompany(String srcCompany) {
            this.srcCompany = srcCompany;
        }

        /**
         * As with the sender setters above, receiver values are stored exactly as passed, null
         * included.
         */
        public void setDestName(String destName) {
            this.destName = destName;
        }

        public void setDestPhone(String destPhone) {
            this.destPhone = destPhone;
        }

        public void setDestProvince(String destProvince) {
            this.destProvince = destProvince;
        }

        public void setDestCity(String destCity) {
            this.destCity = destCity;
        }

        public void setDestDistrict(String destDistrict) {
            this.destDistrict = destDistrict;
        }

        public void setDestAddress(String destAddress) {
            this.destAddress = destAddress;
        }
    }

    /**
     * Holds cargo data as three Strings. parcelWeighs keeps weights as text, so this class does no
     * numeric parsing or unit handling on them.
     */
    @Data
    public static class CargoDetailDTO {
        /**
         * 多包裹重量
         */
        private String parcelWeighs;
        /**
         * 托寄物信息
         */
        private String depositumInfo;
        /**
         * 托寄物编号
         */
        private String depositumNo;

        public void setParcelWeighs(String parcelWeighs) {
            this.parcelWeighs = parcelWeighs;
        }

        public void setDepositumInfo(String depositumInfo) {
            this.depositumInfo = depositumInfo;
        }

        public void setDepositumNo(String depositumNo) {
            this.depositumNo = depositumNo;
        }
    }

    /**
     * Groups the three WeiPai values: orderTaskFlag is an Integer and the other two are Strings.
     * All three are nullable and unvalidated here.
     */
    @Data
    public static class WeiPaiParamsDTO {
        /**
         * 围拍标识
         */
        private Integer orderTaskFlag;
        /**
         * 围拍TaskCode
         */
        private String orderTaskCode;
        /**
         * 围拍核验码
         */
        private String verifyCode;

        public void setOrderTaskFlag(Integer orderTaskFlag) {
            this.orderTaskFlag = orderTaskFlag;
        }

        public void setOrderTaskCode(String orderTaskCode) {
            this.orderTaskCode = orderTaskCode;
        }

        public void setVerifyCode(String verifyCode) {
            this.verifyCode = verifyCode;
        }
    }

    /**
     * Unlike the other sections, this one mixes a Boolean flag, an Integer type code, a String
     * field and two Long amounts. Each field stays null until its setter is called.
     */
    @Data
    public static class ServiceDTO {
        /**
         * 签收标识
         */
        private Boolean signFlag;

        /**
         * 电子签名类型
         */
        private Integer esignPictureType;

        /**
         * 是否需要返回运单号
         */
        private String needReturnTrackingNumber;
        /**
         * 代收货款编号
         */
        private String collectionNo;
        /**
         * 代收货款金额
         */
        private Long collectionMoney;
        /**
         * 包裹个性化金额
         */
        private Long packIndividuationMoney;

        /**
         * signFlag is a boxed Boolean, so it has three states: true, false, and null when never
         * set.
         */
        public void setSignFlag(Boolean signFlag) {
            this.signFlag = signFlag;
        }

        public void setEsignPictureType(Integer esignPictureType) {
            this.esignPictureType = esignPictureType;
        }

        /**
         * needReturnTrackingNumber is typed as String rather than Boolean, so the caller supplies
         * its exact text form.
         */
        public void setNeedReturnTrackingNumber(String needReturnTrackingNumber) {
            this.needReturnTrackingNumber = needReturnTrackingNumber;
        }

        public void setCollectionNo(String collectionNo) {
            this.collectionNo = collectionNo;
        }

        /**
         * The amount is a Long with no unit conversion applied in this class. Both this field and
         * packIndividuationMoney accept zero, negative or null values unchanged.
         */
        public void setCollectionMoney(Long collectionMoney) {
            this.collectionMoney = collectionMoney;
        }

        public void setPackIndividuationMoney(Long packIndividuationMoney) {
            this.packIndividuationMoney = packIndividuationMoney;
        }
    }
}
