// Stand-in for the HIS gateway model library (no registry serves it): only the members this program calls.
package com.tormeria.his.pojo.vo.appoint;

import lombok.Data;

@Data
public class MakeAnAppointmentRequestDTO {
    private String hospitalCode;
    private String pid;
    private String deptCode;
    private String doctorId;
    private String requestDay;
    private String amPm;
    private String begTime;
    private String endTime;
    private String certNo;
    private String levelCode;
}
