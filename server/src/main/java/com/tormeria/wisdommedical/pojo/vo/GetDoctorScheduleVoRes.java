/*
 * Doctor schedule page data: profile fields, dayDoctorScheduleVoList of daily schedules and
 * recommendedDoctorInfoVoList entries.
 */
package com.tormeria.wisdommedical.pojo.vo;

import lombok.Data;
import java.util.List;

@Data
public class GetDoctorScheduleVoRes {
    private Integer appointmentCount;
    private String commentOfDoctorRes;
    private List<DayDoctorScheduleVo> dayDoctorScheduleVoList;
    private String deptCode;
    private String doctorHeadPortrait;
    /**
     * doctorId is a Long here but a String in GetNewDoctorScheduleVoRes, so copying between them
     * needs conversion.
     */
    private Long doctorId;
    private String doctorIntroduce;
    private Double doctorScore;
    private String doctorSpeciality;
    private List<RecommendedDoctorInfoVo> recommendedDoctorInfoVoList;

    private String deptName;
    private String docCode;
    private String docName;
    private String hospitalName;
    private String regTitleCode;
    private String regTitleName;
}
