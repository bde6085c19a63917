package com.tormeria.wisdommedical.sfsdk.domain;

import lombok.Data;

/**
 * 收发件人信息
 */
@Data
public class ContactInfoDTO {

    /**
     * 地址类型 1:寄件人 2:收件人
     */
    private Integer contactType;

    /**
     * 联系电话
     */
    private String tel;

    /**
     * 省
     */
    private String province;

    /**
     * 市
     */
    private String city;

    /**
     * 区县
     */
    private String county;

    /**
     * 详细地址
     */
    private String address;
}
