/*
 * Patient contact and identity details plus an openId; every field, sex included, is an
 * unvalidated String.
 */
package com.tormeria.wisdommedical.pojo.vo;

import lombok.Data;

@Data
public class PayNucleicAcidOrderReq {
    private String address;
    private String cardNo;
    private String cbm;
    private String id;
    private String identity;
    private String openId;
    private String patientName;
    private String phone;
    private String sex;
}
