/*
 * Defines no fields; @Data has only equals, hashCode and toString to generate.
 */
package com.tormeria.wisdommedical.pojo.vo.reqvo;

import lombok.Data;

@Data
public class SatisfactionListVoReq {
}
