// Stand-in for the HIS gateway model library (no registry serves it): only the members this program calls.
package com.tormeria.his.model.outpatient.items;

import lombok.Data;

@Data
public class GetPayRecordDetailsItem {
    private String id;
    private String desc;
    private String qty;
    private String unit;
    private String price;
    private String sum;
}
