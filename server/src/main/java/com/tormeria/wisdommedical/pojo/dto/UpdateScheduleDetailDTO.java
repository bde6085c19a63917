/*
 * Targets a schedule and time arrangement within a hospitalCode.
 */
package com.tormeria.wisdommedical.pojo.dto;

import lombok.Data;

@Data
public class UpdateScheduleDetailDTO {
    private String hospitalCode;
    private String timeArrangeId;

    private String scheduleId;
}
