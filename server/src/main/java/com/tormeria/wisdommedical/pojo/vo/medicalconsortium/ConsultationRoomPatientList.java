/*
 * Carries no state; @Data gives only the generated equals, hashCode and toString.
 */
package com.tormeria.wisdommedical.pojo.vo.medicalconsortium;

import lombok.Data;

@Data
public class ConsultationRoomPatientList {
}
