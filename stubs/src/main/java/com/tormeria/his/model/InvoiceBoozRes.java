// Stand-in for the HIS gateway model library (no registry serves it): only the members this program calls.
package com.tormeria.his.model;

import java.util.List;

import lombok.Data;

@Data
public class InvoiceBoozRes {
    private String code;
    private String message;
    private String invoiceNo;
    private String invoiceCode;
    private String invoiceDate;
    private String amount;
    private String payerName;
    private List<Item> items;

    @Data
    public static class Item {
        private String itemName;
        private String amount;
    }
}
