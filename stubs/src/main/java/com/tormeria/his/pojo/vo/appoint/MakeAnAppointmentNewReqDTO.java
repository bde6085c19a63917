// Stand-in for the HIS gateway model library (no registry serves it): only the members this program calls.
package com.tormeria.his.pojo.vo.appoint;

import lombok.Data;

@Data
public class MakeAnAppointmentNewReqDTO {
    private String responseType;
    private String regType;
    private String ownPayType;
    private String hospitalCode;
    private String orderNo;
    private String ownCost;
    private String ownPayTransNo;
}
