// Stand-in for the HIS gateway model library (no registry serves it): only the members this program calls.
package com.tormeria.his.model;

import lombok.Data;

@Data
public class InvoiceBoozReq {
    private String invoiceNo;
}
