// Stand-in for the HIS gateway model library (no registry serves it): only the members this program calls.
package com.tormeria.his.pojo.vo.report.datas.micDatas;

import lombok.Data;

@Data
public class LisReportListResMicData {
    private String antCode;
    private String antName;
    private String mic;
    private String sense;
}
