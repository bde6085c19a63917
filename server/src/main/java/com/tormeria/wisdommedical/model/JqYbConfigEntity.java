/*
 * Holds three String values named field8, field9 and field10.
 */
package com.tormeria.wisdommedical.model;

import lombok.Data;

@Data
public class JqYbConfigEntity {
    private String field10;
    private String field8;
    private String field9;
}
