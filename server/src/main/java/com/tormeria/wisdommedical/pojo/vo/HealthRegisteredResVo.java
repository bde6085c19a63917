/*
 * Holds a message and a money total, with the total kept as text rather than as a number.
 */
package com.tormeria.wisdommedical.pojo.vo;

import lombok.Data;

@Data
public class HealthRegisteredResVo {
    private String message;
    private String sumMoney;
}
