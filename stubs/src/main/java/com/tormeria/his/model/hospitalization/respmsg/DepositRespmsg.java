// Stand-in for the HIS gateway model library (no registry serves it): only the members this program calls.
package com.tormeria.his.model.hospitalization.respmsg;

import lombok.Data;

@Data
public class DepositRespmsg {
    private String accDate;
    private String amount;
    private String orderid;
    private String payment;
    private String posId;
}
