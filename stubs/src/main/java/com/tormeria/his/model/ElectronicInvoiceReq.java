// Stand-in for the HIS gateway model library (no registry serves it): only the members this program calls.
package com.tormeria.his.model;

import lombok.Data;

@Data
public class ElectronicInvoiceReq {
    private String patientId;
    private String startDate;
    private String endDate;
}
