/*
 * Holds one test order with payAmount and time as Strings, patient identity and contact fields,
 * and an Integer id.
 */
package com.tormeria.wisdommedical.model;

import lombok.Data;

@Data
public class NucleicAcidOrder {
    private String nucleicacid;
    private String payAmount;
    private String testAddress;
    private String time;
    private String packageName;

    private String address;
    private String cardNo;
    private String cbm;
    private String identity;
    private String patientName;
    private String phone;
    private String sex;

    private Integer id;
}
