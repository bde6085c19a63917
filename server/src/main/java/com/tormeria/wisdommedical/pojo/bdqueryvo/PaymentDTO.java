/*
 * Empty bean with no fields; all instances compare equal.
 */
package com.tormeria.wisdommedical.pojo.bdqueryvo;

import lombok.Data;

@Data
public class PaymentDTO {
}
