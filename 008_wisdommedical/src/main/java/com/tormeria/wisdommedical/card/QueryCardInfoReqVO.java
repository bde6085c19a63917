package com.tormeria.wisdommedical.card;

import lombok.Data;

@Data
public class QueryCardInfoReqVO {
    private String cardNo;
    private String credNo;
    private String patientName;
}
