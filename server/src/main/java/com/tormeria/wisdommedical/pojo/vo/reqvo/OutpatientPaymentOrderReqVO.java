/*
 * Order lookup by card id, card number, user id and organ id.
 */
package com.tormeria.wisdommedical.pojo.vo.reqvo;

import lombok.Data;

@Data
public class OutpatientPaymentOrderReqVO {
    private String cardId;
    private String cardNo;
    private String userId;

    private String organId;
}
