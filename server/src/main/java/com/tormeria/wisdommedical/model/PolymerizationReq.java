/*
 * Carries one request's parameters, all Strings, including totalFee, openid, subAppid, returnUrl
 * and showUrl.
 */
package com.tormeria.wisdommedical.model;

import lombok.Data;

@Data
public class PolymerizationReq {
    private String body;
    private String cardNo;
    private String machineNo;
    private String method;
    private String openid;
    private String patientName;
    private String returnUrl;
    private String showUrl;
    private String subject;
    private String totalFee;
    private String type;

    private String subAppid;
}
