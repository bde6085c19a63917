// Stand-in for the HIS gateway model library (no registry serves it): only the members this program calls.
package com.tormeria.his.pojo.vo.report;

import lombok.Data;

@Data
public class GetHistoryOutPatientDataRespVo {
    private String cost;
    private String doctName;
    private String execDept;
    private String feeDate;
    private String recipeNO;
}
