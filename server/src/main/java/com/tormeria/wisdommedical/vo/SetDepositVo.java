/*
 * Lombok @Data holder of two text fields, moneys and organCode.
 */
package com.tormeria.wisdommedical.vo;

import lombok.Data;

@Data
public class SetDepositVo {
    private String moneys;
    private String organCode;
}
