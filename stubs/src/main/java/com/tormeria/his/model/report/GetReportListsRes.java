// Stand-in for the HIS gateway model library (no registry serves it): only the members this program calls.
package com.tormeria.his.model.report;

import com.tormeria.his.pojo.vo.report.datas.GetReportListsData;
import lombok.Data;

import java.util.List;

@Data
public class GetReportListsRes {
    private List<GetReportListsData> datas;
    private String patientID;
    private String patientName;
    private String patientNo;
}
