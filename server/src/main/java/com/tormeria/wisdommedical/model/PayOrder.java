/*
 * Holds one pay order with totalAmount as BigDecimal, payTime as a Date, and number and type as
 * Integers.
 */
package com.tormeria.wisdommedical.model;

import lombok.Data;
import java.util.Date;
import java.math.BigDecimal;

@Data
public class PayOrder {
    private String data;
    private String id;
    private Integer number;
    private String orderNo;
    private String payChannel;
    private Date payTime;
    private BigDecimal totalAmount;
    private Integer type;
    private String visitNo;
}
