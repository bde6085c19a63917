// Stand-in for the HIS gateway model library (no registry serves it): only the members this program calls.
package com.tormeria.his.model.report;

import lombok.Data;

@Data
public class JYReportList {
    private String reportNo;
    private String reportName;
    private String reportDate;
    private String reportTime;
    private String deptName;
    private String reportDoctorName;
}
