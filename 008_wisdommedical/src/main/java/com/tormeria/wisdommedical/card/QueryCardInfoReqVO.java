package com.tormeria.wisdommedical.card;

import lombok.Data;

@Data
public class QueryCardInfoReqVO {
}
