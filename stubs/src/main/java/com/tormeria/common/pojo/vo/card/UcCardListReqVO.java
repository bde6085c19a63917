// Stand-in for the common user-centre model library (not served by any registry): only the members this program calls.
package com.tormeria.common.pojo.vo.card;

import lombok.Data;

@Data
public class UcCardListReqVO {
    private String appCode;
    private String channelCode;
    private String organCode;
    private String userId;
}
