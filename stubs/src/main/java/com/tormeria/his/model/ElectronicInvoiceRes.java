// Stand-in for the HIS gateway model library (no registry serves it): only the members this program calls.
package com.tormeria.his.model;

import java.util.List;

import lombok.Data;

@Data
public class ElectronicInvoiceRes {
    private String patientId;
    private String patientName;
    private List<Invoice> items;

    @Data
    public static class Invoice {
        private String invoiceNo;
        private String invoiceCode;
        private String invoiceDate;
        private String amount;
        private String payType;
    }
}
