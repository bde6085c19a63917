/*
 * Lombok generates accessors and toString for the four order-creation result strings.
 */
package com.tormeria.wisdommedical.sfsdk.domain;

import lombok.Data;
import lombok.ToString;

@Data
@ToString
public class CreateOrderResult {

    private String mailNo;
    private String merchantOrderNo;
    private String returnTrackingNo;
    private String message;

}
