/*
 * Pairs a doctor code with a patient code; both are nullable strings.
 */
package com.tormeria.wisdommedical.pojo.vo;

import lombok.Data;

@Data
public class PushConfigSignCodeDetailVO {
    private String doctorCode;
    private String patientCode;
}
