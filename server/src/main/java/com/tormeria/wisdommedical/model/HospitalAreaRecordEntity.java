/*
 * Holds an area code and name under a hospitalCode and hospitalId.
 */
package com.tormeria.wisdommedical.model;

import lombok.Data;

@Data
public class HospitalAreaRecordEntity {
    private String hospitalAreaCode;
    private String hospitalAreaName;
    private String hospitalCode;

    private String hospitalId;
}
