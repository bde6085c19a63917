package com.tormeria.wisdommedical.model;

import lombok.Data;

@Data
public class Examine {
    private String examine;
    private String reason;
    private Integer type;
}
