/*
 * Fieldless bean, so every instance equals every other.
 */
package com.tormeria.wisdommedical.pojo.dto;

import lombok.Data;

@Data
public class DoDayAppointmentDTO {
}
