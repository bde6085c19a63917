/*
 * Plain data holder for the shared part of an order or freight query: the parcel weight, the
 * express type, and the province, city, district and street address of both sender and receiver.
 * Every value is a String, and each setter stores its argument unchanged with no checks.
 * srcAddress and destAddress are public, so they can be read or written directly as well as
 * through their accessors.
 */
package com.tormeria.wisdommedical.sfsdk.domain;

/**
 * @desc ： 下单或运费查询  请求公共实体
 */
public class BaseAddressDO {

    // 寄件地址信息
    private String parcelWeighs;
    private String expressType;
    private String srcProvince;
    private String srcCity;
    private String srcDistrict;
    /**
     * Public, unlike the city and district fields above it.
     */
    public String srcAddress;

    // 收件人信息
    private String destProvince;
    private String destCity;
    private String destDistrict;
    /**
     * Public in the same way as srcAddress.
     */
    public String destAddress;

    public String getParcelWeighs() {
        return parcelWeighs;
    }

    public void setParcelWeighs(String parcelWeighs) {
        this.parcelWeighs = parcelWeighs;
    }

    public String getExpressType() {
        return expressType;
    }

    public void setExpressType(String expressType) {
        this.expressType = expressType;
    }

    public String getSrcProvince() {
        return srcProvince;
    }

    public void setSrcProvince(String srcProvince) {
        this.srcProvince = srcProvince;
    }

    public String getSrcCity() {
        return srcCity;
    }

    public void setSrcCity(String srcCity) {
        this.srcCity = srcCity;
    }

    public String getSrcDistrict() {
        return srcDistrict;
    }

    public void setSrcDistrict(String srcDistrict) {
        this.srcDistrict = srcDistrict;
    }

    public String getSrcAddress() {
        return srcAddress;
    }

    public void setSrcAddress(String srcAddress) {
        this.srcAddress = srcAddress;
    }

    public String getDestProvince() {
        return destProvince;
    }

    public void setDestProvince(String destProvince) {
        this.destProvince = destProvince;
    }

    public String getDestCity() {
        return destCity;
    }

    public void setDestCity(String destCity) {
        this.destCity = destCity;
    }

    public String getDestDistrict() {
        return destDistrict;
    }

    public void setDestDistrict(String destDistrict) {
        this.destDistrict = destDistrict;
    }

    public String getDestAddress() {
        return destAddress;
    }

    public void setDestAddress(String destAddress) {
        this.destAddress = destAddress;
    }

    @Override
    public String toString() {
        // Prints every field between single quotes, so a field that was never set shows up as
        // parcelWeighs='null'.
        return "BaseAddressDO{" +
                "parcelWeighs='" + parcelWeighs + '\'' +
                ", expressType='" + expressType + '\'' +
                ", srcProvince='" + srcProvince + '\'' +
                ", srcCity='" + srcCity + '\'' +
                ", srcDistrict='" + srcDistrict + '\'' +
                ", srcAddress='" + srcAddress + '\'' +
                ", destProvince='" + destProvince + '\'' +
                ", destCity='" + destCity + '\'' +
                ", destDistrict='" + destDistrict + '\'' +
                ", destAddress='" + destAddress + '\'' +
                '}';
    }

}
