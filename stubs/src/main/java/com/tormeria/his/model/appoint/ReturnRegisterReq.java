// Stand-in for the HIS gateway model library (no registry serves it): only the members this program calls.
package com.tormeria.his.model.appoint;

import his.pojo.vo.appoint.ReturnRegisterMsg;
import lombok.Data;

@Data
public class ReturnRegisterReq {
    private ReturnRegisterMsg respMsg;
    private String cardNo;
    private String appointId;
    private String payChannel;
}
