// Stand-in for the HIS gateway model library (no registry serves it): only the members this program calls.
package com.tormeria.his.pojo.vo.payOrder;

import his.pojo.vo.bill.res.HisQueryOrderRes;
import lombok.Data;

import java.util.List;

@Data
public class QueryOrderResVo {
    private List<HisQueryOrderRes> data;
    private String payNo;
    private String status;
    private Boolean success;
}
