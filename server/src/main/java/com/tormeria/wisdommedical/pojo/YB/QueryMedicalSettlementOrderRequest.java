/*
 * Query bean of seven string fields keyed by payOrdId and payToken, plus user and organ identity.
 */
package com.tormeria.wisdommedical.pojo.YB;

import lombok.Data;

@Data
public class QueryMedicalSettlementOrderRequest {
    private String idNo;
    private String idType;
    private String orgCodg;
    private String organCode;
    private String payOrdId;
    private String payToken;
    private String userName;
}
