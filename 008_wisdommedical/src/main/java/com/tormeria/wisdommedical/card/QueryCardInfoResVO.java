package com.tormeria.wisdommedical.card;

import lombok.Data;

@Data
public class QueryCardInfoResVO {
    private String credNo;
    private String patientId;
    private String patientNo;
    private String telephone;
}
