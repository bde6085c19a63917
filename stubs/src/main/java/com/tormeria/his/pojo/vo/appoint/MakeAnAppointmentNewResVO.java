// Stand-in for the HIS gateway model library (no registry serves it): only the members this program calls.
package com.tormeria.his.pojo.vo.appoint;

import lombok.Data;

@Data
public class MakeAnAppointmentNewResVO {
    private String registerSn;
    private String invoiceNo;
    private String deptLocDesc;
}
