/*
 * Admission date, card id and pay status, all kept as strings.
 */
package com.tormeria.wisdommedical.pojo.vo.repsvo;

import lombok.Data;

@Data
public class GetAdmissionRespVO {
    private String admDate;
    private String cardId;
    private String payStatus;
}
