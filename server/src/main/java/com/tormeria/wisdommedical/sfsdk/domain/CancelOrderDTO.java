/*
 * Lombok generates accessors, equals, hashCode and toString for the cancellation fields; step may
 * be null.
 */
package com.tormeria.wisdommedical.sfsdk.domain;

import lombok.Data;
import lombok.ToString;

@Data
@ToString
public class CancelOrderDTO {

    private String merchantOrderNo;

    private String hospitalCode;

    private String cancelCode;

    private String cancelReason;

    private Integer step;

}
