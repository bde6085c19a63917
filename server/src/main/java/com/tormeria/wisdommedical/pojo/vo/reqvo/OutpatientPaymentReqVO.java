/*
 * Holds the input of an outpatient payment settlement request as a mutable bean of 27 String
 * fields, filled through setters and read back through getters. Swagger's ApiModelProperty
 * annotations describe most fields in the generated API documentation but enforce nothing at
 * runtime. Only payType and payChannel carry NotNull constraints, and these take effect only when
 * Bean Validation is run on the object; every other field may stay null. The hand-written equals,
 * hashCode and toString walk the same 26 fields in the same declaration order, while organId,
 * declared last with Lombok accessors, takes part in none of them.
 */
package com.tormeria.wisdommedical.pojo.vo.reqvo;

import io.swagger.annotations.ApiModelProperty;
import lombok.Setter;
import lombok.Getter;

import javax.validation.constraints.NotNull;

/**
 * @description: 门诊结算入参
 */
public class OutpatientPaymentReqVO {

    /**
     * Kept as a free-form String: no date format is parsed or checked here, so whatever text the
     * caller sends is stored and compared verbatim.
     */
    @ApiModelProperty(value = "门诊时间")
    private String admDate;

    @ApiModelProperty(value = "门诊缴费订单号")
    private String outPatientId;

    @ApiModelProperty(value = "医院名称")
    private String hospitalName;

    /**
     * The listed codes are documentation only; nothing in this class restricts channelCode to
     * them, so an unknown code such as "PATIENT_WEB" is stored unchanged.
     */
    @ApiModelProperty(value = "渠道code：PATIENT_WX,用户端小程序;PATIENT_IOS,用户端IOS;PATIENT_ANDROID,用户端Android;MANAGER,管理端;DOCTOR_IOS,医生端IOS;DOCTOR_ANDROID,医生端Android.",example = "PATIENT_WX")
    private String channelCode;

    /**
     * NotNull rejects only null, so an empty or blank payType still passes validation; the values
     * APP and JSAPI named in the annotation are not enforced here.
     */
    @ApiModelProperty(value = "支付类型 微信APP 支付：APP，小程序：JSAPI")
    @NotNull(message = "支付类型不能为空")
    private String payType;

    /**
     * Like payType, this is checked for null only when a validator runs; "wechat" and "alipay" are
     * the documented values, but any string is accepted.
     */
    @ApiModelProperty(value = "支付渠道 微信：wechat，支付宝：alipay")
    @NotNull(message = "支付渠道不能为空")
    private String payChannel;

    /**
     * Carries no ApiModelProperty, so the generated docs list it without a description; it has no
     * constraint and may be null.
     */
    private String openId;

    /**
     * required = true only marks the field as required in the Swagger docs; with no NotNull here,
     * a missing userId passes Bean Validation and reaches callers as null.
     */
    @ApiModelProperty(value = "用户id" , required = true, example = "992292220")
    private String userId;

    @ApiModelProperty(value = "门诊结算唯一id his需要")
    private String admId;

    @ApiModelProperty(value = "医保支付订单号")
    private String payOrdId;

    @ApiModelProperty(value = "医保支付授权号")
    private String payAuthNo;

    /**
     * Both coordinates share this one String, so any splitting or parsing is up to the code that
     * reads it.
     */
    @ApiModelProperty(value = "经纬度")
    private String setlLatlnt;

    @ApiModelProperty(value = "城市ID")
    private String cityId;

    /**
     * Documented with the same label as payType but held in a separate field; the two are never
     * compared or kept in sync inside this class.
     */
    @ApiModelProperty(value = "支付类型")
    private String orderType;

    /**
     * Amounts are Strings, so equals compares them as text: "10.0" and "10.00" make two requests
     * unequal even though the amounts match numerically.
     */
    @ApiModelProperty(value = "自费金额")
    private String cashFee;

    /**
     * Per its annotation this is the personal account plus pooled fund total; nothing here checks
     * it against fundPay or cashFee.
     */
    @ApiModelProperty(value = "医保金额（个账加统筹）")
    private String insuranceFee;

    @ApiModelProperty(value = "用户端ip")
    private String spbillCreateIp;

    @ApiModelProperty(value = "商品描述")
    private String body;

    @ApiModelProperty(value = "证件类型")
    private String userCardType;

    @ApiModelProperty(value = "证件号")
    private String userCardNo;

    @ApiModelProperty(value = "渠道号")
    private String channelNo;

    /**
     * Stored as text, so a caller testing for the insurance voucher case described in the
     * annotation compares against the string "4", not the number 4.
     */
    @ApiModelProperty(value = "电子医保凭证 is_dept=4 医保电子凭证支付")
    private String isDept;

    @ApiModelProperty(value = "payToken")
    private String payToken;

    @ApiModelProperty(value = "groupRecipeID")
    private String groupRecipeID;

    /**
     * Independent of insuranceFee in this class; no sum or range rule links the fee fields.
     */
    @ApiModelProperty(value = "统筹金")
    private String fundPay;

    @ApiModelProperty(value = "医保流水号")
    private String medOrgOrd;

    /**
     * Each getter returns the stored reference as is, including null when the field was never set.
     */
    public String getAdmDate() {
        return admDate;
    }

    public String getOutPatientId() {
        return outPatientId;
    }

    public String getHospitalName() {
        return hospitalName;
    }

    public String getChannelCode() {
        return channelCode;
    }

    public String getPayType() {
        return payType;
    }

    public String getPayChannel() {
        return payChannel;
    }

    public String getOpenId() {
        return openId;
    }

    public String getUserId() {
        return userId;
    }

    public String getAdmId() {
        return admId;
    }

    public String getPayOrdId() {
        return payOrdId;
    }

    public String getPayAuthNo() {
        return payAuthNo;
    }

    public String getSetlLatlnt() {
        return setlLatlnt;
    }

    public String getCityId() {
        return cityId;
    }

    public String getOrderType() {
        return orderType;
    }

    public String getCashFee() {
        return cashFee;
    }

    public String getInsuranceFee() {
        return insuranceFee;
    }

    public String getSpbillCreateIp() {
        return spbillCreateIp;
    }

    public String getBody() {
        return body;
    }

    public String getUserCardType() {
        return userCardType;
    }

    public String getUserCardNo() {
        return userCardNo;
    }

    public String getChannelNo() {
        return channelNo;
    }

    public String getIsDept() {
        return isDept;
    }

    public String getPayToken() {
        return payToken;
    }

    public String getGroupRecipeID() {
        return groupRecipeID;
    }

    public String getFundPay() {
        return fundPay;
    }

    public String getMedOrgOrd() {
        return medOrgOrd;
    }

    /**
     * Each setter assigns its argument directly with no trimming, validation or null check, so
     * calling setPayType(null) after validation leaves the object in a state NotNull would reject.
     */
    public void setAdmDate(final String admDate) {
        this.admDate = admDate;
    }

    public void setOutPatientId(final String outPatientId) {
        this.outPatientId = outPatientId;
    }

    public void setHospitalName(final String hospitalName) {
        this.hospitalName = hospitalName;
    }

    public void setChannelCode(final String channelCode) {
        this.channelCode = channelCode;
    }

    public void setPayType(final String payType) {
        this.payType = payType;
    }

    public void setPayChannel(final String payChannel) {
        this.payChannel = payChannel;
    }

    public void setOpenId(final String openId) {
        this.openId = openId;
    }

    public void setUserId(final String userId) {
        this.userId = userId;
    }

    public void setAdmId(final String admId) {
        this.admId = admId;
    }

    public void setPayOrdId(final String payOrdId) {
        this.payOrdId = payOrdId;
    }

    public void setPayAuthNo(final String payAuthNo) {
        this.payAuthNo = payAuthNo;
    }

    public void setSetlLatlnt(final String setlLatlnt) {
        this.setlLatlnt = setlLatlnt;
    }

    public void setCityId(final String cityId) {
        this.cityId = cityId;
    }

    public void setOrderType(final String orderType) {
        this.orderType = orderType;
    }

    public void setCashFee(final String cashFee) {
        this.cashFee = cashFee;
    }

    public void setInsuranceFee(final String insuranceFee) {
        this.insuranceFee = insuranceFee;
    }

    public void setSpbillCreateIp(final String spbillCreateIp) {
        this.spbillCreateIp = spbillCreateIp;
    }

    public void setBody(final String body) {
        this.body = body;
    }

    public void setUserCardType(final String userCardType) {
        this.userCardType = userCardType;
    }

    public void setUserCardNo(final String userCardNo) {
        this.userCardNo = userCardNo;
    }

    public void setChannelNo(final String channelNo) {
        this.channelNo = channelNo;
    }

    public void setIsDept(final String isDept) {
        this.isDept = isDept;
    }

    public void setPayToken(final String payToken) {
        this.payToken = payToken;
    }

    public void setGroupRecipeID(final String groupRecipeID) {
        this.groupRecipeID = groupRecipeID;
    }

    public void setFundPay(final String fundPay) {
        this.fundPay = fundPay;
    }

    public void setMedOrgOrd(final String medOrgOrd) {
        this.medOrgOrd = medOrgOrd;
    }

    /**
     * Two requests are equal when each of the 26 listed fields is equal by String.equals or null
     * on both sides; organId is not compared, so requests differing only in organId are equal.
     */
    @Override
    public boolean equals(final Object o) {
        // Same-reference shortcut: an object is equal to itself without comparing fields.
        if (o == this) return true;
        // Rejects null and unrelated types, because instanceof is false for null.
        if (!(o instanceof OutpatientPaymentReqVO)) return false;
        final OutpatientPaymentReqVO other = (OutpatientPaymentReqVO) o;
        // Asking the other object's canEqual keeps equals symmetric when a subclass overrides
        // canEqual to refuse base-class instances: both directions then return false.
        if (!other.canEqual((Object) this)) return false;
        final Object this$admDate = this.getAdmDate();
        final Object other$admDate = other.getAdmDate();
        // Null-safe field test: two nulls match, a null and a non-null differ, otherwise
        // String.equals decides. The first mismatching field ends the comparison, so later fields
        // are not read.
        if (this$admDate == null ? other$admDate != null : !this$admDate.equals(other$admDate)) return false;
        final Object this$outPatientId = this.getOutPatientId();
        final Object other$outPatientId = other.getOutPatientId();
        if (this$outPatientId == null ? other$outPatientId != null : !this$outPatientId.equals(other$outPatientId))
            return false;
        final Object this$hospitalName = this.getHospitalName();
        final Object other$hospitalName = other.getHospitalName();
        if (this$hospitalName == null ? other$hospitalName != null : !this$hospitalName.equals(other$hospitalName))
            return false;
        final Object this$channelCode = this.getChannelCode();
        final Object other$channelCode = other.getChannelCode();
        if (this$channelCode == null ? other$channelCode != null : !this$channelCode.equals(other$channelCode))
            return false;
        final Object this$payType = this.getPayType();
        final Object other$payType = other.getPayType();
        if (this$payType == null ? other$payType != null : !this$payType.equals(other$payType)) return false;
        final Object this$payChannel = this.getPayChannel();
        final Object other$payChannel = other.getPayChannel();
        if (this$payChannel == null ? other$payChannel != null : !this$payChannel.equals(other$payChannel))
            return false;
        final Object this$openId = this.getOpenId();
        final Object other$openId = other.getOpenId();
        if (this$openId == null ? other$openId != null : !this$openId.equals(other$openId)) return false;
        final Object this$userId = this.getUserId();
        final Object other$userId = other.getUserId();
        if (this$userId == null ? other$userId != null : !this$userId.equals(other$userId)) return false;
        final Object this$admId = this.getAdmId();
        final Object other$admId = other.getAdmId();
        if (this$admId == null ? other$admId != null : !this$admId.equals(other$admId)) return false;
        final Object this$payOrdId = this.getPayOrdId();
        final Object other$payOrdId = other.getPayOrdId();
        if (this$payOrdId == null ? other$payOrdId != null : !this$payOrdId.equals(other$payOrdId)) return false;
        final Object this$payAuthNo = this.getPayAuthNo();
        final Object other$payAuthNo = other.getPayAuthNo();
        if (this$payAuthNo == null ? other$payAuthNo != null : !this$payAuthNo.equals(other$payAuthNo)) return false;
        final Object this$setlLatlnt = this.getSetlLatlnt();
        final Object other$setlLatlnt = other.getSetlLatlnt();
        if (this$setlLatlnt == null ? other$setlLatlnt != null : !this$setlLatlnt.equals(other$setlLatlnt))
            return false;
        final Object this$cityId = this.getCityId();
        final Object other$cityId = other.getCityId();
        if (this$cityId == null ? other$cityId != null : !this$cityId.equals(other$cityId)) return false;
        final Object this$orderType = this.getOrderType();
        final Object other$orderType = other.getOrderType();
        if (this$orderType == null ? other$orderType != null : !this$orderType.equals(other$orderType)) return false;
        final Object this$cashFee = this.getCashFee();
        final Object other$cashFee = other.getCashFee();
        if (this$cashFee == null ? other$cashFee != null : !this$cashFee.equals(other$cashFee)) return false;
        final Object this$insuranceFee = this.getInsuranceFee();
        final Object other$insuranceFee = other.getInsuranceFee();
        if (this$insuranceFee == null ? other$insuranceFee != null : !this$insuranceFee.equals(other$insuranceFee))
            return false;
        final Object this$spbillCreateIp = this.getSpbillCreateIp();
        final Object other$spbillCreateIp = other.getSpbillCreateIp();
        if (this$spbillCreateIp == null ? other$spbillCreateIp != null : !this$spbillCreateIp.equals(other$spbillCreateIp))
            return false;
        final Object this$body = this.getBody();
        final Object other$body = other.getBody();
        if (this$body == null ? other$body != null : !this$body.equals(other$body)) return false;
        final Object this$userCardType = this.getUserCardType();
        final Object other$userCardType = other.getUserCardType();
        if (this$userCardType == null ? other$userCardType != null : !this$userCardType.equals(other$userCardType))
            return false;
        final Object this$userCardNo = this.getUserCardNo();
        final Object other$userCardNo = other.getUserCardNo();
        if (this$userCardNo == null ? other$userCardNo != null : !this$userCardNo.equals(other$userCardNo))
            return false;
        final Object this$channelNo = this.getChannelNo();
        final Object other$channelNo = other.getChannelNo();
        if (this$channelNo == null ? other$channelNo != null : !this$channelNo.equals(other$channelNo)) return false;
        final Object this$isDept = this.getIsDept();
        final Object other$isDept = other.getIsDept();
        if (this$isDept == null ? other$isDept != null : !this$isDept.equals(other$isDept)) return false;
        final Object this$payToken = this.getPayToken();
        final Object other$payToken = other.getPayToken();
        if (this$payToken == null ? other$payToken != null : !this$payToken.equals(other$payToken)) return false;
        final Object this$groupRecipeID = this.getGroupRecipeID();
        final Object other$groupRecipeID = other.getGroupRecipeID();
        if (this$groupRecipeID == null ? other$groupRecipeID != null : !this$groupRecipeID.equals(other$groupRecipeID))
            return false;
        final Object this$fundPay = this.getFundPay();
        final Object other$fundPay = other.getFundPay();
        if (this$fundPay == null ? other$fundPay != null : !this$fundPay.equals(other$fundPay)) return false;
        final Object this$medOrgOrd = this.getMedOrgOrd();
        final Object other$medOrgOrd = other.getMedOrgOrd();
        if (this$medOrgOrd == null ? other$medOrgOrd != null : !this$medOrgOrd.equals(other$medOrgOrd)) return false;
        return true;
    }

    /**
     * Hook for the symmetry check in equals; a subclass that adds its own state would override it
     * to accept only its own type.
     */
    protected boolean canEqual(final Object other) {
        return other instanceof OutpatientPaymentReqVO;
    }

    /**
     * Combines the same 26 fields as equals, so equal objects always hash alike; organId is left
     * out here too, which keeps the contract intact.
     */
    @Override
    public int hashCode() {
        // Starting from 1, each field folds in as result * 59 plus its hash, with 43 standing in
        // for null. For an object whose first two fields are null, result goes 1 to 1*59+43 = 102,
        // then 102*59+43 = 6061.
        final int PRIME = 59;
        int result = 1;
        final Object $admDate = this.getAdmDate();
        // int arithmetic wraps silently on overflow, which is expected after a few fields and
        // harmless, since only consistency with equals matters.
        result = result * PRIME + ($admDate == null ? 43 : $admDate.hashCode());
        final Object $outPatientId = this.getOutPatientId();
        result = result * PRIME + ($outPatientId == null ? 43 : $outPatientId.hashCode());
        final Object $hospitalName = this.getHospitalName();
        result = result * PRIME + ($hospitalName == null ? 43 : $hospitalName.hashCode());
        final Object $channelCode = this.getChannelCode();
        result = result * PRIME + ($channelCode == null ? 43 : $channelCode.hashCode());
        final Object $payType = this.getPayType();
        result = result * PRIME + ($payType == null ? 43 : $payType.hashCode());
        final Object $payChannel = this.getPayChannel();
        result = result * PRIME + ($payChannel == null ? 43 : $payChannel.hashCode());
        final Object $openId = this.getOpenId();
        result = result * PRIME + ($openId == null ? 43 : $openId.hashCode());
        final Object $userId = this.getUserId();
        result = result * PRIME + ($userId == null ? 43 : $userId.hashCode());
        final Object $admId = this.getAdmId();
        result = result * PRIME + ($admId == null ? 43 : $admId.hashCode());
        final Object $payOrdId = this.getPayOrdId();
        result = result * PRIME + ($payOrdId == null ? 43 : $payOrdId.hashCode());
        final Object $payAuthNo = this.getPayAuthNo();
        result = result * PRIME + ($payAuthNo == null ? 43 : $payAuthNo.hashCode());
        final Object $setlLatlnt = this.getSetlLatlnt();
        result = result * PRIME + ($setlLatlnt == null ? 43 : $setlLatlnt.hashCode());
        final Object $cityId = this.getCityId();
        result = result * PRIME + ($cityId == null ? 43 : $cityId.hashCode());
        final Object $orderType = this.getOrderType();
        result = result * PRIME + ($orderType == null ? 43 : $orderType.hashCode());
        final Object $cashFee = this.getCashFee();
        result = result * PRIME + ($cashFee == null ? 43 : $cashFee.hashCode());
        final Object $insuranceFee = this.getInsuranceFee();
        result = result * PRIME + ($insuranceFee == null ? 43 : $insuranceFee.hashCode());
        final Object $spbillCreateIp = this.getSpbillCreateIp();
        result = result * PRIME + ($spbillCreateIp == null ? 43 : $spbillCreateIp.hashCode());
        final Object $body = this.getBody();
        result = result * PRIME + ($body == null ? 43 : $body.hashCode());
        final Object $userCardType = this.getUserCardType();
        result = result * PRIME + ($userCardType == null ? 43 : $userCardType.hashCode());
        final Object $userCardNo = this.getUserCardNo();
        result = result * PRIME + ($userCardNo == null ? 43 : $userCardNo.hashCode());
        final Object $channelNo = this.getChannelNo();
        result = result * PRIME + ($channelNo == null ? 43 : $channelNo.hashCode());
        final Object $isDept = this.getIsDept();
        result = result * PRIME + ($isDept == null ? 43 : $isDept.hashCode());
        final Object $payToken = this.getPayToken();
        result = result * PRIME + ($payToken == null ? 43 : $payToken.hashCode());
        final Object $groupRecipeID = this.getGroupRecipeID();
        result = result * PRIME + ($groupRecipeID == null ? 43 : $groupRecipeID.hashCode());
        final Object $fundPay = this.getFundPay();
        result = result * PRIME + ($fundPay == null ? 43 : $fundPay.hashCode());
        final Object $medOrgOrd = this.getMedOrgOrd();
        result = result * PRIME + ($medOrgOrd == null ? 43 : $medOrgOrd.hashCode());
        return result;
    }

    /**
     * Prints every one of the 26 fields by name in declaration order, with null fields shown as
     * the text null; organId is not printed.
     */
    @Override
    public String toString() {
        // Values such as userCardNo, openId and payToken appear in full, so anything that logs
        // this object writes them out as plain text.
        return "OutpatientPaymentReqVO(admDate=" + this.getAdmDate() + ", outPatientId=" + this.getOutPatientId() + ", hospitalName=" + this.getHospitalName() + ", channelCode=" + this.getChannelCode() + ", payType=" + this.getPayType() + ", payChannel=" + this.getPayChannel() + ", openId=" + this.getOpenId() + ", userId=" + this.getUserId() + ", admId=" + this.getAdmId() + ", payOrdId=" + this.getPayOrdId() + ", payAuthNo=" + this.getPayAuthNo() + ", setlLatlnt=" + this.getSetlLatlnt() + ", cityId=" + this.getCityId() + ", orderType=" + this.getOrderType() + ", cashFee=" + this.getCashFee() + ", insuranceFee=" + this.getInsuranceFee() + ", spbillCreateIp=" + this.getSpbillCreateIp() + ", body=" + this.getBody() + ", userCardType=" + this.getUserCardType() + ", userCardNo=" + this.getUserCardNo() + ", channelNo=" + this.getChannelNo() + ", isDept=" + this.getIsDept() + ", payToken=" + this.getPayToken() + ", groupRecipeID=" + this.getGroupRecipeID() + ", fundPay=" + this.getFundPay() + ", medOrgOrd=" + this.getMedOrgOrd() + ")";
    }

    /**
     * Lombok generates getOrganId and setOrganId for this field only; because equals, hashCode and
     * toString are written by hand above, adding it to them would mean editing all three methods
     * consistently.
     */
    @Getter
    @Setter
    private String organId;
}
