/*
 * Identifies a schedule by hospitalCode, hisScheduleId and startTime strings.
 */
package com.tormeria.wisdommedical.pojo.dto;

import lombok.Data;

@Data
public class ScheduleDetailDTO {
    private String hospitalCode;

    private String hisScheduleId;

    private String startTime;
}
