// Stand-in for the HIS gateway model library (no registry serves it): only the members this program calls.
package com.tormeria.his.pojo.vo.nucleicacid;

import lombok.Data;
import java.util.List;

@Data
public class QueryPackageInfoRes {
    private String cbm;
    private String cmc;
    private String cjcdz;
    private List<QueryPackageInfoResDataRow> rowInfo;
}
