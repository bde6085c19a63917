/*
 * Carries the parameters for changing an existing waybill, with a nested NewDestAddressReqDTO for
 * the new recipient. The accessors only read or store a field, with no checks or defaults, so
 * callers must meet the requirements noted on the fields themselves.
 */
package com.tormeria.wisdommedical.sfsdk.domain;

/**
 * @功能描述 : 抽取出来的运单变更参数
 *
 */
public class WantedOrderDo {
    // 顺丰订单号
    private String waybillNo;
    // 顺丰统一云寄件产品类型
    private String serviceCode;
    // 角色：0，寄方；1，收方；2，代收。
    private String role;
    // 支付方式，1：寄方付， 2：收方付，3：第三方付
    // 当 serviceCode = [ O_SMAN_AIR_EXP , O_SMAN_FREIGHT_EXPRESS ] 支付方式默认收方到付
    // 当 serviceCode = [ O_MAN_AIR_EXP ] 支付方式默认寄方付
    private String payMode;
    // 月结卡号，当支付方式为第三方付，必填
    private String monthlyCardNo;
    // 默认填写顺丰对接人员提供
    private String productType;
    // 代收货款金额,支持到分（寄方：非必填；收方和代收方：必填）
    private Double codAmount;
    // 变更后的收件人数据
    private NewDestAddressReqDTO newDestAddress;

    public String getWaybillNo() {
        return waybillNo;
    }

    public void setWaybillNo(String waybillNo) {
        this.waybillNo = waybillNo;
    }

    public String getServiceCode() {
        return serviceCode;
    }

    public void setServiceCode(String serviceCode) {
        this.serviceCode = serviceCode;
    }

    public String getRole() {
        return role;
    }

    /**
     * Per the field notes, role "1" or "2" makes codAmount required, which this setter does not
     * check.
     */
    public void setRole(String role) {
        this.role = role;
    }

    public String getPayMode() {
        return payMode;
    }

    /**
     * Stores the code as given; the serviceCode-based defaults described on the field are not
     * applied here, so a null stays null.
     */
    public void setPayMode(String payMode) {
        this.payMode = payMode;
    }

    public String getMonthlyCardNo() {
        return monthlyCardNo;
    }

    public void setMonthlyCardNo(String monthlyCardNo) {
        this.monthlyCardNo = monthlyCardNo;
    }

    public String getProductType() {
        return productType;
    }

    public void setProductType(String productType) {
        this.productType = productType;
    }

    public Double getCodAmount() {
        return codAmount;
    }

    public void setCodAmount(Double codAmount) {
        this.codAmount = codAmount;
    }

    public NewDestAddressReqDTO getNewDestAddress() {
        return newDestAddress;
    }

    /**
     * Stores the passed reference itself, so later changes to that address object show through
     * getNewDestAddress.
     */
    public void setNewDestAddress(NewDestAddressReqDTO newDestAddress) {
        this.newDestAddress = newDestAddress;
    }

    @Override
    public String toString() {
        // String fields appear in single quotes and the other two bare, the address through its
        // own toString; a null waybillNo prints as waybillNo='null'.
        return "WantedOrderDo{" +
                "waybillNo='" + waybillNo + '\'' +
                ", serviceCode='" + serviceCode + '\'' +
                ", role='" + role + '\'' +
                ", payMode='" + payMode + '\'' +
                ", monthlyCardNo='" + monthlyCardNo + '\'' +
                ", productType='" + productType + '\'' +
                ", codAmount=" + codAmount +
                ", newDestAddress=" + newDestAddress +
                '}';
    }
}
