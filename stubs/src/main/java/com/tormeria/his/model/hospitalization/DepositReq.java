// Stand-in for the HIS gateway model library (no registry serves it): only the members this program calls.
package com.tormeria.his.model.hospitalization;

import com.tormeria.his.model.hospitalization.respmsg.DepositRespmsg;
import lombok.Data;

@Data
public class DepositReq {
    private String admID;
    private String amount;
    private String flowNo;
    private String inHospNo;
    private String name;
    private String payChannel;
    private String postransNo;
    private DepositRespmsg respmsg;
    private String retstr;
    private String visitId;
}
