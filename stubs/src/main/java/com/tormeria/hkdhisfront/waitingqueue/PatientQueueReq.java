// Stand-in for the HIS front-machine model library (not served by any registry): only the members this program calls.
package com.tormeria.hkdhisfront.waitingqueue;

import lombok.Data;

@Data
public class PatientQueueReq {
    private String patientId;
    private String token;
}
