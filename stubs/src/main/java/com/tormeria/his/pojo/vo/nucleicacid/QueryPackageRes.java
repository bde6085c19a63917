// Stand-in for the HIS gateway model library (no registry serves it): only the members this program calls.
package com.tormeria.his.pojo.vo.nucleicacid;

import java.util.List;
import lombok.Data;

@Data
public class QueryPackageRes {
    private Rows rows;

    @Data
    public static class Rows {
        private List<QueryPackageResRowData> rowData;
    }
}
