// Stand-in for the HIS gateway model library (no registry serves it): only the members this program calls.
package com.tormeria.his.pojo.vo.report.datas;

import lombok.Data;

@Data
public class GetReportListsData {
    private String clinicalDiagnosis;
    private String deptName;
    private String docUrl;
    private String reportDate;
    private String reportDoctorName;
    private String reportName;
    private String reportNo;
    private String reportTime;
    private String reportType;
    private String tsCode;
    private String tsName;
}
