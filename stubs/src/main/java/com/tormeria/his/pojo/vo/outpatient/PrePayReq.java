// Stand-in for the HIS gateway model library (no registry serves it): only the members this program calls.
package com.tormeria.his.pojo.vo.outpatient;

import lombok.Data;

@Data
public class PrePayReq {
    private String amount;
    private String cardNo;
    private String orderNo;
    private String payChannel;
}
