// Stand-in for the HIS gateway model library (no registry serves it): only the members this program calls.
package com.tormeria.his.pojo.vo.report;

import com.tormeria.his.pojo.vo.report.datas.LisReportListResData;
import lombok.Data;

import java.util.List;

@Data
public class LisReportListRes {
    private String admType;
    private String age;
    private String authTime;
    private String authUser;
    private String bed;
    private String colTime;
    private List<LisReportListResData> datas;
    private String deptName;
    private String diagnosis;
    private String doctorName;
    private String patientDOB;
    private String patientName;
    private String patientNo;
    private String print;
    private String recTime;
    private String recUser;
    private String reportName;
    private String reportNo;
    private String room;
    private String sex;
    private String specName;
    private String wardName;
}
