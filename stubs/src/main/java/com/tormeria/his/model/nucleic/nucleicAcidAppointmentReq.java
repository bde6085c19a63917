// Stand-in for the HIS gateway model library (no registry serves it): only the members this program calls.
package com.tormeria.his.model.nucleic;

import lombok.Data;

@Data
public class nucleicAcidAppointmentReq {
    private String tradeId;
    private String cardNO;
    private String patientId;
    private String telphone;
    private String schedId;
}
