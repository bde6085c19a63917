/*
 * Input of a name, a credential number and a card number, all unvalidated strings.
 */
package com.tormeria.wisdommedical.pojo.vo.reqvo;

import lombok.Data;

@Data
public class ActiveQrCodeReqVO {
    private String name;
    private String credNo;
    private String cardNo;
}
