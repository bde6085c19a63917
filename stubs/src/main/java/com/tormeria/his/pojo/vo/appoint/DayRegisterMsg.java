// Stand-in for the HIS gateway model library (no registry serves it): only the members this program calls.
package com.tormeria.his.pojo.vo.appoint;

import lombok.Data;

@Data
public class DayRegisterMsg {
    private String bankTranDate;
    private String bankTranTime;
    private String autoTranNo;
    private String bankPNo;
    private String bankTranAmt;
    private String bankTranNo;
}
