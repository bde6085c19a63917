// Stand-in for the HIS gateway model library (no registry serves it): only the members this program calls.
package com.tormeria.his.model.outpatient.respmsg;

import lombok.Data;

@Data
public class ComfirmPayNewReqMsg {
    private String accdate;
    private String accTime;
    private String orderid;
    private String payment;
    private String posid;
}
