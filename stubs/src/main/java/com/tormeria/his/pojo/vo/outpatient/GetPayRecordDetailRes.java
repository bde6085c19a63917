// Stand-in for the HIS gateway model library (no registry serves it): only the members this program calls.
package com.tormeria.his.pojo.vo.outpatient;

import lombok.Data;

import java.util.List;

@Data
public class GetPayRecordDetailRes {
    private String admId;
    private String deptName;
    private List<GetPayRecordDetailItemsRes> getPayRecordDetailItemsResList;
}
