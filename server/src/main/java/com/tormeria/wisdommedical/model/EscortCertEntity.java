/*
 * Holds one escort certificate record; auditTime is a String, and state is a Byte code.
 */
package com.tormeria.wisdommedical.model;

import lombok.Data;

@Data
public class EscortCertEntity {
    private String auditTime;
    private String inHospNo;
    private String orderId;
    private String remark;
    private Byte state;

    private String operator;
    private String userId;
}
