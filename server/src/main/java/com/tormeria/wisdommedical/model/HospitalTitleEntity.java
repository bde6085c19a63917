/*
 * Holds one title entry per hospital and area, with an Integer serialNumber and Byte category and
 * status codes.
 */
package com.tormeria.wisdommedical.model;

import lombok.Data;

@Data
public class HospitalTitleEntity {
    private Byte category;
    private String hospitalCode;
    private Integer serialNumber;
    private Byte status;

    private String code;
    private String hospitalAreaCode;
    private String name;
}
