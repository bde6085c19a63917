/*
 * Schedule query for one doctorCode and deptCode between startDate and endDate, plus channelName.
 */
package com.tormeria.wisdommedical.pojo.vo;

import lombok.Data;

@Data
public class GetNewDoctorScheduleVoReq {
    private String channelName;
    private String deptCode;
    private String doctorCode;
    private String endDate;
    private String startDate;
}
