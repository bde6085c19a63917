// Stand-in for the HIS gateway model library (no registry serves it): only the members this program calls.
package com.tormeria.his.pojo.vo.card;

import lombok.Data;

@Data
public class RechargeReqVo {
    private String cardNO;
    private String name;
    private String cost;
    private String orderNO;
    private String transNO;
    private String payType;
}
