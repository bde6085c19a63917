// Stand-in for the HIS gateway model library (no registry serves it): only the members this program calls.
package com.tormeria.his.pojo.vo.nucleicacid;

import java.util.List;
import lombok.Data;

@Data
public class QueryPackageResRowData {
    private String cjcdz;
    private List<QueryPackageInfoResDataRow> rowInfo;
    private String cmc;
}
