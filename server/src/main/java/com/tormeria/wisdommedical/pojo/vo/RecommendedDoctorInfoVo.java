/*
 * Doctor profile for listing: department, name, title, gender, portrait and speciality, plus a
 * Double score and an Integer appointment count. Both numbers are nullable.
 */
package com.tormeria.wisdommedical.pojo.vo;

import lombok.Data;

@Data
public class RecommendedDoctorInfoVo {
    private Integer appointmentCount;
    private String doctorGender;
    private String doctorHeadPortrait;
    private Double doctorScore;
    private String doctorSpeciality;

    private String deptCode;
    private String deptName;
    private String doctorCode;
    private String doctorName;
    private String regTitleName;
}
