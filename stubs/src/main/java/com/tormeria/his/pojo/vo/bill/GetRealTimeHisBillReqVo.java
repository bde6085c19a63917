// Stand-in for the HIS gateway model library (no registry serves it): only the members this program calls.
package com.tormeria.his.pojo.vo.bill;

import lombok.Data;

@Data
public class GetRealTimeHisBillReqVo {
    private String cardNo;
    private String orderid;
    private String transType;
}
