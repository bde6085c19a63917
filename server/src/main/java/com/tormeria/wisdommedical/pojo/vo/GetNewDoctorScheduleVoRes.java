/*
 * Schedule reply for one doctor; scheduleBaseInfoVoList is flat, unlike the per-day lists in
 * GetDoctorScheduleVoRes.
 */
package com.tormeria.wisdommedical.pojo.vo;

import lombok.Data;
import java.util.List;

@Data
public class GetNewDoctorScheduleVoRes {
    private String docCode;
    private List<ScheduleBaseInfoVo> scheduleBaseInfoVoList;

    private String deptCode;
    private String deptName;
    private String docName;
    /**
     * doctorId is a String here, not a Long.
     */
    private String doctorId;
    private String hospitalName;
    private String regTitleCode;
    private String regTitleName;
}
