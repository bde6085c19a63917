/*
 * Doctor profile row; sort is a boxed Integer, so ordering code must handle null sort values.
 */
package com.tormeria.wisdommedical.pojo.dto;

import lombok.Data;

@Data
public class DoctorBaseInfoListDTO {
    private String docCode;
    private String docName;
    private String emplCode;
    private String gender;
    private String headPortrait;
    private String id;
    private String organId;
    private String profile;
    private Integer sort;
    private String speciality;
}
