// Stand-in for the HIS gateway model library (no registry serves it): only the members this program calls.
package com.tormeria.his.model.appoint;

import lombok.Data;

@Data
public class LockOrderReq {
    private String beginTime;
    private String endTime;
    private String scheduleCode;
    private String patientId;
    private String orderId;
    private String cardNo;
    private String tradeDate;
    private String tradeTime;
}
