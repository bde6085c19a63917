// Stand-in for the HIS gateway model library (no registry serves it): only the members this program calls.
package com.tormeria.his.pojo.vo.outpatient.items;

import lombok.Data;

@Data
public class PayItemResItems {
    private String desc;
    private String id;
    private String itemType;
    private String itemTypeNo;
    private String prescriptionNo;
    private String price;
    private String qty;
    private String sum;
    private String unit;
}
