/*
 * Wraps a single hisDoctCode String with Lombok-generated getter and setter.
 */
package com.tormeria.wisdommedical.model;

import lombok.Data;

@Data
public class HisDoctorEntity {
    private String hisDoctCode;
}
