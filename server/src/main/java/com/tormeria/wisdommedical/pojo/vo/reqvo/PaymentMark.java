/*
 * Offers a builder plus no-arg and all-args constructors. The all-args constructor takes mark and
 * then orderId, in field order.
 */
package com.tormeria.wisdommedical.pojo.vo.reqvo;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class PaymentMark {
    private String mark;
    private String orderId;
}
