// Stand-in for the card service model library (not served by any registry): only the members this program calls.
package com.tormeria.card.common.vo;

import lombok.Data;

@Data
public class CardDetailsInfoRespVO {
    private String cardId;
    private String cardNo;
    private String cardTypeName;
    private String patientId;
    private String organPmi;
    private String patientName;
    private String tel;
    private String credTypeCode;
    private String credNo;
    private Integer gender;
    private String birth;
}
