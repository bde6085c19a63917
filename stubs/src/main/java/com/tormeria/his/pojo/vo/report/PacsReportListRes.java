// Stand-in for the HIS gateway model library (no registry serves it): only the members this program calls.
package com.tormeria.his.pojo.vo.report;

import lombok.Data;

import java.util.List;

@Data
public class PacsReportListRes {
    private String admType;
    private String age;
    private String authTime;
    private String authUser;
    private String bed;
    private String checkDesc;
    private List<String> checkImages;
    private String checkResult;
    private String deptName;
    private String doctorName;
    private String patientDOB;
    private String patientName;
    private String patientNo;
    private String print;
    private String reportName;
    private String room;
    private String sex;
    private String wardName;
}
