/*
 * Doctor entry in a department schedule, with codes, names and a string doctorId.
 */
package com.tormeria.wisdommedical.pojo.dto;

import lombok.Data;

@Data
public class ScheduleDoctorDTO {
    private String deptCode;
    private String deptName;
    private String doctorCode;
    private String doctorId;
    private String doctorName;
}
