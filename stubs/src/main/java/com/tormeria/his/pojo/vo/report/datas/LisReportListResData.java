// Stand-in for the HIS gateway model library (no registry serves it): only the members this program calls.
package com.tormeria.his.pojo.vo.report.datas;

import com.tormeria.his.pojo.vo.report.datas.micDatas.LisReportListResMicData;
import lombok.Data;

import java.util.List;

@Data
public class LisReportListResData {
    private String itmCode;
    private String itmCrises;
    private String itmEng;
    private String itmName;
    private String itmRanges;
    private String itmRes;
    private String itmType;
    private String itmUnit;
    private List<LisReportListResMicData> micDatas;
}
