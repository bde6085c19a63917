/*
 * Holds type and appCode; the all-args constructor takes them in declaration order, type first.
 */
package com.tormeria.wisdommedical.pojo.dto;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class SmsConfigurationParametersDTO {
    private String type;
    private String appCode;
}
