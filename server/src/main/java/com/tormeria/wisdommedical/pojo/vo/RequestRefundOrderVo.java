/*
 * A single BigDecimal refund amount, which is null rather than zero when absent.
 */
package com.tormeria.wisdommedical.pojo.vo;

import lombok.Data;
import java.math.BigDecimal;

@Data
public class RequestRefundOrderVo {
    private BigDecimal refundAmount;
}
