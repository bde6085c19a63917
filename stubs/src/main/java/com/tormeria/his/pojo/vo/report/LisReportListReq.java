// Stand-in for the HIS gateway model library (no registry serves it): only the members this program calls.
package com.tormeria.his.pojo.vo.report;

import lombok.Data;

@Data
public class LisReportListReq {
    private String cardNO;
    private String cardNo;
    private String dtBegin;
    private String dtEnd;
    private String hospAreaCode;
    private String patientType;
    private String reportName;
    private String reportNo;
}
