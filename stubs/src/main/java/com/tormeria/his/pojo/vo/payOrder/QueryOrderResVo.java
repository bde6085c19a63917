// Stand-in for the HIS gateway model library (no registry serves it): only the members this program calls.
package com.tormeria.his.pojo.vo.payOrder;

import lombok.Data;

@Data
public class QueryOrderResVo {
    private String payNo;
    private String status;
}
