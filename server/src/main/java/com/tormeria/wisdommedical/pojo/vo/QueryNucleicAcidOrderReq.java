/*
 * Lookup input of a card number and a nucleicacid string.
 */
package com.tormeria.wisdommedical.pojo.vo;

import lombok.Data;

@Data
public class QueryNucleicAcidOrderReq {
    private String cardNo;
    private String nucleicacid;
}
