/*
 * Pairs a token string with a userId string.
 */
package com.tormeria.wisdommedical.pojo.vo.medicalconsortium.resvo;

import lombok.Data;

@Data
public class PatientInformationRes {
    private String token;
    private String userId;
}
