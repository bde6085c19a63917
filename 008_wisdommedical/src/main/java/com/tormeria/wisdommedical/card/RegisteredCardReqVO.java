package com.tormeria.wisdommedical.card;

import lombok.Data;

@Data
public class RegisteredCardReqVO {
    private String cardNo;
}
