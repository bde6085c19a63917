// Stand-in for the HIS gateway model library (no registry serves it): only the members this program calls.
package com.tormeria.his.pojo.vo.appoint;

import lombok.Data;

@Data
public class PaymentEncryptionReq {
    private String orderId;
    private String MZFJE;
    private String CSPMC;
    private String CSPMS;
    private String CZFSM;
    private String CYWLB;
    private String CTCXX;
    private String CZFFXM;
    private String CZFFID;
}
