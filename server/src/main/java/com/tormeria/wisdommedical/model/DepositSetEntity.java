/*
 * Holds only the moneys String, without DepositSet's organCode or table mapping.
 */
package com.tormeria.wisdommedical.model;

import lombok.Data;

@Data
public class DepositSetEntity {
    private String moneys;
}
