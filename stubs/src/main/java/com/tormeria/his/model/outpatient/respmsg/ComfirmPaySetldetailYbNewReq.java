// Stand-in for the HIS gateway model library (no registry serves it): only the members this program calls.
package com.tormeria.his.model.outpatient.respmsg;

import lombok.Data;

@Data
public class ComfirmPaySetldetailYbNewReq {
    private String fundPayamt;
    private String fundPayType;
    private String fundPayTypeName;
    private String inscpScpAmt;
}
