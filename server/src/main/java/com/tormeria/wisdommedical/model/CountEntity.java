/*
 * Carries two money figures, the amount actually paid and the total charge, as Integer values with
 * Lombok-generated accessors.
 */
package com.tormeria.wisdommedical.model;

import lombok.Data;

@Data
public class CountEntity {

    /**
     * 实付费用
     */
    private Integer realMoney;

    /**
     *总费用
     */
    private  Integer totalMoney;
}
