/*
 * Empty response bean; with no fields, any two instances are equal.
 */
package com.tormeria.wisdommedical.pojo.YB;

import lombok.Data;

@Data
public class MedicalRevokeorderResponse {
}
