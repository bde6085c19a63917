// Stand-in for the HIS front-machine model library (not served by any registry): only the members this program calls.
package com.tormeria.hkdhisfront.appoint;

import java.util.List;

import lombok.Data;

@Data
public class ReponseInvoiceDetailVo {
    private String cardNo;
    private List<Item> items;

    @Data
    public static class Item {
        private String invoiceNo;
        private String itemName;
        private String qty;
        private String price;
        private String sum;
    }
}
