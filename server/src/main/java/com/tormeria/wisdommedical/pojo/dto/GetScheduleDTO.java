/*
 * Selects a schedule by doctorCode within an organCode.
 */
package com.tormeria.wisdommedical.pojo.dto;

import lombok.Data;

@Data
public class GetScheduleDTO {
    private String doctorCode;
    private String organCode;
}
