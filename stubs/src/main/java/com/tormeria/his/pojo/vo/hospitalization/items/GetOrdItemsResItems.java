// Stand-in for the HIS gateway model library (no registry serves it): only the members this program calls.
package com.tormeria.his.pojo.vo.hospitalization.items;

import lombok.Data;

@Data
public class GetOrdItemsResItems {
    private String amount;
    private String feeDate;
    private String feeType;
}
