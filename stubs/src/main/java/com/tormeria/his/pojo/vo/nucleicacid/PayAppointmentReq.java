// Stand-in for the HIS gateway model library (no registry serves it): only the members this program calls.
package com.tormeria.his.pojo.vo.nucleicacid;

import lombok.Data;

@Data
public class PayAppointmentReq {
    private String orderId;
}
