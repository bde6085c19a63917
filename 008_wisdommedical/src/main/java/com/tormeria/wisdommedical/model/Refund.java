package com.tormeria.wisdommedical.model;

import lombok.Data;

@Data
public class Refund {
    private String id;
    private String type;
}
