// Stand-in for the HIS front-machine model library (not served by any registry): only the members this program calls.
package com.tormeria.hkdhisfront.appoint;

import java.util.List;

import lombok.Data;

@Data
public class ReponseInvoiceInfoVo {
    private String cardNo;
    private String patientName;
    private List<Invoice> items;

    @Data
    public static class Invoice {
        private String invoiceNo;
        private String invoiceDate;
        private String amount;
        private String invoiceUrl;
    }
}
