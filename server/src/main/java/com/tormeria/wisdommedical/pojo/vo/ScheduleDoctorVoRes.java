/*
 * Doctor entry with a Long doctorId beside string doctor and department codes and names.
 */
package com.tormeria.wisdommedical.pojo.vo;

import lombok.Data;

@Data
public class ScheduleDoctorVoRes {
    private Long doctorId;

    private String deptCode;
    private String deptName;
    private String doctorCode;
    private String doctorName;
}
