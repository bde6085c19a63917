// Stand-in for the HIS gateway model library (no registry serves it): only the members this program calls.
package com.tormeria.his.pojo.vo.bill;

import lombok.Data;

@Data
public class GetRealTimeHisBillReqVo {
    private String beginTime;
    private String cardNo;
    private String endTime;
    private String orderid;
    private String payType;
    private String serialNo;
    private String transType;
}
