/*
 * Result of creating a deposit order: order sequence, creation time, admission number, patient
 * name and amount, all as text.
 */
package com.tormeria.wisdommedical.pojo.vo.repsvo;

import lombok.Data;

@Data
public class InHospDepositCreateOrderResVO {
    private String orderSeq;
    private String createTime;

    private String inHospNo;
    private String patientName;
    private String rechargeMoney;
}
