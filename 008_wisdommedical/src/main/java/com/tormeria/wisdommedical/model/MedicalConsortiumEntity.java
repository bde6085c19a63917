package com.tormeria.wisdommedical.model;

import lombok.Data;

@Data
public class MedicalConsortiumEntity {
    private String createTime;

    private String token;
    private String userId;
}
