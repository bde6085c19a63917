/*
 * Holds one guide record, guideInfo text with its guideInfoId, alongside outPatientId, admId, card
 * and patient identifiers.
 */
package com.tormeria.wisdommedical.model;

import lombok.Data;
import java.util.Date;

@Data
public class OpGuideEntity {
    private Date createTime;
    private String guideInfo;
    private String guideInfoId;
    private Date updateTime;

    private String admId;
    private String cardId;
    private String cardNo;
    private String organCode;
    private String organName;
    private String outPatientId;
    private String patientId;
    private String patientOrganId;
    private String userId;
}
