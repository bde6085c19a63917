// Stand-in for the HIS gateway model library (no registry serves it): only the members this program calls.
package com.tormeria.his.pojo.vo.outpatient;

import lombok.Data;

@Data
public class GetPayRecordsReq {
    private String endDate;
    private String hospAreaCode;
    private String patientId;
    private String startDate;
}
