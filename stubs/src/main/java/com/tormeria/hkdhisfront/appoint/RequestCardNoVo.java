// Stand-in for the HIS front-machine model library (not served by any registry): only the members this program calls.
package com.tormeria.hkdhisfront.appoint;

import lombok.Data;

@Data
public class RequestCardNoVo {
    private String cardNo;
    private String cardID;
}
