// Stand-in for the HIS gateway model library (no registry serves it): only the members this program calls.
package com.tormeria.his.model.outpatient.items;

import lombok.Data;

@Data
public class GetPayRecordsResItems {
    private String admId;
    private String receiptId;
    private String amount;
    private String payTime;
}
