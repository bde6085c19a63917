/*
 * Schedule query of sixteen optional string filters covering hospital, organ, department, doctor
 * and dates.
 */
package com.tormeria.wisdommedical.pojo.vo;

import lombok.Data;

@Data
public class GetScheduleVoReq {
    /**
     * Two date ranges exist, bgDate with edDate and startDate with endDate; each pair is set
     * independently and all are strings.
     */
    private String bgDate;
    private String channelName;
    private String deptCode;
    private String deptName;
    private String docCode;
    private String edDate;
    private String endDate;
    private String firstDeptCode;
    private String hl;
    private String hospitalCode;
    private String locCode;
    private String organCode;
    private String organId;
    private String scheduleCode;
    private String startDate;
    private String testing;
}
