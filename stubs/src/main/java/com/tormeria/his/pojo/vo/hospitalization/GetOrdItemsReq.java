// Stand-in for the HIS gateway model library (no registry serves it): only the members this program calls.
package com.tormeria.his.pojo.vo.hospitalization;

import lombok.Data;

@Data
public class GetOrdItemsReq {
    private String endDate;
    private String hospAreaCode;
    private String inHospNo;
    private String startDate;
}
