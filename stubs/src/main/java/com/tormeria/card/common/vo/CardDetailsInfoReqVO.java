// Stand-in for the card service model library (not served by any registry): only the members this program calls.
package com.tormeria.card.common.vo;

import lombok.Data;

@Data
public class CardDetailsInfoReqVO {
    private String cardId;
    private String channelCode;
}
