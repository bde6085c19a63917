/*
 * Holds the parameters of a freight query as strings: express type code, parcel weight, and the
 * sender's and recipient's province, city, district and address. Lombok's @Data generates the
 * getters and setters that the demo calls.
 */
package com.tormeria.wisdommedical.sfsdk.domain.v2;

import lombok.Data;

@Data
public class QueryFreightDTO {

    /**
     * 快递类型编码
     */
    private String expressType;

    /**
     * 快件重量
     */
    private String parcelWeighs;

    /**
     * 寄件人所属省
     */
    private String srcProvince;

    /**
     * 寄件人所属市
     */
    private String srcCity;

    /**
     * 寄件人所属县/县级市/区
     */
    private String srcDistrict;

    public String srcAddress;

    /**
     * 收件人所属省
     */
    private String destProvince;

    /**
     * 收件人所在市
     */
    private String destCity;

    /**
     * 收件人所属县/县级市/区
     */
    private String destDistrict;

    public String destAddress;
}
