// Stand-in for the HIS gateway model library (no registry serves it): only the members this program calls.
package com.tormeria.his.pojo.vo.outpatient;

import lombok.Data;

@Data
public class GetPayRecordDetailItemsRes {
    private String amount;
    private String arcmiDesc;
    private String num;
    private String price;
    private String unit;
}
